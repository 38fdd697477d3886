/*
 * Zastepstwo portalu (stand-in): portal, z ktorym rozmawia aplikacja
 * (http://www.safe-portal.example/mobi/_app_comunication.php), jest tu nieosiagalny.
 * Ten maly serwer (tylko JDK) prowadzi te sama rozmowe: listy wojewodztw i miast,
 * rejestracje i logowanie kont trzymanych w pamieci, odpowiedz z ustawieniami konta.
 * Uruchomienie: java stubs/portal/Portal.java PORT; aplikacja trafia do niego przez
 * ustawienia proxy JVM: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Portal implements HttpHandler {

	static final String PATH = "/mobi/_app_comunication.php";

	// numer wyzwalacza: kod kraju, kropka, 6 do 15 cyfr
	static final String PHONE = "\\+\\d{1,4}\\.\\d{6,15}";

	// wojewodztwo: id, nazwa, potem pary id, nazwa jego miast
	static final String[][] PROVINCES = {
			{ "2", "dolnośląskie", "201", "Wrocław", "202", "Legnica" },
			{ "12", "małopolskie", "1201", "Kraków", "1202", "Tarnów" },
			{ "14", "mazowieckie", "1401", "Warszawa", "1402", "Radom", "1403", "Płock" },
			{ "22", "pomorskie", "2201", "Gdańsk", "2202", "Gdynia" } };

	static class Account {
		String email, login, haslo, phone, wojewodztwo, miasto, hash;
	}

	final Map<String, Account> accounts = new HashMap<String, Account>();

	final SecureRandom random = new SecureRandom();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new Portal());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("portal: 127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// linia zapytania przez proxy niesie caly adres, bez proxy sama sciezke
		Map<String, String> get = form(exchange.getRequestURI().getRawQuery());
		String answer = "ERROR";
		if (PATH.equals(exchange.getRequestURI().getPath())) {
			if ("GET".equals(exchange.getRequestMethod())) {
				if (get.isEmpty())
					answer = provinces();
				else if (get.size() == 1 && get.containsKey("i"))
					answer = cities(get.get("i"));
			} else if ("POST".equals(exchange.getRequestMethod())) {
				Map<String, String> post = form(new String(exchange.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8));
				if ("rejestracja".equals(post.get("action")))
					answer = register(post);
				else if ("logowanie".equals(post.get("action")))
					answer = login(post);
			}
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static String provinces() {
		StringBuilder list = new StringBuilder("<elements>");
		for (String[] province : PROVINCES)
			list.append(element(province[0], province[1]));
		return list.append("</elements>").toString();
	}

	static String cities(String id) {
		StringBuilder list = new StringBuilder("<elements>");
		String[] province = province(id);
		for (int i = 2; province != null && i < province.length; i += 2)
			list.append(element(province[i], province[i + 1]));
		return list.append("</elements>").toString();
	}

	static String element(String id, String name) {
		return "<element id=\"" + id + "\" name=\"" + name + "\"/>";
	}

	static String[] province(String id) {
		for (String[] province : PROVINCES)
			if (province[0].equals(id))
				return province;
		return null;
	}

	static boolean inProvince(String provinceId, String cityId) {
		String[] province = province(provinceId);
		for (int i = 2; province != null && i < province.length; i += 2)
			if (province[i].equals(cityId))
				return true;
		return false;
	}

	synchronized String register(Map<String, String> post) {
		Account account = new Account();
		account.email = value(post, "mobilki_email");
		account.login = value(post, "mobilki_login");
		account.haslo = value(post, "mobilki_haslo");
		account.phone = value(post, "mobilki_phone_wyz");
		account.wojewodztwo = value(post, "mobilki_wojewodztwo");
		account.miasto = value(post, "mobilki_miasto");
		StringBuilder faults = new StringBuilder();
		if (account.email.isEmpty() || account.login.isEmpty() || account.haslo.isEmpty()
				|| value(post, "mobilki_haslo_repeat").isEmpty())
			faults.append("/rejestracja,0");
		if (accounts.containsKey(account.login))
			faults.append("/rejestracja,1");
		if (!account.haslo.equals(value(post, "mobilki_haslo_repeat")))
			faults.append("/rejestracja,2");
		if (!account.email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}"))
			faults.append("/rejestracja,3");
		// numer moze byc pusty: konto bez telefonu wyzwalacza
		if (!account.phone.matches(PHONE) && !account.phone.matches("\\+\\d{1,4}\\."))
			faults.append("/rejestracja,5");
		if (!inProvince(account.wojewodztwo, account.miasto))
			faults.append("/rejestracja,9");
		if (faults.length() > 0)
			return faults.toString();

		if (account.phone.endsWith("."))
			account.phone = "";
		account.hash = String.format("%08x", random.nextInt());
		accounts.put(account.login, account);
		return stetings(account);
	}

	synchronized String login(Map<String, String> post) {
		String login = value(post, "mobilki_login");
		String haslo = value(post, "mobilki_haslo");
		String phone = post.get("mobilki_phone_wyz");
		Account account = accounts.get(login);
		StringBuilder faults = new StringBuilder();
		if (login.isEmpty() || haslo.isEmpty())
			faults.append("/logowanie,0");
		else if (account == null)
			faults.append("/logowanie,1");
		else if (!account.haslo.equals(haslo))
			faults.append("/logowanie,2");
		if (phone != null && !phone.matches(PHONE))
			faults.append("/logowanie,5");
		if (faults.length() > 0)
			return faults.toString();

		if (phone != null)
			account.phone = phone;
		return stetings(account);
	}

	// ustawienia konta w postaci czytanej przez aplikacje (xml/StetingsHandler)
	static String stetings(Account account) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><stetings>"
				+ "<first on=\"true\"/><start on=\"true\"/><help on=\"true\"/>"
				+ "<lock name=\"\" on=\"false\"/>"
				+ "<hash_poz name=\"" + account.hash + "\" on=\"true\"/>"
				+ "<phone_poz name=\"\"/>"
				+ "<phone_wyz name=\"" + account.phone + "\"/>"
				+ "<triggers time=\"60\" on=\"true\"/>"
				+ "<timer time=\"0\" is=\"0\" on=\"false\"/>"
				+ "<trd time=\"0\" max=\"3\" is=\"0\" all=\"0\" on=\"false\"/>"
				+ "<sms time=\"0\" max=\"5\" is=\"0\" all=\"0\" on=\"true\"/>"
				+ "<c2dm on=\"\"/><ring on=\"false\"/><mqtt on=\"false\"/>"
				+ "<phone_pin name=\"\" on=\"false\"/><hash_pin name=\"\" on=\"false\"/>"
				+ "</stetings>";
	}

	static String value(Map<String, String> post, String name) {
		String value = post.get(name);
		return value == null ? "" : value;
	}

	static Map<String, String> form(String text) throws UnsupportedEncodingException {
		Map<String, String> pairs = new HashMap<String, String>();
		if (text != null && text.length() > 0)
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				pairs.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return pairs;
	}
}
