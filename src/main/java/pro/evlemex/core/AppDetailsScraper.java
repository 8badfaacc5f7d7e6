/*
 * Scrapes an app's store details page in each requested language and builds one JSON object with
 * descriptions, titles, category, icon, screenshots, videos, metadata rows, developer contacts,
 * release notes and ratings. fetchAppDetails first checks the status of the default-language page,
 * then parses every language's page into a map that all later sections read. Each section looks
 * for a jsrenderer-marked block and otherwise falls back to older class-based selectors. The first
 * entry of langs is the default language. Release notes, screenshots and videos that repeat the
 * default's values are blanked, which relies on the default being processed first. splitSentences
 * and cleanText normalize the scraped text.
 */
package pro.evlemex.core;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pro.sytelor.andromeda.AppManager;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.DateUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.HttpRequest;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.errors.WrappedException;

public class AppDetailsScraper {
    /**
     * Returns the first element that is not the empty string, or "" when every element is empty or
     * there are none; fed with splitSentences output, it yields the first sentence.
     */
    public static String firstNonEmpty(String[] parts) {
        for (int i = 0; i < NumberUtils.length(parts); i++)
            if (!parts[i].equals(""))
                return parts[i];
        return "";
    }

    /**
     * Looks up the parsed page for lang and returns its first body element; lang must be a key of
     * dom, because HashMap.get returns null for a missing key and the select call then throws.
     */
    private static Element getBody(Map<String, Element> dom, String lang) {
        return dom.get(lang).select("body").get(0);
    }

