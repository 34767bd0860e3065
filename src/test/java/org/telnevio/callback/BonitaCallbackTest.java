/*
 * Runs RequestHandlerExample and BonitaCallback against an in-process HTTP server standing in for
 * the process server. One handler logs every request line. It answers the login path with a
 * session cookie and an API token cookie. For any other path it records the request body and the
 * X-Bonita-API-Token header. JUnit builds a fresh instance per test, so each test gets its own
 * server and empty lists. Tests set loginStatus or callbackStatus before calling to force
 * failures, then check the recorded traffic.
 */
package org.telnevio.callback;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.telnevio.serverless.aws.RequestHandlerExample;

/**
 * Runs the handler and the callback against a small HTTP server playing the process server.
 */
public class BonitaCallbackTest {

	private HttpServer server;
	private final List<String> requests = new ArrayList<>();
	private final List<String> callbackBodies = new ArrayList<>();
	private final List<String> callbackTokens = new ArrayList<>();
	private int loginStatus = 200;
	private int callbackStatus = 200;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free loopback port; baseUrl reads it back from the running
		// server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// loginStatus only reaches the login response, since every other path replaces it with
			// callbackStatus.
			int status = loginStatus;
			if (exchange.getRequestURI().getPath().equals("/loginservice")) {
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
				exchange.getResponseHeaders().add("Set-Cookie", "X-Bonita-API-Token=token-42; Path=/");
			} else {
				status = callbackStatus;
				callbackBodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				callbackTokens.add(exchange.getRequestHeaders().getFirst("X-Bonita-API-Token"));
			}
			// The declared length 2 must match the two bytes of "{}" written next, or the exchange
			// fails.
			exchange.sendResponseHeaders(status, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private HashMap<String, Object> event(Object callbackUrl, Object callbackId) {
		HashMap<String, Object> event = new HashMap<>();
		event.put("cnom", "Doe");
		event.put("callbackUrl", callbackUrl);
		event.put("callbackId", callbackId);
		return event;
	}

	private String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	public void handlerCallsBackTheProcessServerWithItsOutput() {
		HashMap<String, Object> event = event(baseUrl(), "7");
		assertSame(event, new RequestHandlerExample().handleRequest(event, null));
		assertEquals(2, requests.size());
		assertEquals("GET /loginservice?username=lambda&password=bpm&redirect=false", requests.get(0));
		assertEquals("POST /API/extension/callback?id=7", requests.get(1));
		// The posted body must equal the JSON of the whole event, which the handler also returns
		// unchanged.
		assertEquals(new groovy.json.JsonBuilder(event).toString(), callbackBodies.get(0));
		assertEquals("token-42", callbackTokens.get(0));
	}

	@Test
	public void handlerWithoutCallbackReachesNoServer() {
		HashMap<String, Object> noUrl = event(null, "7");
		// The string "null", not a real null, is enough to make the handler skip the callback.
		HashMap<String, Object> nullId = event(baseUrl(), "null");
		assertSame(noUrl, new RequestHandlerExample().handleRequest(noUrl, null));
		assertSame(nullId, new RequestHandlerExample().handleRequest(nullId, null));
		assertTrue(requests.isEmpty());
	}

	@Test
	public void failingCallbackIsRetriedThenReported() {
		callbackStatus = 500;
		HashMap<String, Object> event = event(baseUrl(), "7");
		try {
			// With every callback answered 500, this call must post three times before throwing.
			BonitaCallback.handleBonitaCallback(event, event, 10, 2);
			fail("the callback failure must be reported");
		} catch (BonitaCallbackException e) {
			assertEquals(3, callbackBodies.size());
		}
		// Once the callback keeps failing, the handler returns null instead of the event.
		assertNull(new RequestHandlerExample().handleRequest(event, null));
	}

	@Test
	public void refusedLoginPostsNoCallback() {
		loginStatus = 401;
		HashMap<String, Object> event = event(baseUrl(), "7");
		assertThrows(BonitaCallbackException.class, () -> BonitaCallback.handleBonitaCallback(event, event, 10, 2));
		// Only the login request arrives, because the 401 stops the flow before any callback post.
		assertEquals(1, requests.size());
		assertTrue(callbackBodies.isEmpty());
	}
}
