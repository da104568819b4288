/*
 * Stand-in for the xUtils HTTP client: sends a request with HttpURLConnection on a background
 * thread and posts the reply (or the failure) to the main thread's callback.
 * GET: query parameters in the URL, no body. POST: query parameters in the URL, body parameters
 * as application/x-www-form-urlencoded, or multipart/form-data when any of them is a File.
 * Parameters whose value is null are left out. Text is UTF-8.
 */
package com.lidroid.xutils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	private static final String TAG = "HttpUtils";
	private static final String UTF_8 = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private int mCount;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils-" + (++mCount));
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * 异步发送请求，回调在主线程执行；params 可为 null
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		// This stub's send returns nothing and calls only onSuccess or onFailure, whereas xUtils's
		// send returns an HttpHandler that can cancel the request and calls onStart on the
		// callback before the request goes out.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = execute(method, url, params == null ? new RequestParams() : params);
					post(mainHandler, new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (final HttpException e) {
					Log.w(TAG, method + " " + url + " failed: " + e.getMessage());
					post(mainHandler, new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}

	private static void post(Handler handler, Runnable runnable) {
		if (!handler.post(runnable)) {
			Log.w(TAG, "main looper is gone, reply dropped");
		}
	}

	/**
	 * Each request gets a single attempt here; xUtils retries a failed request, up to three times
	 * by default.
	 */
	private String execute(HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(withQuery(url, params.getQueryStringParams())).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method.name());
			conn.setRequestProperty("Accept-Charset", UTF_8);
			if (method == HttpMethod.POST) {
				conn.setDoOutput(true);
				if (params.hasFile()) {
					writeMultipart(conn, params.getBodyParams());
				} else {
					writeForm(conn, params.getBodyParams());
				}
			}
			int code = conn.getResponseCode();
			boolean ok = code >= 200 && code < 300;
			InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
			String text = "";
			if (in != null) {
				try (InputStream body = in) {
					text = new String(body.readAllBytes(), charsetOf(conn.getContentType()));
				}
			}
			if (!ok) {
				throw new HttpException("HTTP " + code + " " + conn.getResponseMessage()
						+ (text.length() > 0 ? ": " + text : ""));
			}
			return text;
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		} catch (RuntimeException e) {
			throw new HttpException(e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String withQuery(String url, List<Map.Entry<String, String>> query) throws IOException {
		String encoded = encode(query);
		if (encoded.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + encoded;
	}

	private static String encode(List<? extends Map.Entry<String, ?>> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> pair : pairs) {
			if (pair.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getKey(), UTF_8)).append('=')
					.append(URLEncoder.encode(pair.getValue().toString(), UTF_8));
		}
		return sb.toString();
	}

	private static void writeForm(HttpURLConnection conn, List<Map.Entry<String, Object>> body) throws IOException {
		byte[] bytes = encode(body).getBytes(UTF_8);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	private static void writeMultipart(HttpURLConnection conn, List<Map.Entry<String, Object>> body) throws IOException {
		String boundary = "----HttpUtils" + UUID.randomUUID().toString().replace("-", "");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(0);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, Object> entry : body) {
				Object value = entry.getValue();
				if (value == null) {
					continue;
				}
				StringBuilder head = new StringBuilder();
				head.append("--").append(boundary).append("\r\n");
				head.append("Content-Disposition: form-data; name=\"").append(quote(entry.getKey())).append('"');
				if (value instanceof File) {
					File file = (File) value;
					String type = URLConnection.guessContentTypeFromName(file.getName());
					head.append("; filename=\"").append(quote(file.getName())).append("\"\r\n");
					head.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
					out.write(head.toString().getBytes(UTF_8));
					Files.copy(file.toPath(), out);
				} else {
					head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
					out.write(head.toString().getBytes(UTF_8));
					out.write(value.toString().getBytes(UTF_8));
				}
				out.write("\r\n".getBytes(UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
		} finally {
			out.close();
		}
	}

	private static String quote(String s) {
		return s.replace("\"", "%22").replace("\r", "").replace("\n", "");
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase(Locale.US).startsWith("charset=")) {
					try {
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (RuntimeException e) {
						Log.w(TAG, "unknown charset " + part);
					}
				}
			}
		}
		return Charset.forName(UTF_8);
	}
}
