/*
 * Stand-in for the events and actions servers that com.inmobi.ltvp talks to, which can't be had
 * here: a small HTTP server on 127.0.0.1 with a free port. The code's URLs stay as written;
 * useAsProxy() points the JVM's http.proxyHost/http.proxyPort at this server.
 * - GET of the config path answers the key=value&... pairs it was started with;
 * - POST of the events path decodes payload and app_id, keeps and prints them, and answers
 *   eventsStatus (200 unless set otherwise);
 * - POST of the action path answers <slot_id>.xml from the actions folder, or an empty body;
 * - a GET of any other URL (an action's pings) is recorded and answered 200.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class LtvpServer {
	public static final String CONFIG_PATH = "/iae-1.0-config/config";
	public static final String EVENTS_PATH = "/storm/v1/event";
	public static final String ACTION_PATH = "/magneto/v1/action.xml";

	/** Each events POST as its decoded form: "payload" and "app_id". */
	public final List<Map<String, String>> eventPosts = new CopyOnWriteArrayList<Map<String, String>>();
	/** Each ping's URL. */
	public final List<String> pings = new CopyOnWriteArrayList<String>();
	public volatile int eventsStatus = 200;

	private final HttpServer server;
	private final String config;
	private final File actionsFolder;

	public LtvpServer(String config, File actionsFolder) throws IOException {
		this.config = config;
		this.actionsFolder = actionsFolder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean post = "POST".equals(exchange.getRequestMethod());
		if (!post && CONFIG_PATH.equals(path)) {
			respond(exchange, 200, config);
		} else if (post && EVENTS_PATH.equals(path)) {
			Map<String, String> form = readForm(exchange);
			eventPosts.add(form);
			System.out.println("events server: app_id=" + form.get("app_id") + " payload=" + form.get("payload"));
			respond(exchange, eventsStatus, "");
		} else if (post && ACTION_PATH.equals(path)) {
			File action = new File(actionsFolder, readForm(exchange).get("slot_id") + ".xml");
			respond(exchange, 200, action.isFile() ? new String(Files.readAllBytes(action.toPath()), StandardCharsets.UTF_8) : "");
		} else if (!post) {
			String url = exchange.getRequestURI().toString();
			pings.add(url.startsWith("http") ? url : "http://" + exchange.getRequestHeaders().getFirst("Host") + url);
			respond(exchange, 200, "");
		} else {
			respond(exchange, 404, "");
		}
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
