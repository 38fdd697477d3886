/*
 * Sends one HTTP request to the portal and returns the whole response body as text. getData builds
 * the address from the GET pairs or writes the POST pairs as a UTF-8 form body, encode doing the
 * form encoding for both, and any I/O failure becomes null.
 */
package pl.ixverix.bezpieczniej.lokalizator.rejestracja;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Klasa - komunikacja z portalem
 */
public class Core {

	/**
	 * metoda - zapytanie do portalu
	 * @param url - adres
	 * @param get - pary nazwa, wartosc wysylane w adresie (GET)
	 * @param post - pary nazwa, wartosc wysylane jako formularz (POST)
	 * @param isPost - czy wyslac POST
	 * @return String - odpowiedz albo null, gdy portal jest nieosiagalny
	 */
	public static String getData(String url, ArrayList<String[]> get,
			ArrayList<String[]> post, boolean isPost) {
		try {
			// For POST the get pairs are ignored; an empty query also leaves the question mark off
			// the address.
			String query = isPost ? "" : encode(get);
			HttpURLConnection connection = (HttpURLConnection) new URL(
					query.length() > 0 ? url + "?" + query : url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (isPost) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(encode(post).getBytes("UTF-8"));
				out.close();
			}
			// The \A delimiter makes the whole stream one token, and an empty body gives "" rather
			// than null, so null means the request failed.
			Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			String response = in.hasNext() ? in.next() : "";
			in.close();
			return response;
		} catch (IOException e) {
			// Refused connections, 15 s timeouts and error statuses, which make getInputStream
			// throw, all end here.
			return null;
		}
	}

	// pary nazwa, wartosc jako formularz UTF-8; brak wartosci wysylany jako pusty
	static String encode(ArrayList<String[]> pairs) throws IOException {
		StringBuilder form = new StringBuilder();
		if (pairs != null)
			for (String[] pair : pairs) {
				if (form.length() > 0)
					form.append('&');
				// Example: pairs a="x y" and b=null give a=x+y&b=.
				form.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
						.append(pair[1] == null ? "" : URLEncoder.encode(pair[1], "UTF-8"));
			}
		return form.toString();
	}
}
