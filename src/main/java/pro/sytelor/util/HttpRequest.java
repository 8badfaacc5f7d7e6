/*
 * Builds and runs one HTTP exchange over an HttpURLConnection. The constructors append optional
 * parameters to the URL, then open the connection and set the user agent, both timeouts, redirect
 * following and the method. Callers chain header setters, then at most one body writer (sendBody,
 * sendForm or sendStream), then read the status, headers or response. Every writer shares one
 * lazily fetched output stream. Headers must be set before any body is written or response read,
 * because HttpURLConnection rejects request properties once the exchange has started. readText
 * caches the decoded response so it can be read more than once.
 */
package pro.sytelor.util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;

public class HttpRequest {
	private HttpURLConnection connection;
	private boolean connected = false;
	/**
	 * Keeps every header set, in insertion order, alongside the copy held by the connection.
	 */
	private Map<String, Object> headers = new LinkedHashMap<String, Object>();
	/**
	 * Holds the last object passed to sendBody.
	 */
	Object body;
	/**
	 * Cache filled by the first readText call, because the response stream can only be consumed
	 * once.
	 */
	private String responseText;
	private String method;
	/**
	 * Set by getOutputStream; readStream checks it to tell whether a body has already been
	 * written.
	 */
	private OutputStream outputStream;
	/**
	 * May be null; sendStream forwards progress events only when one is set.
	 */
	private HttpConnector.ProgressListener listener;
	public HttpRequest(String m, String url) throws WrappedException {
		this(m, url, HttpConnector.defaultUserAgent());
	}
	public HttpRequest(String m, String url, String userAgent) throws WrappedException {
		this(m, url, new LinkedHashMap<String, Object>(), userAgent);
	}
	public HttpRequest(String m, String url, String userAgent, int timeout) throws WrappedException {
		this(m, url, new LinkedHashMap<String, Object>(), userAgent, timeout);
	}
	public HttpRequest(String m, String url, Map<String, Object> params) throws WrappedException {
		this(m, url, params, HttpConnector.defaultUserAgent());
	}
	public HttpRequest(String m, String url, Map<String, Object> params, String userAgent) throws WrappedException {
		// The 30000 ms default applies to both the connect and the read timeout.
		this(m, url, params, userAgent, 30000);
	}
	public HttpRequest(String m, String url, Map<String, Object> params, String userAgent, int timeout) throws WrappedException {
		// A null map adds nothing; otherwise HttpConnector.toQueryString's text is appended to url
		// unchanged.
		url += params != null ? HttpConnector.toQueryString(params) : "";
		try {
			open(m, new URL(url), userAgent, timeout);
		} catch (IOException e) {
			// MalformedURLException is an IOException, so a bad URL is wrapped here as well.
			throw new WrappedException(e);
		}
	}
	public HttpRequest(String m, URL url, String userAgent) throws WrappedException {
		this(m, url, userAgent, 30000);
	}
	public HttpRequest(String m, URL url, String userAgent, int timeout) throws WrappedException {
		open(m, url, userAgent, timeout);
	}
	public static String statusText(int code) {
		String text = HttpConnector.statusTexts().get(code);
		return text == null ? String.valueOf(code): text;
	}
	/**
	 * Open HttpRequest with given method, url and userAgent string.
	 * 
	 * @param m
	 *            Request type, one of [GET, POST, PUT, DELETE, HEAD, OPTIONS,
	 *            TRACE]. Other ones are sent as POST with an
	 *            X-HTTP-Method-Override header
	 * @param userAgent
	 *            if null, the default user agent is used
	 * @return this instance
	 */
	private HttpRequest open(String m, URL url, String userAgent, int timeout) throws WrappedException {
		try {
			method = m;
			// openConnection does not contact the server yet; the cast requires an http or https
			// URL.
			connection = (HttpURLConnection) url.openConnection();
			setUserAgent(userAgent);
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setInstanceFollowRedirects(true);
			// For example, PATCH is not in the list, so the request goes out as POST with
			// X-HTTP-Method-Override: PATCH.
			if (!ListUtils.contains(m, new String[] {"GET", "POST", "PUT", "DELETE",
					"HEAD", "OPTIONS", "TRACE"})) {
				setMethod("POST");
				setHeader("X-HTTP-Method-Override", m);
			} else {
				setMethod(m);
			}
			return this;
		} catch (IOException e) {
			throw new WrappedException(e);
		}
	}

