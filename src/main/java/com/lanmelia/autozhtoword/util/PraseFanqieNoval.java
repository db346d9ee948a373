/*
 * Gets chapter text for a share link by rebuilding it as a JSON API request from five of the
 * link's query parameters, then collecting the paragraphs of each HTML string in data.contents. If
 * that path throws, getFanqieContent2 parses the decoded link as an HTML page and reads the
 * paragraphs inside the element with id share-v2-chapter-content. If both throw, the link is
 * returned unchanged. In both paths, paragraphs accepted by Utils.isSerialNumber are dropped and
 * the rest are joined with blank lines.
 */
package com.lanmelia.autozhtoword.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URL;
import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class PraseFanqieNoval {

    public static String getFanqieContent(String link) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            String linkBefore = parseFanqieUrl(link);

            String body = Jsoup.connect(linkBefore).ignoreContentType(true).execute().body();
            JsonObject jsonObject = new Gson().fromJson(body, JsonObject.class);
            // A response without a data object or contents array throws here, which sends control
            // to the HTML fallback below.
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            JsonArray contents = data.get("contents").getAsJsonArray();
            for (JsonElement content : contents) {
                // Each array element is a separate HTML fragment, and their paragraphs are
                // appended in array order.
                Document doc = Jsoup.parse(content.getAsString(), String.valueOf(Parser.htmlParser()));
                Elements elements = doc.select("p");
                for (Element element : elements) {
                    boolean serialNumber = Utils.isSerialNumber(element.text());
                    if (!serialNumber) {
                        String text = element.text().trim();
                        stringBuilder.append(text);
                        stringBuilder.append("\n\n");
                    }
                }
            }
            // Returning here skips the fallback; it runs only when something above threw.
            return Utils.getFilterSpace(stringBuilder.toString());

        } catch (Exception ignored) {
        }
        try {
            return getFanqieContent2(link);
        } catch (Exception ignored) {
        }
        return link;
    }

    private static String parseFanqieUrl(String link) {
        return "https://changdunovel.com/reading/bookapi/share/detail/v1?" +
                "aid=" +
                Utils.getParmas(link, "aid") +
                "&book_id=" +
                Utils.getParmas(link, "book_id") +
                "&share_code=" +
                Utils.getParmas(link, "share_code") +
                "&share_type=" +
                Utils.getParmas(link, "share_type") +
                "&share_id=" +
                Utils.getParmas(link, "share_id") +
                "&addQueryPrefix=" +
                "true";
    }


    public static String getFanqieContent2(String link) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The link is URL-decoded first so that an encoded share link becomes an address that URL
        // accepts.
        String decodedLink = URLDecoder.decode(link, "utf-8");
        URL url = new URL(decodedLink);
        Document document = Jsoup.parse(url, 5 * 1000);
        // If the page has no element with this id, data is null and the next line throws, which
        // getFanqieContent turns into returning the link.
        Element data = document.getElementById("share-v2-chapter-content");
        Elements elements = data.select("p");
        for (Element element : elements) {
            boolean serialNumber = Utils.isSerialNumber(element.text());
            if (!serialNumber) {
                sb.append(element.text().replaceAll("\u3000", ""));
                sb.append("\n\n");
            }
        }
        String contentBefore = sb.toString();
        return Utils.getFilterSpace(Utils.getFilterSpace(contentBefore));
    }
}
