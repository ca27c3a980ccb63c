/*
 * Stands in for the app's HTTP servers. Files: GET /files/<name> serves a
 * stored file; POST /files/upload?name=<name> stores the posted bytes and answers the file's URL
 * (the name percent-encoded; paths are decoded as URI paths, the query as form text).
 * Services: any other path is answered by the Handler registered under its last segment.
 * "//" in paths counts as "/".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class HttpStub implements HttpHandler {
	/** A service: gets the request body (the query string if there is no body), answers JSON. */
	public interface Handler {
		String answer(String body) throws Exception;
	}

	/** Services by the last segment of their path, e.g. HANDLERS.put("QueryParts", handler). */
	public static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<String, Handler>();
	private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();
	private static final String CURRENT = "stubserver.http";

	static {
		File[] seeds = new File("stubs/server/data").listFiles();
		for (int i = 0; seeds != null && i < seeds.length; i++) {
			if (seeds[i].getName().endsWith(".png")) {
				try {
					putFile(seeds[i].getName(), Files.readAllBytes(seeds[i].toPath()));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/** Stores a file that GET /files/<name> then serves. */
	public static void putFile(String name, byte[] data) {
		FILES.put(name, data);
	}

	/**
	 * Makes the running server answer from this class's state. Robolectric loads test classes
	 * once per sandbox, so the one server asks the system properties for the HttpStub of the
	 * sandbox that started the stand-ins last.
	 */
	static void use() {
		System.getProperties().put(CURRENT, new HttpStub());
	}

	/** Serves on 127.0.0.1:port; a BindException means the port is taken. */
	static void start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				((HttpHandler) System.getProperties().get(CURRENT)).handle(exchange);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().toString();
		int q = uri.indexOf('?');
		String path = URI.create((q < 0 ? uri : uri.substring(0, q)).replaceAll("/+", "/")).getPath();
		String query = q < 0 ? "" : URLDecoder.decode(uri.substring(q + 1), "UTF-8");
		String last = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] answer = null;
		int code = 200;
		try {
			if (path.equals("/files/upload")) {
				String name = query.substring(query.indexOf("name=") + 5);
				putFile(name, body);
				answer = ("http://" + exchange.getRequestHeaders().getFirst("Host")
						+ new URI(null, null, "/files/" + name, null).toASCIIString()).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/files/")) {
				answer = FILES.get(last);
			} else if (HANDLERS.containsKey(last)) {
				String text = body.length > 0 ? new String(body, StandardCharsets.UTF_8) : query;
				answer = HANDLERS.get(last).answer(text).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
			if (answer == null) {
				code = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			answer = null;
		}
		exchange.sendResponseHeaders(code, answer == null ? -1 : answer.length);
		if (answer != null) {
			exchange.getResponseBody().write(answer);
		}
		exchange.close();
	}
}
