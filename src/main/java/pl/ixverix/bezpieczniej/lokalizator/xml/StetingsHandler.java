/*
 * Collects application settings from SAX parse events into one Stetings object. Each recognised
 * opening tag replaces one preset field with an object built from that tag's attributes. A tag
 * that never appears keeps its construction-time default, and a repeated tag keeps only its last
 * occurrence. The fields are combined into the result only when the closing stetings tag arrives,
 * and getStetings returns null until then.
 */
package pl.ixverix.bezpieczniej.lokalizator.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pl.ixverix.bezpieczniej.lokalizator.core.First;
import pl.ixverix.bezpieczniej.lokalizator.core.Hash_pin;
import pl.ixverix.bezpieczniej.lokalizator.core.Hash_poz;
import pl.ixverix.bezpieczniej.lokalizator.core.Help;
import pl.ixverix.bezpieczniej.lokalizator.core.Lock;
import pl.ixverix.bezpieczniej.lokalizator.core.Phone_pin;
import pl.ixverix.bezpieczniej.lokalizator.core.Phone_poz;
import pl.ixverix.bezpieczniej.lokalizator.core.Phone_wyz;
import pl.ixverix.bezpieczniej.lokalizator.core.SMS;
import pl.ixverix.bezpieczniej.lokalizator.core.Start;
import pl.ixverix.bezpieczniej.lokalizator.core.Stetings;
import pl.ixverix.bezpieczniej.lokalizator.core.TRD;
import pl.ixverix.bezpieczniej.lokalizator.core.Timer;
import pl.ixverix.bezpieczniej.lokalizator.core.Triggers;

/**
 * Klasa - opis handlera stetings
 */
class StetingsHandler extends DefaultHandler {

	First first = new First();
	Start start = new Start();
	Help help = new Help();
	Lock lock = new Lock();
	Hash_poz hash_poz = new Hash_poz();
	Phone_poz phone_poz = new Phone_poz();
	Phone_wyz phone_wyz = new Phone_wyz();
	Triggers triggers = new Triggers();
	Timer timer = new Timer();
	TRD trd = new TRD();
	SMS sms = new SMS();
	String c2dm = "";
	boolean ring = false;
	boolean mqtt = false;
	Phone_pin phone_pin = new Phone_pin();
	Hash_pin hash_pin = new Hash_pin();

	// konstruktor klasy StetingsHandler
	public StetingsHandler() {
		super();

	}

	// ===========================================================
	// Fields
	// ===========================================================

	Stetings stetings = null;

	String mString = null;

	// ===========================================================
	// Methods
	// ===========================================================
	// Getter
	public Stetings getStetings() {
		return stetings;
	}

	// Event Handlers
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		// Tags are matched case-insensitively on localName, which is filled because XMLParser
		// turns namespace awareness on. A missing on attribute parses as false. A missing or
		// non-numeric is, max or all makes parseLong or parseInt throw NumberFormatException,
		// which is not caught here and ends the parse. Unknown tags fall through and only reset
		// the text buffer.
		if (localName.equalsIgnoreCase("first"))
			first = new First(Boolean.parseBoolean(attributes.getValue("on")));
		else if (localName.equalsIgnoreCase("help"))
			help = new Help(Boolean.parseBoolean(attributes.getValue("on")));
		else if (localName.equalsIgnoreCase("lock"))
			lock = new Lock(attributes.getValue("name"), 
					Boolean.parseBoolean(attributes.getValue("on")));
		else if (localName.equalsIgnoreCase("hash_poz"))
			hash_poz = new Hash_poz(attributes.getValue("name"),
					Boolean.parseBoolean(attributes.getValue("on")));
		else if (localName.equalsIgnoreCase("phone_poz"))
			phone_poz = new Phone_poz(attributes.getValue("name"));
		else if (localName.equalsIgnoreCase("phone_wyz"))
			phone_wyz = new Phone_wyz(attributes.getValue("name"));
		else if (localName.equalsIgnoreCase("triggers"))
			triggers = new Triggers(attributes.getValue("time"),
					Boolean.parseBoolean(attributes.getValue("on")));
		else if (localName.equalsIgnoreCase("timer"))
			timer = new Timer(attributes.getValue("time"),
					Long.parseLong(attributes.getValue("is")),
					Boolean.parseBoolean(attributes.getValue("on")));
		else if (localName.equalsIgnoreCase("trd"))
			trd = new TRD(attributes.getValue("time"),
					Integer.parseInt(attributes.getValue("max")),
					Integer.parseInt(attributes.getValue("is")),
					Integer.parseInt(attributes.getValue("all")),
					Boolean.parseBoolean(attributes.getValue("on")));
		else if (localName.equalsIgnoreCase("sms"))
			sms = new SMS(attributes.getValue("time"),
					Integer.parseInt(attributes.getValue("max")),
					Integer.parseInt(attributes.getValue("is")),
					Integer.parseInt(attributes.getValue("all")),
					Boolean.parseBoolean(attributes.getValue("on")));
		else if (localName.equalsIgnoreCase("start"))
			start = new Start(Boolean.parseBoolean(attributes.getValue("on")));
		else if (localName.equalsIgnoreCase("c2dm"))
			c2dm = attributes.getValue("on");
		else if (localName.equalsIgnoreCase("ring"))
			ring = Boolean.parseBoolean(attributes.getValue("on"));
		else if (localName.equalsIgnoreCase("mqtt"))
			mqtt = Boolean.parseBoolean(attributes.getValue("on"));
		else if (localName.equalsIgnoreCase("phone_pin"))
			phone_pin = new Phone_pin(attributes.getValue("name"),
					Boolean.parseBoolean(attributes.getValue("on")));
		else if (localName.equalsIgnoreCase("hash_pin"))
			hash_pin = new Hash_pin(attributes.getValue("name"),
					Boolean.parseBoolean(attributes.getValue("on")));

		// The buffer is reset on every opening tag, so it holds text since the most recent opening
		// tag, including any text after a nested closing tag.
		mString = new String();
	}

	public void characters(char ch[], int start, int length)
			throws SAXException {
		// SAX may split one run of text across several calls, so each chunk is appended to the
		// buffer rather than replacing it.
		String chars = new String(ch, start, length);
		mString = mString.concat(chars);
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		
		// Only the root stetings element triggers assembly, so every setting must be read before
		// it closes. When hash_pin's name is shorter than four characters, the first four
		// characters of hash_poz's name take its place. For that, hash_poz's name must have at
		// least four characters: for example, abcdef gives abcd.
		if (localName.equalsIgnoreCase("stetings")){
			// brak PIN-u - przyjmij pierwsze 4 znaki hash_poz
			if(hash_pin.name.length()<4) hash_pin.name=hash_poz.name.substring(0, 4);
			// The leading 0 is passed as it stands, and the other arguments are the collected
			// fields. c2dm carries the raw on attribute text, not a parsed boolean. It is an empty
			// string when the tag is absent and null when the tag lacks the attribute.
			stetings = new Stetings(0, first, start, help, lock, hash_poz, phone_poz,
					phone_wyz, triggers, timer, trd, sms, c2dm, ring, mqtt, phone_pin,hash_pin);
		}
	}
}
