/*
 * Runs the registration activity under Robolectric: how saved settings skip it, how buttons and
 * the back key move the flipper pages, which help and info dialogs appear, which links open and
 * what each activity result leads to. The static helpers launch, saveSettings and assertStarted
 * are reused by the other test classes.
 */
package pl.ixverix.bezpieczniej.lokalizator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.ixverix.bezpieczniej.lokalizator.xml.XMLParser;

@RunWith(RobolectricTestRunner.class)
public class BezpiecznyRejestracjaActivityTest {

	/**
	 * Only hash_poz and phone_wyz are given and every other element is absent; other tests expect
	 * this phone on the main screen and a hash_pin name derived from hash_poz.
	 */
	static final String SETTINGS = "<stetings><hash_poz name=\"0a1b2c3d\" on=\"true\"/>"
			+ "<phone_wyz name=\"+48.600100200\"/></stetings>";

	/**
	 * Parses and saves through the real code, so the settings file exists before the activity is
	 * created.
	 */
	static void saveSettings() throws Exception {
		XMLParser.getStetings(new ByteArrayInputStream(SETTINGS.getBytes("UTF-8")))
				.save(RuntimeEnvironment.getApplication());
	}

	static BezpiecznyRejestracjaActivity launch() {
		// setup drives the activity through create, start and resume, so its choice between the
		// form and the main screen has already been made.
		return Robolectric.buildActivity(BezpiecznyRejestracjaActivity.class).setup().get();
	}

	static void assertStarted(Activity activity, Class<?> started) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each check sees the
		// next activity started after the previous check.
		assertEquals(started.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	static void assertOpens(BezpiecznyRejestracjaActivity activity, int view, String url) {
		activity.findViewById(view).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void startsOnFirstPageWithoutSettings() {
		BezpiecznyRejestracjaActivity activity = launch();
		// Without a settings file the first page, index 0, stays shown and the activity keeps
		// running.
		assertEquals(0, activity.flipper.getDisplayedChild());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void startsMainScreenWithSavedSettings() throws Exception {
		saveSettings();
		BezpiecznyRejestracjaActivity activity = launch();
		// With settings saved, the activity starts the main screen and finishes itself.
		assertStarted(activity, BezpieczniejLokalizarotActivity.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buttonsAndBackKeyTurnPages() {
		BezpiecznyRejestracjaActivity activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Page indices used below: 0 first page, 1 after activation, 2 login form, 3 registration
		// form; za and the back key both return from 2 or 3 to 1.
		activity.findViewById(R.f1.aktywuj).performClick();
		assertEquals(1, activity.flipper.getDisplayedChild());
		activity.findViewById(R.f2.logowanie).performClick();
		assertEquals(2, activity.flipper.getDisplayedChild());
		activity.findViewById(R.f3.za).performClick();
		assertEquals(1, activity.flipper.getDisplayedChild());
		activity.findViewById(R.f2.logowanie).performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, activity.flipper.getDisplayedChild());

		// Page 3 is set directly because its button loads lists from the portal, as PortalJobsTest
		// shows.
		activity.flipper.setDisplayedChild(3);
		activity.findViewById(R.f4.za).performClick();
		assertEquals(1, activity.flipper.getDisplayedChild());
		activity.flipper.setDisplayedChild(3);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, activity.flipper.getDisplayedChild());

		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the register button leaves page 1 shown and only shows the
		// no-connection toast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.findViewById(R.f2.rejestracja).performClick();
		assertEquals(1, activity.flipper.getDisplayedChild());
		assertEquals("brak połączenia z internetem", ShadowToast.getTextOfLatestToast());

		// Back from page 1 goes to page 0 without finishing; back on page 0 finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, activity.flipper.getDisplayedChild());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpIconsShowTheirTexts() {
		BezpiecznyRejestracjaActivity activity = launch();
		// Each pair is an icon id and the string resource its dialog must show.
		int[][] icons = { { R.f3.ilogin, R.string.f3_login }, { R.f3.ihaslo, R.string.f3_haslo },
				{ R.f4.iemail, R.string.f4_email }, { R.f4.ilogin, R.string.f4_login },
				{ R.f4.ihaslo, R.string.f4_haslo }, { R.f4.iphaslo, R.string.f4_phaslo },
				{ R.f4.iwyzwalacz, R.string.f4_wyzwalacz }, { R.f4.imiasto, R.string.f4_miasto },
				{ R.f4.iwojewodztwo, R.string.f4_wojewodztwo } };
		for (int[] icon : icons) {
			activity.findViewById(icon[0]).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			TextView text = (TextView) shadowOf(dialog).getView();
			// The expected text is the resource rendered through Html.fromHtml, the form the
			// dialog's TextView shows.
			assertEquals(Html.fromHtml(activity.getString(icon[1])).toString(),
					text.getText().toString());
			assertEquals("Zamknij", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Dismissal is processed on the main looper, so it is run before isShowing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void infoShowsTextAndOpensTutorial() {
		BezpiecznyRejestracjaActivity activity = launch();
		// Both the first page's and the second page's info buttons open the same dialog.
		for (int info : new int[] { R.f1.info, R.f2.info }) {
			activity.findViewById(info).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.info),
					((TextView) shadowOf(dialog).getView()).getText().toString());
			assertEquals("Zamknij", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			// Closing with Zamknij must start nothing; the tutorial opens only from the positive
			// button.
			assertNull(shadowOf(activity).getNextStartedActivity());

			activity.findViewById(info).performClick();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Samouczek", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals("http://www.safe-portal.example/lokalizator_samouczek", intent.getDataString());
		}
	}

	@Test
	public void logosLikesAndPortalOpenPages() {
		BezpiecznyRejestracjaActivity activity = launch();
		// Each assertOpens consumes its own intent, so the five clicks are checked independently.
		assertOpens(activity, R.f1.logo, "http://www.safe-portal.example/lokalizator");
		assertOpens(activity, R.f2.logo, "http://www.safe-portal.example/lokalizator");
		assertOpens(activity, R.f1.like, "http://www.facebook.com/exampleportal");
		assertOpens(activity, R.f2.like, "http://www.facebook.com/exampleportal");
		assertOpens(activity, R.f2.portal, "http://www.safe-portal.example/mobi/");
	}

	@Test
	public void activityResultsLeadOn() {
		BezpiecznyRejestracjaActivity activity = launch();
		// Request code 1000 with RESULT_OK moves to page 1 without starting anything.
		activity.onActivityResult(1000, Activity.RESULT_OK, null);
		assertEquals(1, activity.flipper.getDisplayedChild());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Code 1001 opens the main screen whether it returns OK or canceled, canceled adding a
		// toast; 1002 canceled opens it as well.
		activity.onActivityResult(1001, Activity.RESULT_OK, null);
		assertStarted(activity, BezpieczniejLokalizarotActivity.class);
		assertTrue(activity.isFinishing());

		// Each further case uses a fresh activity because the previous one has already finished.
		activity = launch();
		activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertStarted(activity, BezpieczniejLokalizarotActivity.class);
		assertEquals("Brak możliwości wyłączania ekranu.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		activity = launch();
		activity.onActivityResult(1002, Activity.RESULT_CANCELED, null);
		assertStarted(activity, BezpieczniejLokalizarotActivity.class);
		assertTrue(activity.isFinishing());
	}
}
