package pro.evlemex.stubs.store;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app store's web pages, which cannot be had here: a web server on 127.0.0.1 that
 * answers "details?id=<package>&hl=<language>" with a details page built from a data file, in the
 * markup the app's AppDetailsScraper reads, and 404 for a package the file lacks. Point
 * AppManager.storeUrl at "http://127.0.0.1:<port>/store/apps/".
 *
 * The data file is a JSON object keyed by package: {"title": {lang: text}, "descr": {lang: [short,
 * full]}, "whatsnew": {lang: [lines]}, "author", "category", "category_title": {lang: text},
 * "icon", "screenshots": [urls], "updated": "March 3, 2026", "installs", "offer", "rating",
 * "email", "site"}. Run it alone with: StorePages <data file> <port>.
 */
public final class StorePages {
    private StorePages() {}

    public static void main(String[] args) throws IOException {
        start(Paths.get(args[0]), Integer.parseInt(args[1]));
    }

    /** Serves the data file on the port (0 picks a free one). */
    public static HttpServer start(Path dataFile, int port) throws IOException {
        // Serves plain HTTP, unlike the public store, which is reached over HTTPS.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Only the details path is served. Any other path, including the category links this page
        // itself contains, gets the JDK server's 404, whereas the public store has pages there.
        server.createContext("/store/apps/details", exchange -> {
            byte[] body;
            int status = 200;
            try {
                Map<String, String> query = new HashMap<>();
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    String[] parts = pair.split("=", 2);
                    query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
                }
                JSONObject apps = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
                JSONObject app = apps.optJSONObject(query.get("id"));
                if (app == null) {
                    status = 404;
                    body = "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8);
                } else {
                    body = page(app, query.getOrDefault("hl", "en")).getBytes(StandardCharsets.UTF_8);
                }
            } catch (JSONException e) {
                status = 500;
                body = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String text(JSONObject byLanguage, String lang) throws JSONException {
        return byLanguage.has(lang) ? byLanguage.getString(lang) : byLanguage.getString("en");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One details page in the language, with the sections the scraper looks for. */
    static String page(JSONObject app, String lang) throws JSONException {
        JSONArray descr = app.getJSONObject("descr").has(lang) ? app.getJSONObject("descr").getJSONArray(lang)
                : app.getJSONObject("descr").getJSONArray("en");
        StringBuilder out = new StringBuilder("<html><head><meta name=\"description\" content=\"")
                .append(html(descr.getString(0))).append("\"></head><body>\n");
        out.append("<div class=\"info-container\"><div class=\"id-app-title\">")
                .append(html(text(app.getJSONObject("title"), lang))).append("</div></div>\n");
        out.append("<div class=\"details-info\"><span itemprop=\"author\"><span itemprop=\"name\">")
                .append(html(app.getString("author"))).append("</span></span><a class=\"category\" href=\"/store/apps/category/")
                .append(app.getString("category")).append("\">").append(html(text(app.getJSONObject("category_title"), lang)))
                .append("</a></div>\n");
        out.append("<div class=\"cover-image\"><img src=\"").append(html(app.getString("icon"))).append("=w300\"></div>\n");
        out.append("<div class=\"details-section description\"><div itemprop=\"description\"><div><div jsname=\"text\">")
                .append(html(descr.getString(1))).append("</div></div></div></div>\n");
        out.append("<div class=\"details-section whatsnew\">");
        JSONObject whatsNew = app.getJSONObject("whatsnew");
        JSONArray lines = whatsNew.has(lang) ? whatsNew.getJSONArray(lang) : whatsNew.getJSONArray("en");
        for (int i = 0; i < lines.length(); i++) {
            out.append("<div class=\"recent-change\">").append(html(lines.getString(i))).append("</div>");
        }
        out.append("</div>\n<div class=\"details-section screenshots\"><div class=\"thumbnails\">");
        JSONArray shots = app.getJSONArray("screenshots");
        for (int i = 0; i < shots.length(); i++) {
            out.append("<img class=\"screenshot\" src=\"").append(html(shots.getString(i))).append("=h310\">");
        }
        out.append("</div></div>\n<div class=\"details-section metadata\">");
        String[][] rows = {{"Updated", app.getString("updated")}, {"Installs", app.getString("installs")},
                {"Offered By", app.getString("offer")}, {"Content Rating", app.getString("rating")}};
        for (String[] row : rows) {
            out.append("<div class=\"meta-info\"><div class=\"title\">").append(row[0]).append("</div><div class=\"content\">")
                    .append(html(row[1])).append("</div></div>");
        }
        out.append("<div class=\"meta-info\"><div class=\"title\">Developer</div><div class=\"content\">")
                .append("<a class=\"dev-link\" href=\"").append(html(app.getString("site"))).append("\">Visit website</a>")
                .append("<a class=\"dev-link\" href=\"mailto:").append(html(app.getString("email"))).append("\">Email</a>")
                .append("</div></div></div>\n</body></html>\n");
        return out.toString();
    }
}
