/*
 * Fetches a share page with an iPhone Safari user agent and pulls its article paragraphs.
 * Container selectors are tried in priority order, and the first one whose <p> descendants hold
 * text is used; otherwise every <p> on the page is used. Paragraphs are filtered and joined with
 * blank lines, then passed through Utils.getFilterSpace. Any failure, or no text at all, returns
 * the input URL.
 */
package com.lanmelia.autozhtoword.util;

import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PraseShuQiNoval {

    /**
     * Presents as mobile Safari, so sites serve their mobile share pages.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.0 Mobile/15E148 Safari/604.1";

    /**
     * 书旗、百度、知乎付费专栏等分享页抓取。Paragraphs come from the first chapter-content
     * container that holds text, else from every <p> of the page. Serial numbers are skipped and
     * full-width spaces removed. Any failure, or a page without text, returns the input URL.
     */
    public static String getShuQiContent(String url) {
        String response = url;
        try {
            String link = URLDecoder.decode(url, "utf-8");
            Document doc = Jsoup.connect(link)
                    .userAgent(USER_AGENT)
                    .timeout(5000)
                    .followRedirects(true)
                    .get();
            // Order is priority: an earlier selector that matches text wins even when a later one
            // would match more.
            String[] selectors = {".chapter-content", ".chapter_content", ".js-content", "#manuscript", ".RichText", ".content", "#content", "article"};
            Elements paragraphs = null;
            for (String selector : selectors) {
                // A descendant selector, so nested <p> tags inside the container count, not only
                // direct children.
                Elements found = doc.select(selector + " p");
                // Containers whose paragraphs are all empty are skipped and the next selector is
                // tried.
                if (!found.isEmpty() && found.text().length() > 0) {
                    paragraphs = found;
                    break;
                }
            }
            if (paragraphs == null) {
                paragraphs = doc.select("p");
            }
            StringBuilder content_sb = new StringBuilder();
            for (Element e : paragraphs) {
                String _txt = e.text();
                if (Utils.isSerialNumber(_txt)) {
                    //对于10/10 之类的纯数字，直接略过
                    continue;
                }
                _txt = _txt.replaceAll("\u3000", "");
                // Whitespace-only lines are dropped, but kept lines are appended untrimmed, with
                // only the ideographic spaces removed.
                if (_txt.trim().isEmpty()) {
                    continue;
                }
                content_sb.append(_txt);
                content_sb.append("\n\n");
            }
            String text = Utils.getFilterSpace(content_sb.toString());
            // Keeps the URL as the result when nothing survived filtering.
            if (!text.isEmpty()) {
                response = text;
            }
        } catch (Exception e) {
        }
        return response;
    }
}
