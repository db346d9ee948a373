/*
 * Downloads a web page and extracts its main text as paragraphs separated by blank lines. The page
 * is fetched with a mobile browser user agent and stripped of scripts and navigation. The parent
 * with the most direct-paragraph text is chosen as the body; when there is none, the text is split
 * at line breaks. appendParagraph filters each piece, and Utils.getFilterSpace post-processes the
 * joined result. Any failure returns the input URL.
 */
package com.lanmelia.autozhtoword.util;

import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PraseCommonNoval {

    /**
     * A mobile Chrome user agent, so sites serve their mobile pages.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";

    /**
     * 通用正文抓取：the element whose direct <p> children hold the most text is taken as the
     * article body; a page without such paragraphs gives its <br>-separated body text. Scripts,
     * styles and navigation are dropped first. Any failure returns the input URL.
     */
    public static String getCommonNovalContent(String url) {
        // Starts as the URL so that callers receive it back on failure or when the page has no
        // text.
        String response = url;
        try {
            // The incoming URL may be percent-encoded and is decoded before fetching.
            String link = URLDecoder.decode(url, "utf-8");
            Document doc = Jsoup.connect(link)
                    .userAgent(USER_AGENT)
                    .timeout(5000)
                    .followRedirects(true)
                    .get();
            // Removing these first keeps menu, header and footer text out of the paragraph scores
            // below.
            doc.select("script, style, noscript, nav, header, footer, iframe").remove();

            Element best = null;
            int bestLength = 0;
            // Each <p> scores its parent by the total text of that parent's direct <p> children. A
            // div holding paragraphs of 100, 200 and 50 characters scores 350. Siblings re-score
            // the same parent with the same value, and the strict > keeps the first parent found
            // on a tie.
            for (Element p : doc.select("p")) {
                Element parent = p.parent();
                if (parent == null) {
                    continue;
                }
                int length = 0;
                for (Element child : parent.children()) {
                    if ("p".equals(child.tagName())) {
                        length += child.text().length();
                    }
                }
                if (length > bestLength) {
                    bestLength = length;
                    best = parent;
                }
            }

            StringBuilder content_sb = new StringBuilder();
            if (best != null) {
                // Only the direct <p> children are taken, the same ones that were scored.
                Elements paragraphs = best.children();
                for (Element e : paragraphs) {
                    if (!"p".equals(e.tagName())) {
                        continue;
                    }
                    appendParagraph(content_sb, e.text());
                }
            } else if (doc.body() != null) {
                // body().text() collapses newlines into spaces, so each <br> gets the literal two
                // characters backslash and n, which survive text() and are then split on by the
                // escaped regex.
                doc.select("br").append("\\n");
                for (String line : doc.body().text().split("\\\\n")) {
                    appendParagraph(content_sb, line);
                }
            }
            String text = Utils.getFilterSpace(content_sb.toString());
            // If every paragraph was filtered out, the input URL is returned instead of an empty
            // string.
            if (!text.isEmpty()) {
                response = text;
            }
        } catch (Exception e) {
        }
        return response;
    }

    private static void appendParagraph(StringBuilder sb, String text) {
        if (Utils.isSerialNumber(text)) {
            //对于10/10 之类的纯数字，直接略过
            return;
        }
        // Removes ideographic spaces (U+3000) used as indentation before trimming, so indent-only
        // lines count as empty.
        text = text.replaceAll("\u3000", "").trim();
        if (text.isEmpty()) {
            return;
        }
        sb.append(text);
        // A blank line after each paragraph gives a single, uniform separator.
        sb.append("\n\n");
    }
}
