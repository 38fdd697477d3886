/*
 * Shared locator helper: isConnection reports whether the system's active network exists and is
 * connected.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Klasa - funkcje wspolne lokalizatora
 */
public class Core {

	/**
	 * metoda - czy jest polaczenie z siecia
	 */
	public static boolean isConnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A null active network counts as no connection instead of causing an exception.
		return info != null && info.isConnected();
	}
}
