/*
 * Holds the on flag of the help element, false by default.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

/**
 * Klasa - ustawienie help z pliku stetings
 */
public class Help {
	public boolean on = false;

	public Help() {
	}

	public Help(boolean on) {
		this.on = on;
	}
}
