// Stand-in for the backend's text-to-voice service: espeak-ng speech, mp3 via ffmpeg, timed .srt subtitles.
package server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

class Voice {
    private static final Map<String, String> tasks = new ConcurrentHashMap<>();
    private static final AtomicInteger taskIds = new AtomicInteger();
    private static final ExecutorService worker = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "tts-stand-in");
        t.setDaemon(true);
        return t;
    });

    static Object handle(String name, JSONObject req) throws Exception {
        String text = Accounts.str(req, "voiceContent");
        switch (name) {
            case "textToVoice":
                // 速度、音调按 0-10 传来，音量 0-10；先建任务，再轮询
                if (text.isEmpty()) return BackendServer.ok("e=内容为空");
                String id = "task" + taskIds.incrementAndGet();
                tasks.put(id, "");
                worker.submit(() -> {
                    try {
                        tasks.put(id, synthesize(text, voice(req), (int) (req.getFloatValue("voiceSpeechRate") * 10),
                                (int) (req.getFloatValue("voicePitchRate") * 10), req.containsKey("voiceVolume") ? req.getIntValue("voiceVolume") * 20 : 100, false)[0]);
                    } catch (Exception e) {
                        tasks.put(id, "e=" + e.getMessage());
                    }
                });
                return BackendServer.ok(id);
            case "queryVoiceTaskById":
                String r = tasks.get(Accounts.str(req, "voiceTaskId"));
                return r == null ? BackendServer.fail(0, "e=任务不存在") : BackendServer.ok(r);
            case "tts/textToVoice":
                // 速度、音调按 0-100 传来（50 为正常）
                JSONObject vm = new JSONObject(true);
                if (text.isEmpty()) return new JSONObject(true).fluentPut("code", 0).fluentPut("msg", "内容为空").fluentPut("data", vm.fluentPut("code", 400));
                String[] out = synthesize(text, voice(req), req.containsKey("voiceSpeechRate") ? req.getIntValue("voiceSpeechRate") : 50,
                        req.containsKey("voicePitchRate") ? req.getIntValue("voicePitchRate") : 50, 100, true);
                return BackendServer.ok(vm.fluentPut("code", 200).fluentPut("voicePath", out[0]).fluentPut("srtPath", out[1]));
            default:
                return null;
        }
    }

    // 主播名即 espeak-ng 声音（如 cmn、cmn+f3）；其它名字按性别取普通话男/女声
    private static String voice(JSONObject req) {
        String anchor = Accounts.str(req, "voiceAnchor");
        if (anchor.matches("(cmn|zh|yue|en|en-us)(\\+[a-z0-9]+)?")) return anchor;
        return req.getIntValue("voiceSex") == 2 ? "cmn+f3" : "cmn";
    }

    // 返回 {mp3 地址, srt 地址}；逐句合成，按每句时长生成字幕
    static synchronized String[] synthesize(String text, String voice, int speed, int pitch, int volume, boolean srt) throws IOException {
        int wpm = 80 + Math.max(0, Math.min(100, speed)) * 19 / 10;
        int p = Math.max(0, Math.min(99, pitch));
        int amp = Math.max(0, Math.min(200, volume));
        String key = Accounts.md5(text + "|" + voice + "|" + wpm + "|" + p + "|" + amp);
        File dir = new File(BackendServer.mediaDir, "tts");
        dir.mkdirs();
        File mp3 = new File(dir, key + ".mp3"), srtFile = new File(dir, key + ".srt");
        if (!mp3.isFile() || !srtFile.isFile()) {
            List<String> lines = new ArrayList<>();
            for (String s : text.split("(?<=[。！？!?；;，,])|\\n")) {
                if (!s.trim().isEmpty()) lines.add(s.trim());
            }
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            StringBuilder subs = new StringBuilder();
            byte[] header = null;
            long ms = 0;
            File wav = new File(dir, key + ".part.wav");
            for (int i = 0; i < lines.size(); i++) {
                BackendServer.run("espeak-ng", "-v", voice, "-s", String.valueOf(wpm), "-p", String.valueOf(p), "-a", String.valueOf(amp),
                        "-w", wav.getPath(), lines.get(i));
                byte[] b = Files.readAllBytes(wav.toPath());
                int rate = ByteBuffer.wrap(b, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                header = header == null ? java.util.Arrays.copyOf(b, 44) : header;
                pcm.write(b, 44, b.length - 44);
                long end = ms + (b.length - 44) * 1000L / (rate * 2L);
                subs.append(i + 1).append("\n").append(time(ms)).append(" --> ").append(time(end)).append("\n")
                        .append(lines.get(i).replaceAll("[。！？!?；;，,]$", "")).append("\n\n");
                ms = end;
            }
            if (header == null) throw new IOException("内容为空");
            ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 36 + pcm.size()).putInt(40, pcm.size());
            try (java.io.FileOutputStream os = new java.io.FileOutputStream(wav)) {
                os.write(header);
                pcm.writeTo(os);
            }
            BackendServer.run("ffmpeg", "-y", "-v", "error", "-i", wav.getPath(), "-ar", "22050", "-b:a", "64k", mp3.getPath());
            wav.delete();
            Files.write(srtFile.toPath(), subs.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String[]{BackendServer.url("tts/" + mp3.getName()), srt ? BackendServer.url("tts/" + srtFile.getName()) : ""};
    }

    private static String time(long ms) {
        return String.format("%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
