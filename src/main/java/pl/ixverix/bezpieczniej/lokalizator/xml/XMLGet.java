/*
 * Builds XML fragments as plain strings that callers join in order. topPOI opens the document with
 * a UTF-8 declaration and the lokalizator root, point or POI add self-closing elements with
 * numbers written by String.valueOf, and bottomPOI closes the root.
 */
package pl.ixverix.bezpieczniej.lokalizator.xml;

/**
 * Klasa - tworzenie ciagow strukturalnych dla XML
 * 
 */
public class XMLGet {

	/**
	 * metoda - poczatek zapisu XML
	 * @return String 
	 */
	public static String topPOI(){
		
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><lokalizator>";
	}
	
	/**
	 * metoda - koniec zapisu XML
	 * @return String
	 */
	public static String bottomPOI(){
		
		return "</lokalizator>";
	}
	
	/**
	 * metoda - do zapisu struktury POI
	 * @param latitude - szerokosc geograficzna punktu
	 * @param longitude - dlugosc geograficzna punktu
	 * @param altitude - wysokosc npm 1 punktu
	 * @param accuracy - zakres bledu pozycji
	 * @param provider - metoda okreslenia pozycji
	 * @param speed - predkosc miejsca
	 * @param bearing - kierunek obiektu
	 * @return String - zapytanie w postaci XML
	 */
	public static String point(double latitude,
			double longitude, float speed, float accuracy,
			double altitude, float bearing,	String provider){
		
		// The parameter order is speed, accuracy, altitude, bearing, which differs from POI, and
		// provider is inserted as given.
		return "<point lat=\""+String.valueOf(latitude)+
				"\" lon=\""+String.valueOf(longitude)+
				"\" speed=\""+String.valueOf(speed)+
				"\" accuracy=\""+String.valueOf(accuracy)+
				"\" altitude=\""+String.valueOf(altitude)+
				"\" bearing=\""+String.valueOf(bearing)+
				"\" provider=\""+provider+"\" />";
	}

	public static String POI(double latitude,
			double longitude, double altitude, String text, String category){

		return "<poi lat=\""+String.valueOf(latitude)+
				"\" lon=\""+String.valueOf(longitude)+
				"\" altitude=\""+String.valueOf(altitude)+
				"\" opis=\""+escape(text)+
				"\" kategoria=\""+escape(category)+"\"/>";
	}

	// zamiana znakow specjalnych XML w wartosci atrybutu; null zostaje null
	public static String escape(String value){
		if (value == null) return null;
		// Ampersands are replaced first so that the entities added by later replacements are not
		// escaped again; for example, a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
	
}
