package playdata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the analytics collector server that PlayDataAgent sends to: a small HTTP server on
 * this machine that answers each POST with 200 and prints the JSON document it received, one
 * document a line.
 *
 * Start: java stubs/collector/playdata/Collector.java [port], 8765 by default.
 */
public class Collector {

	private final HttpServer server;

	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	public Collector(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (!"POST".equals(exchange.getRequestMethod())) {
					exchange.sendResponseHeaders(405, -1);
					exchange.close();
					return;
				}
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				String document = new String(body.toByteArray(), "UTF-8");
				System.out.println(document);
				received.add(document);
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
	}

	/** The address to give PlayDataAgent (system property playdata.collector). */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/playdata";
	}

	/** The next document received, waiting up to the given time; null when none came. */
	public String next(long millis) throws InterruptedException {
		return received.poll(millis, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		Collector collector = new Collector(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.err.println("collector listening at " + collector.url());
	}
}
