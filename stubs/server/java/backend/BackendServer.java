/*
 * Stands in for the app's own backend (http://203.0.113.10/WebServer/..., which cannot be had):
 * a small working replacement on the JDK's HTTP server. This file does the HTTP side: request
 * parameters (query string, url-encoded and multipart bodies), the app's JSON envelope, the
 * seed images, uploaded files and the small phone pages. Store holds the state and the endpoints.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend replacement: {@code start(0)} in tests, {@code main} on its own.
 * API: /WebServer/webserverapi.ashx/&lt;Endpoint&gt;; images: /WebServer/img/&lt;name&gt;;
 * uploads: /WebServer/upload/&lt;name&gt;; pages: /WebServer/PhonePage/*.aspx.
 */
public class BackendServer
{
	static final String API = "/WebServer/webserverapi.ashx/";
	static final String IMG = "/WebServer/img/";
	static final String UPLOAD = "/WebServer/upload/";
	static final String PAGE = "/WebServer/PhonePage/";

	private final HttpServer mServer;
	private final ExecutorService mPool;
	private final Store mStore;
	private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

	private BackendServer(int port) throws IOException
	{
		mStore = new Store();
		// Binds only the loopback address, so unlike the app's remote backend this one answers
		// only clients on the same machine; with port 0 the system picks a free port, which url()
		// reads back from the bound address.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mPool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		mServer.setExecutor(mPool);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public static BackendServer start(int port)
	{
		try
		{
			return new BackendServer(port);
		} catch (IOException e)
		{
			throw new IllegalStateException("backend: cannot bind port " + port, e);
		}
	}

	/** e.g. http://127.0.0.1:8080 */
	public String url()
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop()
	{
		mServer.stop(0);
		mPool.shutdownNow();
	}

	public static void main(String[] args)
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer server = start(port);
		System.out.println("backend running at " + server.url() + " (stop with Ctrl-C)");
	}

	/** A file part of a multipart body. */
	static class Upload
	{
		String fileName;
		String contentType;
		byte[] data;
	}

	/** One request: its parameters, uploaded files and the address it was reached on. */
	static class Req
	{
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
		String base;
	}

	/** Thrown by Store for an error reply. */
	static class ApiError extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
		final String code;

		ApiError(String code, String msg)
		{
			super(msg);
			this.code = code;
		}
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getRawPath();
			Req req = readRequest(ex);
			if (path.startsWith(API))
			{
				api(ex, URLDecoder.decode(path.substring(API.length()), StandardCharsets.UTF_8), req);
			} else if (path.startsWith(IMG))
			{
				byte[] data = null;
				String name = path.substring(IMG.length());
				if (name.matches("[A-Za-z0-9_.-]+"))
				{
					try (InputStream in = BackendServer.class.getResourceAsStream("/backend/img/" + name))
					{
						if (in != null)
							data = in.readAllBytes();
					}
				}
				send(ex, data == null ? 404 : 200, contentType(name), data == null ? "not found".getBytes() : data);
			} else if (path.startsWith(UPLOAD))
			{
				Upload up = mStore.upload(path.substring(UPLOAD.length()));
				if (up == null)
					send(ex, 404, "text/plain", "not found".getBytes());
				else
					send(ex, 200, up.contentType, up.data);
			} else if (path.startsWith(PAGE))
			{
				String html = mStore.page(path.substring(PAGE.length()), req);
				if (html == null)
					send(ex, 404, "text/plain", "not found".getBytes());
				else
					send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else
			{
				send(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (RuntimeException e)
		{
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally
		{
			ex.close();
		}
	}

	private void api(HttpExchange ex, String endpoint, Req req) throws IOException
	{
		Map<String, Object> env = new LinkedHashMap<String, Object>();
		try
		{
			Store.Ok ok = mStore.call(endpoint, req);
			env.put("ErrCode", "2002");
			env.put("ErrMsg", ok.msg);
			env.put("Data", ok.data);
		} catch (ApiError e)
		{
			env.put("ErrCode", e.code);
			env.put("ErrMsg", e.getMessage());
		}
		env.put("Method", endpoint);
		send(ex, 200, "application/json; charset=utf-8", mGson.toJson(env).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head)
		{
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(body);
			}
		}
	}

	static String contentType(String name)
	{
		String n = name.toLowerCase();
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return "image/jpeg";
		if (n.endsWith(".gif"))
			return "image/gif";
		if (n.endsWith(".webp"))
			return "image/webp";
		return "application/octet-stream";
	}

	/** Reads query-string and body parameters (body ones win) and file parts. */
	private static Req readRequest(HttpExchange ex) throws IOException
	{
		Req req = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		req.base = "http://" + (host != null && !host.isEmpty() ? host
				: "127.0.0.1:" + ex.getLocalAddress().getPort());
		parseForm(ex.getRequestURI().getRawQuery(), req.params);
		byte[] body;
		try (InputStream in = ex.getRequestBody())
		{
			body = in.readAllBytes();
		}
		if (body.length == 0)
			return req;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String lower = type == null ? "" : type.toLowerCase();
		if (lower.startsWith("multipart/form-data"))
		{
			String boundary = null;
			for (String p : type.split(";"))
			{
				p = p.trim();
				if (p.toLowerCase().startsWith("boundary="))
					boundary = p.substring(9).replace("\"", "");
			}
			if (boundary != null)
				parseMultipart(body, boundary, req);
		} else
		{
			parseForm(new String(body, StandardCharsets.UTF_8), req.params);
		}
		return req;
	}

	private static void parseForm(String text, Map<String, String> into)
	{
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&"))
		{
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try
			{
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e)
			{
				into.put(k, v);
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req req)
	{
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0)
		{
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int end = next - 2; // CRLF before the next delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < end)
			{
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				String name = null, fileName = null, ctype = null;
				for (String line : head.split("\r\n"))
				{
					String l = line.toLowerCase();
					if (l.startsWith("content-disposition:"))
					{
						name = attr(line, "name");
						fileName = attr(line, "filename");
					} else if (l.startsWith("content-type:"))
					{
						ctype = line.substring(13).trim();
					}
				}
				byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
				if (name != null)
				{
					if (fileName != null)
					{
						Upload up = new Upload();
						up.fileName = fileName;
						up.contentType = ctype;
						up.data = data;
						req.files.put(name, up);
					} else
					{
						req.params.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	/** Value of name="..." in a Content-Disposition line (not matching filename for name). */
	private static String attr(String line, String key)
	{
		for (String p : line.split(";"))
		{
			p = p.trim();
			if (p.toLowerCase().startsWith(key + "="))
			{
				String v = p.substring(key.length() + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2)
					v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from)
	{
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++)
		{
			for (int j = 0; j < needle.length; j++)
			{
				if (hay[i + j] != needle[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}
}
