// Stand-in for the backend's page readers (article text, media links) and its AI text/image service.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
    private static final Pattern MEDIA = Pattern.compile("(?i)\\.(mp4|m3u8|mov|mp3|m4a|aac|wav)(\\?.*)?$");
    private static final Pattern CHAPTER = Pattern.compile("第[0-9一二三四五六七八九十百千零]+[章节回集]");

    static Object handle(String name, JSONObject req) throws Exception {
        switch (name) {
            case "getBodyTxt":
                return bodyTxt(req);
            case "getClearWatermarkContent":
                return watermark(Accounts.str(req, "url"));
            case "getMp3AndSrtPath":
                String mp3 = resolve(Accounts.str(req, "mp3Path"), "mp3|m4a|aac|wav"), srt = resolve(Accounts.str(req, "srtPath"), "srt");
                if (mp3 == null || srt == null) return BackendServer.fail(0, "链接解析失败");
                return BackendServer.ok(new JSONObject(true).fluentPut("code", 200).fluentPut("voicePath", mp3).fluentPut("srtPath", srt));
            case "getAiContentByType":
                return aiText(req);
            case "getImageByAi":
            case "textToImage":
                return aiImage(name, req);
            default:
                return null;
        }
    }

    static String firstLink(String text) {
        Matcher m = LINK.matcher(text);
        return m.find() ? m.group() : null;
    }

    static Document fetch(String url) throws IOException {
        return Jsoup.connect(url).userAgent("Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 Mobile Safari/537.36")
                .timeout(10000).followRedirects(true).get();
    }

    static String text(Document doc) {
        StringBuilder sb = new StringBuilder();
        for (Element p : doc.select("p")) {
            String t = p.text().trim();
            if (!t.isEmpty()) sb.append(t).append("\n");
        }
        return sb.length() >= 50 ? sb.toString().trim() : doc.body() == null ? "" : doc.body().wholeText().trim().replaceAll("\\n\\s*\\n+", "\n");
    }

    // 提取网页正文；页面有章节目录时取第 chapter 章，并附上前三章的章节名
    private static Object bodyTxt(JSONObject req) {
        String url = firstLink(Accounts.str(req, "url"));
        if (url == null) return BackendServer.fail(0, "链接无效");
        try {
            Document doc = fetch(url);
            String tail = "";
            if (req.getBooleanValue("isGetChapter")) {
                List<Element> chapters = new ArrayList<>();
                for (Element a : doc.select("a[href]")) {
                    if (CHAPTER.matcher(a.text()).find()) chapters.add(a);
                }
                if (!chapters.isEmpty()) {
                    int i = Math.max(0, Math.min(req.getIntValue("chapter"), chapters.size() - 1));
                    List<String> names = new ArrayList<>();
                    for (Element a : chapters.subList(0, Math.min(3, chapters.size()))) names.add(a.text().replace(",", "，"));
                    tail = "isShowFanqieChapter:" + String.join(",", names);
                    doc = fetch(chapters.get(i).absUrl("href"));
                }
            }
            String text = text(doc);
            int max = req.containsKey("maxLength") ? req.getIntValue("maxLength") : 30000;
            if (max > 0 && text.length() > max) text = text.substring(0, max);
            return text.isEmpty() ? BackendServer.fail(0, "未获取到内容") : BackendServer.ok(text + tail);
        } catch (Exception e) {
            return BackendServer.fail(0, "获取内容失败：" + e.getMessage());
        }
    }

    // 从分享页里读出音视频、封面、标题和图片
    private static Object watermark(String text) {
        String url = firstLink(text);
        if (url == null) return BackendServer.fail(0, "链接无效");
        JSONObject data = new JSONObject(true);
        try {
            if (MEDIA.matcher(url).find()) {
                data.fluentPut("url", url).fluentPut("cover", "").fluentPut("title", url.replaceAll(".*/|\\?.*", "")).fluentPut("images", new JSONArray());
            } else {
                Connection.Response res = Jsoup.connect(url).ignoreContentType(true).timeout(10000).followRedirects(true).execute();
                String type = String.valueOf(res.contentType());
                if (type.startsWith("video") || type.startsWith("audio")) {
                    data.fluentPut("url", res.url().toString()).fluentPut("cover", "").fluentPut("title", "").fluentPut("images", new JSONArray());
                } else {
                    Document doc = res.parse();
                    String media = attr(doc, "meta[property=og:video], meta[property=og:video:url], meta[property=og:audio]", "content");
                    if (media.isEmpty()) media = attr(doc, "video[src], video source[src], audio[src], audio source[src]", "abs:src");
                    if (media.isEmpty()) {
                        for (Element a : doc.select("a[href]")) {
                            if (MEDIA.matcher(a.attr("href")).find()) {
                                media = a.absUrl("href");
                                break;
                            }
                        }
                    }
                    String cover = attr(doc, "meta[property=og:image]", "content");
                    if (cover.isEmpty()) cover = attr(doc, "video[poster]", "abs:poster");
                    String title = attr(doc, "meta[property=og:title]", "content");
                    Set<String> images = new LinkedHashSet<>();
                    for (Element img : doc.select("img[src]")) {
                        String src = img.absUrl("src");
                        if (!src.isEmpty() && !src.equals(cover) && images.size() < 30) images.add(src);
                    }
                    data.fluentPut("url", media).fluentPut("cover", cover).fluentPut("title", title.isEmpty() ? doc.title() : title)
                            .fluentPut("images", new JSONArray(new ArrayList<>(images)));
                }
            }
        } catch (Exception e) {
            return BackendServer.fail(0, "解析失败：" + e.getMessage());
        }
        boolean found = !data.getString("url").isEmpty() || !data.getJSONArray("images").isEmpty();
        data.put("status", found ? "ok" : "fail");
        JSONObject model = new JSONObject(true).fluentPut("status", data.remove("status")).fluentPut("data", data);
        return found ? BackendServer.ok(model) : new JSONObject(true).fluentPut("code", 0).fluentPut("msg", "未发现任何音视频文件").fluentPut("data", model);
    }

    private static String attr(Document doc, String css, String attr) {
        Element e = doc.selectFirst(css);
        return e == null ? "" : e.attr(attr).trim();
    }

    // 直接文件链接原样返回；网页则找出其中的 ext 文件链接
    private static String resolve(String text, String ext) {
        String url = firstLink(text);
        if (url == null) return null;
        Pattern p = Pattern.compile("(?i)\\.(" + ext + ")(\\?.*)?$");
        if (p.matcher(url).find()) return url;
        try {
            Connection.Response res = Jsoup.connect(url).ignoreContentType(true).timeout(10000).execute();
            String type = String.valueOf(res.contentType());
            if (!type.startsWith("text/html")) return res.url().toString();
            for (Element e : res.parse().select("[href], [src]")) {
                String u = e.hasAttr("href") ? e.absUrl("href") : e.absUrl("src");
                if (p.matcher(u).find()) return u;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    static String sensitive(String text) throws IOException {
        String words = BackendServer.data("txt/sensitive_words.txt");
        if (words != null) {
            for (String w : words.split("[，\\n]")) {
                if (!w.trim().isEmpty() && text.contains(w.trim())) return w.trim();
            }
        }
        return null;
    }

    private static final String[][] SYNONYMS = {{"非常", "十分"}, {"但是", "然而"}, {"因为", "由于"}, {"所以", "因此"}, {"突然", "忽然"},
            {"看见", "望见"}, {"看到", "瞧见"}, {"喜欢", "钟爱"}, {"觉得", "感到"}, {"马上", "立刻"}, {"漂亮", "美丽"}, {"开心", "高兴"},
            {"难过", "伤心"}, {"已经", "早已"}, {"一起", "一同"}, {"说", "道"}};

    // 一个朴素的写作助手：只用请求里的文字改写、扩写
    private static Object aiText(JSONObject req) throws IOException {
        String q = Accounts.str(req, "question");
        if (q.isEmpty()) return BackendServer.fail(0, "请输入内容");
        String bad = sensitive(q);
        if (bad != null) return BackendServer.fail(com.lanmelia.autozhtoword.util.Constants.FORBIDDEN_WORDS, "输入内容包含敏感字符：" + bad);
        List<String> sentences = new ArrayList<>();
        for (String s : q.split("(?<=[。！？!?；;])|\\n")) {
            if (!s.trim().isEmpty()) sentences.add(s.trim());
        }
        String[] keys = q.split("[，,、\\s。！？!?；;]+");
        StringBuilder sb = new StringBuilder();
        switch (req.getIntValue("type")) {
            case 1:
                for (String s : sentences) {
                    for (String[] w : SYNONYMS) s = s.replace(w[0], w[1]);
                    sb.append(s).append(s.matches(".*[。！？!?；;]$") ? "" : "。").append("\n");
                }
                break;
            case 2:
                sb.append("关于").append(String.join("、", keys)).append("\n");
                for (String k : keys) {
                    if (k.isEmpty()) continue;
                    sb.append("说起").append(k).append("，每个人心里都有自己的答案。").append(k)
                            .append("不只是一个词，它连着我们经历过的日子，也连着还没发生的故事。\n");
                }
                sb.append("把").append(String.join("、", keys)).append("放在一起，便是这一篇文章想说的全部。\n");
                break;
            case 4:
                String style = Accounts.str(req, "textStyle");
                int max = req.getIntValue("maxLength") > 0 ? req.getIntValue("maxLength") : 300;
                for (int i = 0; sb.length() < max && i < sentences.size() * 3; i++) {
                    String s = sentences.get(i % sentences.size());
                    sb.append(i == 0 && !style.isEmpty() ? "【" + style + "】" : "").append(i % 3 == 0 ? s : i % 3 == 1 ? "你知道吗？" + s : "记住：" + s).append("\n");
                }
                if (sb.length() > max) sb.setLength(max);
                break;
            default:
                sb.append(sentences.get(0)).append("\n");
                for (String s : sentences) {
                    sb.append("　　").append(s).append("这件事，要从头说起。").append("起初谁也没有在意，直到后来，").append(s)
                            .append("成了所有人都绕不开的话题。\n");
                }
        }
        JSONObject msg = new JSONObject(true).fluentPut("role", "assistant").fluentPut("content", sb.toString().trim());
        JSONObject out = new JSONObject().fluentPut("output", new JSONObject().fluentPut("choices",
                new JSONArray().fluentAdd(new JSONObject(true).fluentPut("finish_reason", "stop").fluentPut("message", msg))));
        return BackendServer.ok(out.toJSONString());
    }

    // 由提示词生成图片（颜色与图形取自文字）
    private static Object aiImage(String name, JSONObject req) throws IOException {
        String q = Accounts.str(req, name.equals("textToImage") ? "prompt" : "question");
        if (q.isEmpty()) return BackendServer.fail(0, "请输入内容");
        String bad = sensitive(q);
        if (bad != null) return BackendServer.fail(com.lanmelia.autozhtoword.util.Constants.FORBIDDEN_WORDS, "输入内容包含敏感字符：" + bad);
        int w = 768, h = 768;
        Matcher m = Pattern.compile("(\\d+)\\s*[:：*x]\\s*(\\d+)").matcher(Accounts.str(req, "size"));
        if (m.find()) {
            double r = Double.parseDouble(m.group(1)) / Math.max(1, Double.parseDouble(m.group(2)));
            if (r > 1) h = (int) (w / Math.min(r, 4));
            else w = (int) (h * Math.max(r, 0.25));
        }
        List<String> urls = new ArrayList<>();
        int n = Math.max(1, Math.min(4, req.containsKey("n") ? req.getIntValue("n") : 1));
        for (int i = 0; i < n; i++) {
            String file = "ai/" + Accounts.md5(q + i + w + "x" + h) + ".png";
            File f = new File(BackendServer.mediaDir, file);
            f.getParentFile().mkdirs();
            BackendServer.writePng(f, w, h, (q + i).hashCode() & 0x7fffffff);
            urls.add(BackendServer.url(file));
        }
        if (name.equals("textToImage")) return BackendServer.ok(String.join(",", urls));
        JSONObject res = new JSONObject(true).fluentPut("code", 1).fluentPut("msg", "");
        return res.fluentPut("output", new JSONObject().fluentPut("task_status", "SUCCEEDED")
                .fluentPut("results", new JSONArray().fluentAdd(new JSONObject().fluentPut("url", urls.get(0)))));
    }

    // res/article/<id>[/<章节>]：文章目录页或章节页
    static String articlePage(String path) throws IOException {
        String[] p = path.split("/");
        for (Object o : BackendServer.list("articles")) {
            JSONObject a = (JSONObject) o;
            if (!a.getString("id").equals(p[0])) continue;
            JSONArray chapters = a.getJSONArray("chapters");
            int c = p.length > 1 ? Integer.parseInt(p[1]) : 0;
            StringBuilder sb = new StringBuilder("<html><head><title>" + Catalog.esc(a.getString("title")) + "</title></head><body><h1>")
                    .append(Catalog.esc(a.getString("title"))).append("</h1>");
            if (p.length == 1) {
                sb.append("<ul>");
                for (int i = 0; i < chapters.size(); i++) {
                    sb.append("<li><a href=\"").append(p[0]).append("/").append(i).append("\">")
                            .append(Catalog.esc(chapters.getJSONObject(i).getString("name"))).append("</a></li>");
                }
                sb.append("</ul>");
            }
            JSONObject ch = chapters.getJSONObject(Math.min(c, chapters.size() - 1));
            sb.append("<h2>").append(Catalog.esc(ch.getString("name"))).append("</h2>");
            for (String line : ch.getString("text").split("\n")) sb.append("<p>").append(Catalog.esc(line)).append("</p>");
            return sb.append("</body></html>").toString();
        }
        return "<html><body><p>文章不存在</p></body></html>";
    }

    // 番茄章节：短剧给视频，有声书给朗读音频，漫画给分镜图片
    static Object chapterDetail(String bookId, String itemId) throws Exception {
        for (Object o : BackendServer.list("books")) {
            JSONObject b = (JSONObject) o;
            if (!b.getString("book_id").equals(bookId)) continue;
            JSONArray chapters = b.getJSONArray("chapters");
            for (int i = 0; i < chapters.size(); i++) {
                JSONObject ch = chapters.getJSONObject(i);
                if (!ch.getString("item_id").equals(itemId)) continue;
                JSONObject d = new JSONObject(true).fluentPut("chapter_name", ch.getString("chapter_name"));
                int genre = b.getIntValue("genre");
                if (genre == 203) {
                    d.put("video_download_url", BackendServer.url("v" + (i % 3 + 1) + ".mp4"));
                } else if (genre == 4) {
                    d.put("content", ch.getString("text"));
                    d.put("audio_url", Voice.synthesize(ch.getString("text"), "cmn", 50, 50, 100, false)[0]);
                } else {
                    JSONObject materials = new JSONObject(true);
                    for (int k = 0; k < 3; k++) {
                        JSONObject img = new JSONObject(true).fluentPut("web_uri", BackendServer.url("comic_" + bookId + "_" + i + "_" + k + ".png"))
                                .fluentPut("width", 400).fluentPut("height", 400);
                        materials.put("img_" + k, new JSONObject().fluentPut("data", img.toJSONString()).toJSONString());
                    }
                    d.put("content", new JSONObject().fluentPut("materials", materials.toJSONString()).toJSONString());
                }
                return BackendServer.ok(new JSONObject().fluentPut("data", d));
            }
        }
        return BackendServer.fail(0, "内容不存在");
    }
}
