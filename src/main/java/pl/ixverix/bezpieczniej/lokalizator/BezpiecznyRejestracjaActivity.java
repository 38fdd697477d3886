/*
 * Runs the first-start flow: when no saved settings exist it shows a ViewFlipper with an intro
 * page, a choice page, a login form and a registration form, and otherwise it forwards straight to
 * BezpieczniejLokalizarotActivity. Registration and login each build a list of name/value pairs
 * and send it to the portal on a background HandlerThread. Every answer comes back to the UI
 * thread through postResult, which drops it once the activity is destroyed. A successful answer is
 * parsed into Stetings, marked with first.on false, saved, and followed by the main activity.
 * mPortalHandler exists only after onCreate has taken the first-start branch, so every request
 * path depends on that order.
 */
package pl.ixverix.bezpieczniej.lokalizator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings.Secure;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.ixverix.bezpieczniej.lokalizator.core.Core;
import pl.ixverix.bezpieczniej.lokalizator.core.Stetings;
import pl.ixverix.bezpieczniej.lokalizator.rejestracja.Element;
import pl.ixverix.bezpieczniej.lokalizator.rejestracja.XMLParser;

/**
 * Keeps every view reference in a field so the many anonymous listeners created in onCreate can
 * read the forms and switch flipper pages long after onCreate returns.
 */
public class BezpiecznyRejestracjaActivity extends Activity {
	/**
	 * Inside anonymous listeners, this is the listener object, so this field lets them pass the
	 * activity wherever a Context is needed.
	 */
	Context context = this;

	Map<String, String> errors = new HashMap<String, String>();

	/**
	 * Filled from the portal when the registration page opens. Its selection drives loading of the
	 * miasto list through SpinnerAdapter.select.
	 */
	Spinner wojewodztwo;

	Spinner miasto;

	/**
	 * Holds the country code strings from R.array.kod_array. wyslij joins the selected string and
	 * the trigger phone number with a dot.
	 */
	Spinner kod;
	/**
	 * Gives inner classes the activity itself, for dialog builders, the content resolver and
	 * getSystemService, where a bare this would be the listener.
	 */
	Activity ap = this;
	ViewFlipper flipper;
	EditText email;
	EditText login;
	EditText haslo;
	EditText phaslo;
	EditText phone_wyz;

	/**
	 * These two belong to the login form, while the EditTexts above belong to the registration
	 * form.
	 */
	EditText llogin;
	EditText lhaslo;

	DevicePolicyManager mDPM;
	ComponentName mAdminName;

	/**
	 * Request code matched in onActivityResult, where a RESULT_OK answer moves the flipper to page
	 * 1.
	 */
	static final int REQUEST_ENABLE = 1000;

	/**
	 * Holds the trigger-phone dialog built after a login whose settings lack a phone, so that the
	 * dialog's own buttons can dismiss it.
	 */
	AlertDialog alertDialog;

	/**
	 * Created during activity construction on the main thread, so it is bound to the main looper
	 * and every Runnable posted to it may touch views.
	 */
	Handler mHandler = new Handler();

	// zapytania do portalu ida po kolei w tle, nie w watku ekranu
	HandlerThread mPortalThread = new HandlerThread("portal");
	/**
	 * Bound to mPortalThread's looper in onCreate. It stays null when settings already exist,
	 * because that branch never starts the thread. Posted requests run one at a time in posting
	 * order.
	 */
	Handler mPortalHandler;
	/**
	 * Written in onDestroy and read in postResult's Runnable, both on the main thread, so a plain
	 * boolean needs no synchronization.
	 */
	boolean destroyed = false;

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the flag before quitting means results already queued on mHandler are skipped.
		// quit also discards portal requests that have not started; one that is already running
		// finishes, but its result is dropped by postResult.
		destroyed = true;
		mPortalThread.quit();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loads saved settings into Stetings when a file exists. exist is asked again below, and
		// that second check decides between the first-start UI and forwarding.
		if (Stetings.exist(this))
			Stetings.getFromFile(this);

		if (!Stetings.exist(this)) {
			// Layout f0 holds the flipper; the ids below, grouped under f1 to f4, belong to its
			// pages.
			setContentView(R.layout.f0);
			// The thread must be started before getLooper, which waits until the looper is ready.
			// Creating the Handler here makes its posts run on that thread.
			mPortalThread.start();
			mPortalHandler = new Handler(mPortalThread.getLooper());
			// Each help icon opens a non-cancelable dialog with an HTML string resource, made
			// tappable by LinkMovementMethod, so only the Zamknij button closes it. Any exception
			// while building the dialog is swallowed, and the tap then does nothing.
			ImageView ilogin = (ImageView) findViewById(R.f3.ilogin);
			ilogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ap);
						TextView text = new TextView(ap);
						text.setMovementMethod(LinkMovementMethod.getInstance());
						text.setGravity(Gravity.CENTER);

