/*
 * Fetches chapter text from a chapter API in two steps: a chapter-list request supplies an
 * item_id, then a chapter-detail request for that item returns HTML whose paragraphs are joined
 * with blank lines. getFanqieContent takes book_id, token and tab_type from a link and reads the
 * first listed chapter. getFanqieContentWithBookId takes a bare book id and uses
 * Constants.TOUTIAO_TOKEN. It tries content_tab values from 1 upward until the list request
 * succeeds and can select the second or third chapter by page. When more than one chapter was
 * listed, their names are appended after the text behind the IS_SHOW_FANQIE_CHAPTER marker;
 * failures return the input unchanged.
 */
package com.lanmelia.autozhtoword.util;

import com.lanmelia.autozhtoword.model.NovalModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * Explain：番茄小说抓取
 */
public class PraseFanqieNoval2 {

    /**内容后附章节名列表时使用的标记*/
    public final static String IS_SHOW_FANQIE_CHAPTER = "isShowFanqieChapter";

    private static String parseFanqieUrl(String link) {
        // The item id needs its own list request, so each call makes two network round trips.
        String itemId = itemId(link);
        return "https://promoter.fanqieopen.com/api/platform/content/chapter/detail/v:version?" +
                "book_id=" +
                Utils.getParmas(link, "book_id") +
                "&item_id=" +
                itemId +
                "&token=" +
                Utils.getParmas(link, "token") +
                "&content_tab=" +
                Utils.getParmas(link, "tab_type");
    }

    private static String itemId(String link) {
        String url = "https://promoter.fanqieopen.com/api/platform/content/chapter/list/v:version?" +
                "book_id=" +
                Utils.getParmas(link, "book_id") +
                "&" +
                "page_index=" +
                "0" +
                "&page_size=" +
                "500" +
                "&" +
                "token=" +
                Utils.getParmas(link, "token") +
                "&" +
                "content_tab=" +
                Utils.getParmas(link, "tab_type");
        Connection.Response execute;
        try {
            execute = Jsoup.connect(url).ignoreContentType(true).execute();
        } catch (Exception e) {
            // Rethrown unchecked so the method declares no exceptions; getFanqieContent's catch
            // still receives it and returns the link.
            throw new RuntimeException(e);
        }
        String body = execute.body();
        JsonObject jsonObject = new Gson().fromJson(body, JsonObject.class);
        JsonObject data = jsonObject.get("data").getAsJsonObject();
        JsonArray chapter_list = data.get("chapter_list").getAsJsonArray();
        // Only the first chapter of the first page (up to 500 entries) is used.
        JsonObject jsonObject1 = chapter_list.get(0).getAsJsonObject();
        return jsonObject1.get("item_id").getAsString();
    }

    private static NovalModel parseFanqieUrlWithBookId(String book_id, int page) {
        // Tab probing starts at content_tab 1.
        NovalModel model = itemIdWithBookId(book_id, 1, page);
        // The detail request uses whichever content_tab the list request succeeded with.
        model.url = "https://promoter.fanqieopen.com/api/platform/content/chapter/detail/v:version?" +
                "book_id=" +
                book_id +
                "&item_id=" +
                model.itemId +
                "&token=" +
                Constants.TOUTIAO_TOKEN +
                "&content_tab=" +
                model.content_tab;
        return model;
    }

