/*
 * Fetches the first chapter of a book from one fixed site and returns its text as paragraphs
 * separated by blank lines. A link with a bookId parameter is rewritten to that book's page, a
 * chapter link is read directly, and any other link is parsed as a book page. On a book page, the
 * first anchor whose class starts with PcFirstChapter_chapterLink and whose href contains
 * "chapter" gives the chapter to read. On failure the caller gets its own link or id back instead
 * of text.
 */
package com.lanmelia.autozhtoword.util;

import android.text.TextUtils;

import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PraseDianZhongNoval {

    /**
     * 点众小说抓取
     */
    public static String getDianZhongContent(String link) {
        try {
            String bookId = Utils.getParmas(link, "bookId");
            // A bookId parameter takes precedence over the link's own path.
            if (!TextUtils.isEmpty(bookId)) {//先判断是否含有bookId
                link = String.format("https://www.ishugui.com/book/%s", bookId);
            } else if (link.startsWith("https://www.ishugui.com/chapter/")) {//是否是章节链接
                return getContent(link);
            }
            // Parsing allows five seconds for the page to load.
            Document document = Jsoup.parse(new URL(link), 5 * 1000);
            // Matches by class prefix, so any class name that begins with this text is accepted.
            Elements elements = document.select("[class^='PcFirstChapter_chapterLink']");
            for (Element element : elements) {
                String href = element.attr("href");
                if (href.contains("chapter")) {
                    link = String.format("https://www.ishugui.com%s", href);
                    return getContent(link);
                }
            }
        } catch (Exception ignored) {
        }
        // Reached on failure or when no anchor matched; by then link may already have been
        // rewritten to the book page.
        return link;
    }

    public static String getDianZhongContentWithId(String id) {
        try {
            String bookLink = String.format("https://www.ishugui.com/book/%s", id);
            Document document = Jsoup.parse(new URL(bookLink), 5 * 1000);
            Elements elements = document.select("[class^='PcFirstChapter_chapterLink']");
            for (Element element : elements) {
                String href = element.attr("href");
                if (href.contains("chapter")) {
                    String link = String.format("https://www.ishugui.com%s", href);
                    return getContent(link);
                }
            }
        } catch (Exception ignored) {
        }
        return id;
    }

    private static String getContent(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            Document document = Jsoup.parse(new URL(url), 5 * 1000);
            Elements elements = document.select("p");
            for (Element element : elements) {
                // Each paragraph is split on plain spaces and every piece becomes its own
                // paragraph; pieces Utils.isSerialNumber accepts are dropped and full-width spaces
                // are removed.
                String[] split = element.text().split(" ");
                for (String s : split) {
                    boolean serialNumber = Utils.isSerialNumber(s);
                    if (!serialNumber) {
                        sb.append(s.replaceAll("\u3000", ""));
                        sb.append("\n\n");
                    }
                }
            }
        } catch (Exception e) {
            // A failed chapter fetch returns the chapter URL rather than partial text.
            return url;
        }
        return Utils.getFilterSpace(sb.toString());
    }
}
