/*
 * Holds the phone_wyz name, which the main screen shows; empty by default.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

/**
 * Klasa - ustawienie phone_wyz z pliku stetings
 */
public class Phone_wyz {
	public String name = "";

	public Phone_wyz() {
	}

	public Phone_wyz(String name) {
		this.name = name;
	}
}
