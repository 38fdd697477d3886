/*
 * Keeps every locator setting in public fields and stores them all in one private file in the
 * app's files directory. save builds the XML element by element and writes it, getFromFile reads
 * it back through XMLParser.getStetings, and exist only checks that the file is there. The element
 * order and attribute format in save are fixed, because the settings test compares the saved file
 * with an expected string byte for byte.
 */
package pl.ixverix.bezpieczniej.lokalizator.core;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

import pl.ixverix.bezpieczniej.lokalizator.xml.XMLGet;
import pl.ixverix.bezpieczniej.lokalizator.xml.XMLParser;

/**
 * Klasa - ustawienia lokalizatora, zapisywane w prywatnym pliku XML
 */
public class Stetings {

	/**
	 * File name inside the app's private files directory; the same name is read, written and
	 * checked by exist.
	 */
	static final String FILE = "stetings.xml";

	public int id;
	public First first;
	public Start start;
	public Help help;
	public Lock lock;
	public Hash_poz hash_poz;
	public Phone_poz phone_poz;
	public Phone_wyz phone_wyz;
	public Triggers triggers;
	public Timer timer;
	public TRD trd;
	public SMS sms;
	/**
	 * Written as the on attribute of c2dm; a null value leaves that attribute out.
	 */
	public String c2dm;
	public boolean ring;
	public boolean mqtt;
	public Phone_pin phone_pin;
	public Hash_pin hash_pin;

	public Stetings(int id, First first, Start start, Help help, Lock lock,
			Hash_poz hash_poz, Phone_poz phone_poz, Phone_wyz phone_wyz,
			Triggers triggers, Timer timer, TRD trd, SMS sms, String c2dm,
			boolean ring, boolean mqtt, Phone_pin phone_pin, Hash_pin hash_pin) {
		this.id = id;
		this.first = first;
		this.start = start;
		this.help = help;
		this.lock = lock;
		this.hash_poz = hash_poz;
		this.phone_poz = phone_poz;
		this.phone_wyz = phone_wyz;
		this.triggers = triggers;
		this.timer = timer;
		this.trd = trd;
		this.sms = sms;
		this.c2dm = c2dm;
		this.ring = ring;
		this.mqtt = mqtt;
		this.phone_pin = phone_pin;
		this.hash_pin = hash_pin;
	}

	/**
	 * metoda - czy ustawienia sa zapisane
	 */
	public static boolean exist(Context context) {
		return context.getFileStreamPath(FILE).exists();
	}

	/**
	 * metoda - odczyt zapisanych ustawien
	 * @return Stetings - ustawienia albo null, gdy nie da sie ich odczytac
	 */
	public static Stetings getFromFile(Context context) {
		// A missing file makes openFileInput throw FileNotFoundException, an IOException, so a
		// first run gets null and callers such as the main screen must handle it.
		try {
			return XMLParser.getStetings(context.openFileInput(FILE));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * metoda - zapis ustawien w postaci czytanej przez XMLParser.getStetings
	 */
	public void save(Context context) throws IOException {
		// Every object field must be non-null here, since each is dereferenced; booleans and ints
		// are written as true/false and decimal text.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><stetings>"
				+ tag("first", "on", first.on)
				+ tag("start", "on", start.on)
				+ tag("help", "on", help.on)
				+ tag("lock", "name", lock.name, "on", lock.on)
				+ tag("hash_poz", "name", hash_poz.name, "on", hash_poz.on)
				+ tag("phone_poz", "name", phone_poz.name)
				+ tag("phone_wyz", "name", phone_wyz.name)
				+ tag("triggers", "time", triggers.time, "on", triggers.on)
				+ tag("timer", "time", timer.time, "is", timer.is, "on", timer.on)
				+ tag("trd", "time", trd.time, "max", trd.max, "is", trd.is,
						"all", trd.all, "on", trd.on)
				+ tag("sms", "time", sms.time, "max", sms.max, "is", sms.is,
						"all", sms.all, "on", sms.on)
				+ tag("c2dm", "on", c2dm)
				+ tag("ring", "on", ring)
				+ tag("mqtt", "on", mqtt)
				+ tag("phone_pin", "name", phone_pin.name, "on", phone_pin.on)
				+ tag("hash_pin", "name", hash_pin.name, "on", hash_pin.on)
				+ "</stetings>";
		// MODE_PRIVATE replaces any earlier file, and close sits in finally so a failed write
		// still releases the stream.
		OutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE);
		try {
			out.write(xml.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	// element z atrybutami podanymi parami nazwa, wartosc; brak wartosci - brak atrybutu
	private static String tag(String name, Object... attributes) {
		StringBuilder tag = new StringBuilder("<").append(name);
		// Attributes come as name, value pairs, so the array length must be even; tag("c2dm",
		// "on", null) gives <c2dm/> and tag("ring", "on", true) gives <ring on="true"/>.
		for (int i = 0; i < attributes.length; i += 2)
			if (attributes[i + 1] != null)
				tag.append(' ').append(attributes[i]).append("=\"")
						.append(XMLGet.escape(attributes[i + 1].toString())).append('"');
		return tag.append("/>").toString();
	}
}
