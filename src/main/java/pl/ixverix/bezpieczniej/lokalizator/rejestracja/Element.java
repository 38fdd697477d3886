/*
 * Pairs a portal list entry's id with its name; toString returns only the name, which list widgets
 * display.
 */
package pl.ixverix.bezpieczniej.lokalizator.rejestracja;

/**
 * Klasa - pozycja listy z portalu (wojewodztwo, miasto)
 */
public class Element {
	public String id;
	public String name;

	public Element(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