    /**
     * langs must hold at least one language code, and index 0 is the default. A non-OK status on
     * the default page throws ScrapeException. A selector that finds nothing makes Elements.get(0)
     * throw IndexOutOfBoundsException, so unexpected markup aborts the whole scrape instead of
     * returning partial data.
     */
    public static JSONObject fetchAppDetails(String pack, JSONArray langs)
            throws IOException, ParseException, JSONException, WrappedException, ScrapeException {
        JSONObject ret = new JSONObject();

        final String defLang = langs.getString(0);

        // Only this response's status is checked; the content parsed below comes from the
        // per-language getDocument calls, which fetch the default language again.
        HttpRequest response = HttpConnector.request(
                AppManager.getDetailsUrl(pack, defLang),
                "Mozilla/5.0 (X11; CrOS x86_64 8172.45.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.64 Safari/537.36");
        if (!response.isOk()) {
            throw new ScrapeException(response);
        }

        Map<String, Element> doms = new HashMap<>();
        // Meta description text per language, filled in by the description loop.
        Map<String, String> responses = new HashMap<>();

        for (int i = 0; i < NumberUtils.length(langs); i++) {
            final String lang = langs.getString(i);
            // Each language is fetched with the same browser user-agent string and stored under
            // its code; a repeated code overwrites the earlier entry.
            doms.put(lang, HttpConnector.getDocument(AppManager.getDetailsUrl(pack, lang),
                    "Mozilla/5.0 (X11; CrOS x86_64 8172.45.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.64 Safari/537.36"));
        }

        Element dom = doms.get(defLang);
        Elements block = dom.select("[jsrenderer=uYqOpb]");

        Element node = (NumberUtils.size(block) > 0 ?
                block.get(0).select(".D0ZKYe").get(0).select(".ZVWMWc").get(0).select(".i4sPve") :
                dom.select(".details-section.description")).get(0);

        //description
        JSONObject descr = new JSONObject();
        // Each language gets a two-slot array: index 0 holds the first sentence of the page's meta
        // description, and index 1 holds the cleaned full description body. Index 1 is written
        // first, so JSONArray pads index 0 with a null placeholder until it is set.
        for (int i = 0; i < NumberUtils.length(langs); i++) {
            final String lang = langs.getString(i);
            JSONArray descrPart = new JSONArray();

            Element body = getBody(doms, lang);
            if (body == null) continue;

            Elements block2 = body.select("[jsrenderer=FWvnoe]");

            Element node2 = NumberUtils.size(block2) == 0 ?
                    body.select(".details-section.description").get(0).select("[itemprop=description]").get(0) :
                    block2.get(0).select("[jsname=bN97Pc]").get(0);

            // The description HTML is reparsed on its own and every element with a jsname
            // attribute is collected. A non-default language with more than one such element uses
            // the second, otherwise the first is used; its tags are stripped before cleanText
            // drops a leading bracketed tag.
            Elements jsnames = Jsoup.parse(node2.select(NumberUtils.size(block2) == 0 ? "div" : "content").get(0).html(), StringUtils.BASE_URI).select("[jsname]");
            Element selected = NumberUtils.size(jsnames) > 1 && !lang.equals(defLang) ? jsnames.get(1) : jsnames.get(0);
            descrPart.put(1, cleanText(StringUtils.clean(StringUtils.stripTags(selected.html()))));

            Element meta = doms.get(lang).select("head").get(0).select("[name=description]").get(0);
            String metaContent = meta.attr("content");
            responses.put(lang, metaContent);

            // defLang is processed first and its meta entry is stored just above, so the check
            // passes from the first iteration on and each language's array is stored.
            if (responses.get(defLang) != null) {
                descrPart.put(0, firstNonEmpty(splitSentences(StringUtils.clean(metaContent))));
                descr.put(lang, descrPart);
            }
        }

        ret.put("descr", descr);
        ret.put("name", pack);

        //app details
        JSONObject category = new JSONObject();
        JSONObject categoryList = new JSONObject();
        JSONObject appTitle = new JSONObject();

        String developerName = "";
        // Per language, reads the app title and the category link text; the developer name comes
        // only from the default-language page. Newer markup takes the link in the second .T32cc
        // element, older markup the a.category link inside .details-info.
        for (int i = 0; i < NumberUtils.length(langs); i++) {
            final String lang = langs.getString(i);

            Element body = getBody(doms, lang);
            Element selected2, node2, node3, author;
            String selector2, selector3;

            block = body.select("[jsrenderer=uYqOpb]");
            if (NumberUtils.size(block) > 0) {
                node2 = block.get(0).select(".sIskre").get(0);
                selector2 = "[jsrenderer=vVnOi]";
            } else {
                node2 = getBody(doms, lang).select(".info-container").get(0);
                selector2 = ".id-app-title";
            }
            selected2 = node2.select(selector2).get(0);
            appTitle.put(lang, cleanText(selected2.text()));

            if (NumberUtils.size(block) > 0) {
                node3 = block.get(0).select(".ZVWMWc").get(0).select(".i4sPve").get(0);
                author = node3.select(".T32cc").get(0).select("a").get(0);
                selected2 = node3.select(".T32cc").get(1);
                selector3 = "a";
            } else {
                selected2 = getBody(doms, lang).select(".details-info").get(0);
                author = selected2.select("[itemprop=author]").get(0).select("[itemprop=name]").get(0);
                selector3 = "a.category";
            }
            node = selected2.select(selector3).get(0);

            category.put(lang, node.text());
            if (lang.equals(defLang))
                developerName = author.text();
        }

        // node now holds the category link found for the last language in langs. The last
        // '/'-separated segment of its href, lowercased, becomes the key for the per-language
        // category names; for example, an href ending in /category/TOOLS gives the key tools.
        String url = node.attr("href");
        List<String> m = ListUtils.split("/", url);
        String cat = m.get(ListUtils.lastIndex(m)).toLowerCase();
        categoryList.put(cat, category);

        ret.put("category", categoryList);
        ret.put("title", appTitle);

        //app changes
        JSONObject whatsNew = new JSONObject();
        // Newer markup splits the release-notes HTML on <br> into messages, while older markup
        // takes each .recent-change element. A message that splitSentences leaves as one piece
        // gets a period suffix through addSuffix. A language without a notes block gets an empty
        // array.
        for (int i = 0; i < NumberUtils.length(langs); i++) {
            final String lang = langs.getString(i);
            Elements block2 = getBody(doms, lang).select("[jsrenderer=FzdkFd]");

            JSONArray whats = new JSONArray();
            if (NumberUtils.size(block2) > 0) {
                Element node2 = block2.get(0).select("[jsname=bN97Pc]").get(0);
                String innerText = node2.select("content").get(0).html();
                List<String> msgs = ListUtils.split("<br>", innerText);
                for (String textNode : msgs) {
                    String msg = StringUtils.clean(textNode);
                    if (NumberUtils.length(splitSentences(msg)) == 1)
                        msg = StringUtils.addSuffix(".", msg);
                    whats.put(msg);
                }
            } else {
                block2 = getBody(doms, lang).select(".details-section.whatsnew");
                if (NumberUtils.size(block2) > 0) {
                    for (Element node3 : block2.get(0).select(".recent-change")) {
                        String msg = StringUtils.clean(node3.html());
                        if (NumberUtils.length(splitSentences(msg)) == 1)
                            msg = StringUtils.addSuffix(".", msg);
                        whats.put(msg);
                    }
                }
            }

            // The default language is stored on the first pass, so any later language whose array
            // equals the default's is stored as an empty array, and only lists that differ are
            // kept.
            if (whatsNew.has(defLang) && whats.toString().equals(whatsNew.get(defLang).toString()))
                whats = new JSONArray();
            whatsNew.put(lang, whats);
        }

        // changes later receives the Updated date from the info rows and is stored under versions.
        JSONObject changes = new JSONObject();
        changes.put("whatsnew", whatsNew);

        //app icon
        block = dom.select("[jsrenderer=uYqOpb]");
        node = (NumberUtils.size(block) > 0 ?
                block.get(0).select(".oQ6oV").get(0).select(".hkhL9e").get(0).select(".dQrBL") :
                dom.select(".cover-image")).get(0);
        node = node.select("img").get(0);

        ret.put("icon_url", ListUtils.split("=", StringUtils.addPrefix("https:", node.attr("src"))).get(0));

        //app screenshots
        JSONObject images = new JSONObject();
        JSONObject video = new JSONObject();
        // Collects each language's screenshot and video URLs, prefixed with https:. Newer markup
        // reads the data-trailer-url and img data-src attributes, skipping empty ones and
        // duplicates. Older markup reads the img.screenshot src and each trailer's data-video-url,
        // cut at '?'.
        for (int i = 0; i < NumberUtils.length(langs); i++) {
            final String lang = langs.getString(i);
            Element body = getBody(doms, lang);

            JSONArray screenshots = new JSONArray();
            JSONArray videos = new JSONArray();

            block = body.select("[jsrenderer=tet8yd]");

            if (NumberUtils.size(block) > 0) {
                Element node2, node3;
                Elements block2, block3;

                node2 = block.get(0).select("[jsname=pCbVjb]").get(0);

                block3 = node2.select("[jscontroller=HnDLGf]");
                if (NumberUtils.size(block3) > 0) {
                    for (Element node3_ : block3) {
                        node3 = node3_;
                        if (!node3.attr("data-trailer-url").equals("")) {
                            String uri = StringUtils.clean(StringUtils.addPrefix("https:", node3.attr("data-trailer-url")));
                            if (!ListUtils.contains(uri, videos))
                                videos.put(uri);
                        }
                    }
                }

                block2 = node2.select("[jscontroller=jt8Aqb]");
                for (Element node3_ : block2) {
                    node3 = node3_;
                    // Image URLs are cut at the first '=' before the duplicate check, so URLs that
                    // differ only after '=' collapse into one entry.
                    if (!node3.select("img").get(0).attr("data-src").equals("")) {
                        String uri = StringUtils.clean(StringUtils.addPrefix("https:", ListUtils.split("=", node3.select("img").get(0).attr("data-src")).get(0)));
                        if (!ListUtils.contains(uri, screenshots))
                            screenshots.put(uri);
                    }
                }
            } else {
                Elements thumbnails = body.select(".details-section.screenshots").get(0).select(".thumbnails").get(0).select("img.screenshot");

                for (Element node3 : thumbnails) {
                    String uri = StringUtils.addPrefix("https:", ListUtils.split("=", node3.attr("src")).get(0));
                    if (!ListUtils.contains(uri, screenshots))
                        screenshots.put(uri);
                }

                Elements trailer = body.select(".details-trailer");
                if (NumberUtils.size(trailer) > 0) {
                    for (Element node3 : trailer.get(0).select(".play-action-container")) {
                        videos.put(ListUtils.split("?", StringUtils.addPrefix("https:", node3.attr("data-video-url"))).get(0));
                    }
                }
            }

            // images and video already hold the default language's arrays from the first pass, so
            // a later language that repeats them is stored as an empty array.
            if (!lang.equals(defLang) && screenshots.toString().equals(images.get(defLang).toString()))
                screenshots = new JSONArray();
            images.put(lang, screenshots);

            if (!lang.equals(defLang) && videos.toString().equals(video.get(defLang).toString()))
                videos = new JSONArray();
            video.put(lang, videos);
        }
        ret.put("images", images);
        ret.put("videos", video);

        //info
        block = dom.select("[jsrenderer=Wnurre]");
        // Info rows come only from the default-language page. Each row's title decides what is
        // stored and where, and titles that match no case are ignored.
        Elements node2 = NumberUtils.size(block) > 0 ?
                block.get(0).select(".xyOfqd").get(0).select(".hAyfc") :
                dom.select(".details-section.metadata").get(0).select(".meta-info");

        JSONObject info = new JSONObject();
        for (Element node3 : node2) {
            Elements node4 = node3.select(".htlgb");

            Element selected;
            String selector;

            if (NumberUtils.size(node4) > 0) {
                selected = node4.get(0);
                selector = ".BgcNfc";
            } else {
                selected = node3.select(".content").get(0);
                selector = ".title";
            }

            String title = node3.select(selector).get(0).text();

            Element child, child3;
            Elements children, child2;
            String name, content, key;
            Object value;
            List<String> p;
            JSONObject devData;
            // Titles are matched as exact English strings. Updated goes into changes, Installs and
            // Offered By go into info, and Content Rating and Developer go to the top level of the
            // result.
            switch (title) {
                case "Updated":
                    content = selected.text();
                    key = "updated";
                    // The text is parsed as a full month name, day, comma and year in the US
                    // locale.
                    value = DateUtils.parseDate(content, "MMMM d, yyyy", Locale.US);
                    changes.put(key, value);
                    break;
                case "Installs":
                    content = selected.text();
                    // The installs text is split on '-', and each piece has its separators
                    // stripped and is parsed by parseLongOrZero, giving one or two numbers.
                    p = ListUtils.split("-", content);
                    value = new JSONArray();
                    for (String el : p) {
                        ((JSONArray) value).put(NumberUtils.parseLongOrZero(NumberUtils.stripSeparators(el)));
                    }
                    key = "installs";
                    info.put(key, value);
                    break;
                case "Offered By":
                    content = selected.text().trim();
                    key = "offer";
                    value = content;
                    info.put(key, value);
                    break;
                case "Content Rating":
                    content = selected.text();
                    // The third space-separated word is kept, so "Rated for 12+" gives 12+; with
                    // fewer than three words the rating is empty.
                    p = ListUtils.split(" ", content);
                    content = NumberUtils.size(p) > 2 ? p.get(2) : "";

                    key = "cr";
                    value = content;
                    ret.put(key, value);
                    break;
                case "Developer":
                    // Every contact key is preset to empty and author to the default-language
                    // developer name, so any absent link leaves an empty string.
                    JSONObject _devData = new JSONObject();
                    devData = _devData;
                    devData.put("author", developerName);
                    devData.put("site", "");
                    devData.put("privacy", "");
                    devData.put("email", "");
                    // block still holds the Wnurre lookup here, so this branch handles newer
                    // markup: each div except the last is read for its first link, and the last
                    // holds the address.
                    if (NumberUtils.size(block) > 0) {
                        child2 = selected.select("div");
                        for (int i = 0; i < NumberUtils.size(child2); i++) {
                            child3 = child2.get(i);

                            // the last entry holds the postal address
                            if (i == NumberUtils.size(child2) - 1) {
                                key = "address";
                                value = ListUtils.join(ListUtils.split("\n", child3.html()));
                            } else {
                                block = child3.select("a");
                                child = block.get(0);

                                String uri = child.attr("href");
                                name = child.text();

                                // substring(0, 7) needs an href of at least seven characters; a
                                // mailto link is stored as the email.
                                if (uri.substring(0, 7).equals("mailto:")) {
                                    devData.put("email", StringUtils.addPrefix("mailto:", uri));
                                    // continue skips the shared put below because the value is
                                    // already stored.
                                    continue;
                                } else {
                                    Map<String, String> s = HttpConnector.parseUrl(uri);
                                    // A link without a query string is stored as it is, under
                                    // privacy when its text is Privacy Policy and under site
                                    // otherwise.
                                    if (s.get("query") == null) {
                                        key = name.equals("Privacy Policy") ? "privacy" : "site";
                                        value = uri;

                                        devData.put(key, value);
                                        continue;
                                    }
                                    // For a link with a query, the stored URL is the value of its
                                    // q parameter.
                                    uri = HttpConnector.parseQuery(s.get("query")).get("q");
                                    String linkKey = name;
                                    if (linkKey.equals("Privacy Policy"))
                                        linkKey = "privacy";
                                    else linkKey = "site";
                                    key = linkKey;
                                    value = uri;
                                }
                            }
                            devData.put(key, value);
                        }
                    } else {
                        // In older markup, each .dev-link is classified the same way as above, and
                        // a .physical-address block, if present, supplies the address with its
                        // lines rejoined.
                        children = selected.select(".dev-link");
                        for (Element child_ : children) {
                            child = child_;
                            String uri, text;
                            uri = child.attr("href");
                            text = child.text();

                            if (uri.substring(0, 7).equals("mailto:")) {
                                key = "email";
                                value = StringUtils.addPrefix("mailto:", uri);
                            } else {
                                Map<String, String> s = HttpConnector.parseUrl(uri);
                                if (s.get("query") != null) {
                                    uri = HttpConnector.parseQuery(s.get("query")).get("q");
                                    if (text.equals("Privacy Policy"))
                                        text = "privacy";
                                    else
                                        text = "site";
                                    key = text;
                                    value = uri;
                                } else {
                                    String nn = text;
                                    if (nn.equals("Privacy Policy"))
                                        nn = "privacy";
                                    else nn = "site";
                                    key = nn;
                                    value = uri;
                                }
                            }
                            devData.put(key, value);
                        }
                        child2 = selected.select(".physical-address");
                        if (NumberUtils.size(child2) > 0)
                            devData.put("address", ListUtils.join(ListUtils.split("\n", child2.get(0).html())));
                    }

                    key = "developer";
                    value = devData;
                    ret.put(key, value);
                    break;
            }
        }
        ret.put("info", info);

        ret.put("versions", changes);

        //app ratings
        JSONArray rating = new JSONArray();
        JSONArray ratingList;
        // Ratings also come only from the default page. rating receives the pair of average
        // (rounded to one decimal) and rating count, then a second array of per-star counts when a
        // histogram was read. It stays empty when no ratings block exists.
        block = dom.select("[jsrenderer=JV1xu]");
        JSONObject ratings = new JSONObject();
        if (NumberUtils.size(block) > 0) {
            node = block.get(0);
            node2 = node.select(".K9wGie");
            if (NumberUtils.size(node2) > 0) {
                Element node3 = node2.get(0);
                ratingList = new JSONArray();
                ratingList.put(NumberUtils.parseRounded(node3.select(".BHMmbe").get(0).text(), 1));
                // The count is the first space-separated token of the count text with separators
                // stripped; a histogram row without a count element stores 0.
                ratingList.put(NumberUtils.parseIntOrZero(NumberUtils.stripSeparators(ListUtils.split(" ", node3.select(".EymY4b").text()).get(0))));
                rating.put(ratingList);

                node2 = node.select(".VEF2C").get(0).select(".mMF0fd");
                for (Element node5 : node2) {
                    Element node6 = node5.select(".Gn2mNd").get(0);
                    Elements node7 = node5.select(".UfW5d");
                    ratings.put(node6.text(), NumberUtils.size(node7) > 0 ? NumberUtils.parseIntOrZero(NumberUtils.stripSeparators(node7.get(0).text())) : 0);
                }
            }
        } else {
            node2 = dom.select(".details-section.reviews");
            if (NumberUtils.size(node2) > 0) {
                node = node2.get(0);
                Element node3 = node.select(".score-container").get(0);

                ratingList = new JSONArray();
                ratingList.put(NumberUtils.parseRounded(node3.select("[itemprop=ratingValue]").attr("content"), 1));
                // Older markup reads the average and the count from itemprop content attributes;
                // Integer.valueOf throws NumberFormatException when the count attribute is empty
                // or not an integer.
                ratingList.put(Integer.valueOf(node3.select("[itemprop=ratingCount]").attr("content")));
                rating.put(ratingList);

                block = node.select(".rating-histogram").get(0).select(".rating-bar-container");
                for (Element node5 : block) {
                    Element node6 = node5.select(".bar-label").get(0);
                    Element barNumber = node5.select(".bar-number").get(0);
                    ratings.put(node6.text(), NumberUtils.parseIntOrZero(NumberUtils.stripSeparators(barNumber.text())));
                }
            }
        }

        if (NumberUtils.length(ratings) > 0) {
            ratingList = new JSONArray();
            JSONArray ks = ratings.names();
            // histogram labels are star counts, stored at index count - 1
            for (int i = 0; i < NumberUtils.length(ks); i++) {
                String key = ks.getString(i);
                int index = Integer.parseInt(key) - 1;
                // For example, label 5 with 120 votes sets index 4 to 120. Because put at an index
                // pads gaps with nulls, labels that arrive in any key order still land in star
                // order, and a non-numeric label throws NumberFormatException.
                ratingList.put(index, ratings.get(key));
            }
            rating.put(ratingList);
        }

        ret.put("rating", rating);

        return ret;
    }

    /**
     * Splits on periods, exclamation marks, colons, newlines or any <br> tag, case-insensitively,
     * removing the whitespace around each separator.
     */
    public static String[] splitSentences(String text) {
        return ListUtils.splitRegex("(?i)\\s*(\\.|!|:|\\n|<br.*?>)\\s*", text);
    }

    /**
     * Removes one leading tag in brackets or parentheses and the whitespace after it, so "(Beta)
     * Notes" becomes Notes, then normalizes through StringUtils.normalize.
     */
    public static String cleanText(String text) {
        text = text.replaceAll("^[\\[(].*?[)\\]]\\s*", "");
        return StringUtils.normalize(text);
    }
}
