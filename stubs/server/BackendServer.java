// Stand-in for the app's backend server (api/*, static lists and media), served on this machine.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
    // 最近收到的请求 {path, body}，供测试查看
    public static final List<JSONObject> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    static final java.nio.charset.Charset ISO = StandardCharsets.ISO_8859_1;
    static String base;
    static File dataDir, mediaDir = new File("target/server-media");
    private static JSONObject catalog;
    private static HttpServer server;
    private static int port = -1;
    private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();

    public static synchronized int ensureStarted() {
        if (port != -1) return port;
        base = System.getProperty("autozhtoword.backend", "http://localhost:8765/");
        base = base.endsWith("/") ? base : base + "/";
        dataDir = new File(System.getProperty("autozhtoword.server.data", "stubs/server/data"));
        int p = URI.create(base).getPort() == -1 ? 80 : URI.create(base).getPort();
        try {
            makeMedia();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p), 0);
            s.createContext("/", BackendServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            // 从守护线程启动，服务线程随之为守护线程，不拖住测试进程退出
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.out.println("backend stand-in on " + base + " (data " + dataDir + ")");
        } catch (BindException e) {
            System.out.println("backend already running on " + base);
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        return port = p;
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        if (server != null) Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String json = "application/json;charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            JSONObject req = request(ex);
            REQUESTS.add(o("path", path, "body", req));
            if (REQUESTS.size() > 500) REQUESTS.remove(0);
            if (path.startsWith("api/")) {
                String name = path.substring(4);
                Object res = Accounts.handle(name, req);
                if (res == null) res = Catalog.handle(name, req);
                if (res == null) res = Pages.handle(name, req);
                if (res == null) res = Voice.handle(name, req);
                send(ex, 200, json, JSON.toJSONString(res == null ? fail(404, "接口不存在") : res));
            } else if (path.startsWith("res/share/music/")) {
                // 抖音音乐分享短链：302 到带音乐 id 的地址
                ex.getResponseHeaders().set("Location", base + "res/music/" + path.substring(16) + "?from=share");
                send(ex, 302, "text/plain", "");
            } else if (path.startsWith("kocplatform/")) {
                send(ex, 200, json, ok(o("rows", catalog().get("novelPlatforms"))).toJSONString());
            } else if (path.matches("(image/\\d+|start_material)/\\w+\\.(png|mp4)")) {
                // 应用写死的 cdn/media 地址（Constants.localUrls 换成本机）：图片与每个 id 的开场片段按名字生成
                File f = media(path.replace('/', '_'));
                send(ex, 200, Files.probeContentType(f.toPath()), Files.readAllBytes(f.toPath()));
            } else {
                // res/covers/*.jpg 是随机封面，与 media/ 一样按名字生成
                File f = path.startsWith("media/") ? media(path.substring(6)) : path.startsWith("res/covers/") ? media(path.substring(11).replace(".jpg", ".png")) : null;
                Object[] r = f != null ? new Object[]{Files.probeContentType(f.toPath()), Files.readAllBytes(f.toPath())}
                        : path.startsWith("res/") ? Catalog.resource(path.substring(4), req) : null;
                if (r == null) send(ex, 404, "text/plain", "not found");
                else send(ex, 200, (String) r[0], r[1]);
            }
        } catch (Exception e) {
            send(ex, 500, json, fail(500, "服务器错误：" + e).toJSONString());
        }
    }

    // 请求体（JSON）与查询参数合并
    private static JSONObject request(HttpExchange ex) throws IOException {
        JSONObject req = new JSONObject();
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] p = kv.split("=", 2);
            req.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        // multipart 表单：文本字段为字符串，文件字段为 byte[]（按 ISO-8859-1 逐字节切分）
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), body = new String(ex.getRequestBody().readAllBytes(), ISO);
        for (String part : type.startsWith("multipart/") ? body.split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"))) : new String[0]) {
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            int i = part.indexOf("\r\n\r\n");
            if (i < 0 || !n.find() || n.start() > i) continue;
            byte[] b = part.substring(i + 4, Math.max(i + 4, part.length() - 2)).getBytes(ISO);
            req.put(n.group(1), part.substring(0, i).contains("filename=") ? b : new String(b, StandardCharsets.UTF_8));
        }
        body = new String(body.getBytes(ISO), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) req.putAll(JSON.parseObject(body));
        return req;
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, head ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(b);
        }
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONObject ok(Object data) {
        return o("code", 1, "msg", "", "data", data);
    }

    static JSONObject fail(int code, String msg) {
        return o("code", code, "msg", msg);
    }

    // 数据文件，{B} 换成服务器地址
    static String data(String name) throws IOException {
        File f = new File(dataDir, name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{B}", base) : null;
    }

    static synchronized JSONObject catalog() throws IOException {
        return catalog != null ? catalog : (catalog = JSON.parseObject(data("catalog.json")));
    }

    static JSONArray list(String key) throws IOException {
        JSONArray a = catalog().getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    static String url(String mediaName) {
        return base + "media/" + mediaName;
    }

    // 启动时生成数据文件里用到的媒体
    private static void makeMedia() throws IOException {
        StringBuilder all = new StringBuilder();
        for (String n : new String[]{"catalog.json", "config.json", "txt/voice_list.txt", "txt/material_video_list.txt"}) {
            all.append(data(n));
        }
        Matcher m = Pattern.compile("media/([\\w.+-]+\\.(png|mp4|mp3))").matcher(all);
        Set<String> names = new HashSet<>();
        while (m.find()) names.add(m.group(1));
        names.parallelStream().forEach(n -> {
            try {
                media(n);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    // 媒体文件：不存在时按名字生成（png 用 Java 画，mp4/mp3 用 ffmpeg 测试源）
    static File media(String name) throws IOException {
        File f = new File(mediaDir, name), tmp = new File(mediaDir, "tmp_" + name);
        if (name.contains("..") || f.isFile() || name.contains("/")) return f.isFile() && !name.contains("..") ? f : null;
        synchronized (LOCKS.computeIfAbsent(name, k -> name)) {
            return f.isFile() ? f : make(name, f, tmp);
        }
    }

    private static File make(String name, File f, File tmp) throws IOException {
        mediaDir.mkdirs();
        int h = name.hashCode() & 0x7fffffff;
        String hz = String.valueOf(220 + h % 440);
        if (name.endsWith(".png")) {
            boolean square = name.matches(".*(cover|avatar|qr|sticker|thumb|head|comic).*");
            writePng(tmp, square ? 400 : 540, square ? 400 : 960, h);
        } else if (name.endsWith(".mp4")) {
            boolean land = name.contains("land") || name.startsWith("teach") || name.startsWith("wechat");
            run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", new String[]{"testsrc2", "smptebars", "rgbtestsrc", "testsrc"}[h % 4]
                    + "=size=" + (land ? "640x360" : "360x640") + ":rate=25:duration=4", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=4",
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", tmp.getPath());
        } else if (name.matches("sample_[\\w+]+\\.mp3")) {
            String tts = Voice.synthesize("你好，欢迎使用文字转语音。", name.substring(7, name.length() - 4), 50, 50, 100, false)[0];
            Files.write(tmp.toPath(), Files.readAllBytes(new File(mediaDir, "tts/" + tts.substring(tts.lastIndexOf('/') + 1)).toPath()));
        } else if (name.endsWith(".mp3")) {
            run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":beep_factor=" + (1 + h % 4) + ":duration=8", "-b:a", "64k", tmp.getPath());
        }
        return tmp.renameTo(f) ? f : null;
    }

    static void writePng(File f, int w, int hgt, int seed) throws IOException {
        BufferedImage img = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(seed % 360 / 360f, 0.5f, 0.95f), w, hgt, Color.getHSBColor(seed / 7 % 360 / 360f, 0.7f, 0.6f)));
        g.fillRect(0, 0, w, hgt);
        g.setColor(new Color(255, 255, 255, 90));
        for (int i = 0; i < 6; i++) {
            int r = 20 + (seed >> i) % 120;
            g.fillOval((seed >> (i + 3)) % w, (seed >> (i + 5)) % hgt, r, r);
        }
        g.dispose();
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    static String run(String... cmd) throws IOException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) throw new IOException(cmd[0] + " failed: " + out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out;
    }
}
