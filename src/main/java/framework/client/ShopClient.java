/*
 * Wraps HttpURLConnection for JSON calls. The constructor normalises the server address. post
 * opens a new connection for each call, writes the body, checks the status and parses the whole
 * answer. Calls share no state besides the address.
 */
package framework.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client for the game server. Every call POSTs a JSON object to baseUrl + "/" + action and
 * returns the JSON object the server answers. A refusal comes back as an answer holding "error";
 * a status other than 200 or a network failure throws IOException.
 *
 * Calls are synchronous: run them off the main thread.
 */
public class ShopClient {

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 15000;

	private final String baseUrl;

	public ShopClient(String baseUrl) {
		// "http://host:port/" and "http://host:port" name the same server.
		while (baseUrl.endsWith("/")) {
			baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
		}
		this.baseUrl = baseUrl;
	}

	public JSONObject post(String action, JSONObject body) throws IOException, JSONException {
		// A null body is sent as the empty object "{}".
		byte[] data = (body == null ? "{}" : body.toString()).getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/" + action).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("Accept", "application/json");
			// The body size is known in advance, so it is sent with a fixed Content-Length rather
			// than buffered or chunked.
			connection.setFixedLengthStreamingMode(data.length);

			OutputStream out = connection.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server answered HTTP " + status + " to " + action);
			}

			InputStream in = connection.getInputStream();
			try {
				return new JSONObject(readAll(in));
			} finally {
				in.close();
			}
		} finally {
			// Runs on every exit, also after an exception or a non-200 status.
			connection.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// The bytes are decoded only once all are read, so a UTF-8 character split between two
		// reads stays intact.
		return new String(out.toByteArray(), "UTF-8");
	}
}
