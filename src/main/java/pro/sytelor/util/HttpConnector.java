/*
 * Runs HTTP GETs through HttpRequest and builds and parses URLs, query strings and JSON objects.
 * Callers either get the body as text, a stream or a parsed jsoup Document, or let download write
 * the body to a file. Only 2xx statuses count as success: read and open throw a WrappedException
 * otherwise, while download reports to the listener and returns. copyStream moves the bytes and
 * reports each chunk to a ProgressListener. The status text table is the only static state; it is
 * built on its first use and then shared.
 */
package pro.sytelor.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;

/**
 * HTTP calls on top of HttpRequest, and URL helpers.
 */
public class HttpConnector {

	/**
	 * Events of a transfer. Each user overrides the ones it needs.
	 */
	public abstract static class ProgressListener {
		/**
		 * total is -1 when copyWithProgress starts a copy of unknown length.
		 */
		public void onStart(long total) {}

		/**
		 * max is the expected total, or the bytes done so far when the total is unknown.
		 */
		public void onProgress(long progress, long max) {}

		public void onStatus(int status, String message) {}

		public void onBytes(long count) {}

		public void onError(int code, String message) {}

		public void onFailure(int code, String message) {}

		public void onComplete(int code, String status) {}
	}

	/**
	 * Built on the first call to statusTexts() and kept for the life of the class.
	 */
	private static Map<Integer, String> statusTexts;

	public static String defaultUserAgent() {
		// The Android release of the device goes into the user agent, for example "Mozilla/5.0
		// (Linux; Android 13)".
		return "Mozilla/5.0 (Linux; Android " + android.os.Build.VERSION.RELEASE + ")";
	}

	public static Map<Integer, String> statusTexts() {
		if (statusTexts == null) {
			statusTexts = new HashMap<>();
			statusTexts.put(200, "OK");
			statusTexts.put(201, "Created");
			statusTexts.put(204, "No Content");
			statusTexts.put(301, "Moved Permanently");
			statusTexts.put(302, "Found");
			statusTexts.put(304, "Not Modified");
			statusTexts.put(400, "Bad Request");
			statusTexts.put(401, "Unauthorized");
			statusTexts.put(403, "Forbidden");
			statusTexts.put(404, "Not Found");
			statusTexts.put(500, "Internal Server Error");
			statusTexts.put(502, "Bad Gateway");
			statusTexts.put(503, "Service Unavailable");
		}
		return statusTexts;
	}

