/*
 * Runs HttpRequest and HttpConnector against a JDK HttpServer on a free local port, started before
 * and stopped after each test. One context echoes the method, query, user agent and body. Another
 * serves gzip-packed JSON, and a third answers 404 with no body. Together they check form posting,
 * unpacking chosen by the .gz extension, and how an error status surfaces.
 */
package pro.sytelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pro.sytelor.errors.WrappedException;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private String base;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system choose a port; base is built from the bound address after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // Joins the method, query, User-Agent and body with spaces, so one string assertion
            // checks all four. getQuery decodes percent escapes but leaves +, so a space sent as +
            // shows as a+b.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + exchange.getRequestHeaders().getFirst("User-Agent") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/list.json.gz", exchange -> {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            // The gzip stream is closed before the size is taken, so the trailer is in the buffer.
            // No Content-Encoding header is sent, which leaves the .gz name as the only hint to
            // unpack.
            try (OutputStream gz = new GZIPOutputStream(packed)) {
                gz.write("[1,2]".getBytes("UTF-8"));
            }
            exchange.sendResponseHeaders(200, packed.size());
            exchange.getResponseBody().write(packed.toByteArray());
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void formIsPostedWithQueryAndUserAgent() throws Exception {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("q", "a b");
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("name", "x&y");
        // The form value x&y must arrive as x%26y, or the ampersand would split it into two
        // fields. The space in the query is sent as +.
        HttpRequest request = new HttpRequest("POST", base + "/echo", query, "agent/1").sendForm(form);
        assertTrue(request.isOk());
        assertEquals("POST q=a+b agent/1 name=x%26y", request.getText());
    }

    @Test
    public void gzipBodyIsUnpackedByItsExtension() throws Exception {
        assertEquals("[1,2]", HttpConnector.request(base + "/list.json.gz", "agent").getText());
        HttpRequest checked = HttpConnector.request(base + "/list.json.gz", "agent");
        assertTrue(checked.isOk());
        assertEquals("[1,2]", checked.getText());
    }

    @Test
    public void errorStatusIsReportedNotRead() throws Exception {
        HttpRequest request = HttpConnector.request(base + "/missing", "agent");
        assertFalse(request.isOk());
        // The JDK server sends Not Found as the reason phrase for 404.
        assertEquals("Not Found", request.getStatusMessage());
        try {
            // Unlike request, which only reports the status, get (called here with 5000) must
            // throw WrappedException with 404 in its message.
            HttpConnector.get(base + "/missing", 5000);
            fail();
        } catch (WrappedException e) {
            assertTrue(e.getMessage().contains("404"));
        }
    }
}
