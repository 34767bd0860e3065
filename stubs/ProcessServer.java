// Stand-in for the BPM process server that the handler calls back, which can't be had here.
// Run: java stubs/ProcessServer.java [port]   (127.0.0.1, port 8080 unless given)
// One account, lambda / bpm. GET /loginservice opens a session: 200 with the cookies JSESSIONID and
// X-Bonita-API-Token, or 401 for other credentials. POST /API/extension/callback?id=... needs the
// session cookie and its token in the X-Bonita-API-Token header (else 401); it prints the id and body.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessServer {

	private static final Map<String, String> tokensBySession = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/loginservice", ProcessServer::login);
		server.createContext("/API/extension/callback", ProcessServer::callback);
		server.start();
		System.out.println("Process server listening on http://127.0.0.1:" + port);
	}

	private static Map<String, String> split(String text, String separator) {
		Map<String, String> values = new HashMap<>();
		if (text != null) {
			for (String pair : text.split(separator)) {
				String[] keyValue = pair.trim().split("=", 2);
				values.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		}
		return values;
	}

	private static void login(HttpExchange exchange) throws IOException {
		Map<String, String> query = split(exchange.getRequestURI().getQuery(), "&");
		int status = 401;
		if ("lambda".equals(query.get("username")) && "bpm".equals(query.get("password"))) {
			String session = UUID.randomUUID().toString();
			String token = UUID.randomUUID().toString();
			tokensBySession.put(session, token);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
			exchange.getResponseHeaders().add("Set-Cookie", "X-Bonita-API-Token=" + token + "; Path=/");
			status = 200;
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	private static void callback(HttpExchange exchange) throws IOException {
		String session = split(exchange.getRequestHeaders().getFirst("Cookie"), ";").get("JSESSIONID");
		String token = session == null ? null : tokensBySession.get(session);
		int status = 401;
		if ("POST".equals(exchange.getRequestMethod()) && token != null
				&& token.equals(exchange.getRequestHeaders().getFirst("X-Bonita-API-Token"))) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("Callback " + split(exchange.getRequestURI().getQuery(), "&").get("id") + ": " + body);
			status = 200;
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}
}