    private static NovalModel itemIdWithBookId(String book_id, int content_tab, int page) {
        // When every tab fails, this model is returned without the fields filled in below.
        NovalModel model = new NovalModel();
        String url = "https://promoter.fanqieopen.com/api/platform/content/chapter/list/v:version?" +
                "book_id=" +
                book_id +
                "&" +
                "page_index=0&page_size=500" +
                "&" +
                "token=" +
                Constants.TOUTIAO_TOKEN +
                "&" +
                "content_tab=" +
                content_tab;
        Connection.Response execute;
        try {
            execute = Jsoup.connect(url).ignoreContentType(true).execute();
            String body = execute.body();
            JsonObject jsonObject = new Gson().fromJson(body, JsonObject.class);
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            JsonArray chapter_list = data.get("chapter_list").getAsJsonArray();
            JsonObject jsonObject1 = chapter_list.get(0).getAsJsonObject();
            //章节
            String itemId = jsonObject1.get("item_id").getAsString();
            String chapter_name = jsonObject1.get("chapter_name").getAsString();
            NovalModel model1 = new NovalModel();
            model1.itemId = itemId;
            model1.chapter_name = chapter_name;
            model.novalModels.add(model1);
            // Chapters two and three are optional: if the list is shorter, the exception ends this
            // block and keeps the chapters added so far, e.g. a two-chapter list yields two
            // entries.
            try {
                JsonObject jsonObject2 = chapter_list.get(1).getAsJsonObject();
                //章节
                String itemId2 = jsonObject2.get("item_id").getAsString();
                String chapter_name2 = jsonObject2.get("chapter_name").getAsString();
                NovalModel model2 = new NovalModel();
                model2.itemId = itemId2;
                model2.chapter_name = chapter_name2;
                model.novalModels.add(model2);

                JsonObject jsonObject3 = chapter_list.get(2).getAsJsonObject();
                //章节
                String itemId3 = jsonObject3.get("item_id").getAsString();
                String chapter_name3 = jsonObject3.get("chapter_name").getAsString();
                NovalModel model3 = new NovalModel();
                model3.itemId = itemId3;
                model3.chapter_name = chapter_name3;
                model.novalModels.add(model3);

            } catch (Exception ignored) {
            }
            model.content_tab = content_tab;
            // Page 0 selects the first chapter; page 1 or 2 selects that listed chapter, e.g. page
            // 2 with three listed chapters uses the third.
            if (page != 0) {
                //第n章
                if (page < model.novalModels.size()) {
                    try {
                        model.itemId = model.novalModels.get(page).itemId;
                    } catch (Exception e) {
                        model.itemId = itemId;
                    }
                }
            } else {
                //第一章
                model.itemId = itemId;
            }

            return model;
        } catch (Exception e) {
            // Any failure, including an empty list or a missing member, retries with the next tab,
            // so tabs 1 through 11 are tried in order before giving up.
            if (content_tab <= 10) {
                return itemIdWithBookId(book_id, content_tab + 1, page);
            } else {
                return model;
            }
        }
    }

    public static String getFanqieContent(String link) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // The link is decoded before its query parameters are extracted.
            String linkBefore = parseFanqieUrl(URLDecoder.decode(link, "utf-8"));

            String body = Jsoup.connect(linkBefore).ignoreContentType(true).execute().body();
            JsonObject jsonObject = new Gson().fromJson(body, JsonObject.class);
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            // Unlike the list endpoint, the detail response carries a single HTML string in
            // data.content.
            String content = data.get("content").getAsString();
            Document doc = Jsoup.parse(content, String.valueOf(Parser.htmlParser()));
            Elements elements = doc.select("p");
            for (Element element : elements) {
                boolean serialNumber = Utils.isSerialNumber(element.text());
                if (!serialNumber) {
                    String text = element.text().trim();
                    stringBuilder.append(text);
                    stringBuilder.append("\n\n");
                }
            }
            return Utils.getFilterSpace(stringBuilder.toString());

        } catch (Exception ignored) {
        }
        return link;
    }

    public static String getFanqieContentWithBookId(String link, int page) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            NovalModel model = parseFanqieUrlWithBookId(link, page);

            String body = Jsoup.connect(model.url).ignoreContentType(true).execute().body();
            JsonObject jsonObject = new Gson().fromJson(body, JsonObject.class);
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            String content = data.get("content").getAsString();
            Document doc = Jsoup.parse(content, String.valueOf(Parser.htmlParser()));
            Elements elements = doc.select("p");
            for (Element element : elements) {
                boolean serialNumber = Utils.isSerialNumber(element.text());
                if (!serialNumber) {
                    String text = element.text().trim();
                    stringBuilder.append(text);
                    stringBuilder.append("\n\n");
                }
            }
            StringBuilder stringBuilder1 = new StringBuilder(Utils.getFilterSpace(stringBuilder.toString()));
            // A single listed chapter adds no marker or names.
            if (model.novalModels.size() > 1) {
                // The marker follows the text directly; e.g. for chapters named A and B the result
                // ends with "isShowFanqieChapter,A,B".
                stringBuilder1.append(IS_SHOW_FANQIE_CHAPTER);
                for (int i = 0; i < model.novalModels.size(); i++) {
                    stringBuilder1.append(",");
                    stringBuilder1.append(model.novalModels.get(i).chapter_name);
                }
            }
            return stringBuilder1.toString();
        } catch (Exception ignored) {
        }
        // On failure the input book id is returned.
        return link;
    }
}
