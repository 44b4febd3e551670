/*
 * Exercises DYHttpConnection.sendHttpRequest against a local HTTP server that echoes the method,
 * the X-Game header and the body, and whose /missing path answers 404 to GET and 500 to anything
 * else. The last argument picks GET when true and POST when false, as the echoed method shows. The
 * tests check code() and data() for a success, for passed-on error statuses and for a server that
 * has stopped listening.
 */
package com.game.dy.support;

import static org.junit.Assert.assertEquals;

import com.game.guess.GuessActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DYHttpConnectionTest {

	private HttpServer server;
	private String url;

	/** A server on this machine that answers "METHOD header-value body", and /missing with 404 or 500. */
	@Before
	public void start() throws IOException {
		Robolectric.buildActivity(GuessActivity.class).setup();
		// Port 0 lets the system choose a free loopback port, which is read back into url once the
		// server has started; a backlog of 0 takes the default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// The loop reads byte by byte until -1, so an empty body echoes as "" and the
				// answer still ends in a space.
				for (int b; (b = in.read()) >= 0;) {
					body.write(b);
				}
				byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game")
						+ " " + body.toString("UTF-8")).getBytes("UTF-8");
				// The declared length is the exact UTF-8 byte count of the answer, so the client
				// reads the whole echo and nothing more.
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		server.createContext("/missing", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] page = "not found".getBytes("UTF-8");
				// The status depends on the method: GET gets 404 and POST gets 500, while the page
				// text stays "not found".
				exchange.sendResponseHeaders(exchange.getRequestMethod().equals("GET") ? 404 : 500, page.length);
				exchange.getResponseBody().write(page);
				exchange.close();
			}
		});
		server.start();
		// "/api" has no context of its own, so the "/" handler takes it as the longest matching
		// prefix; only paths under /missing reach the other handler.
		url = "http://localhost:" + server.getAddress().getPort() + "/api";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getWithHeadersAndPostWithBody() throws Exception {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("X-Game", "guess");
		DYHttpResponse get = DYHttpConnection.sendHttpRequest(url, header, null, true);
		assertEquals(200, get.code());
		// A null body sends no bytes, so the echo ends in the separator space: "GET guess ".
		assertEquals("GET guess ", new String(get.data(), "UTF-8"));

		DYHttpResponse post = DYHttpConnection.sendHttpRequest(url, header, "level=3".getBytes("UTF-8"), false);
		assertEquals(200, post.code());
		assertEquals("POST guess level=3", new String(post.data(), "UTF-8"));
	}

	@Test
	public void errorStatusIsPassedOn() throws Exception {
		// The same port with the /missing path reaches the error handler.
		String missing = url.replace("/api", "/missing");
		DYHttpResponse get = DYHttpConnection.sendHttpRequest(missing, null, null, true);
		assertEquals(404, get.code());
		assertEquals("not found", new String(get.data(), "UTF-8"));
		// A POST with body "x" to the same path shows that the 500 status is passed on as well.
		assertEquals(500, DYHttpConnection.sendHttpRequest(missing, null, "x".getBytes("UTF-8"), false).code());
	}

	@Test
	public void failedRequestGives400AndEmptyData() {
		// With the server stopped the connection fails, and the helper reports code 400 with an
		// empty, non-null data array instead of throwing.
		server.stop(0);
		DYHttpResponse response = DYHttpConnection.sendHttpRequest(url, null, new byte[0], false);
		assertEquals(400, response.code());
		assertEquals(0, response.data().length);
	}
}
