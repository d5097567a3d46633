package com.galsanix.vividruntime.stubs;

import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the portal and game API servers that the code names (the https://….example/
 * hosts), which can't be reached from here. A loopback HTTP server on this machine, started by
 * the run or test that needs it. The code's URLs stay as written: {@link #start()} installs,
 * once for the JVM, a URL handler for https that sends the requests for *.example hosts to this
 * server (a setting of the run, not of the code). It answers the API paths the code calls from
 * the small catalogue beside it (portal-catalogue.properties); the licence request is always
 * refused, and user.getUserNo answers "not signed in" unless the run signed in ({@link #signIn()}).
 */
public final class PortalServer {
	/** The running stand-in's port, kept where every test sandbox's class loader sees it. */
	private static final String PORT = "portal.stand-in.port";
	private static volatile PortalServer current;

	/** The portal address whose cookie holds the sign-in session. */
	public static final String PORTAL_URL = "https://api.portal.example/app/gs/1.0.0/";
	private static final String SESSION_COOKIE = "session_key";
	/** The session the stand-in's sign-in gives. */
	public static final String SESSION = "stand-in-session";
	private static final String CATALOGUE = "stubs/com/galsanix/vividruntime/stubs/portal-catalogue.properties";

	private final HttpServer server;
	/** What the stand-in portal knows (read from portal-catalogue.properties beside this file). */
	public final Properties catalogue = new Properties();
	/** Each request as "METHOD path?query body", in arrival order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private PortalServer() throws IOException {
		try (InputStream in = new FileInputStream(CATALOGUE)) {
			catalogue.load(in);
		}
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
		ex.getResponseHeaders().set("Content-Type", (answer.startsWith("<") ? "text/xml" : "application/json") + "; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/**
	 * The answer for one API path, or null for a path the stand-in does not serve. JSON as the
	 * callers parse it (TicketLoader, TicketLoaderUpdateCheckService, UpdateChecker, MyBilling,
	 * MyGgee, PackageTask); the licence request gets the refusal in the XML its caller
	 * (RoDownloadTask) reads.
	 */
	private String answer(String path, String query, String body, HttpExchange ex) {
		Map<String, String> p = params(query);
		p.putAll(params(body));
		String app = "app." + p.get("applicationId") + ".";
		if (path.endsWith("/application.download.ro")) {
			// the licence is never granted here: no rights object (count 0) and a refusal code
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><acDrm count=\"0\"><header code=\"E01\"/></acDrm>";
		} else if (path.endsWith("/application.getInfo")) {
			if (catalogue.getProperty(app + "versionCode") == null) return "{\"stat\":\"ng\"}";
			return "{\"stat\":\"ok\",\"application\":{\"applicationId\":\"" + p.get("applicationId")
					+ "\",\"title\":\"" + catalogue.getProperty(app + "title")
					+ "\",\"versionCode\":\"" + catalogue.getProperty(app + "versionCode")
					+ "\",\"size\":" + catalogue.getProperty(app + "size")
					+ ",\"availableDevice\":" + catalogue.getProperty(app + "availableDevice") + "}}";
		} else if (path.endsWith("/application.getUpdateInfo")) {
			if (catalogue.getProperty(app + "versionCode") == null) return "{\"stat\":\"ng\"}";
			return "{\"stat\":\"ok\",\"application\":{\"updated\":\""
					+ older(p.get("versionCode"), catalogue.getProperty(app + "versionCode"))
					+ "\"},\"apk\":{\"updated\":\"" + older(p.get("ticketAppVersion"), catalogue.getProperty("apk.versionCode"))
					+ "\",\"updateUrl\":\"" + catalogue.getProperty("apk.updateUrl") + "\"}}";
		} else if (path.endsWith("/application.getUpdateTotal")) {
			int total = 0;
			String installed = p.get("installed");
			for (String entry : installed == null ? new String[0] : installed.split(",")) {
				String[] idVersion = entry.split("_");
				String latest = catalogue.getProperty("app." + idVersion[0] + ".versionCode");
				if (latest != null && idVersion.length == 2 && older(idVersion[1], latest)) total++;
			}
			return "{\"stat\":\"ok\",\"updateTotal\":\"" + total + "\"}";
		} else if (path.endsWith("/application.downloaded") || path.endsWith("/application.installed")
				|| path.endsWith("/application.updated")) {
			return "{\"stat\":\"ok\"}";
		} else if (path.endsWith("/user.getUserNo")) {
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			boolean signedIn = cookie != null && cookie.contains(SESSION_COOKIE + "=" + SESSION);
			return signedIn ? "{\"stat\":\"ok\",\"userNo\":\"" + catalogue.getProperty("user.no") + "\"}"
					: "{\"stat\":\"ng\",\"userNo\":\"\"}";
		}
		return null;
	}

	/** Whether the version posted is older than the catalogue's (a missing one counts as older). */
	private static boolean older(String posted, String latest) {
		try {
			return Integer.parseInt(posted) < Integer.parseInt(latest);
		} catch (NumberFormatException e) {
			return true;
		}
	}

	private static Map<String, String> params(String form) {
		Map<String, String> map = new HashMap<String, String>();
		if (form == null) return map;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	/**
	 * Signs the user in as the portal's sign-in page would: its answer sets the session cookie
	 * for the portal, which the app's cookie store keeps. Only a run's or test's own call does this.
	 */
	public static void signIn() {
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setCookie(PORTAL_URL, SESSION_COOKIE + "=" + SESSION);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		return out.toString("UTF-8");
	}
}
