/*
 * Sends blocking POST requests and returns the reply body as UTF-8 text. Each doPost overload gets
 * a configured connection from open, writes its whole body through the connection's output stream,
 * closes that stream, and only then calls readBody, which reads the reply and disconnects. The
 * JSON overload writes one body. The multipart overload writes each text field and then each file,
 * each part opened by the boundary line, and ends with the closing boundary.
 */
package com.galnovik.educloud.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking POSTs over HttpURLConnection for HttpAsyncTask: a JSON body, or a multipart form with
 * text fields and files. Both return the reply body as text.
 */
public class HttpConnection {
	/**
	 * open applies this to both the connect and the read timeout, in milliseconds, so each may
	 * take up to 10 seconds.
	 */
	private static final int TIMEOUT = 10000;
	private static final String CHARSET = "UTF-8";

	/** POST json as the body (application/json, UTF-8) */
	public static String doPost(String url, String json) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
		OutputStream out = conn.getOutputStream();
		out.write(json.getBytes(CHARSET));
		out.close();
		return readBody(conn);
	}

	/** multipart/form-data POST of the text fields and files */
	public static Object doPost(String url, Map<String, String> textParams,
			Map<String, File> fileParams) throws IOException {
		// The current time makes the boundary differ per request, e.g. ----EduCloudBoundary
		// followed by the millisecond count; the server splits the body on this string, so it must
		// not occur inside any part.
		String boundary = "----EduCloudBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (textParams != null) {
			for (Map.Entry<String, String> entry : textParams.entrySet()) {
				// Each text part is the boundary line, a header block ended by an empty line (CRLF
				// CRLF), then the value and a CRLF.
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
						+ "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n"
						+ entry.getValue() + "\r\n").getBytes(CHARSET));
			}
		}
		if (fileParams != null) {
			for (Map.Entry<String, File> entry : fileParams.entrySet()) {
				File file = entry.getValue();
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
				// File bytes are copied raw in 4096-byte chunks, so a file is never held in memory
				// whole.
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.write("\r\n".getBytes(CHARSET));
			}
		}
		// The trailing -- marks the end of the form; without this line the server cannot tell that
		// the last part is complete.
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		out.close();
		return readBody(conn);
	}

	/**
	 * Both overloads go through open: POST with output enabled, caches off, and the 10 s timeouts
	 * set before any byte is written.
	 */
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** The reply body as UTF-8 text; an error status throws IOException. */
	private static String readBody(HttpURLConnection conn) throws IOException {
		try {
			// getInputStream throws IOException for an error status, which is how such a status
			// reaches the caller.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString(CHARSET);
		} finally {
			// The finally disconnects whether reading succeeds or throws, so no call leaves the
			// connection open.
			conn.disconnect();
		}
	}
}
