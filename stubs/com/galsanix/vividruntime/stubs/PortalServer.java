package com.galsanix.vividruntime.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the portal and game API servers that the code names (the https://….example/
 * hosts), which can't be reached from here. A loopback HTTP server on this machine, started by
 * the run or test that needs it. The code's URLs stay as written: {@link #start()} installs,
 * once for the JVM, a URL handler for https that sends the requests for *.example hosts to this
 * server (a setting of the run, not of the code).
 */
public final class PortalServer {
	/** The running stand-in's port, kept where every test sandbox's class loader sees it. */
	private static final String PORT = "portal.stand-in.port";
	private static volatile PortalServer current;

	private final HttpServer server;
	/** Each request as "METHOD path?query body", in arrival order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private PortalServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static synchronized PortalServer start() throws IOException {
		if (current != null) current.stop();
		current = new PortalServer();
		if (System.getProperty(PORT) == null) {
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new LoopbackHandler() : null);
		}
		System.setProperty(PORT, String.valueOf(current.port()));
		return current;
	}

	public void stop() {
		server.stop(0);
		if (current == this) {
			current = null;
			System.setProperty(PORT, "0");
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Sends an https URL of a *.example host to the running stand-in. */
	private static final class LoopbackHandler extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			String port = System.getProperty(PORT, "0");
			if ("0".equals(port) || !u.getHost().endsWith(".example")) {
				throw new IOException("no route to " + u.getHost());
			}
			return new URL("http://127.0.0.1:" + port + u.getFile()).openConnection();
		}

		@Override
		protected URLConnection openConnection(URL u, Proxy p) throws IOException {
			return openConnection(u);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String body = read(ex.getRequestBody());
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body);
		String answer = answer(path, query, body, ex);
		if (answer == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** The answer for one API path, or null for a path the stand-in does not serve. */
	private String answer(String path, String query, String body, HttpExchange ex) {
		return null;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		return out.toString("UTF-8");
	}
}
