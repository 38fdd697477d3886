/*
 * Holds the name and on flag saved as the hash_pin element; empty and false by default.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

/**
 * Klasa - ustawienie hash_pin z pliku stetings
 */
public class Hash_pin {
	public String name = "";
	public boolean on = false;

	public Hash_pin() {
	}

	public Hash_pin(String name, boolean on) {
		this.name = name;
		this.on = on;
	}
}
