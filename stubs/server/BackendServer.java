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
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
    public static final List<JSONObject> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    static String base;
    static File dataDir;
    static File mediaDir = new File("target/server-media");
    private static HttpServer server;
    private static int port = -1;

    public static synchronized int ensureStarted() {
        if (port != -1) {
            return port;
        }
        base = System.getProperty("autozhtoword.backend", "http://localhost:8765/");
        if (!base.endsWith("/")) {
            base += "/";
        }
        dataDir = new File(System.getProperty("autozhtoword.server.data", "stubs/server/data"));
        int p = URI.create(base).getPort();
        p = p == -1 ? 80 : p;
        try {
            makeMedia();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p), 0);
            s.createContext("/", BackendServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (BindException e) {
            // 端口已被一个正在运行的实例占用
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        port = p;
        return port;
    }

    public static void main(String[] args) throws InterruptedException {
        int p = ensureStarted();
        System.out.println((server != null ? "backend stand-in on " : "already running on ") + base + " (port " + p + ", data " + dataDir + ")");
        if (server != null) {
            Thread.currentThread().join();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            JSONObject req = request(ex);
            REQUESTS.add(new JSONObject().fluentPut("path", path).fluentPut("body", req));
            if (REQUESTS.size() > 500) {
                REQUESTS.remove(0);
            }
            if (path.startsWith("api/")) {
                String name = path.substring(4);
                Object res = Accounts.handle(name, req);
                if (res == null) res = Catalog.handle(name, req);
                if (res == null) res = Pages.handle(name, req);
                if (res == null) res = Voice.handle(name, req);
                send(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(res == null ? fail(404, "接口不存在") : res).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("kocplatform/")) {
                send(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(ok(new JSONObject().fluentPut("rows", catalog().get("novelPlatforms")))).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("media/")) {
                File f = media(path.substring(6));
                if (f == null) {
                    send(ex, 404, "text/plain", "not found".getBytes());
                } else {
                    send(ex, 200, Files.probeContentType(f.toPath()), Files.readAllBytes(f.toPath()));
                }
            } else if (path.startsWith("res/")) {
                Object[] r = Catalog.resource(path.substring(4), req);
                if (r == null) {
                    send(ex, 404, "text/plain", "not found".getBytes());
                } else {
                    send(ex, 200, (String) r[0], r[1] instanceof byte[] ? (byte[]) r[1] : r[1].toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            send(ex, 500, "application/json;charset=utf-8", JSON.toJSONString(fail(500, "服务器错误：" + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    // 请求体（JSON）与查询参数合并
    private static JSONObject request(HttpExchange ex) throws IOException {
        JSONObject req = new JSONObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                String[] p = kv.split("=", 2);
                req.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            req.putAll(JSON.parseObject(body));
        }
        return req;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(body);
        }
    }

    static JSONObject ok(Object data) {
        return new JSONObject(true).fluentPut("code", 1).fluentPut("msg", "").fluentPut("data", data);
    }

    static JSONObject fail(int code, String msg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", null);
    }

    // 数据文件，{B} 换成服务器地址
    static String data(String name) throws IOException {
        File f = new File(dataDir, name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{B}", base) : null;
    }

    private static JSONObject catalog;

    static synchronized JSONObject catalog() throws IOException {
        if (catalog == null) {
            catalog = JSON.parseObject(data("catalog.json"));
        }
        return catalog;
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
        mediaDir.mkdirs();
        StringBuilder all = new StringBuilder();
        File[] files = dataDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        Matcher m = Pattern.compile("media/([\\w.-]+\\.(png|mp4|mp3))").matcher(all);
        while (m.find()) {
            media(m.group(1));
        }
    }

    // 媒体文件：不存在时按名字生成（png 用 Java 画，mp4/mp3 用 ffmpeg 测试源）
    static synchronized File media(String name) throws IOException {
        if (name.contains("..") || name.contains("/") && !name.startsWith("tts/") && !name.startsWith("ai/")) {
            return null;
        }
        File f = new File(mediaDir, name);
        if (f.isFile()) {
            return f;
        }
        if (name.contains("/")) {
            return null;
        }
        int h = name.hashCode() & 0x7fffffff;
        if (name.endsWith(".png")) {
            boolean square = name.matches(".*(cover|avatar|qr|sticker|thumb|head|comic).*");
            writePng(f, square ? 400 : 540, square ? 400 : 960, h);
        } else if (name.endsWith(".mp4")) {
            boolean land = name.contains("land") || name.startsWith("teach") || name.startsWith("wechat");
            String src = new String[]{"testsrc2", "smptebars", "rgbtestsrc", "testsrc"}[h % 4];
            run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", src + "=size=" + (land ? "640x360" : "360x640") + ":rate=25:duration=4",
                    "-f", "lavfi", "-i", "sine=frequency=" + (300 + h % 500) + ":duration=4", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                    "-c:a", "aac", "-shortest", f.getPath());
        } else if (name.endsWith(".mp3")) {
            run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=" + (220 + h % 440) + ":beep_factor=" + (1 + h % 4) + ":duration=8",
                    "-b:a", "64k", f.getPath());
        }
        return f.isFile() ? f : null;
    }

    static void writePng(File f, int w, int hgt, int seed) throws IOException {
        BufferedImage img = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c1 = Color.getHSBColor((seed % 360) / 360f, 0.5f, 0.95f);
        Color c2 = Color.getHSBColor(((seed / 7) % 360) / 360f, 0.7f, 0.6f);
        g.setPaint(new GradientPaint(0, 0, c1, w, hgt, c2));
        g.fillRect(0, 0, w, hgt);
        g.setColor(new Color(255, 255, 255, 90));
        for (int i = 0; i < 6; i++) {
            int r = 20 + (seed >> i) % 120;
            g.fillOval((seed >> (i + 3)) % w, (seed >> (i + 5)) % hgt, r, r);
        }
        g.dispose();
        ImageIO.write(img, "png", f);
    }

    static String run(String... cmd) throws IOException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) {
                throw new IOException(cmd[0] + " failed: " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out;
    }
}
