// Stand-in for the backend's catalogues (categories, novels, dramas, courses, materials, music, wallpapers) and static files.
package server;

import com.alibaba.fastjson.JSON;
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
        String word;
        switch (name) {
            case "getCategoryContentWithType":
                JSONArray c = cat.getJSONObject("categories").getJSONArray(Accounts.str(req, "categoryType"));
                return c == null ? BackendServer.fail(0, "分类不存在") : BackendServer.ok(c.toJSONString());
            case "getHotItem":
                return BackendServer.ok(new JSONObject().fluentPut("data", hotItems(req)));
            case "getFanqieToken":
                Accounts.User u = Accounts.users.get(Accounts.str(req, "userName"));
                return u == null ? BackendServer.fail(0, "用户不存在") : BackendServer.ok(Accounts.token("fq", u));
            case "getFanqieContentDetail":
                return Pages.chapterDetail(Accounts.str(req, "bookId"), Accounts.str(req, "itemId"));
            case "findVideoLists":
            case "findVideoListsByName":
                word = Accounts.str(req, "search_key");
                return BackendServer.ok(page(match(BackendServer.list("videos"), word, "video_name", "video_tag", "video_content"),
                        req.getIntValue("offset"), req.containsKey("limit") ? req.getIntValue("limit") : 12));
            case "getTweenCourseList":
                return BackendServer.ok(cat.get("courses"));
            case "getDecompressionVideoList":
                JSONObject d = cat.getJSONObject("decompression");
                return BackendServer.ok(new JSONObject(true).fluentPut("decompressonJson", d.getJSONArray("categories").toJSONString())
                        .fluentPut("banners", d.get("banners")));
            case "getBgImageList":
                return BackendServer.ok(byType(cat.getJSONObject("bgImages"), req));
            case "getBgVideoList":
                return BackendServer.ok(byType(cat.getJSONObject("bgVideos"), req));
            case "getStickerImageList":
                return BackendServer.ok(byType(cat.getJSONObject("stickers"), req));
            case "getBackMusicList":
                return BackendServer.ok(BackendServer.list("backMusic").toJSONString());
            case "getMusicList":
                int size = req.containsKey("musicPageSize") ? req.getIntValue("musicPageSize") : 50;
                return BackendServer.ok(page(match(BackendServer.list("music"), Accounts.str(req, "musicSearchWord"), "name", "singer", "album"),
                        req.getIntValue("musicPage") * size, size));
            case "getMusicUrl":
                for (Object o : BackendServer.list("music")) {
                    if (((JSONObject) o).getString("id").equals(Accounts.str(req, "musicId"))) {
                        return BackendServer.ok(((JSONObject) o).getString("url"));
                    }
                }
                return BackendServer.fail(0, "歌曲不存在");
            case "getTxgUrl":
                return BackendServer.ok(BackendServer.base + "res/txg?user_name=" + URLEncoder.encode(Accounts.str(req, "user_name"), "UTF-8")
                        + "&avatar=" + URLEncoder.encode(Accounts.str(req, "avatar"), "UTF-8"));
            default:
                return null;
        }
    }

    private static JSONArray byType(JSONObject lists, JSONObject req) {
        JSONArray a = lists.getJSONArray(Accounts.str(req, "type"));
        return a == null ? lists.getJSONArray("0") : a;
    }

    // 关键字出现在任一字段即命中，空关键字为全部
    static List<Object> match(JSONArray items, String word, String... fields) {
        List<Object> out = new ArrayList<>();
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            boolean hit = word.isEmpty();
            for (String f : fields) {
                hit |= item.getString(f) != null && item.getString(f).contains(word);
            }
            if (hit) out.add(item);
        }
        return out;
    }

    static List<Object> page(List<Object> items, int offset, int limit) {
        if (offset < 0 || offset >= items.size() || limit <= 0) return Collections.emptyList();
        return items.subList(offset, Math.min(items.size(), offset + limit));
    }

    // filter = 平台 id，tagIds/categoryIds 逗号分隔，offset 为页码
    private static JSONObject hotItems(JSONObject req) throws Exception {
        List<Object> rows = new ArrayList<>();
        String filter = Accounts.str(req, "filter");
        for (Object o : BackendServer.list("hotItems")) {
            JSONObject row = (JSONObject) o;
            if (!filter.isEmpty() && !filter.equals(row.getString("platform_id"))) continue;
            if (!anyIn(Accounts.str(req, "tagIds"), row.getString("tag")) || !anyIn(Accounts.str(req, "categoryIds"), row.getString("category"))) continue;
            rows.add(row);
        }
        int limit = req.containsKey("limit") ? req.getIntValue("limit") : 30;
        return new JSONObject(true).fluentPut("rows", page(rows, req.getIntValue("offset") * limit, limit)).fluentPut("total", rows.size());
    }

    private static boolean anyIn(String ids, String value) {
        if (ids.isEmpty()) return true;
        for (String id : ids.split(",")) {
            if (value != null && value.contains(id.trim())) return true;
        }
        return false;
    }

    // GET res/...：文本列表、字体、网页、壁纸
    static Object[] resource(String path, JSONObject req) throws Exception {
        String html = "text/html;charset=utf-8", json = "application/json;charset=utf-8";
        if (path.startsWith("txt/")) {
            String name = path.substring(4);
            String text = BackendServer.data("txt/" + name);
            if (text == null && name.endsWith("_content_list_cloud.txt")) text = BackendServer.data("txt/content_list_cloud.txt");
            if (text == null && name.startsWith("handpick_")) text = BackendServer.data("txt/handpick.txt");
            return text == null ? null : new Object[]{"text/plain;charset=utf-8", text};
        } else if (path.startsWith("text_fonts/")) {
            for (String f : new String[]{"/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", "/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"}) {
                if (new File(f).isFile()) return new Object[]{"font/ttf", Files.readAllBytes(new File(f).toPath())};
            }
            return null;
        } else if (path.startsWith("html/")) {
            String text = BackendServer.data(path);
            return text == null ? null : new Object[]{html, text};
        } else if (path.startsWith("article/")) {
            return new Object[]{html, Pages.articlePage(path.substring(8))};
        } else if (path.equals("invite")) {
            String id = Accounts.str(req, "id");
            return new Object[]{html, "<html><body><h2>邀请你一起创作</h2><p>邀请码：" + esc(id) + "</p><p>注册时填写邀请码 " + esc(id) + " 即成为好友。</p></body></html>"};
        } else if (path.equals("txg")) {
            StringBuilder sb = new StringBuilder("<html><body><h2>兔小巢</h2><p>" + esc(Accounts.str(req, "user_name")) + "</p>");
            synchronized (Accounts.feedback) {
                for (JSONObject f : Accounts.feedback) {
                    if ("feedback".equals(f.getString("type"))) sb.append("<p>").append(esc(f.getString("stack"))).append("</p>");
                }
            }
            return new Object[]{html, sb.append("</body></html>").toString()};
        } else if (path.startsWith("wallpaper/") || path.startsWith("avatar/") || path.startsWith("videowp")) {
            return new Object[]{json, wallpaper(path, req).toJSONString()};
        }
        return null;
    }

    private static JSONObject wallpaper(String path, JSONObject req) throws Exception {
        String[] p = path.split("/");
        boolean avatar = p[0].equals("avatar");
        JSONArray cats = BackendServer.list(avatar ? "avatarCategories" : "wallpaperCategories");
        JSONArray items = new JSONArray();
        String key;
        if (p.length == 2) {
            key = "category";
            for (Object o : cats) {
                JSONObject c = (JSONObject) o;
                String img = BackendServer.url((avatar ? "avatar_" : "wp_") + c.getString("id") + "_cover.png");
                items.add(new JSONObject(true).fluentPut("id", c.get("id")).fluentPut("_id", c.get("id")).fluentPut("name", c.get("name"))
                        .fluentPut("cover", img).fluentPut("img", img));
            }
        } else {
            // 每个分类 60 张，按偏移分页；壁纸 20 张一页、头像 30 张、动态壁纸 6 个
            String cid = p.length > 2 ? p[2] : "0";
            int skip = Math.max(0, req.getIntValue("skip")), size = p[0].equals("videowp") ? 6 : avatar ? 30 : 20;
            int total = p[0].equals("videowp") ? 6 : 60;
            key = p[0].equals("videowp") ? "videowp" : avatar ? "avatar" : "vertical";
            for (int i = skip; i < Math.min(total, skip + size); i++) {
                int n = "new".equals(req.getString("order")) ? total - 1 - i : i;
                String img = BackendServer.url((avatar ? "avatar_" : "wp_") + cid + "_" + n + (avatar ? "_thumb" : "") + ".png");
                JSONObject it = new JSONObject(true).fluentPut("img", img).fluentPut("thumb", img)
                        .fluentPut("user", new JSONObject().fluentPut("name", "作者" + (n % 7 + 1)));
                if (key.equals("videowp")) {
                    it.fluentPut("name", "动态壁纸" + (n + 1)).fluentPut("video", BackendServer.url("v" + (n % 3 + 1) + ".mp4"));
                }
                items.add(it);
            }
        }
        return new JSONObject().fluentPut("res", new JSONObject().fluentPut(key, items));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
