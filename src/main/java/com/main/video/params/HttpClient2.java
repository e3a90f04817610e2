package com.main.video.params;

import android.os.Handler;
import android.os.Looper;

import com.main.video.net.ResponseHandler;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's plain HTTP calls: a form POST answered on the main thread, and POSTs of a JSON body
 * whose answer is read as a stream.
 */
public class HttpClient2 {
	private static final int TIMEOUT_MILLIS = 20000;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * POSTs the parameters as a form on a worker thread; the handler gets the status and body on
	 * the main thread (status 0 and an empty body when no answer came).
	 */
	public static void requestAsync(final String url, final RequestParams params, final ResponseHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				byte[] body = new byte[0];
				HttpURLConnection conn = null;
				try {
					StringBuilder form = new StringBuilder();
					if (params != null) {
						for (NameValuePair pair : params.getParams()) {
							if (form.length() > 0) {
								form.append('&');
							}
							form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
									.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
						}
					}
					conn = post(url, form.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
					code = conn.getResponseCode();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					if (in != null) {
						body = readAll(in);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final int status = code;
				final byte[] data = body;
				if (handler != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handler.onResponse(status, data);
						}
					});
				}
			}
		}).start();
	}

	/** POSTs the body to the ad/config server; the answer's stream, or null on failure. */
	public static InputStream requestStream(String url, String body) {
		return requestBody(url, body);
	}

	/** POSTs the body to the material zone server; the answer's stream, or null on failure. */
	public static InputStream requestZoneStream(String url, String body) {
		return requestBody(url, body);
	}

	private static InputStream requestBody(String url, String body) {
		try {
			HttpURLConnection conn = post(url, body == null ? "" : body, "application/json; charset=UTF-8");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection post(String url, String body, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MILLIS);
		conn.setReadTimeout(TIMEOUT_MILLIS);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		byte[] bytes = body.getBytes("UTF-8");
		conn.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		return conn;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
