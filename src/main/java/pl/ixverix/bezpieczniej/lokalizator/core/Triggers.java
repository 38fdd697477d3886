/*
 * Holds the time text and on flag saved as the triggers element.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

/**
 * Klasa - ustawienie triggers z pliku stetings
 */
public class Triggers {
	public String time = "";
	public boolean on = false;

	public Triggers() {
	}

	public Triggers(String time, boolean on) {
		this.time = time;
		this.on = on;
	}
}
