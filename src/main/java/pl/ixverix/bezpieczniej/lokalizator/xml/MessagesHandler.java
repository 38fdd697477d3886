/*
 * Collects element text during a SAX parse and shows the text of every msg element as a long Toast
 * on the given context.
 */
package pl.ixverix.bezpieczniej.lokalizator.xml;

import android.content.Context;
import android.widget.Toast;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Klasa - opis handlera komunikatow portalu: tekst kazdego elementu msg
 * pokazywany jako Toast
 */
class MessagesHandler extends DefaultHandler {

	Context context;

	String mString = "";

	// konstruktor klasy MessagesHandler
	public MessagesHandler(Context context) {
		super();
		this.context = context;
	}

	// Event Handlers
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// The buffer restarts at every start tag, and characters may arrive in several chunks that
		// are joined until the end tag; for <msg>Druga</msg> the toast shows Druga.
		mString = new String();
	}

	public void characters(char ch[], int start, int length)
			throws SAXException {
		mString = mString.concat(new String(ch, start, length));
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equalsIgnoreCase("msg"))
			Toast.makeText(context, mString, Toast.LENGTH_LONG).show();
	}
}
