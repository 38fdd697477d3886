/*
 * Holds the time text, the long is value and the on flag saved as attributes of the timer element.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

/**
 * Klasa - ustawienie timer z pliku stetings
 */
public class Timer {
	public String time = "";
	public long is = 0;
	public boolean on = false;

	public Timer() {
	}

	public Timer(String time, long is, boolean on) {
		this.time = time;
		this.is = is;
		this.on = on;
	}
}
