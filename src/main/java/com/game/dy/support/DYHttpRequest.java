/*
 * Builds a new HttpClient with its own pooled connection manager, whose scheme registry sends http
 * through plain sockets and https through the anonymous factory below. That factory first connects
 * a plain socket, then wraps it in a TLS socket from the default SSLSocketFactory. It completes
 * the handshake and checks the peer's certificate against the host name with the platform's
 * default verifier.
 */
package com.game.dy.support;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Makes the HttpClient that DYHttpConnection sends each request with. Android holds its own old
 * copies of a few org.apache.http classes, which keep HttpClient's SSLConnectionSocketFactory from
 * loading, so https goes through the platform's TLS sockets and host name check instead.
 */
public class DYHttpRequest {

	private static final LayeredConnectionSocketFactory TLS_SOCKET_FACTORY = new LayeredConnectionSocketFactory() {
		public Socket createSocket(HttpContext context) {
			// The socket is unconnected; connectSocket connects it.
			return new Socket();
		}

		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			Socket plain = PlainConnectionSocketFactory.getSocketFactory().connectSocket(connectTimeout,
					socket, host, remoteAddress, localAddress, context);
			// The host name, not the resolved address, is passed on, so the TLS layer and the name
			// check both use it.
			return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(
					socket, target, port, true);
			// The handshake runs before the check, so the session already holds the peer's
			// certificate.
			ssl.startHandshake();
			// On a mismatch, the socket is closed and the exception reaches the caller, so no
			// unverified socket enters the pool.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLPeerUnverifiedException("certificate does not match " + target);
			}
			return ssl;
		}
	};

	public static HttpClient getNewInstance(Context context) {
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", TLS_SOCKET_FACTORY).build();
		return HttpClientBuilder.create()
				.setConnectionManager(new PoolingHttpClientConnectionManager(registry)).build();
	}
}