						text.setText(Html.fromHtml(getString(R.string.f3_login)));

						builder.setView(text)
								.setCancelable(false)
								.setNegativeButton("Zamknij",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
					}
				}
			});
			ImageView ihaslo = (ImageView) findViewById(R.f3.ihaslo);
			ihaslo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ap);
						TextView text = new TextView(ap);
						text.setMovementMethod(LinkMovementMethod.getInstance());
						text.setGravity(Gravity.CENTER);

						text.setText(Html.fromHtml(getString(R.string.f3_haslo)));

						builder.setView(text)
								.setCancelable(false)
								.setNegativeButton("Zamknij",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
					}
				}
			});

			// The registration-page help icons below repeat the same dialog pattern with the f4
			// help strings.
			ImageView iemail = (ImageView) findViewById(R.f4.iemail);
			iemail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ap);
						TextView text = new TextView(ap);
						text.setMovementMethod(LinkMovementMethod.getInstance());
						text.setGravity(Gravity.CENTER);

						text.setText(Html.fromHtml(getString(R.string.f4_email)));

						builder.setView(text)
								.setCancelable(false)
								.setNegativeButton("Zamknij",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
					}
				}
			});

			ImageView ilogin4 = (ImageView) findViewById(R.f4.ilogin);
			ilogin4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ap);
						TextView text = new TextView(ap);
						text.setMovementMethod(LinkMovementMethod.getInstance());
						text.setGravity(Gravity.CENTER);

						text.setText(Html.fromHtml(getString(R.string.f4_login)));

						builder.setView(text)
								.setCancelable(false)
								.setNegativeButton("Zamknij",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
					}
				}
			});
			ImageView ihaslo4 = (ImageView) findViewById(R.f4.ihaslo);
			ihaslo4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ap);
						TextView text = new TextView(ap);

						text.setMovementMethod(LinkMovementMethod.getInstance());
						text.setGravity(Gravity.CENTER);
						text.setText(Html.fromHtml(getString(R.string.f4_haslo)));

						builder.setView(text)
								.setCancelable(false)
								.setNegativeButton("Zamknij",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
					}
				}
			});

			ImageView iphaslo4 = (ImageView) findViewById(R.f4.iphaslo);
			iphaslo4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ap);
						TextView text = new TextView(ap);
						text.setMovementMethod(LinkMovementMethod.getInstance());
						text.setGravity(Gravity.CENTER);

						text.setText(Html.fromHtml(getString(R.string.f4_phaslo)));

						builder.setView(text)
								.setCancelable(false)
								.setNegativeButton("Zamknij",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
					}
				}
			});

			ImageView iwyzwalacz = (ImageView) findViewById(R.f4.iwyzwalacz);
			iwyzwalacz.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ap);
						TextView text = new TextView(ap);
						text.setMovementMethod(LinkMovementMethod.getInstance());
						text.setGravity(Gravity.CENTER);

						text.setText(Html.fromHtml(getString(R.string.f4_wyzwalacz)));

						builder.setView(text)
								.setCancelable(false)
								.setNegativeButton("Zamknij",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
					}
				}
			});
			ImageView imiasto = (ImageView) findViewById(R.f4.imiasto);
			imiasto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ap);
						TextView text = new TextView(ap);
						text.setMovementMethod(LinkMovementMethod.getInstance());
						text.setGravity(Gravity.CENTER);

						text.setText(Html.fromHtml(getString(R.string.f4_miasto)));

						builder.setView(text)
								.setCancelable(false)
								.setNegativeButton("Zamknij",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
					}
				}
			});
			ImageView iwojewodztwo = (ImageView) findViewById(R.f4.iwojewodztwo);
			iwojewodztwo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ap);
						TextView text = new TextView(ap);
						text.setMovementMethod(LinkMovementMethod.getInstance());
						text.setGravity(Gravity.CENTER);

						text.setText(Html.fromHtml(getString(R.string.f4_wojewodztwo)));

						builder.setView(text)
								.setCancelable(false)
								.setNegativeButton("Zamknij",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
					}
				}
			});
			// The logo on page f1 opens the portal page in a browser. If no app handles the
			// intent, the catch swallows the failure.
			ImageView infologo = (ImageView) findViewById(R.f1.logo);
			infologo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.safe-portal.example/lokalizator"));
						startActivity(browserIntent);
					} catch (Exception e) {
					}
				}
			});
			// The info dialog shows the info string as plain text, not HTML, with orange links.
			// Samouczek closes the dialog and opens the tutorial page in a browser.
			ImageView info = (ImageView) findViewById(R.f1.info);
			info.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ap);
						TextView text = new TextView(ap);
						text.setMovementMethod(LinkMovementMethod.getInstance());
						text.setLinkTextColor(0xffffa500);
						text.setGravity(Gravity.CENTER);
						text.setText(getString(R.string.info));

						builder.setView(text)
								.setCancelable(false)
								.setNegativeButton("Zamknij",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										})
								.setPositiveButton("Samouczek",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												final Intent i = new Intent(
														Intent.ACTION_VIEW);
												String url = "http://www.safe-portal.example/lokalizator_samouczek";
												i.setData(Uri.parse(url));
												startActivity(i);
											}
										});

						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
					}
				}
			});
			// Page f2 repeats the logo and info behavior of page f1.
			ImageView infologo2 = (ImageView) findViewById(R.f2.logo);
			infologo2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.safe-portal.example/lokalizator"));
						startActivity(browserIntent);
					} catch (Exception e) {
					}
				}
			});
			ImageView info2 = (ImageView) findViewById(R.f2.info);
			info2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ap);
						TextView text = new TextView(ap);
						text.setMovementMethod(LinkMovementMethod.getInstance());
						text.setLinkTextColor(0xffffa500);
						text.setGravity(Gravity.CENTER);
						text.setText(getString(R.string.info));

						builder.setView(text)
								.setCancelable(false)
								.setNegativeButton("Zamknij",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										})
								.setPositiveButton("Samouczek",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												final Intent i = new Intent(
														Intent.ACTION_VIEW);
												String url = "http://www.safe-portal.example/lokalizator_samouczek";
												i.setData(Uri.parse(url));
												startActivity(i);
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
					}
				}
			});

			// The like icons on pages f1 and f2 open a fixed social page in a browser, ignoring
			// failures.
			ImageView like = (ImageView) findViewById(R.f1.like);
			like.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						String url = "http://www.facebook.com/exampleportal";
						final Intent i = new Intent(Intent.ACTION_VIEW);

						i.setData(Uri.parse(url));
						startActivity(i);
					} catch (Exception ee) {
					}

				}
			});

			ImageView like2 = (ImageView) findViewById(R.f2.like);
			like2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						String url = "http://www.facebook.com/exampleportal";
						final Intent i = new Intent(Intent.ACTION_VIEW);

						i.setData(Uri.parse(url));
						startActivity(i);
					} catch (Exception ee) {
					}

				}
			});

			// Form fields are looked up once here. The send listeners read their text at click
			// time, so values typed later are the ones sent.
			email = (EditText) findViewById(R.f4.email);
			login = (EditText) findViewById(R.f4.login);
			haslo = (EditText) findViewById(R.f4.haslo);
			phaslo = (EditText) findViewById(R.f4.phaslo);
			phone_wyz = (EditText) findViewById(R.f4.wyzwalacz);
			llogin = (EditText) findViewById(R.f3.login);
			lhaslo = (EditText) findViewById(R.f3.haslo);

			wojewodztwo = (Spinner) findViewById(R.f4.wojewodztwo);
			miasto = (Spinner) findViewById(R.f4.miasto);
			kod = (Spinner) findViewById(R.f4.kod);

			// Page indexes used below: aktywuj moves to 1, logowanie to 2, rejestracja to 3, and
			// both close buttons return to 1.
			flipper = (ViewFlipper) findViewById(R.f0.flipper);
			Button rejestracja = (Button) findViewById(R.f2.rejestracja);

			Button logowanie = (Button) findViewById(R.f2.logowanie);
			Button wyslij = (Button) findViewById(R.f4.wy);
			Button lwyslij = (Button) findViewById(R.f3.wy);
			Button zamknij = (Button) findViewById(R.f4.za);
			Button lzamknij = (Button) findViewById(R.f3.za);
			Button portal = (Button) findViewById(R.f2.portal);
			Button aktywuj = (Button) findViewById(R.f1.aktywuj);
			try {
				kod = (Spinner) findViewById(R.f4.kod);
				// getItem returns the raw code string, which wyslij joins with the phone number.
				// Any exception while building the adapter leaves the kod spinner empty.
				final String[] countries = getResources().getStringArray(
						R.array.kod_array);

				BaseAdapter adapter = new BaseAdapter() {

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View v;

						v = inflater.inflate(R.layout.spinner_element, null);
						TextView tv = (TextView) v
								.findViewById(R.id.spinner_element_text);
						tv.setText(countries[position]);
						return v;
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public Object getItem(int position) {
						return countries[position];
					}

					@Override
					public int getCount() {
						return countries.length;
					}
				};
				kod.setAdapter(adapter);
			} catch (Exception e) {

			}

			aktywuj.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					flipper.setDisplayedChild(1);

				}

			});
			// Opens the mobile portal in a browser. Unlike the icon handlers, this one has no
			// catch around startActivity.
			portal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://www.safe-portal.example/mobi/"));
					startActivity(browserIntent);

				}

			});
			rejestracja.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Without a connection, only a toast appears and the page stays. Otherwise the
					// registration page is shown at once, and the top-level list is fetched with
					// no parameters.
					if (Core.isConnection(context)) {
						flipper.setDisplayedChild(3);
						if (wojewodztwo != null) {
							String target = "http://www.safe-portal.example/mobi/_app_comunication.php";

							// The fetch runs on the portal thread. Parsing and setting the adapter
							// run through postResult on the main thread, because only that thread
							// may touch views. A parse failure leaves the spinner unchanged.
							mPortalHandler.post(new Runnable() {
								public void run() {
									String response = pl.ixverix.bezpieczniej.lokalizator.rejestracja.Core
											.getData(target, null, null, false);
									postResult(new Runnable() {
										public void run() {
											try {
												ArrayList<Element> elements = XMLParser
														.getElement(response);

												// getItem on this adapter yields Element.id.
												// Choosing position arg2 makes select fetch that
												// element's child list into miasto; the adapter's
												// own spinner argument is null.
												final SpinnerAdapter spinner = new SpinnerAdapter(
														elements, null);
												wojewodztwo
														.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

															@Override
															public void onItemSelected(
																	AdapterView<?> arg0,
																	View arg1, int arg2,
																	long arg3) {
																spinner.select(arg2, miasto);

															}

															@Override
															public void onNothingSelected(
																	AdapterView<?> arg0) {

															}
														});
												wojewodztwo.setAdapter(spinner);
											} catch (Exception e) {
											}
										}
									});
								}
							});
						}
					} else {

						Toast.makeText(context, "brak połączenia z internetem",
								Toast.LENGTH_LONG).show();
					}

				}

			});
			logowanie.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					flipper.setDisplayedChild(2);

				}

			});
			wyslij.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// budujemy zapytanie
					String strona = "http://www.safe-portal.example/mobi/_app_comunication.php";
					// Each entry is a name/value pair passed to getData as its third argument.
					// action and apk tell the portal which operation is requested.
					ArrayList<String[]> post = new ArrayList<String[]>();
					post.add(new String[] { "action", "rejestracja" });
					post.add(new String[] { "apk", "bl" });

					post.add(new String[] { "mobilki_email",
							email.getText().toString() });

					post.add(new String[] { "mobilki_login",
							login.getText().toString() });
					post.add(new String[] { "mobilki_haslo",
							haslo.getText().toString() });
					post.add(new String[] { "mobilki_haslo_repeat",
							phaslo.getText().toString() });

					// The trigger phone is sent as code, dot, number. For example, spinner item
					// "+48" and field "600100200" give "+48.600100200".
					post.add(new String[] {
							"mobilki_phone_wyz",
							kod.getSelectedItem() + "."
									+ phone_wyz.getText().toString() });

					// ANDROID_ID is sent as serial, next to the manufacturer and model, to
					// identify the device to the portal.
					String ANDROID_ID = Secure.getString(ap.getContentResolver(),
							Secure.ANDROID_ID);
					post.add(new String[] { "serial", ANDROID_ID });
					try {
						post.add(new String[] { "prod", Build.MANUFACTURER }); // producent
																				// telefonu
						post.add(new String[] { "mod", Build.MODEL }); // model
																		// telefonu
					} catch (Exception e) {
					}

					// SpinnerAdapter.getItem returns Element.id, so ids rather than displayed
					// names are sent. The value is null if a list has not loaded yet.
					post.add(new String[] { "mobilki_wojewodztwo",
							(String) wojewodztwo.getSelectedItem() });
					post.add(new String[] { "mobilki_miasto",
							(String) miasto.getSelectedItem() });

					// wysylamy
					mPortalHandler.post(new Runnable() {
						public void run() {
							String response = pl.ixverix.bezpieczniej.lokalizator.rejestracja.Core
									.getData(strona, null, post, true);

							postResult(new Runnable() {
								public void run() {
									// analizujemy odpowiedz
									if (response == null) {
										Toast.makeText(getBaseContext(), "ERROR: null",
												Toast.LENGTH_LONG).show();

									} else {

										// Any occurrence of "/rejestracja" marks an error list.
										// substring(13) drops the leading "/rejestracja,", which
										// is 13 characters. For example,
										// "/rejestracja,1/rejestracja,3" becomes
										// "1/rejestracja,3", which splits into "1" and "3", and
										// each goes to showError.
										if (response.indexOf("/rejestracja") >= 0) {
											String[] data = response.substring(13).split(
													"/rejestracja,");
											for (String a : data) {
												showError(a);
											}

										} else {
											try {
												Toast.makeText(getBaseContext(), "OK",
														Toast.LENGTH_LONG).show();

												// Any other answer is parsed as settings. first.on
												// is cleared and the settings saved before the
												// dialog appears, so saving does not wait for the
												// user to tap Ok.
												Stetings stetings = XMLParser.getStetings(
														response, getBaseContext());
												stetings.first.on = false;
												stetings.save(getBaseContext());
												AlertDialog.Builder builder = new AlertDialog.Builder(
														ap);
												TextView text = new TextView(ap);
												text.setMovementMethod(LinkMovementMethod.getInstance());
												text.setLinkTextColor(0xffffa500);
												text.setGravity(Gravity.CENTER);
												text.setText("Aby sprawdzić pozycję telefonu zaloguj się tymi samymi danymi do portalu  www.safe-portal.example");

												builder.setView(text)
														.setCancelable(false)
														.setNegativeButton(
																"Ok",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int id) {
																		dialog.cancel();
																		// Starting from the base context, which is not an
																		// Activity, requires FLAG_ACTIVITY_NEW_TASK. finish
																		// then removes this screen so back does not return
																		// to it.
																		Intent newIntent = new Intent(
																				getBaseContext(),
																				BezpieczniejLokalizarotActivity.class);
																		newIntent
																				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																		getBaseContext()
																				.startActivity(
																						newIntent);
																		finish();
																	}
																});
												AlertDialog alert = builder.create();
												alert.show();

											} catch (IOException e) {

												// Only an IOException from parsing is caught here,
												// and it is only printed. No toast tells the user.
												e.printStackTrace();
											}

										}
									}
								}
							});
						}
					});

				}

			});
			lwyslij.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Unlike registration, the login list carries no email, trigger phone or
					// region. The same list object is reused if the trigger-phone dialog later
					// resends it.
					ArrayList<String[]> post = new ArrayList<String[]>();
					post.add(new String[] { "action", "logowanie" });
					post.add(new String[] { "apk", "bl" });

					post.add(new String[] { "mobilki_login",
							llogin.getText().toString() });

					post.add(new String[] { "mobilki_haslo",
							lhaslo.getText().toString() });

					String ANDROID_ID = Secure.getString(ap.getContentResolver(),
							Secure.ANDROID_ID);

					post.add(new String[] { "serial", ANDROID_ID });
					try {
						post.add(new String[] { "mod", Build.MODEL }); // model
																		// telefonu
						Log.e("model", Build.MODEL);
					} catch (Exception e) {
					}
					try {
						post.add(new String[] { "prod", Build.MANUFACTURER }); // producent
																				// telefonu
						Log.e("producent", Build.MANUFACTURER);
					} catch (Exception e) {
					}
					// Logs every pair for debugging, replacing only the password value with
					// asterisks.
					for (String[] a : post) {
						Log.e(a[0], "mobilki_haslo".equals(a[0]) ? "***" : a[1]);
					}
					// wysylamy
					mPortalHandler.post(new Runnable() {
						public void run() {
							String response = pl.ixverix.bezpieczniej.lokalizator.rejestracja.Core
									.getData(
											"http://www.safe-portal.example/mobi/_app_comunication.php",
											null, post, true);

							postResult(new Runnable() {
								public void run() {
									// analizujemy odpowiedz
									if (response == null) {
										Toast.makeText(getBaseContext(), "ERROR: null",
												Toast.LENGTH_LONG).show();

									} else {
										// Login errors use "/logowanie,", which is 11 characters.
										// For example, "/logowanie,2/logowanie,5" becomes
										// "2/logowanie,5" after substring(11), then "2" and "5" go
										// to showLoginError.
										if (response.indexOf("/logowanie") >= 0) {
											String[] data = response.substring(11).split(
													"/logowanie,");
											for (String a : data) {
												showLoginError(a);
											}

										} else {
											// An answer containing ERROR without the code list is
											// reported as a generic login failure, and nothing is
											// saved.
											if (response.indexOf("ERROR") >= 0) {
												Toast.makeText(getBaseContext(),
														"ERROR: Błąd logowania!",
														Toast.LENGTH_LONG).show();

											} else {

												if (!response.equalsIgnoreCase("error")) {
													try {
														Stetings stetings = XMLParser
																.getStetings(response,
																		getBaseContext());

														// When the account has no trigger phone, the
														// settings are not saved yet. Dialog d1 asks for a
														// phone first, and the second answer decides.
														if ((stetings.phone_wyz.name == null)
																|| (stetings.phone_wyz.name
																		.length() <= 0)) {
															LayoutInflater inflater = (LayoutInflater) ap
																	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
															View layout = inflater.inflate(
																	R.layout.d1, null);

															final EditText nazwa = (EditText) layout
																	.findViewById(R.d1.wyzwalacz);
															final Spinner spinner = (Spinner) layout
																	.findViewById(R.d1.kod);
															// Same country-code adapter as on the registration
															// form, built for the dialog's own spinner.
															final String[] countries = getResources()
																	.getStringArray(
																			R.array.kod_array);

															BaseAdapter adapter = new BaseAdapter() {

																@Override
																public View getView(
																		int position,
																		View convertView,
																		ViewGroup parent) {
																	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
																	View v;

																	v = inflater
																			.inflate(
																					R.layout.spinner_element,
																					null);
																	TextView tv = (TextView) v
																			.findViewById(R.id.spinner_element_text);
																	tv.setText(countries[position]);
																	return v;
																}

																@Override
																public long getItemId(
																		int position) {
																	return position;
																}

																@Override
																public Object getItem(
																		int position) {
																	return countries[position];
																}

																@Override
																public int getCount() {
																	return countries.length;
																}
															};
															spinner.setAdapter(adapter);

															Button za = (Button) layout
																	.findViewById(R.d1.za);
															// Closing the dialog saves nothing, so the user
															// stays on the login form and can send again.
															za.setOnClickListener(new View.OnClickListener() {
																public void onClick(View v) {
																	alertDialog.dismiss();
																}

															});
															Button wy = (Button) layout
																	.findViewById(R.d1.wy);
															// Appends the trigger phone to the same pair list
															// used for the first login and sends the whole list
															// again. The portal thus receives credentials and
															// phone in one request.
															wy.setOnClickListener(new View.OnClickListener() {
																public void onClick(View v) {
																	if (Core.isConnection(context)) {
																		mPortalHandler.post(new Runnable() {

																			@Override
																			public void run() {
																				try {
																					// The pair is added on the portal thread, which
																					// after the first send is the only thread using this
																					// list.
																					post.add(new String[] {
																							"mobilki_phone_wyz",
																							spinner
																									.getSelectedItem()
																									+ "."
																									+ nazwa.getText()
																											.toString() });
																					// wysylamy
																					String response = pl.ixverix.bezpieczniej.lokalizator.rejestracja.Core
																							.getData(
																									"http://www.safe-portal.example/mobi/_app_comunication.php",
																									null,
																									post,
																									true);

																					Log.d("response",
																							"Login: "
																									+ response);
																					postResult(new Runnable() {
																						public void run() {
																							// analizujemy
																							// odpowiedz
																							if (response == null) {
																								Toast.makeText(
																										getBaseContext(),
																										"ERROR: null",
																										Toast.LENGTH_LONG)
																										.show();

																							} else {
																								// The second answer goes through the same code-list,
																								// ERROR and parse checks as the first login answer.
																								if (response
																										.indexOf("/logowanie") >= 0) {
																									String[] data = response
																											.substring(
																													11)
																											.split("/logowanie,");
																									for (String a : data) {
																										showLoginError(a);
																									}

																								} else {
																									if (response
																											.indexOf("ERROR") >= 0) {
																										Toast.makeText(
																												getBaseContext(),
																												"ERROR: Błąd logowania!",
																												Toast.LENGTH_LONG)
																												.show();

																									} else {

																										if (!response
																												.equalsIgnoreCase("error")) {

																											try {
																												Stetings stetings = XMLParser
																														.getStetings(
																																response,
																																getBaseContext());

																												// Settings are saved only if the second answer now
																												// carries a trigger phone. Otherwise nothing is
																												// shown and the user can log in again.
																												if ((stetings.phone_wyz.name != null)
																														&& (stetings.phone_wyz.name
																																.length() > 0)) {
																													stetings.first.on = false;

																													stetings.save(getBaseContext());
																													AlertDialog.Builder builder = new AlertDialog.Builder(
																															ap);
																													TextView text = new TextView(
																															ap);
																													text.setMovementMethod(LinkMovementMethod
																															.getInstance());
																													text.setLinkTextColor(0xffffa500);
																													text.setGravity(Gravity.CENTER);
																													text.setText("Aby sprawdzić pozycję telefonu zaloguj się tymi samymi danymi do portalu  www.safe-portal.example");

																													builder.setView(
																															text)
																															.setCancelable(
																																	false)
																															.setNegativeButton(
																																	"Ok",
																																	new DialogInterface.OnClickListener() {
																																		public void onClick(
																																				DialogInterface dialog,
																																				int id) {
																																			dialog.cancel();
																																			Intent newIntent = new Intent(
																																					getBaseContext(),
																																					BezpieczniejLokalizarotActivity.class);
																																			newIntent
																																					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																																			getBaseContext()
																																					.startActivity(
																																							newIntent);
																																			finish();
																																		}
																																	});
																													AlertDialog alert = builder
																															.create();
																													alert.show();

																												}
																											} catch (Exception e) {
																											}

																										}

																									}

																								}
																							}
																						}
																					});

																				} catch (Exception e) {
																				}
																			}
																		});
																	} else {

																		Toast.makeText(context,
																										"brak połączenia z internetem",
																								Toast.LENGTH_LONG)
																								.show();
																	}
																	// Dismissal happens right after posting the request,
																	// so the dialog is gone before the answer arrives,
																	// whether or not there was a connection.
																	alertDialog.dismiss();
																}

															});
															AlertDialog.Builder builder = new AlertDialog.Builder(
																	ap);

															builder.setView(layout);
															// Stored in the field before show so the za and wy
															// listeners, which run later, can dismiss this exact
															// dialog.
															alertDialog = builder.create();
															alertDialog.show();

														} else {
															// The account already has a trigger phone, so the
															// settings are saved and the flow ends exactly as
															// after a registration.
															stetings.first.on = false;
															stetings.save(getBaseContext());
															AlertDialog.Builder builder = new AlertDialog.Builder(
																	ap);
															TextView text = new TextView(ap);
															text.setMovementMethod(LinkMovementMethod.getInstance());
															text.setLinkTextColor(0xffffa500);
															text.setGravity(Gravity.CENTER);
															text.setText("Aby sprawdzić pozycję telefonu zaloguj się tymi samymi danymi do portalu  www.safe-portal.example");

															builder.setView(text)
																	.setCancelable(false)
																	.setNegativeButton(
																			"Ok",
																			new DialogInterface.OnClickListener() {
																				public void onClick(
																						DialogInterface dialog,
																						int id) {
																					dialog.cancel();
																					Intent newIntent = new Intent(
																							getBaseContext(),
																							BezpieczniejLokalizarotActivity.class);
																					newIntent
																							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																					getBaseContext()
																							.startActivity(
																									newIntent);
																					finish();
																				}
																			});
															AlertDialog alert = builder.create();
															alert.show();

														}

													} catch (IOException e) {

														e.printStackTrace();
													}

												}

											}

										}
									}
								}
							});
						}
					});

				}

			});
			// Both close buttons, on the registration and login forms, return to page 1 without
			// clearing what was typed.
			zamknij.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					flipper.setDisplayedChild(1);
				}
			});
			lzamknij.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					flipper.setDisplayedChild(1);
				}
			});

			try {
				AccountManager em = AccountManager.get(this);
				Account[] accounts = em.getAccounts();
				boolean end = false;
				for (Account account : accounts) {

					if (account.name.indexOf("@gmail.com") > 0) {
						email.setText(account.name);

						login.setText(account.name.substring(0,
								account.name.indexOf("@")));
						end = true;
					} else if (account.name.indexOf("@") > 0 && !end) {
						email.setText(account.name);
						login.setText(account.name.substring(0,
								account.name.indexOf("@")));
						end = true;
					}

				}
			} catch (Exception e) {

			}

		} else {
			// Settings exist, so the first-start UI is never built. The portal thread stays
			// unstarted and flipper stays null.
			Intent newIntent = new Intent(this, BezpieczniejLokalizarotActivity.class);
			startActivity(newIntent);
			finish();
		}

	}

	// wynik zapytania wraca do watku ekranu, o ile ekran jeszcze jest
	void postResult(final Runnable result) {
		// Posting through mHandler moves the Runnable to the main thread. destroyed is checked
		// when the Runnable runs, not when it is posted, so a result arriving after onDestroy is
		// dropped.
		mHandler.post(new Runnable() {
			public void run() {
				if (!destroyed)
					result.run();
			}
		});
	}

	void showError(final String name) {
		// Maps code strings to error_N resources by exact match. Unknown codes, or codes with
		// surrounding whitespace, show nothing. Each toast is posted, so it appears after the
		// current main-thread message. Codes 1 and 3 also call clearComposingText on login and
		// email.
		if (name.equals("0"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_0),
							Toast.LENGTH_LONG).show();
				}
			});

		else if (name.equals("1"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_1),
							Toast.LENGTH_LONG).show();
					login.clearComposingText();
				}
			});

		else if (name.equals("2"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_2),
							Toast.LENGTH_LONG).show();
				}
			});

		else if (name.equals("3"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_3),
							Toast.LENGTH_LONG).show();
					email.clearComposingText();
				}
			});

		else if (name.equals("4"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_4),
							Toast.LENGTH_LONG).show();
				}
			});
		else if (name.equals("5"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_5),
							Toast.LENGTH_LONG).show();
				}
			});
		else if (name.equals("6"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_6),
							Toast.LENGTH_LONG).show();
				}
			});
		else if (name.equals("7"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_7),
							Toast.LENGTH_LONG).show();
				}
			});
		else if (name.equals("8"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_8),
							Toast.LENGTH_LONG).show();
				}
			});

		else if (name.equals("9"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_9),
							Toast.LENGTH_LONG).show();
				}
			});

		else if (name.equals("101"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_101),
							Toast.LENGTH_LONG).show();
				}
			});

		else if (name.equals("51"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_51),
							Toast.LENGTH_LONG).show();
				}
			});

		else if (name.equals("52"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_52),
							Toast.LENGTH_LONG).show();
				}
			});

		else if (name.equals("53"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_53),
							Toast.LENGTH_LONG).show();
				}
			});

	}

	void showLoginError(final String name) {
		// Same pattern as showError for login codes 0 to 6, using the _l resources; any other
		// string shows nothing.
		if (name.equals("0"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_0_l),
							Toast.LENGTH_LONG).show();
				}
			});

		else if (name.equals("1"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_1_l),
							Toast.LENGTH_LONG).show();
					login.clearComposingText();
				}
			});

		else if (name.equals("2"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_2_l),
							Toast.LENGTH_LONG).show();
				}
			});

		else if (name.equals("3"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_3_l),
							Toast.LENGTH_LONG).show();
					email.clearComposingText();
				}
			});

		else if (name.equals("4"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_4_l),
							Toast.LENGTH_LONG).show();
				}
			});
		else if (name.equals("5"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_5_l),
							Toast.LENGTH_LONG).show();
				}
			});
		else if (name.equals("6"))
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getBaseContext(),
							"ERROR: " + BezpiecznyRejestracjaActivity.this.getString(R.string.error_6_l),
							Toast.LENGTH_LONG).show();
				}
			});

	}

	/**
	 * Rows show Element.toString, but getItem returns Element.id, which is the value sent to the
	 * portal and used for child lookups. The list must not be null, since getCount reads its size.
	 */
	public class SpinnerAdapter extends BaseAdapter {
		ArrayList<Element> elements = null;
		Spinner typ = null;

		public SpinnerAdapter(ArrayList<Element> elements, Spinner typ) {

			this.elements = elements;
			this.typ = typ;
		}

		@Override
		public int getCount() {
			return elements.size();
		}

		@Override
		public Object getItem(int position) {

			return elements.get(position).id;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * id is a position in elements, not an Element id. That element's id goes out as parameter
		 * "i" in getData's second argument. The parsed child list replaces the target spinner's
		 * adapter on the main thread. The parameter typ shadows the field of the same name.
		 */
		public void select(int id, final Spinner typ) {
			String strona = "http://www.safe-portal.example/mobi/_app_comunication.php";
			ArrayList<String[]> get = new ArrayList<String[]>();
			get.add(new String[] { "i", elements.get(id).id });

			mPortalHandler.post(new Runnable() {
				public void run() {
					String response = pl.ixverix.bezpieczniej.lokalizator.rejestracja.Core.getData(
							strona, get, null, false);
					postResult(new Runnable() {
						public void run() {
							try {
								ArrayList<Element> elements = XMLParser.getElement(response);

								SpinnerAdapter spinner = new SpinnerAdapter(elements, null);
								typ.setAdapter(spinner);
							} catch (IOException e) {
							}
						}
					});
				}
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row for every position and sets the text from the element's
			// toString.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;

			v = inflater.inflate(R.layout.spinner_element, null);
			TextView tv = (TextView) v.findViewById(R.id.spinner_element_text);
			tv.setText(elements.get(position).toString());
			return v;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on page 0 moves the task back and finishes. Pages 2 and 3 return to 1, and page 1
		// returns to 0. The key is always consumed, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (flipper.getDisplayedChild() == 0) {
				moveTaskToBack(true);
				finish();
			} else if (flipper.getDisplayedChild() == 2) {
				flipper.setDisplayedChild(1);

			} else if (flipper.getDisplayedChild() == 3) {
				flipper.setDisplayedChild(1);

			} else {
				flipper.setDisplayedChild(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent response) {
		super.onActivityResult(requestCode, resultCode, response);
		// REQUEST_ENABLE only changes the page on RESULT_OK. Request 1001 proceeds to the main
		// activity either way and adds a toast on failure. Request 1002 proceeds whatever the
		// result.
		if (REQUEST_ENABLE == requestCode) {
			if (resultCode == Activity.RESULT_OK) {

				flipper.setDisplayedChild(1);

			}
		} else if (1001 == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				Intent newIntent = new Intent(this, BezpieczniejLokalizarotActivity.class);
				startActivity(newIntent);
				finish();

			} else {

				Intent newIntent = new Intent(this, BezpieczniejLokalizarotActivity.class);
				startActivity(newIntent);
				Toast.makeText(ap, "Brak możliwości wyłączania ekranu.",
						Toast.LENGTH_LONG).show();
				finish();

			}
		} else if (1002 == requestCode) {

			Intent newIntent = new Intent(this, BezpieczniejLokalizarotActivity.class);
			startActivity(newIntent);

			finish();

		}

	}

}