	public static HttpRequest post(String url, Map<String, Object> params) throws WrappedException {
		return new HttpRequest("POST", url, params);
	}

	public static HttpRequest get(URL url, String userAgent) throws WrappedException {
		return new HttpRequest("GET", url, userAgent);
	}

	/**
	 * For example, 404 becomes "404 " followed by its table text, or "404 404" if the table lacks
	 * it.
	 */
	private String statusLine(int statusCode) {
		return statusCode + " " + statusText(statusCode);
	}

	public static HttpRequest post(String url) throws WrappedException {
		// Passes an empty map rather than null, so the URL still goes through toQueryString.
		return post(url, new HashMap<String, Object>());
	}
	
	private BufferedOutputStream openBufferedOutput() throws WrappedException {
		// The buffer sits over the shared connection stream, so callers must flush it for all
		// bytes to reach the connection.
		return new BufferedOutputStream(getOutputStream(), FileUtils.BUFFER_SIZE);
	}

	/**
	 * Only marks the request as connected.
	 */
	public HttpRequest connect() {
			// Sets a flag only. getUrl, getStatusCode, getContentLength and disconnect call this
			// before using the connection.
			if (!connected) {
				connected = true;
			}
		return this;
	}
	
	public HttpRequest sendStream(InputStream in) throws WrappedException {
		// doOutput must be enabled before getOutputStream, or HttpURLConnection refuses to hand
		// out a stream.
		connection.setDoOutput(true);
		try {
			OutputStream out = openBufferedOutput();
			// The adapter reads the listener field on each callback, so a null listener simply
			// drops the events.
			HttpConnector.copyWithProgress(in, out, new HttpConnector.ProgressListener() {
				@Override
				public void onStatus(int status, String message) {
					if (listener != null)
						listener.onStatus(status, message);
				}
				@Override
				public void onBytes(long count) {
					if (listener != null)
						listener.onBytes(count);
				}
				@Override
				public void onProgress(long value, long max) {
					if (listener != null)
						listener.onProgress(value, max);
				}
				@Override
				public void onError(int type, String description) {
					if (listener != null)
						listener.onError(type, description);
				}
			});
			// Without this flush, the data still in the wrapper's buffer would never reach the
			// connection, since the wrapper is not closed.
			out.flush();
			return this;
		} catch (IOException e) {
			throw new WrappedException(e);
		}
	}

	public HttpRequest sendBody(Object body) throws WrappedException {
		this.body = body;
		connection.setDoOutput(true);
		try {
			// String.valueOf makes a null body send the text "null"; the stream is left open and
			// unflushed.
			getOutputStream().write(ListUtils.toBytes(String.valueOf(body)));
			return this;
		} catch (IOException e) {
			throw new WrappedException(e);
		}
	}

	/**
	 * Sets the User-Agent header; null selects the default user agent.
	 */
	public HttpRequest setUserAgent(String userAgent) {
		return setHeader("User-Agent", userAgent == null ? HttpConnector.defaultUserAgent():userAgent);
	}
	
	public HttpRequest setHeader(String name, Object value) {
		headers.put(name, value);
		// value must be non-null because of the toString call; the map is updated first either
		// way.
		connection.setRequestProperty(name, value.toString());
		return this;
	}
	
