// Stand-in for the backend's catalogues (categories, novels, dramas, courses, materials, music, wallpapers) and static files.
package server;

import static server.Accounts.str;
import static server.BackendServer.fail;
import static server.BackendServer.list;
import static server.BackendServer.o;
import static server.BackendServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Catalog {
    static Object handle(String name, JSONObject req) throws Exception {
        JSONObject cat = BackendServer.catalog();
        switch (name) {
            case "getCategoryContentWithType":
                JSONArray c = cat.getJSONObject("categories").getJSONArray(str(req, "categoryType"));
                return c == null ? fail(0, "分类不存在") : ok(c.toJSONString());
            case "getHotItem":
                return ok(o("data", hotItems(req)));
            case "getFanqieToken":
                Accounts.User u = Accounts.users.get(str(req, "userName"));
                return u == null ? fail(0, "用户不存在") : ok(Accounts.token("fq", u));
            case "getFanqieContentDetail":
                return Pages.chapterDetail(str(req, "bookId"), str(req, "itemId"));
            case "findVideoLists":
            case "findVideoListsByName":
                return ok(page(match(list("videos"), str(req, "search_key"), "video_name", "video_tag", "video_content"),
                        req.getIntValue("offset"), req.containsKey("limit") ? req.getIntValue("limit") : 12));
            case "getTweenCourseList":
                return ok(cat.get("courses"));
            case "getDecompressionVideoList":
                JSONObject d = cat.getJSONObject("decompression");
                return ok(o("decompressonJson", d.getJSONArray("categories").toJSONString(), "banners", d.get("banners")));
            case "getBgImageList":
            case "getBgVideoList":
            case "getStickerImageList":
                JSONObject lists = cat.getJSONObject(name.contains("Sticker") ? "stickers" : name.contains("Image") ? "bgImages" : "bgVideos");
                return ok(lists.containsKey(str(req, "type")) ? lists.get(str(req, "type")) : lists.get("0"));
            case "getBackMusicList":
                return ok(list("backMusic").toJSONString());
            case "getMusicList":
                int size = req.containsKey("musicPageSize") ? req.getIntValue("musicPageSize") : 50;
                return ok(page(match(list("music"), str(req, "musicSearchWord"), "name", "singer", "album"), req.getIntValue("musicPage") * size, size));
            case "getMusicUrl":
                for (Object m : list("music")) {
                    if (((JSONObject) m).getString("id").equals(str(req, "musicId"))) return ok(((JSONObject) m).getString("url"));
                }
                return fail(0, "歌曲不存在");
            case "getTxgUrl":
                return ok(BackendServer.base + "res/txg?user_name=" + URLEncoder.encode(str(req, "user_name"), "UTF-8")
                        + "&avatar=" + URLEncoder.encode(str(req, "avatar"), "UTF-8"));
            default:
                return null;
        }
    }

    // 关键字出现在任一字段即命中，空关键字为全部
    static List<Object> match(JSONArray items, String word, String... fields) {
        List<Object> out = new ArrayList<>();
        for (Object item : items) {
            boolean hit = word.isEmpty();
            for (String f : fields) hit |= String.valueOf(((JSONObject) item).get(f)).contains(word);
            if (hit) out.add(item);
        }
        return out;
    }

    static List<Object> page(List<Object> items, int offset, int limit) {
        return offset < 0 || offset >= items.size() || limit <= 0 ? Collections.emptyList() : items.subList(offset, Math.min(items.size(), offset + limit));
    }

    // 每篇文章在每个平台各一条；filter = 平台 id，tagIds/categoryIds 逗号分隔，offset 为页码
    private static JSONObject hotItems(JSONObject req) throws Exception {
        List<Object> rows = new ArrayList<>();
        for (Object p : list("novelPlatforms")) {
            for (Object o : list("articles")) {
                JSONObject a = (JSONObject) o;
                int pid = ((JSONObject) p).getIntValue("id"), id = pid * 100 + a.getIntValue("id");
                if ((str(req, "filter").isEmpty() || str(req, "filter").equals("" + pid)) && anyIn(str(req, "tagIds"), a.getString("tag"))
                        && anyIn(str(req, "categoryIds"), a.getString("category"))) {
                    rows.add(o("id", id, "bid", "b" + id, "bookname", a.get("title"), "bookauther", a.get("author"), "bookurl", BackendServer.base + "res/article/" + a.get("id"),
                            "cover", BackendServer.url("cover_" + a.get("id") + ".png"), "platform_id", pid, "bookupdatetimestr", a.get("date"), "tag", a.get("tag")));
                }
            }
        }
        int limit = req.containsKey("limit") ? req.getIntValue("limit") : 30;
        return o("rows", page(rows, req.getIntValue("offset") * limit, limit), "total", rows.size());
    }

    private static boolean anyIn(String ids, String value) {
        for (String id : ids.split(",")) {
            if (value.contains(id.trim())) return true;
        }
        return false;
    }

    // GET res/...：文本列表、字体、网页、壁纸
    static Object[] resource(String path, JSONObject req) throws Exception {
        String html = "text/html;charset=utf-8", text = null;
        if (path.startsWith("txt/")) {
            text = BackendServer.data(path);
            return text == null ? null : new Object[]{"text/plain;charset=utf-8", text};
        } else if (path.startsWith("text_fonts/")) {
            File f = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
            return f.isFile() ? new Object[]{"font/ttf", Files.readAllBytes(f.toPath())} : null;
        } else if (path.startsWith("html/")) {
            text = BackendServer.data(path);
        } else if (path.startsWith("article/")) {
            text = Pages.articlePage(path.substring(8));
        } else if (path.equals("invite")) {
            String id = esc(str(req, "id"));
            text = "<html><body><h2>邀请你一起创作</h2><p>注册时填写邀请码 " + id + " 即成为好友。</p></body></html>";
        } else if (path.equals("txg")) {
            StringBuilder sb = new StringBuilder("<html><body><h2>兔小巢</h2><p>" + esc(str(req, "user_name")) + "</p>");
            synchronized (Accounts.feedback) {
                for (JSONObject f : Accounts.feedback) {
                    if ("feedback".equals(f.getString("type"))) sb.append("<p>").append(esc(f.getString("stack"))).append("</p>");
                }
            }
            text = sb.append("</body></html>").toString();
        } else if (path.startsWith("wallpaper/") || path.startsWith("avatar/") || path.startsWith("videowp")) {
            return new Object[]{"application/json;charset=utf-8", wallpaper(path.split("/"), req).toJSONString()};
        }
        return text == null ? null : new Object[]{html, text};
    }

    // 分类列表，或某分类下按偏移分页的图片：壁纸 20 张一页、头像 30 张，各 60 张；动态壁纸 6 个
    private static JSONObject wallpaper(String[] p, JSONObject req) throws Exception {
        boolean avatar = p[0].equals("avatar"), video = p[0].equals("videowp");
        String prefix = avatar ? "avatar_" : "wp_", key = p.length == 2 ? "category" : video ? "videowp" : avatar ? "avatar" : "vertical";
        JSONArray items = new JSONArray();
        if (p.length == 2) {
            for (Object o : list(avatar ? "avatarCategories" : "wallpaperCategories")) {
                JSONObject c = (JSONObject) o;
                String img = BackendServer.url(prefix + c.getString("id") + "_cover.png");
                items.add(o("id", c.get("id"), "_id", c.get("id"), "name", c.get("name"), "cover", img, "img", img));
            }
        } else {
            int skip = Math.max(0, req.getIntValue("skip")), total = video ? 6 : 60;
            for (int i = skip; i < Math.min(total, skip + (video ? 6 : avatar ? 30 : 20)); i++) {
                int n = "new".equals(req.getString("order")) ? total - 1 - i : i;
                String img = BackendServer.url(prefix + (p.length > 2 ? p[2] : "0") + "_" + n + ".png");
                // 头像缩略图带查询参数，App 截去 "?" 之后的部分得到原图
                items.add(o("img", img, "thumb", avatar ? img + "?thumb=200" : img, "user", o("name", "作者" + (n % 7 + 1)), "name", "动态壁纸" + (n + 1), "video", BackendServer.url("v" + (n % 3 + 1) + ".mp4")));
            }
        }
        return o("res", o(key, items));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
