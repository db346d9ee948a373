// Stand-in for the backend's page readers (article text, media links) and its AI text/image service.
package server;

import static server.Accounts.str;
import static server.BackendServer.fail;
import static server.BackendServer.o;
import static server.BackendServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.PraseFanqieNoval2;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Pages {
    private static final Pattern LINK = Pattern.compile("https?://[\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
    private static final String MEDIA = "mp4|m3u8|mov|mp3|m4a|aac|wav";

    static Object handle(String name, JSONObject req) throws Exception {
        switch (name) {
            case "getBodyTxt":
                return bodyTxt(req);
            case "getClearWatermarkContent":
                return watermark(str(req, "url"));
            case "getMp3AndSrtPath":
                String mp3Path = str(req, "mp3Path"), srtPath = str(req, "srtPath");
                // 本地文件路径原样返回
                String mp3 = mp3Path.startsWith("/") ? mp3Path : resolve(mp3Path, "mp3|m4a|aac|wav"), srt = srtPath.startsWith("/") ? srtPath : resolve(srtPath, "srt");
                return mp3 == null || srt == null ? fail(0, "链接解析失败") : ok(o("code", 200, "voicePath", mp3, "srtPath", srt));
            case "getAiContentByType":
                return aiText(req);
            case "getImageByAi":
            case "textToImage":
                return aiImage(name.equals("textToImage"), req);
            default:
                return null;
        }
    }

    static String firstLink(String text) {
        Matcher m = LINK.matcher(text);
        return m.find() ? m.group() : null;
    }

    private static Connection.Response get(String url) throws IOException {
        return Jsoup.connect(url).userAgent("Mozilla/5.0 (Linux; Android 13) Mobile Safari/537.36").ignoreContentType(true).timeout(5000).execute();
    }

    private static boolean isType(String url, String ext) {
        return url.matches("(?i).*\\.(" + ext + ")(\\?.*)?");
    }

    // 提取网页正文；番茄书籍链接（res/book/<book_id>）取书籍数据里的第 chapter 章，并像 App 的番茄解析那样附上前三章的章节名
    private static Object bodyTxt(JSONObject req) {
        String url = firstLink(str(req, "url")), tail = "", text;
        if (url == null) return fail(0, "链接无效");
        try {
            JSONArray chapters = fanqieChapters(url);
            if (chapters != null) {
                List<String> names = new ArrayList<>();
                for (int i = 0; i < Math.min(3, chapters.size()); i++) names.add(chapters.getJSONObject(i).getString("name").replace(",", "，"));
                tail = req.getBooleanValue("isGetChapter") && chapters.size() > 1 ? PraseFanqieNoval2.IS_SHOW_FANQIE_CHAPTER + "," + String.join(",", names) : "";
                text = chapters.getJSONObject(Math.max(0, Math.min(req.getIntValue("chapter"), chapters.size() - 1))).getString("text");
            } else {
                Document doc = get(url).parse();
                StringBuilder sb = new StringBuilder();
                for (Element p : doc.select("p")) {
                    if (!p.text().trim().isEmpty()) sb.append(p.text().trim()).append("\n");
                }
                text = (sb.length() >= 50 ? sb.toString() : doc.body().wholeText().replaceAll("\\n\\s*\\n+", "\n")).trim();
            }
            int max = req.containsKey("maxLength") ? req.getIntValue("maxLength") : 30000;
            text = max > 0 && text.length() > max ? text.substring(0, max) : text;
            return text.isEmpty() ? fail(0, "未获取到内容") : ok(text + tail);
        } catch (Exception e) {
            return fail(0, "获取内容失败：" + e.getMessage());
        }
    }

    // 本机番茄书籍（有文章的书）的章节，其他链接为 null
    private static JSONArray fanqieChapters(String url) throws IOException {
        Matcher m = Pattern.compile(Pattern.quote(BackendServer.base) + "res/book/(\\d+)").matcher(url);
        for (Object o : BackendServer.list("books")) {
            JSONObject b = (JSONObject) o;
            if (m.lookingAt() && b.getString("book_id").equals(m.group(1)) && b.containsKey("article")) return article(b.getString("article")).getJSONArray("chapters");
        }
        return null;
    }

    // 从分享页里读出音视频、封面、标题和图片
    private static Object watermark(String text) {
        String url = firstLink(text), media, cover = "", title = "";
        if (url == null) return fail(0, "链接无效");
        Set<String> images = new LinkedHashSet<>();
        try {
            Connection.Response res = isType(url, MEDIA) ? null : get(url);
            if (res == null || !String.valueOf(res.contentType()).startsWith("text/html")) {
                media = res == null ? url : res.url().toString();
                title = media.replaceAll(".*/|\\?.*", "");
            } else {
                Document doc = res.parse();
                media = media(doc, MEDIA);
                cover = attr(doc, "meta[property=og:image]", "content");
                cover = cover.isEmpty() ? attr(doc, "video[poster]", "abs:poster") : cover;
                title = attr(doc, "meta[property=og:title]", "content");
                title = title.isEmpty() ? doc.title() : title;
                for (Element img : doc.select("img[src]")) {
                    if (!img.absUrl("src").equals(cover) && images.size() < 30) images.add(img.absUrl("src"));
                }
            }
        } catch (Exception e) {
            return fail(0, "解析失败：" + e.getMessage());
        }
        boolean found = !media.isEmpty() || !images.isEmpty();
        JSONObject model = o("status", found ? "ok" : "fail", "data", o("url", media, "cover", cover, "title", title, "images", new ArrayList<>(images)));
        return found ? ok(model) : fail(0, "未发现任何音视频文件").fluentPut("data", model);
    }

    private static String media(Document doc, String ext) {
        String m = attr(doc, "meta[property=og:video], meta[property=og:video:url], meta[property=og:audio]", "content");
        m = m.isEmpty() ? attr(doc, "video[src], video source[src], audio[src], audio source[src]", "abs:src") : m;
        for (Element e : doc.select("[href], [src]")) {
            String u = e.hasAttr("href") ? e.absUrl("href") : e.absUrl("src");
            if (m.isEmpty() && isType(u, ext)) m = u;
        }
        return m;
    }

    private static String attr(Document doc, String css, String attr) {
        Element e = doc.selectFirst(css);
        return e == null ? "" : e.attr(attr).trim();
    }

    // 文件链接原样返回；网页则找出其中的 ext 文件链接
    private static String resolve(String text, String ext) {
        String url = firstLink(text);
        try {
            if (url == null || isType(url, ext)) return url;
            Connection.Response res = get(url);
            String m = String.valueOf(res.contentType()).startsWith("text/html") ? media(res.parse(), ext) : res.url().toString();
            return m.isEmpty() ? null : m;
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject sensitive(String text) throws IOException {
        for (String w : String.valueOf(BackendServer.data("txt/sensitive_words.txt")).split("[，\\n]")) {
            if (!w.trim().isEmpty() && text.contains(w.trim())) return fail(Constants.FORBIDDEN_WORDS, "输入内容包含敏感字符：" + w.trim());
        }
        return text.isEmpty() ? fail(0, "请输入内容") : null;
    }

    private static final String[][] SYNONYMS = {{"非常", "十分"}, {"但是", "然而"}, {"因为", "由于"}, {"所以", "因此"}, {"突然", "忽然"},
            {"看到", "瞧见"}, {"喜欢", "钟爱"}, {"觉得", "感到"}, {"马上", "立刻"}, {"开心", "高兴"}, {"已经", "早已"}, {"一起", "一同"}};

    // 朴素的写作助手：只用请求里的文字改写(1)、按关键词成文(2)、按提示扩写(3)、写文案(4)
    private static Object aiText(JSONObject req) throws IOException {
        String q = str(req, "question");
        JSONObject bad = sensitive(q);
        if (bad != null) return bad;
        List<String> sentences = new ArrayList<>();
        for (String s : q.split("(?<=[。！？!?；;])|\\n")) {
            if (!s.trim().isEmpty()) sentences.add(s.trim());
        }
        String[] keys = q.replaceAll("^[，,、\\s]+", "").split("[，,、\\s。！？!?；;]+");
        String strip = "^(请|帮我)?(写|创作|生成)(一个|一篇|一段)?(关于)?|(的)?(故事|文章|作文)?[。！!]?$", topic = q.replaceAll(strip, "");
        StringBuilder sb = new StringBuilder();
        int type = req.getIntValue("type"), max = req.getIntValue("maxLength") > 0 ? req.getIntValue("maxLength") : 300;
        if (type == 1) {
            for (String s : sentences) {
                for (String[] w : SYNONYMS) s = s.replace(w[0], w[1]);
                sb.append(s).append(s.matches(".*[。！？!?；;]$") ? "\n" : "。\n");
            }
        } else if (type == 2) {
            sb.append(String.join("、", keys)).append("\n");
            for (String k : keys) sb.append("说起").append(k).append("，每个人心里都有自己的答案。").append(k).append("连着我们走过的日子，也连着还没发生的故事。\n");
        } else if (type == 4) {
            String style = str(req, "textStyle");
            for (int i = 0; sb.length() < max && i < sentences.size() * 3; i++) {
                String s = sentences.get(i % sentences.size());
                sb.append(i == 0 && !style.isEmpty() ? "【" + style + "】" : "").append(i % 3 == 1 ? "你知道吗？" : i % 3 == 2 ? "记住：" : "").append(s).append("\n");
            }
            sb.setLength(Math.min(sb.length(), max));
        } else {
            sb.append(topic).append("\n　　很多年以后，人们还会说起").append(topic).append("。\n");
            for (String s : sentences) sb.append("　　").append(s.replaceAll(strip, "")).append("，起初谁也没有在意；直到后来，它成了所有人都绕不开的话题。\n");
            sb.append("　　这就是").append(topic).append("，简单，却让人久久难忘。");
        }
        JSONObject choice = o("finish_reason", "stop", "message", o("role", "assistant", "content", sb.toString().trim()));
        return ok(o("output", o("choices", new JSONArray().fluentAdd(choice))).toJSONString());
    }

    // 由提示词生成图片（颜色与图形取自文字，比例取自 size 如 576x1024）
    private static Object aiImage(boolean textToImage, JSONObject req) throws IOException {
        String q = str(req, textToImage ? "prompt" : "question");
        JSONObject bad = sensitive(q);
        if (bad != null) return bad;
        int w = 768, h = 768, n = Math.max(1, Math.min(4, req.containsKey("n") ? req.getIntValue("n") : 1));
        Matcher m = Pattern.compile("(\\d+)\\s*[:x*]\\s*(\\d+)").matcher(str(req, "size"));
        if (m.find()) {
            double r = Double.parseDouble(m.group(1)) / Math.max(1, Double.parseDouble(m.group(2)));
            h = r > 1 ? (int) (w / Math.min(r, 4)) : h;
            w = r < 1 ? (int) (h * Math.max(r, 0.25)) : w;
        }
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String file = "ai/" + Accounts.md5(q + i + w + "x" + h) + ".png";
            BackendServer.writePng(new File(BackendServer.mediaDir, file), w, h, (q + i).hashCode() & 0x7fffffff);
            urls.add(BackendServer.url(file));
        }
        if (textToImage) return ok(String.join(",", urls));
        return o("code", 1, "msg", "", "output", o("task_status", "SUCCEEDED", "results", new JSONArray().fluentAdd(o("url", urls.get(0)))));
    }

    static JSONObject article(String id) throws IOException {
        for (Object o : BackendServer.list("articles")) {
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    // res/article/<id>：目录和第一章；res/article/<id>/<n>：第 n 章
    static String articlePage(String path) throws IOException {
        String[] p = path.split("/");
        JSONObject a = article(p[0]);
        if (a == null) return "<html><body><p>文章不存在</p></body></html>";
        JSONArray chapters = a.getJSONArray("chapters");
        String title = Catalog.esc(a.getString("title"));
        StringBuilder sb = new StringBuilder("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>");
        for (int i = 0; p.length == 1 && i < chapters.size(); i++) {
            sb.append("<a href=\"").append(p[0]).append("/").append(i).append("\">").append(Catalog.esc(chapters.getJSONObject(i).getString("name"))).append("</a><br>");
        }
        JSONObject ch = chapters.getJSONObject(Math.min(p.length > 1 ? Integer.parseInt(p[1]) : 0, chapters.size() - 1));
        sb.append("<h2>").append(Catalog.esc(ch.getString("name"))).append("</h2>");
        for (String line : ch.getString("text").split("\n")) sb.append("<p>").append(Catalog.esc(line)).append("</p>");
        return sb.append("</body></html>").toString();
    }

    // 番茄章节：短剧(203)给视频，有声书(4，章节取自文章)给朗读音频和文字，漫画(1)给分镜图片；有声书的 item_id 为章节序号 1、2…
    static Object chapterDetail(String bookId, String itemId) throws Exception {
        for (Object o : BackendServer.list("books")) {
            JSONObject b = (JSONObject) o;
            JSONArray chapters = b.containsKey("article") ? article(b.getString("article")).getJSONArray("chapters") : b.getJSONArray("chapters");
            for (int i = 0; b.getString("book_id").equals(bookId) && i < chapters.size(); i++) {
                JSONObject ch = chapters.getJSONObject(i), d = o("chapter_name", ch.containsKey("name") ? ch.get("name") : ch.get("chapter_name"));
                if (!(ch.containsKey("item_id") ? ch.getString("item_id") : "" + (i + 1)).equals(itemId)) continue;
                if (b.getIntValue("genre") == 203) {
                    d.put("video_download_url", BackendServer.url("v" + (i % 3 + 1) + ".mp4"));
                } else if (b.getIntValue("genre") == 4) {
                    d.fluentPut("content", ch.getString("text")).put("audio_url", Voice.synthesize(ch.getString("text"), "cmn", 50, 50, 100, false)[0]);
                } else {
                    JSONObject materials = new JSONObject(true);
                    for (int k = 0; k < 3; k++) {
                        String img = o("web_uri", BackendServer.url("comic_" + bookId + "_" + i + "_" + k + ".png"), "width", 400, "height", 400).toJSONString();
                        materials.put("img_" + k, o("data", img).toJSONString());
                    }
                    d.put("content", o("materials", materials.toJSONString()).toJSONString());
                }
                return ok(o("data", d));
            }
        }
        return fail(0, "内容不存在");
    }
}
