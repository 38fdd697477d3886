/*
 * Runs a namespace-aware SAX parse of a settings stream or a message string, handing the events to
 * StetingsHandler or MessagesHandler. A SAXException is logged and rethrown as IOException, while
 * a ParserConfigurationException is only logged. The input stream is closed in every case.
 */
package pl.ixverix.bezpieczniej.lokalizator.xml;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import pl.ixverix.bezpieczniej.lokalizator.core.Stetings;

/**
 * Klasa - parsowanie ustawien z pliku XML
 * 
 */
public class XMLParser {

	/**
	 * metoda - parsowanie zawartosci ustawien z InputStream
	 * @param in Strumien pliku XML z zawartoscia
	 * @return Stetings - obiekt parsowanych ustawien
	 * @throws IOException - w przypadku bledu odczytu albo parsowania
	 */
	public static Stetings getStetings(InputStream in) throws IOException {

		StetingsHandler stetingsHandle = new StetingsHandler();
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(in, stetingsHandle);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.e("getStetings", "configuration");
		} catch (SAXException e) {
			e.printStackTrace();
			Log.e("getStetings", "SAX");
			throw new IOException(e);
		} finally {
			// The caller's stream is closed even after a successful parse, so it cannot be read
			// again afterwards.
			in.close();
		}
		// The result is null when the parser could not be configured, since parse never ran, or
		// when the document had no closing stetings element.
		return stetingsHandle.getStetings();
	}

	public static void getMsg(String postString, Context context) throws IOException {

		MessagesHandler messageHandler = new MessagesHandler(context);
		// The string is encoded with the platform default charset before the parser decodes the
		// bytes.
		InputStream in = new ByteArrayInputStream(postString.getBytes());
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(in, messageHandler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.e("getStetings", "configuration");
		} catch (SAXException e) {
			e.printStackTrace();
			Log.e("getStetings", "SAX");
			throw new IOException(e);
		} finally {
			in.close();
		}
	}
}