	/** "?k=v&..." with encoded pairs, or "" for an empty map. */
	public static String toQueryString(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// The first pair starts the string, so it gets '?', and every later one gets '&'.
				sb.append(sb.length() == 0 ? '?' : '&');
				sb.append(URLEncoder.encode(entry.getKey(), StringUtils.UTF8)).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), StringUtils.UTF8));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so in practice this is never reached.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public static void copyWithProgress(InputStream in, OutputStream out, ProgressListener listener)
			throws IOException {
		copyStream(in, out, listener, -1);
	}

	/** Copies the stream and reports each chunk; length is the expected total, or -1. */
	public static void copyStream(InputStream in, OutputStream out, ProgressListener listener, long length)
			throws IOException {
		// Nothing is closed here; the streams belong to the caller.
		byte[] buffer = new byte[FileUtils.BUFFER_SIZE];
		long done = 0;
		int read;
		if (listener != null)
			listener.onStart(length);
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			done += read;
			if (listener != null) {
				listener.onBytes(read);
				// With an unknown length, max equals done, so each report reads as complete: after
				// 8192 bytes of a -1 length, onProgress(8192, 8192).
				listener.onProgress(done, length > 0 ? length : done);
			}
		}
	}

	/** The parts of a URL: protocol, domain (the host with its port), canonical (the path), query (null without one). */
	public static Map<String, String> parseUrl(String url) throws MalformedURLException {
		URL parsed = new URL(url);
		Map<String, String> parts = new HashMap<>();
		parts.put("protocol", parsed.getProtocol());
		parts.put("domain", parsed.getPort() == -1 ? parsed.getHost() : parsed.getHost() + ":" + parsed.getPort());
		parts.put("canonical", parsed.getPath());
		parts.put("query", parsed.getQuery());
		return parts;
	}

	/** The decoded parameters of the URL's query, or of a query given alone. */
	public static Map<String, String> parseQuery(String url) throws MalformedURLException {
		Map<String, String> params = new LinkedHashMap<>();
		// Text without "://" is taken as the query itself, so a leading '?' would stay part of the
		// first key.
		String query = url.contains("://") ? new URL(url).getQuery() : url;
		if (query == null)
			return params;
		try {
			// "a=1&b" gives a="1" and b=""; a key seen twice keeps its last value, and decoding
			// turns "+" into a space.
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StringUtils.UTF8), URLDecoder.decode(value, StringUtils.UTF8));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return params;
	}

	/** The fields of a JSON object text. */
	public static Map<String, Object> parseMap(String json) throws JSONException {
		Map<String, Object> fields = new LinkedHashMap<>();
		JSONObject object = new JSONObject(json);
		for (java.util.Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			// Nested objects and arrays stay as JSONObject and JSONArray values; they are not
			// turned into maps or lists.
			fields.put(key, object.get(key));
		}
		return fields;
	}

	/** Encodes the characters a URL may not hold as they are, such as spaces. */
	public static String encodeUrl(String url) {
		// Only these four characters are replaced; '%' is left alone, so a URL that is already
		// encoded is not encoded twice.
		return url.replace(" ", "%20").replace("\"", "%22").replace("<", "%3C").replace(">", "%3E");
	}

	/** True when the text is no http(s) URL. */
	public static boolean isEmptyUrl(String url) {
		return !isValidUrl(url);
	}

	public static boolean isValidUrl(String url) {
		try {
			String protocol = new URL(url).getProtocol();
			// A well-formed URL of another protocol, such as ftp, is not valid here.
			return protocol.equals("http") || protocol.equals("https");
		} catch (MalformedURLException e) {
			return false;
		}
	}

	public static boolean isSuccessCode(int code) {
		return code >= 200 && code < 300;
	}

	public static String get(String url, int timeout) throws WrappedException, OutOfMemoryWrapper {
		// The timeout goes to HttpRequest unchanged, in whatever unit that class expects.
		return read(new HttpRequest("GET", url, defaultUserAgent(), timeout));
	}

	public static String get(String url, String userAgent) throws WrappedException, OutOfMemoryWrapper {
		return read(new HttpRequest("GET", url, userAgent));
	}

	private static String read(HttpRequest request) throws WrappedException, OutOfMemoryWrapper {
		if (!isSuccessCode(request.getStatusCode()))
			throw new WrappedException(new IOException(request.getDescription()));
		return request.getText();
	}

	/** The timeout of a plain GET. */
	public static int defaultOptions() {
		// The value that the callers of get(url, timeout) pass as the timeout.
		return 30000;
	}

	public static HttpRequest connect(String url, int timeout) throws WrappedException {
		return new HttpRequest("GET", url, defaultUserAgent(), timeout);
	}

	public static HttpRequest request(String url, String userAgent) throws WrappedException {
		return new HttpRequest("GET", url, userAgent);
	}

	public static Document getDocument(String url, String userAgent) throws IOException {
		return Jsoup.connect(url).userAgent(userAgent).get();
	}

	/** A GET stream; the session value goes along as the "session" parameter. */
	public static InputStream open(String url, String userAgent, String session) throws WrappedException {
		Map<String, Object> params = new LinkedHashMap<>();
		// An empty session sends no parameter; session must not be null, since equals is called on
		// it.
		if (!session.equals(""))
			params.put("session", session);
		HttpRequest request = new HttpRequest("GET", url, params, userAgent);
		if (!isSuccessCode(request.getStatusCode()))
			throw new WrappedException(new IOException(request.getDescription()));
		// The caller owns the returned stream and must close it.
		return request.getStream();
	}

	/**
	 * Downloads the URL into the file. A status other than 2xx goes to onError; the end of a
	 * complete download to onComplete. expectedSize is the progress maximum when the server
	 * sends no length.
	 */
	public static void download(String url, File file, int timeout, ProgressListener listener, long expectedSize)
			throws WrappedException, IOException {
		// Goes through the full overload with the default user agent.
		download(url, file, defaultUserAgent(), timeout, listener, expectedSize);
	}

	public static void download(String url, File file, String userAgent, int timeout, ProgressListener listener,
			long expectedSize) throws WrappedException, IOException {
		HttpRequest request = new HttpRequest("GET", url, userAgent, timeout);
		int status = request.getStatusCode();
		// On a failing status the file is not created or touched; listener must not be null.
		if (!isSuccessCode(status)) {
			listener.onError(status, HttpRequest.statusText(status));
			return;
		}
		// A missing or zero Content-Length falls back to expectedSize, for example 0 from the
		// server and 5000000 given gives a maximum of 5000000.
		long length = request.getContentLength() > 0 ? request.getContentLength() : expectedSize;
		// Makes the target's folders first; the result is not checked, so a folder that can't be
		// made shows up as an error from openOutput.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (InputStream in = request.getStream(); OutputStream out = StreamUtils.openOutput(file)) {
			copyStream(in, out, listener, length);
		}
		// Runs only after both streams are closed, so the file is complete when onComplete fires.
		listener.onComplete(status, request.getStatusMessage());
	}
}
