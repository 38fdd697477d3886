/*
 * Gives the sms element the same five fields as TRD, saved under the same attribute names.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

/**
 * Klasa - ustawienie sms z pliku stetings (te same pola co trd)
 */
public class SMS extends TRD {

	public SMS() {
	}

	public SMS(String time, int max, int is, int all, boolean on) {
		super(time, max, is, all, on);
	}
}
