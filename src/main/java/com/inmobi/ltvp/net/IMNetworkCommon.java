package com.inmobi.ltvp.net;

import com.inmobi.ltvp.util.IMAppUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Form POSTs to the events and actions servers.
 */
public class IMNetworkCommon {

	/**
	 * Result of a request made on a background thread: status 0 carries the data, any other
	 * status an error code.
	 */
	public interface HttpRequestCallback {
		void notifyResult(int status, Object data);
	}

	/**
	 * Each timeout is 20 s. Without the User-Agent value the connection keeps its default agent.
	 */
	public HttpURLConnection setupConnection(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		connection.setUseCaches(false);
		// Needed before a request body can be written.
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (IMAppUtils.WEBVIEW_USERAGENT != null) {
			connection.setRequestProperty("User-Agent", IMAppUtils.WEBVIEW_USERAGENT);
		}
		return connection;
	}

	public void postData(HttpURLConnection connection, String body) throws IOException {
		// The length is counted in UTF-8 bytes, not chars; a non-ASCII body has more bytes than
		// chars.
		byte[] bytes = body.getBytes("UTF-8");
		// Must be set before getOutputStream(), because the request starts there. It sends a
		// Content-Length and the body is not buffered.
		connection.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(bytes);
		} finally {
			closeResource(out);
		}
	}

	/**
	 * Ignores null, and drops any close error, so it is safe to call from a finally block.
	 */
	public void closeResource(Closeable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (IOException e) {
				// nothing more to do with a stream that is done with
			}
		}
	}

	/**
	 * Form encoding turns a space into "+". UTF-8 is always supported, so the empty result is not
	 * reached in practice.
	 */
	public static String getURLEncoded(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
