/*
 * Starts the server stand-ins (DESIGN section 7) in this JVM: the HTTP server on 127.0.0.1:18080
 * with the news services (NewsStub, UserCenterStub), and the message server (MessageStub) on 127.0.0.1:18081.
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class StubServers {
	public static final int HTTP_PORT = 18080;
	private static boolean started;

	/** Starts the servers once per JVM; if the port is taken they already run. */
	public static synchronized void start() {
		HttpStub.use();
		NewsStub.register();
		UserCenterStub.register();
		HttpStub.HANDLERS.put("push", MessageStub::push);
		AdStub.register();
		if (started) {
			return;
		}
		started = true;
		MessageStub.start();
		try {
			HttpStub.start(HTTP_PORT);
		} catch (BindException e) {
			// already running
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * POST /push of body to userId as kind ("ad" or "chat"). A client's login line may not have been
	 * read by the server yet, so it is sent again until that user is connected (at most 5 s).
	 */
	public static void push(String userId, String kind, String body) throws Exception {
		for (int i = 0; i < 50; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP_PORT + "/push").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("{\"toUserId\":\"" + userId + "\",\"kind\":\"" + kind + "\",\"body\":" + body + "}")
						.getBytes(StandardCharsets.UTF_8));
			}
			if (new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"IsSuccess\":true")) {
				return;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException(userId + " is not connected");
	}

	public static void main(String[] args) {
		start();
		System.out.println("HTTP stand-in on http://127.0.0.1:" + HTTP_PORT + "/");
		System.out.println("message stand-in on 127.0.0.1:" + MessageStub.PORT);
	}
}