	public HttpRequest sendForm(Map<String, Object> params)
			throws WrappedException {
		connection.setDoOutput(true);
		try {
			StringBuilder sb = new StringBuilder();
			// Pairs are URL-encoded in UTF-8, so {a:"x y", b:1} becomes "a=x+y&b=1"; null values
			// become "null".
			for (String key : params.keySet()) {
				// The builder is empty only before the first pair, so no leading '&' is written.
				if (NumberUtils.length(sb) > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(key, StringUtils.UTF8));
				sb.append('=');
				sb.append(URLEncoder.encode(
						String.valueOf(params.get(key)), StringUtils.UTF8));
			}
			byte[] bytes = ListUtils.toBytes(sb, StringUtils.UTF8);
			setContentType("application/x-www-form-urlencoded");
			// Set before getOutputStream so it counts; for "a=x+y&b=1" the value is 9.
			setHeader("Content-Length", String.valueOf(NumberUtils.length(bytes)));
			getOutputStream().write(bytes);
			return this;
		} catch (IOException e) {
			throw new WrappedException(e);
		}
	}
	
	public HttpRequest setListener(HttpConnector.ProgressListener listener) {
		this.listener = listener;
		return this;
	}

	public HttpRequest setJson(boolean post) {
		// Passing false leaves the headers unchanged.
		if (post)
			setContentType("application/json; charset=UTF-8");
		return this;
	}

	public boolean isOk() throws WrappedException {
		// Only exactly 200 counts, so 201 or 204 return false.
		return getStatusCode() == 200;
	}

	public String getStatusMessage() throws WrappedException {
		return statusText(getStatusCode());
	}
	
	public HttpRequest setMethod(String method) throws WrappedException {
		try {
			connection.setRequestMethod(method);
			return this;
		} catch (ProtocolException e) {
			throw new WrappedException(e);
		}
	}
	public String getHeader(String key) {
		return connection.getHeaderField(key);
	}
	public URL getUrl() {
		connect();
		return connection.getURL();
	}
	public int getStatusCode() throws WrappedException {
		connect();
		try {
			// getResponseCode sends the request if it has not gone out yet, and returns -1 when
			// the reply is not valid HTTP.
			return connection.getResponseCode();
		} catch (IOException e) {
			throw new WrappedException(e);
		}
	}
	public String readText(String extension) throws WrappedException, OutOfMemoryWrapper {
		try {
			if (responseText == null) {
				// "" selects by the URL's extension.
				responseText =  StringUtils.readText(readStream(extension));
			}
			return responseText;
		} catch (IOException e) {
			throw new WrappedException(e);
		}
	}
	
	public InputStream readStream(String ext) {
		try {
			// An empty extension means it is taken from the URL text.
			if (ext.equals(""))
				ext = FileUtils.getExtension(getUrl().toString());
			InputStream content = null;
			switch (ext) {
			case "gz":
				// Gzip is requested only while neither the connected flag nor an output stream
				// exists.
				if (!connected && outputStream == null)
					setHeader("Accept", "gzip, deflate");
				InputStream in = connection.getInputStream();
				// GZIPInputStream reads the header at once; non-gzip data throws here and falls
				// through to the error stream.
				content = new GZIPInputStream(in);
				break;
			default:
				content = connection.getInputStream();
			}
			return content;
		} catch (IOException e) {
			// getInputStream throws for error statuses, so the server's error body is returned
			// instead; this may be null.
			return connection.getErrorStream();
		}
	}
	public String getDescription() throws WrappedException {
		// For example, a URL followed by "404" and its status text.
		return getUrl() + " " + statusLine(getStatusCode());
	}
	public String getText() throws WrappedException, OutOfMemoryWrapper {
		return readText("");
	}
	
	public HttpRequest setContentType(String text) {
		return setHeader("Content-Type", text);
	}
	
	public InputStream getStream() {
		return readStream("");
	}
	
	public OutputStream getOutputStream() throws WrappedException {
		try {
			// Fetched once and reused, so every body writer and openBufferedOutput write to the
			// same stream.
			if (outputStream == null)
				outputStream = connection.getOutputStream();
			return outputStream;
		} catch (IOException e) {
			throw new WrappedException(e);
		}
	}
	public long getContentLength() {
		connect();
		// HttpURLConnection reports -1 when the length is unknown.
		return connection.getContentLength();
	}
	public HttpRequest disconnect() {
		connect();
		connection.disconnect();
		return this;
	}
}
