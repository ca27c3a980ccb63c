/*
 * The framework's upload service: posts a file to the file server
 * (AddressConfig "FileAddress") and answers the URL it can be downloaded from.
 */
package com.jh.common.upload;

import com.jh.common.app.application.AddressConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UpLoadService {
	private static final int RETRY = 3;
	private static final int TIMEOUT = 30 * 1000;
	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static UpLoadService instance = new UpLoadService();

	public static UpLoadService getInstance() {
		return instance;
	}

	/** Uploads on the calling thread, trying up to RETRY times; the listener hears the outcome. */
	public void syncRetryUploadTask(String filePath, String fileName, String guid,
			UploadListener listener) {
		Exception error = null;
		// Each of the 3 attempts reads the file again and posts it again. Any exception moves on
		// to the next try. If all fail, only the last exception is passed to failed.
		for (int i = 0; i < RETRY; i++) {
			try {
				// The server-side name is guid, an underscore, then the file name, e.g. guid "g"
				// and "a.jpg" give "g_a.jpg"; URLEncoder then encodes it for the query string.
				String uploadSrc = upload(filePath, guid + "_" + fileName, listener);
				listener.success(filePath, uploadSrc);
				return;
			} catch (Exception e) {
				error = e;
			}
		}
		listener.failed(filePath, error);
	}

	private String upload(String filePath, String name, UploadListener listener)
			throws Exception {
		// The whole file is held in memory and its byte count is reported as the total before any
		// network work starts.
		byte[] data = read(new FileInputStream(filePath));
		listener.setUpAllSize(data.length);
		String base = AddressConfig.getInstance().getAddress("FileAddress");
		// The base address is joined directly to "files/upload", so it has to end with a slash for
		// the path to be right.
		HttpURLConnection conn = (HttpURLConnection) new URL(base + "files/upload?name="
				+ URLEncoder.encode(name, "UTF-8")).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
		// Progress is reported once, as the full size, after the whole body has been written.
		listener.setUploadedSize(data.length);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("upload " + filePath + ": HTTP " + conn.getResponseCode());
		}
		// The trimmed response body is taken as the download URL that is handed to success.
		return new String(read(conn.getInputStream()), "UTF-8").trim();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			// The loop ends when read returns 0 or -1. The finally block closes the stream even if
			// reading throws.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}
