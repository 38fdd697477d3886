/*
 * Turns portal replies from registration and login into objects. getElement reads a flat list of
 * entries with SAX, and getStetings hands settings XML to the same parser that reads the saved
 * file, so a settings reply must use that file's format.
 */
package pl.ixverix.bezpieczniej.lokalizator.rejestracja;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pl.ixverix.bezpieczniej.lokalizator.core.Stetings;

/**
 * Klasa - parsowanie odpowiedzi portalu przy rejestracji i logowaniu
 */
public class XMLParser {

	/**
	 * metoda - lista elementow (wojewodztw, miast) z odpowiedzi portalu
	 * @throws IOException - brak odpowiedzi albo odpowiedz nie jest lista
	 */
	public static ArrayList<Element> getElement(String response) throws IOException {
		if (response == null)
			throw new IOException("brak odpowiedzi");
		final ArrayList<Element> elements = new ArrayList<Element>();
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which the handler compares.
			spf.setNamespaceAware(true);
			spf.newSAXParser().parse(new ByteArrayInputStream(response.getBytes("UTF-8")),
					new DefaultHandler() {
						public void startElement(String uri, String localName, String name,
								Attributes attributes) throws SAXException {
							// Names match ignoring case; a missing id or name attribute gives a
							// null field, and any element besides element and elements aborts the
							// parse instead of yielding a partial list.
							if (localName.equalsIgnoreCase("element"))
								elements.add(new Element(attributes.getValue("id"),
										attributes.getValue("name")));
							else if (!localName.equalsIgnoreCase("elements"))
								throw new SAXException("to nie jest lista: " + localName);
						}
					});
		} catch (Exception e) {
			// Parser setup errors, malformed text and the handler's rejection all come out as one
			// IOException wrapping the cause.
			throw new IOException(e);
		}
		return elements;
	}

	/**
	 * metoda - ustawienia z odpowiedzi portalu
	 */
	public static Stetings getStetings(String response, Context context) throws IOException {
		return pl.ixverix.bezpieczniej.lokalizator.xml.XMLParser
				.getStetings(new ByteArrayInputStream(response.getBytes("UTF-8")));
	}
}
