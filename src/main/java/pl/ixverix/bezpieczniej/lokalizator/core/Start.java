/*
 * Holds the on flag of the start element, false by default.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

/**
 * Klasa - ustawienie start z pliku stetings
 */
public class Start {
	public boolean on = false;

	public Start() {
	}

	public Start(boolean on) {
		this.on = on;
	}
}
