/*
 * Stand-in for the app's web backend (app.example and backup.example), which these machines cannot reach.
 * One server for both hosts on 127.0.0.1, port 80 (http) and 443 (https, the self-signed key in stubs/server.p12);
 * stubs/hosts points both names here and the test JVM trusts that key (surefire's argLine in pom.xml).
 * It keeps users and backups in memory:
 *   /user/register.php (vc_user_code, vc_password, vc_email): " 0" for a new user, a message for a taken name
 *   /user/login.php (vc_user_code, vc_password): "1" when they match a registered user, a message otherwise
 *   /bak/bak.php (vc_user_code, vc_content): keeps the content for that user, " 0"
 *   /bak/getbak.php (vc_user_code): that user's content, or a message when there is none
 * It notes the pages asked over plain http in plain.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend implements HttpHandler {
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> backups = new HashMap<String, String>();
	public final List<String> plain = new ArrayList<String>();
	private final HttpServer http;
	private final HttpsServer https;

	public Backend() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/server.p12")) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", this);
		https.createContext("/", this);
		http.start();
		https.start();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		if (!(exchange instanceof HttpsExchange)) {
			plain.add(exchange.getRequestURI().getPath());
		}
		String user = form.get("vc_user_code");
		String answer;
		switch (exchange.getRequestURI().getPath()) {
		case "/user/register.php":
			if (passwords.containsKey(user)) {
				answer = "user name taken";
			} else {
				passwords.put(user, form.get("vc_password"));
				answer = " 0";
			}
			break;
		case "/user/login.php":
			answer = passwords.containsKey(user) && passwords.get(user).equals(form.get("vc_password")) ? "1" : "wrong user name or password";
			break;
		case "/bak/bak.php":
			backups.put(user, form.get("vc_content"));
			answer = " 0";
			break;
		case "/bak/getbak.php":
			answer = backups.containsKey(user) ? backups.get(user) : "no backup";
			break;
		default:
			answer = "no such page";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
