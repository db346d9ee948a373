// Stand-in for the backend's text-to-voice service: espeak-ng speech, mp3 via ffmpeg, timed .srt subtitles.
package server;

import static server.Accounts.str;
import static server.BackendServer.fail;
import static server.BackendServer.o;
import static server.BackendServer.ok;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class Voice {
    private static final Map<String, String> tasks = new ConcurrentHashMap<>();
    private static final AtomicInteger taskIds = new AtomicInteger();

    static Object handle(String name, JSONObject req) throws Exception {
        String text = str(req, "voiceContent"), id = str(req, "voiceTaskId");
        switch (name) {
            case "textToVoice":
                // 速度、音调 0-10，音量 0-10；建任务后台合成，客户端轮询
                if (text.isEmpty()) return ok("e=内容为空");
                String task = "task" + taskIds.incrementAndGet();
                tasks.put(task, "");
                new Thread(() -> {
                    try {
                        tasks.put(task, synthesize(text, voice(req), (int) (req.getFloatValue("voiceSpeechRate") * 10),
                                (int) (req.getFloatValue("voicePitchRate") * 10), req.containsKey("voiceVolume") ? req.getIntValue("voiceVolume") * 20 : 100, false)[0]);
                    } catch (Exception e) {
                        tasks.put(task, "e=" + e.getMessage());
                    }
                }).start();
                return ok(task);
            case "queryVoiceTaskById":
                return tasks.containsKey(id) ? ok(tasks.get(id)) : fail(0, "e=任务不存在");
            case "tts/textToVoice":
                // 速度、音调 0-100（50 为正常）
                if (text.isEmpty()) return fail(0, "内容为空").fluentPut("data", o("code", 400));
                String[] out = synthesize(text, voice(req), req.containsKey("voiceSpeechRate") ? req.getIntValue("voiceSpeechRate") : 50,
                        req.containsKey("voicePitchRate") ? req.getIntValue("voicePitchRate") : 50, 100, true);
                return ok(o("code", 200, "voicePath", out[0], "srtPath", out[1]));
            default:
                return null;
        }
    }

    // 主播名即 espeak-ng 声音（如 cmn、cmn+f3）；其它名字按性别取普通话男/女声
    private static String voice(JSONObject req) {
        String anchor = str(req, "voiceAnchor");
        return anchor.matches("(cmn|zh|yue|en)(\\+[a-z0-9]+)?") ? anchor : req.getIntValue("voiceSex") == 2 ? "cmn+f3" : "cmn";
    }

    // 逐句合成并拼接，按每句时长写字幕；返回 {mp3 地址, srt 地址}
    static synchronized String[] synthesize(String text, String voice, int speed, int pitch, int volume, boolean srt) throws IOException {
        String[] args = {"-s", "" + (80 + Math.max(0, Math.min(100, speed)) * 19 / 10), "-p", "" + Math.max(0, Math.min(99, pitch)), "-a", "" + Math.max(0, Math.min(200, volume))};
        String key = Accounts.md5(text + voice + String.join(",", args));
        File mp3 = new File(BackendServer.mediaDir, "tts/" + key + ".mp3"), subs = new File(BackendServer.mediaDir, "tts/" + key + ".srt");
        if (!mp3.isFile() || !subs.isFile()) {
            mp3.getParentFile().mkdirs();
            File wav = new File(mp3.getParentFile(), key + ".wav");
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            StringBuilder sb = new StringBuilder();
            byte[] header = null;
            long ms = 0;
            int n = 0;
            for (String line : text.split("(?<=[。！？!?；;，,])|\\n")) {
                if (line.trim().isEmpty()) continue;
                BackendServer.run("espeak-ng", "-v", voice, args[0], args[1], args[2], args[3], args[4], args[5], "-w", wav.getPath(), line.trim());
                byte[] b = Files.readAllBytes(wav.toPath());
                header = header == null ? java.util.Arrays.copyOf(b, 44) : header;
                pcm.write(b, 44, b.length - 44);
                long end = ms + (b.length - 44) * 1000L / (ByteBuffer.wrap(b, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() * 2L);
                sb.append(++n).append("\n").append(time(ms)).append(" --> ").append(time(end)).append("\n").append(line.trim().replaceAll("[。！？!?；;，,]$", "")).append("\n\n");
                ms = end;
            }
            if (header == null) throw new IOException("内容为空");
            ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 36 + pcm.size()).putInt(40, pcm.size());
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            all.write(header);
            pcm.writeTo(all);
            Files.write(wav.toPath(), all.toByteArray());
            BackendServer.run("ffmpeg", "-y", "-v", "error", "-i", wav.getPath(), "-b:a", "64k", mp3.getPath());
            wav.delete();
            Files.write(subs.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String[]{BackendServer.url("tts/" + mp3.getName()), srt ? BackendServer.url("tts/" + subs.getName()) : ""};
    }

    private static String time(long ms) {
        return String.format("%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
