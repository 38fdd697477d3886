/*
 * Checks the settings file round trip, the hash_pin default, portal messages as toasts, escaping
 * in position reports and the main screen text. Saving goes through the real Stetings code into
 * the app's files directory, and each test starts without a settings file.
 */
package pl.ixverix.bezpieczniej.lokalizator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import pl.ixverix.bezpieczniej.lokalizator.core.Stetings;
import pl.ixverix.bezpieczniej.lokalizator.xml.XMLGet;
import pl.ixverix.bezpieczniej.lokalizator.xml.XMLParser;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndXmlTest {

	// kazde ustawienie z inna wartoscia, w postaci, w jakiej zapisuje je Stetings.save
	static final String ALL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><stetings>"
			+ "<first on=\"false\"/><start on=\"true\"/><help on=\"false\"/>"
			+ "<lock name=\"k&quot;&amp;&lt;&gt;\" on=\"true\"/><hash_poz name=\"0a1b2c3d\" on=\"true\"/>"
			+ "<phone_poz name=\"+48.500\"/><phone_wyz name=\"+48.600100200\"/>"
			+ "<triggers time=\"60\" on=\"true\"/><timer time=\"30\" is=\"1700000000000\" on=\"true\"/>"
			+ "<trd time=\"15\" max=\"3\" is=\"1\" all=\"9\" on=\"true\"/>"
			+ "<sms time=\"5\" max=\"4\" is=\"2\" all=\"8\" on=\"false\"/>"
			+ "<c2dm on=\"reg-id\"/><ring on=\"true\"/><mqtt on=\"false\"/>"
			+ "<phone_pin name=\"+48.700\" on=\"true\"/><hash_pin name=\"9876\" on=\"false\"/></stetings>";

	static String savedFile(Context context) throws Exception {
		// Reads the raw bytes, so escaping and attribute order are compared exactly.
		return new String(Files.readAllBytes(new File(context.getFilesDir(), "stetings.xml").toPath()), "UTF-8");
	}

	@Test
	public void savedSettingsReadBackTheSame() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// No file exists yet, so exist must change from false to true across the save.
		assertFalse(Stetings.exist(context));
		XMLParser.getStetings(new ByteArrayInputStream(ALL.getBytes("UTF-8"))).save(context);
		assertTrue(Stetings.exist(context));
		// Parse then save must reproduce ALL byte for byte, including the escaped quote, ampersand
		// and angle brackets in the lock name.
		assertEquals(ALL, savedFile(context));
		Stetings stetings = Stetings.getFromFile(context);
		assertEquals("k\"&<>", stetings.lock.name);
		// Reading unescapes the name and saving again gives the same bytes, so the round trip is
		// stable.
		stetings.save(context);
		assertEquals(ALL, savedFile(context));
	}

	@Test
	public void shortPinBecomesStartOfHashPoz() throws Exception {
		BezpiecznyRejestracjaActivityTest.saveSettings();
		// SETTINGS has no hash_pin; its name is expected to be the first four characters of
		// hash_poz, 0a1b2c3d giving 0a1b.
		assertEquals("0a1b", Stetings.getFromFile(RuntimeEnvironment.getApplication()).hash_pin.name);
	}

	@Test
	public void portalMessagesShowAsToasts() throws Exception {
		// Each msg element yields one toast, in document order.
		XMLParser.getMsg("<msgs><msg>Pierwsza</msg><msg>Druga</msg></msgs>",
				RuntimeEnvironment.getApplication());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("Pierwsza"));
		assertEquals("Druga", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void positionReportEscapesPoiText() throws Exception {
		String xml = XMLGet.topPOI() + XMLGet.point(52.2, 21.0, 1.5f, 10f, 100.0, 90f, "gps")
				+ XMLGet.POI(52.2, 21.0, 100.0, "\"Dom\" & <ogród>", "a<b") + XMLGet.bottomPOI();
		// A DOM parse proves the concatenated pieces form one well-formed document; it throws
		// otherwise.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		assertEquals("lokalizator", root.getTagName());
		assertEquals("gps", ((Element) root.getElementsByTagName("point").item(0)).getAttribute("provider"));
		Element poi = (Element) root.getElementsByTagName("poi").item(0);
		// Quotes, ampersand and angle brackets in the POI text come back unchanged, so they were
		// escaped when written.
		assertEquals("\"Dom\" & <ogród>", poi.getAttribute("opis"));
		assertEquals("a<b", poi.getAttribute("kategoria"));
	}

	@Test
	public void mainScreenShowsTriggerPhone() throws Exception {
		BezpiecznyRejestracjaActivityTest.saveSettings();
		BezpieczniejLokalizarotActivity activity = Robolectric
				.buildActivity(BezpieczniejLokalizarotActivity.class).setup().get();
		// The stan resource string formats the saved phone_wyz name into the second line.
		assertEquals("Lokalizator jest włączony.\nTelefon wyzwalacza: +48.600100200",
				((TextView) activity.findViewById(R.id.stan)).getText().toString());
	}
}
