/*
 * Holds the name and on flag saved as the hash_poz element; empty and false by default.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

/**
 * Klasa - ustawienie hash_poz z pliku stetings
 */
public class Hash_poz {
	public String name = "";
	public boolean on = false;

	public Hash_poz() {
	}

	public Hash_poz(String name, boolean on) {
		this.name = name;
		this.on = on;
	}
}
