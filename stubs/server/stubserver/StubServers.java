/*
 * Starts the server stand-ins (DESIGN section 7) in this JVM: the HTTP server on 127.0.0.1:18080
 * with the news services (NewsStub, UserCenterStub), and the message server (MessageStub) on 127.0.0.1:18081.
 */
package stubserver;

import java.io.IOException;
import java.net.BindException;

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
	 * Sends body to userId as {"type", "body"}, as POST /push does. A client's login line may not have
	 * been read by the server yet, so this waits for that user's connection (at most 5 s).
	 */
	public static void push(String userId, String type, String body) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			if (MessageStub.deliver(userId, type, body)) {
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
