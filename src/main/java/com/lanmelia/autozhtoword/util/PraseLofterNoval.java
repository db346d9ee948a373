/*
 * Reads every paragraph of a page, splits each one on spaces into separate paragraphs, drops
 * serial-number pieces and full-width spaces, and keeps the result only if it is longer than 200
 * characters. A shorter result or any failure hands the link to PraseLofterNoval2.parseContent.
 */
package com.lanmelia.autozhtoword.util;

import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PraseLofterNoval {

    /**
     * loft小说抓取
     */
    public static String getLofterContent(String link) {
        try {
            StringBuilder sb = new StringBuilder();
            Document document = Jsoup.parse(new URL(link), 5 * 1000);
            Elements elements = document.select("p");
            for (Element element : elements) {
                String[] split = element.text().split(" ");
                for (String s : split) {
                    boolean serialNumber = Utils.isSerialNumber(s);
                    if (!serialNumber) {
                        sb.append(s.replaceAll("\u3000", ""));
                        sb.append("\n\n");
                    }
                }
            }
            String contentBefore = sb.toString();
            // The 200-character threshold also counts the added blank lines, so a page with only a
            // few short paragraphs goes to the second parser.
            if (contentBefore.length() > 200) {
                contentBefore = Utils.getFilterSpace(contentBefore);
                return contentBefore;
            }
        } catch (Exception ignored) {
        }
        return PraseLofterNoval2.parseContent(link);
    }
}
