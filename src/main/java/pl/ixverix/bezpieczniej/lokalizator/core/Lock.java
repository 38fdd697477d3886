/*
 * Holds the name and on flag saved as the lock element; empty and false by default.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

/**
 * Klasa - ustawienie lock z pliku stetings
 */
public class Lock {
	public String name = "";
	public boolean on = false;

	public Lock() {
	}

	public Lock(String name, boolean on) {
		this.name = name;
		this.on = on;
	}
}
