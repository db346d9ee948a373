/*
 * Turns recorded audio into subtitles. getVoiceToSrt uploads a file and returns either a ready srt
 * address or a task id, and the caller passes that id to loopQuerySrtUrl again and again until an
 * address comes back. parseSRT then reads the srt from a URL or a local path into Subtitle cues
 * and hands them over through ICallBack. The two time converters map between srt clock strings and
 * milliseconds. The upload and query calls block the calling thread; the remote parseSRT case
 * starts its own thread only when it is called on the main looper.
 */
package com.lanmelia.autozhtoword.util;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.activity.LoginActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.model.FetchVoiceModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.xiaopo.flying.sticker.QuickPreference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 语音转字幕：上传音频取得 srt 地址（或任务 id 再轮询），以及 srt 的解析和时间格式转换。
 */
public class VoiceToTextUtils {

    /**
     * Used by every upload; each of connect, read and write may take up to 120 seconds before the
     * call throws and getVoiceToSrt returns "".
     */
    private static final OkHttpClient uploadClient = new OkHttpClient().newBuilder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build();

    /**
     * One srt cue: start and end in milliseconds from the start of the media, plus its text, which
     * starts as "" rather than null.
     */
    public static class Subtitle {
        private long startTime;
        private long endTime;
        private String text = "";

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Uploads the audio file (blocking). Returns the srt address when the server answers with one
     * ("http..."), a task id to poll with loopQuerySrtUrl otherwise, or "" on failure.
     */
    public static String getVoiceToSrt(String voicePath) {
        try {
            File file = new File(voicePath);
            // A missing path or a directory returns "" before any network work.
            if (!file.exists() || !file.isFile()) {
                return "";
            }
            // When the static user name is empty, the saved "userName" preference is used instead,
            // and "" if both are absent.
            String userName = MainActivity.userName;
            if (TextUtils.isEmpty(userName)) {
                userName = new QuickPreference(MyApplication.myApplication).getString("userName", "");
            }
            // The apk MD5 goes into both the device_token form field and the token header; null
            // becomes "" in both places.
            String md5 = DeviceUtil.getApkMD5(MyApplication.myApplication);
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")))
                    .addFormDataPart("versionCode", String.valueOf(DeviceUtil.getVersionCode(MyApplication.myApplication)))
                    .addFormDataPart("platform", "android")
                    .addFormDataPart("channel", String.valueOf(LoginActivity.LOGIN_CHANNEL))
                    .addFormDataPart("device_token", md5 == null ? "" : md5)
                    .addFormDataPart("userName", userName == null ? "" : userName)
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.SERVICE_API_URL + "api/voiceToSrt")
                    .header("token", md5 == null ? "" : md5)
                    .post(body)
                    .build();
            // try-with-resources closes the response, so the connection is released on the early
            // returns too.
            try (Response response = uploadClient.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return "";
                }
                // The body is read once as a string and mapped onto a ResultResponseModel with
                // String data; only code 1 with non-empty data counts as success, and every other
                // reply falls through to "".
                ResultResponseModel<String> model = JSON.parseObject(response.body().string(), new TypeReference<ResultResponseModel<String>>() {
                });
                if (model != null && model.code == 1 && !TextUtils.isEmpty(model.data)) {
                    return model.data;
                }
            }
        } catch (Exception e) {
            // I/O, timeout and parse errors are only logged, so the caller gets the same "" as for
            // a rejected upload.
            DeviceUtil.Log("VoiceToTextUtils", "getVoiceToSrt e=" + e);
        }
        return "";
    }

    /**
     * Asks once (blocking) for the result of an upload task. Returns "" while it is pending.
     */
    public static String loopQuerySrtUrl(Activity activity, String taskId) {
        // One request with no retry or wait; the caller owns the loop and the delay between calls.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("taskId", taskId);
            String result = HttpUtils.getInstance().requestSyncHttp(activity, "api/querySrtTaskById", jsonObject);
            // An empty HTTP result is reported the same way as a pending task.
            if (TextUtils.isEmpty(result)) {
                return "";
            }
            FetchVoiceModel model = JSON.parseObject(result, FetchVoiceModel.class);
            // This reply needs code 200, unlike the code 1 of the upload reply, plus an origin
            // block; the full srtUrl is preferred over srtShortUrl when both are set.
            if (model != null && model.getCode() == 200 && model.getOrigin() != null) {
                if (!TextUtils.isEmpty(model.getOrigin().getSrtUrl())) {
                    return model.getOrigin().getSrtUrl();
                }
                if (!TextUtils.isEmpty(model.getOrigin().getSrtShortUrl())) {
                    return model.getOrigin().getSrtShortUrl();
                }
            }
        } catch (Exception e) {
            DeviceUtil.Log("VoiceToTextUtils", "loopQuerySrtUrl e=" + e);
        }
        return "";
    }

    /**
     * 解析 srt，回调 List&lt;Subtitle&gt;；读取失败时回调空列表
     */
    public static void parseSRT(String srtPath, ICallBack callBack) {
        parseSRT(srtPath, false, callBack);
    }

    /**
     * With isCheckEmpty the callback gets null when the file can't be read or holds no cue, so
     * the caller can stop. The file is read on the calling thread, except a remote one asked for
     * on the main thread, which is read on a worker thread.
     */
    public static void parseSRT(String srtPath, boolean isCheckEmpty, ICallBack callBack) {
        // The callback runs inside this task, so it fires on whichever thread runs the task; for a
        // remote file asked for on the main thread that is the new worker thread, and the caller
        // has to switch back to the UI itself.
        Runnable task = () -> {
            List<Subtitle> subtitles = null;
            try {
                subtitles = readSRT(srtPath);
            } catch (Exception e) {
                DeviceUtil.Log("VoiceToTextUtils", "parseSRT e=" + e);
            }
            // A null list from a caught exception and an empty list from a file with no cues are
            // treated alike.
            if (subtitles == null || subtitles.isEmpty()) {
                subtitles = isCheckEmpty ? null : new ArrayList<>();
            }
            if (callBack != null) {
                callBack.callBack(subtitles);
            }
        };
        // Only paths starting with "http" on the main looper move off-thread; local files are read
        // synchronously, even on the main thread.
        if (srtPath != null && srtPath.startsWith("http") && Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }

    private static List<Subtitle> readSRT(String srtPath) throws Exception {
        InputStream inputStream;
        // The prefix check is case-sensitive and matches both http and https addresses.
        if (srtPath.startsWith("http")) {
            inputStream = new URL(srtPath).openConnection().getInputStream();
        } else {
            inputStream = new FileInputStream(srtPath);
        }
        // Closing the reader also closes the URL or file stream; the srt is decoded as UTF-8.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            return readSubtitles(reader);
        }
    }

    /**
     * A cue is a block of lines up to a blank line: an optional number, the "start --> end" line
     * and the text lines, which are joined without a separator. Blocks without a timing line are
     * skipped.
     */
    private static List<Subtitle> readSubtitles(BufferedReader reader) throws Exception {
        List<Subtitle> subtitles = new ArrayList<>();
        Subtitle current = null;
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Strips a byte order mark that would otherwise sit in front of the first cue number
            // or timing; trimming also makes whitespace-only lines count as blank.
            line = line.replace("\uFEFF", "").trim();
            // A blank line ends the open cue; repeated blanks, or blanks before any timing line,
            // do nothing.
            if (line.isEmpty()) {
                if (current != null) {
                    current.setText(text.toString());
                    subtitles.add(current);
                    current = null;
                    text.setLength(0);
                }
                continue;
            }
            if (current == null) {
                if (line.contains("-->")) {
                    // e.g. "00:00:01,500 --> 00:00:03,000" gives start 1500 and end 3000; with
                    // nothing after the arrow, split drops the empty tail and the end stays 0.
                    String[] times = line.split("-->");
                    current = new Subtitle();
                    current.setStartTime(convertTimeToTimestamp(times[0].trim()));
                    if (times.length > 1) {
                        current.setEndTime(convertTimeToTimestamp(times[1].trim()));
                    }
                }
                // the cue number, or a stray line before the timing line
            } else {
                // Text lines are joined with no space or newline, so "Hello" and "world" become
                // "Helloworld".
                text.append(line);
            }
        }
        // Keeps the last cue when the file doesn't end with a blank line.
        if (current != null) {
            current.setText(text.toString());
            subtitles.add(current);
        }
        return subtitles;
    }

    /**
     * "HH:mm:ss,SSS" (also "." before the milliseconds, or without hours) to milliseconds.
     * Anything after the time, such as srt position tags, is ignored.
     */
    public static long convertTimeToTimestamp(String time) {
        // Example: "01:02:03.45 X1:100" is cut at the space to "01:02:03.45", becomes
        // "01:02:03,45", gives 450 ms and 3723 s, and returns 3723450.
        String value = time.trim();
        int space = value.indexOf(' ');
        if (space > 0) {
            value = value.substring(0, space);
        }
        value = value.replace('.', ',');
        long millis = 0;
        String clock = value;
        int comma = value.indexOf(',');
        if (comma >= 0) {
            clock = value.substring(0, comma);
            String ms = value.substring(comma + 1);
            // Milliseconds are cut or padded to three digits, so ",5" means 500 ms and ",1234"
            // means 123 ms.
            if (ms.length() > 3) {
                ms = ms.substring(0, 3);
            }
            while (ms.length() < 3) {
                ms = ms + "0";
            }
            millis = Long.parseLong(ms);
        }
        String[] parts = clock.split(":");
        long seconds = 0;
        // Each field multiplies the total by 60 before adding, so "02:03" is 123 s and "1:02:03"
        // is 3723 s; a non-numeric field throws NumberFormatException, which readSubtitles lets
        // through and parseSRT catches.
        for (String part : parts) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000 + millis;
    }

    /**
     * 毫秒转为 srt 时间格式 HH:mm:ss,SSS
     */
    public static String convertTimestampToSubtitleFormat(long timestamp) {
        // Negative input is clamped, giving 00:00:00,000.
        if (timestamp < 0) {
            timestamp = 0;
        }
        // Hours are not wrapped at 24 and can grow past two digits; e.g. 3723450 ms gives
        // 01:02:03,450, with Locale.US keeping ASCII digits.
        long hours = timestamp / 3600000;
        long minutes = timestamp / 60000 % 60;
        long seconds = timestamp / 1000 % 60;
        long millis = timestamp % 1000;
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", hours, minutes, seconds, millis);
    }
}
