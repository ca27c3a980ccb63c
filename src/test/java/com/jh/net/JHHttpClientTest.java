/*
 * Checks that JHHttpClient.requestGzip posts its body and returns the gunzipped answer, and that
 * it throws JHException when the server fails. Both cases run against an in-process HttpServer
 * with two contexts: one echoes the request gzip-encoded and one answers 500 with no body. The
 * server is stopped in a finally block whatever the outcome.
 */
package com.jh.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jh.exception.JHException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class JHHttpClientTest {

	@Test
	public void gzipAnswerIsDecodedAndErrorThrows() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's address to
		// build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			// The answer joins the request method and the decoded body, so a single assertion
			// checks both that the client sends POST and that non-ASCII text survives the UTF-8
			// round trip.
			String answer = ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Closing the GZIPOutputStream writes the gzip trailer, so bytes.size() is complete
			// only after this block and the declared length matches the body sent.
			try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
				gzip.write(answer.getBytes("UTF-8"));
			}
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
			ex.sendResponseHeaders(200, bytes.size());
			ex.getResponseBody().write(bytes.toByteArray());
			ex.close();
		});
		server.createContext("/error", ex -> {
			// A length of -1 sends the 500 status with no response body.
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("POST {\"a\":\"新闻\"}", new JHHttpClient().requestGzip(base + "/echo", "{\"a\":\"新闻\"}"));
			try {
				new JHHttpClient().requestGzip(base + "/error", "{}");
				// Reached only if no JHException was thrown, which fails the test.
				fail();
			} catch (JHException expected) {
			}
		} finally {
			server.stop(0);
		}
	}
}
