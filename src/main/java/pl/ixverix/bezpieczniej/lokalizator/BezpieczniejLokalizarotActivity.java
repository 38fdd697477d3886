/*
 * Shows the main screen and, when saved settings can be read, fills the stan text with the
 * resource string formatted with the phone_wyz name; with no readable settings the layout's own
 * text stays.
 */
package pl.ixverix.bezpieczniej.lokalizator;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import pl.ixverix.bezpieczniej.lokalizator.core.Stetings;

/**
 * Ekran glowny lokalizatora: stan z zapisanych ustawien
 */
public class BezpieczniejLokalizarotActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glowny);

		Stetings stetings = Stetings.getFromFile(this);
		if (stetings != null) {
			TextView stan = (TextView) findViewById(R.id.stan);
			stan.setText(getString(R.string.stan, stetings.phone_wyz.name));
		}
	}
}
