/*
 * Sends one JSON POST per call on a fresh connection. It writes the body, checks the status class,
 * then reads the whole response into memory and decodes it as UTF-8. The connection is
 * disconnected in finally, on success and failure alike.
 */
package com.jh.net;

import com.jh.exception.JHException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class JHHttpClient {

	/**
	 * POSTs jsonBody (UTF-8) to url and returns the answer's body, gunzipped when the server sends
	 * it gzip-encoded. An I/O error or a non-2xx status becomes a JHException.
	 */
	public String requestGzip(String url, String jsonBody) throws JHException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Only asks for gzip; the server may ignore this, so decoding below follows the
			// response's Content-Encoding.
			conn.setRequestProperty("Accept-Encoding", "gzip");
			OutputStream out = conn.getOutputStream();
			out.write(jsonBody.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Integer division keeps the status class: 204 / 100 is 2 and passes, while 302 or 404
			// gives 3 or 4 and throws.
			if (code / 100 != 2) {
				throw new JHException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies in 4 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new JHException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
