/*
 * Holds the time, max, is, all and on values saved as attributes of the trd element; SMS reuses
 * them for sms.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

/**
 * Klasa - ustawienie trd z pliku stetings
 */
public class TRD {
	public String time = "";
	public int max = 0;
	public int is = 0;
	public int all = 0;
	public boolean on = false;

	public TRD() {
	}

	public TRD(String time, int max, int is, int all, boolean on) {
		this.time = time;
		this.max = max;
		this.is = is;
		this.all = all;
		this.on = on;
	}
}
