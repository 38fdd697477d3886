/*
 * Holds the name and on flag saved as the phone_pin element; empty and false by default.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

/**
 * Klasa - ustawienie phone_pin z pliku stetings
 */
public class Phone_pin {
	public String name = "";
	public boolean on = false;

	public Phone_pin() {
	}

	public Phone_pin(String name, boolean on) {
		this.name = name;
		this.on = on;
	}
}
