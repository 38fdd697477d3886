/*
 * Runs registration and login end to end against a local HTTP server from Portal, reached by
 * setting http.proxyHost and http.proxyPort. A wrapping ProxySelector notes whether any request
 * runs on the main looper's thread, and teardown fails the test if one did. The activity's
 * requests go through a handler with its own looper, so idle pumps that looper and the main one;
 * every test that submits must call it before checking results.
 */
package pl.ixverix.bezpieczniej.lokalizator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.ixverix.bezpieczniej.lokalizator.core.Stetings;
import pl.ixverix.bezpieczniej.lokalizator.rejestracja.Core;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {

	/**
	 * Portal address posted to by register; the proxy properties route it to the local server.
	 */
	static final String PORTAL = "http://www.safe-portal.example/mobi/_app_comunication.php";

	/**
	 * The platform selector captured at class load, used to answer lookups and to restore the
	 * default after each test.
	 */
	static final ProxySelector PROXIES = ProxySelector.getDefault();

	HttpServer portal;

	// zapytanie do portalu w watku ekranu blokuje ekran na czas odpowiedzi
	static boolean requestOnMainThread;

	@Before
	public void startPortal() throws Exception {
		portal = Portal.start(0);
		// The default selector reads these properties, so plain http requests go to the local
		// server's actual port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
		requestOnMainThread = false;
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// |= keeps the flag set once any lookup happens on the main thread;
				// HttpURLConnection asks the default selector when it connects.
				requestOnMainThread |= Looper.getMainLooper().isCurrentThread();
				return PROXIES.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@After
	public void stopPortal() {
		// Cleanup comes before the assertion so a failing check still leaves the selector, server
		// and properties reset.
		ProxySelector.setDefault(PROXIES);
		portal.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		assertFalse("zapytanie do portalu w watku ekranu", requestOnMainThread);
	}

	// konto zalozone wprost w portalu: login jan, haslo tajne1, telefon wyzwalacza jak podany
	static void register(String phone) {
		// Each space-separated name=value is split on '=' into one POST pair.
		ArrayList<String[]> post = new ArrayList<String[]>();
		for (String pair : ("action=rejestracja mobilki_email=jan@example.com mobilki_login=jan"
				+ " mobilki_haslo=tajne1 mobilki_haslo_repeat=tajne1 mobilki_wojewodztwo=14"
				+ " mobilki_miasto=1401 mobilki_phone_wyz=" + phone).split(" "))
			post.add(pair.split("="));
		// The reply only has to begin as an XML document; its contents are not checked.
		assertTrue(Core.getData(PORTAL, null, post, true).startsWith("<?xml"));
		// This direct call runs on the test thread, which is the main looper thread, so the flag
		// is cleared before the activity is tested.
		requestOnMainThread = false;
	}

	// zapytania ida po kolei w tle: czeka na nie i na ich wyniki w watku ekranu
	static void idle(BezpiecznyRejestracjaActivity activity) {
		ShadowLooper requests = shadowOf(activity.mPortalHandler.getLooper());
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Each looper can post work to the other, results to the main thread and new requests from
		// it, so both are pumped until one pass leaves both idle.
		do {
			requests.idle();
			main.idle();
		} while (!requests.isIdle() || !main.isIdle());
	}

	static void type(BezpiecznyRejestracjaActivity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	static BezpiecznyRejestracjaActivity openForm() {
		BezpiecznyRejestracjaActivity activity = BezpiecznyRejestracjaActivityTest.launch();
		// performClick works on views that are not displayed, so register is clicked without
		// turning to page 1 first.
		activity.findViewById(R.f2.rejestracja).performClick();
		idle(activity);
		return activity;
	}

	static String shown(Spinner spinner, int position) {
		// Renders the adapter's row to read what a user sees, which can differ from
		// getSelectedItem: the city spinner shows a name while its selected item is an id string.
		return ((TextView) spinner.getAdapter().getView(position, null, null)).getText().toString();
	}

	static void choose(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Choosing a region starts a request for its cities, so the loopers are pumped before the
		// next check.
		idle((BezpiecznyRejestracjaActivity) spinner.getContext());
	}

	static BezpiecznyRejestracjaActivity sendForm(String email, String login, String number) {
		BezpiecznyRejestracjaActivity activity = openForm();
		// Both password fields get the same value, and region position 2 is chosen so a city list
		// is loaded before sending.
		type(activity, R.f4.email, email);
		type(activity, R.f4.login, login);
		type(activity, R.f4.haslo, "tajne1");
		type(activity, R.f4.phaslo, "tajne1");
		type(activity, R.f4.wyzwalacz, number);
		choose(activity.wojewodztwo, 2);
		activity.findViewById(R.f4.wy).performClick();
		idle(activity);
		return activity;
	}

	static BezpiecznyRejestracjaActivity logIn(String haslo) {
		BezpiecznyRejestracjaActivity activity = BezpiecznyRejestracjaActivityTest.launch();
		type(activity, R.f3.login, "jan");
		type(activity, R.f3.haslo, haslo);
		activity.findViewById(R.f3.wy).performClick();
		idle(activity);
		return activity;
	}

	// dialog z Ok prowadzi do ekranu glownego
	static void assertOkOpensMainScreen(BezpiecznyRejestracjaActivity activity) {
		// The button clicked is BUTTON_NEGATIVE of the latest dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(activity);
		BezpiecznyRejestracjaActivityTest.assertStarted(activity, BezpieczniejLokalizarotActivity.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registrationFormLoadsListsAndAccount() {
		// The device account's address fills the email field and its part before @ becomes the
		// login.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("anna.nowak@example.com", "com.example"));
		BezpiecznyRejestracjaActivity activity = openForm();
		assertEquals(3, activity.flipper.getDisplayedChild());
		assertEquals("anna.nowak@example.com", activity.email.getText().toString());
		assertEquals("anna.nowak", activity.login.getText().toString());
		assertEquals("+48", activity.kod.getSelectedItem());
		// Four regions load; choosing position 2 loads three cities, and the selected city item is
		// an id string, not the shown name.
		assertEquals(4, activity.wojewodztwo.getCount());
		assertEquals("mazowieckie", shown(activity.wojewodztwo, 2));
		choose(activity.wojewodztwo, 2);
		assertEquals(3, activity.miasto.getCount());
		assertEquals("Płock", shown(activity.miasto, 2));
		assertEquals("1401", activity.miasto.getSelectedItem());
	}

	@Test
	public void registrationSavesSettingsAndOpensMainScreen() throws Exception {
		// 600100200 with the default +48 code is saved as +48.600100200: code, dot, number.
		BezpiecznyRejestracjaActivity activity = sendForm("ola@example.com", "ola", "600100200");
		assertEquals("OK", ShadowToast.getTextOfLatestToast());
		Stetings stetings = Stetings.getFromFile(activity);
		assertFalse(stetings.first.on);
		assertEquals("+48.600100200", stetings.phone_wyz.name);
		assertOkOpensMainScreen(activity);
	}

	@Test
	public void faultyRegistrationShowsEachFault() {
		// The registered account takes the login, so the form meets a taken login and an email
		// without @; each fault gives its own toast and nothing is saved.
		register("+48.");
		BezpiecznyRejestracjaActivity activity = sendForm("jan.example.com", "jan", "");
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("ERROR: Ten login jest już zajęty."));
		assertTrue(ShadowToast.showedToast("ERROR: Niepoprawny adres e-mail."));
		assertFalse(Stetings.exist(activity));
	}

	@Test
	public void wrongPasswordShowsItsFault() {
		register("+48.600100200");
		// Only the error toast appears and no settings are written.
		BezpiecznyRejestracjaActivity activity = logIn("zle");
		assertEquals("ERROR: Błędne hasło.", ShadowToast.getTextOfLatestToast());
		assertFalse(Stetings.exist(activity));
	}

	@Test
	public void logInWithoutTriggerPhoneAsksForIt() {
		// +48. is the code with no number, so login succeeds but asks for a trigger phone in
		// dialog d1.
		register("+48.");
		BezpiecznyRejestracjaActivity activity = logIn("tajne1");
		AlertDialog d1 = ShadowAlertDialog.getLatestAlertDialog();
		// Closing d1 with za saves nothing; submitting again reopens it, and a number entered with
		// wy is saved with the +48 prefix.
		d1.findViewById(R.d1.za).performClick();
		assertFalse(d1.isShowing());
		assertFalse(Stetings.exist(activity));

		activity.findViewById(R.f3.wy).performClick();
		idle(activity);
		d1 = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d1.findViewById(R.d1.wyzwalacz)).setText("600100200");
		d1.findViewById(R.d1.wy).performClick();
		idle(activity);
		assertFalse(d1.isShowing());
		assertEquals("+48.600100200", Stetings.getFromFile(activity).phone_wyz.name);
		assertOkOpensMainScreen(activity);
	}

	@Test
	public void unreachablePortalShowsNull() {
		// With the server stopped the proxied connection fails, so getData returns null; the login
		// and register submits each show one toast.
		portal.stop(0);
		BezpiecznyRejestracjaActivity activity = BezpiecznyRejestracjaActivityTest.launch();
		activity.findViewById(R.f3.wy).performClick();
		activity.findViewById(R.f4.wy).performClick();
		idle(activity);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("ERROR: null", ShadowToast.getTextOfLatestToast());
	}
}
