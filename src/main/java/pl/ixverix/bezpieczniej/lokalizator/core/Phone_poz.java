/*
 * Holds the name saved as the phone_poz element, empty by default.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

/**
 * Klasa - ustawienie phone_poz z pliku stetings
 */
public class Phone_poz {
	public String name = "";

	public Phone_poz() {
	}

	public Phone_poz(String name) {
		this.name = name;
	}
}
