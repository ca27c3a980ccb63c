/*
 * Starts the server stand-ins in this JVM: the HTTP server on 127.0.0.1:18080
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

	public static void main(String[] args) {
		start();
		System.out.println("HTTP stand-in on http://127.0.0.1:" + HTTP_PORT + "/");
		System.out.println("message stand-in on 127.0.0.1:" + MessageStub.PORT);
	}
}
