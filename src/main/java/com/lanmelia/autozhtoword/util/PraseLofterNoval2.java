/*
 * Fetches a post page with browser-like headers and a fixed cookie, then finds the inline script
 * that assigns window.__initialize_data__ and parses its JSON. It turns the post body's HTML into
 * plain text, one paragraph per line. parseContent drives the flow: genHeaders builds headers from
 * the URL's host, the page body is parsed with Jsoup, findJavaScript pulls the title and body HTML
 * out of the embedded state, and the p elements of that HTML are joined with newlines. Any failure
 * is printed and the input URL is returned instead of text.
 */
package com.lanmelia.autozhtoword.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class PraseLofterNoval2 {

    /**
     * Sent as the Cookie header on every request built by genHeaders; the static value is shared
     * by all calls.
     */
    private static String defaultCookies = "YOUR_LOFTER_COOKIE";

    public static String parseContent(String url) {
        // Starts as the URL so that any exception below leaves the caller with the URL rather than
        // text.
        String response = url;
        try {
            Map<String, String> goHeaders = genHeaders(url);
            Connection.Response docRes = Jsoup.connect(url)
                    .headers(goHeaders)
                    .ignoreContentType(true)
                    .execute();
            Document doc = Jsoup.parse(docRes.body(), Parser.htmlParser().toString());

            Map<String, String> jsont = findJavaScript(doc);
            String title = jsont.get("title");

            // If no initial-data script was found, html_content is an empty string, so no p
            // elements are selected and the result is empty text run through Utils.getFilterSpace.
            Document content_doc = Jsoup.parse(jsont.get("html_content"), Parser.htmlParser().toString());
            StringBuilder content_sb = new StringBuilder();
            // Only p elements contribute, and each paragraph's text ends with a single newline,
            // e.g. two paragraphs A and B give "A\nB\n".
            for (Element _e : content_doc.select("p")) {
                String line = _e.text();
                content_sb.append(line);
                content_sb.append("\n");
            }

            response = content_sb.toString();
            response = Utils.getFilterSpace(response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Scans script elements in document order and stops at the first inline one whose text begins
     * with the marker. The returned map always holds both keys, with empty strings when nothing
     * matched.
     */
    private static Map<String, String> findJavaScript(Document doc) {
        String title = "";
        String content_html = "";

        // 解析JSONElement
        JsonElement jsonElement = null;
        Elements els_js = doc.select("script");
        for (Element el: els_js) {
            // 外链脚本没有子节点
            if (el.childNodes().isEmpty()) {
                continue;
            }
            // The first child node holds the script text; the marker must sit at its very start,
            // so a script with leading whitespace before it is skipped.
            String content = el.childNodes().get(0).toString();
            String v_prefix = "window.__initialize_data__" + " = ";
            if(content.startsWith("window.__initialize_data__")) {
                // Removes the assignment prefix so that only the JSON literal remains; if the
                // spacing around '=' is not exactly one space on each side, the prefix stays and
                // parsing throws, which is caught in parseContent.
                jsonElement = JsonParser.parseString(content.replace(v_prefix, "").trim());
                break;
            }
        }

        if(null != jsonElement) {

            // Walks postData.data.postData.postView. Gson's get returns null for a missing key, so
            // the next call throws a NullPointerException, which is also handled by the caller's
            // catch.
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonObject postDataElement = jsonObject.get("postData").getAsJsonObject();
            JsonObject postData_data = postDataElement.get("data").getAsJsonObject();
            JsonObject postData_postData_data = postData_data.get("postData").getAsJsonObject();
            JsonObject postData_postView = postData_postData_data.get("postView").getAsJsonObject();

            title = postData_postView.get("title").getAsString();
            JsonObject textPostView = postData_postView.get("textPostView").getAsJsonObject();
            content_html = textPostView.get("content").getAsString();

        }

        Map<String, String> json = new HashMap<>();
        json.put("title", title);
        json.put("html_content", content_html);
        return json;
    }

    /**
     * 生成lofter.com请求头
     */
    private static Map<String, String> genHeaders(String url) throws URISyntaxException {
        // 获取Host(自适配与具体的域名分离)
        URI uri = new URI(url);
        // The Host header comes from the URL itself, so one header set serves any subdomain; a
        // malformed URL makes new URI throw before any request is sent.
        String host = uri.getHost();

        Map<String, String> map = new HashMap<>();
        map.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
        map.put("Accept-Encoding", "utf-8");
        map.put("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8");
        map.put("Cache-Control", "max-age=0");
        map.put("Connection", "keep-alive");
        map.put("Cookie", defaultCookies);
        map.put("Host", host);
        map.put("Sec-Fetch-Dest", "document");
        map.put("Sec-Fetch-Mode", "navigate");
        map.put("Sec-Fetch-Site", "none");
        map.put("Sec-Fetch-User", "?1");
        map.put("Upgrade-Insecure-Requests", "1");
        // Together these headers mimic a mobile Safari browser opening the page directly.
        map.put("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 16_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.6 Mobile/15E148 Safari/604.1");

        return map;
    }


}
