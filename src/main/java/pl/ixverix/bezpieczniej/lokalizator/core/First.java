/*
 * Holds the on flag of the first element, false by default.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

/**
 * Klasa - ustawienie first z pliku stetings
 */
public class First {
	public boolean on = false;

	public First() {
	}

	public First(boolean on) {
		this.on = on;
	}
}
