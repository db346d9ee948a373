/*
 * Helpers for the video tool tests that reach beyond the emulated device. Media files are made and
 * measured by running the host's ffmpeg and ffprobe, while the picker, clock, media player and VIP
 * state are driven inside Robolectric. Generated files go to one folder in the app cache. Their
 * paths are handed to answerPicker, which feeds them to the callback the screen registered when it
 * opened the picker. frameDifference compares decoded pixels and probe with stream reads stream
 * details, so tests can check what a job produced.
 */
package com.lanmelia.autozhtoword.jobs.video;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.util.TimeSingleton;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DoubleUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the video job tests: host-made media, the picker's answer, a VIP user, the album. */
final class VideoJobSupport {

    private VideoJobSupport() {
    }

    static File workDir() {
        // The folder sits in the app's cache dir, so file paths handed to the picker point inside
        // the app's own storage; mkdirs is harmless when it already exists.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
        dir.mkdirs();
        return dir;
    }

    /** A small test-pattern mp4 (h264, with an aac tone when audio is asked). */
    static String makeVideo(String name, int width, int height, double seconds, boolean audio) {
        String out = new File(workDir(), name).getPath();
        // A mutable copy is needed because List.of is immutable and the audio input may be
        // appended; -y overwrites, so tests reusing a name get a fresh file.
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds));
        if (audio) {
            // The tone is a second lavfi input added before the output options, so the one output
            // file gets both a video and an audio stream of the same length.
            cmd.addAll(List.of("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "aac"));
        }
        // At 25 fps, -g 25 places a keyframe every second; yuv420p keeps the h264 stream in the
        // pixel format most decoders accept.
        cmd.addAll(List.of("-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "25", out));
        run(cmd);
        return out;
    }

    static String makeAudio(String name, double seconds) {
        String out = new File(workDir(), name).getPath();
        // No codec is named, so ffmpeg picks one from the extension of the given name, as with an
        // mp3 asked for by a test.
        run(List.of("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds, out));
        return out;
    }

    static String makePicture(String name, int width, int height) {
        String out = new File(workDir(), name).getPath();
        // One frame of the test pattern is written, in the image format the name's extension
        // selects.
        run(List.of("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height,
                "-frames:v", "1", out));
        return out;
    }

    static String run(List<String> cmd) {
        try {
            // Stderr is merged into stdout, so reading one stream cannot stall on a full second
            // pipe, and ffmpeg's error text ends up in the output.
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Any non-zero exit becomes an exception carrying the command and all its output,
            // which fails the calling test with ffmpeg's own message.
            if (process.waitFor() != 0) {
                throw new IllegalStateException(cmd + ": " + output);
            }
            return output;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Mean absolute difference of the first frames (grey) of two videos, the second one passed through a filter. */
    static double frameDifference(String path, String other, String otherFilter) {
        // The "null" filter passes frames unchanged, so only the second video is transformed
        // before comparing.
        return frameDifference(path, "null", other, otherFilter);
    }

    static double frameDifference(String path, String filter, String other, String otherFilter) {
        byte[] a = grey(path, filter);
        byte[] b = grey(other, otherFilter);
        long sum = 0;
        // Compares byte by byte as unsigned values (the & 0xff), one grey byte per pixel.
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        // Equal sizes give the mean difference, e.g. a sum of 96000 over 160×120 = 19200 pixels is
        // 5.0; different sizes return 255, the largest possible mean.
        return a.length == b.length ? (double) sum / a.length : 255;
    }

    private static byte[] grey(String path, String filter) {
        try {
            // The filter runs before conversion to grey, and rawvideo on stdout gives width ×
            // height bytes for the single frame.
            Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-frames:v", "1", "-vf", filter + ",format=gray",
                    "-f", "rawvideo", "-").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] bytes = process.getInputStream().readAllBytes();
            // The exit status is not checked here; a frame that cannot be decoded shows up as a
            // shorter byte array, which frameDifference turns into 255.
            process.waitFor();
            return bytes;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ffprobe's view of a file: {"streams":[...],"format":{...}}. */
    static JSONObject probe(String path) {
        return JSON.parseObject(run(List.of("ffprobe", "-v", "error", "-show_streams", "-show_format", "-of", "json", path)));
    }

    static JSONObject stream(JSONObject probe, String type) {
        JSONArray streams = probe.getJSONArray("streams");
        for (int i = 0; i < streams.size(); i++) {
            JSONObject s = streams.getJSONObject(i);
            // A stream marked as an attached picture is skipped, so a cover image is not returned
            // when the video stream is asked for.
            if (type.equals(s.getString("codec_type")) && (s.getJSONObject("disposition") == null
                    || s.getJSONObject("disposition").getIntValue("attached_pic") == 0)) {
                return s;
            }
        }
        // Null means no stream of that type, which tests use to assert that a stream was dropped.
        return null;
    }

    static double duration(String path) {
        // Reads the container-level duration in seconds; a missing value gives 0.
        return probe(path).getJSONObject("format").getDoubleValue("duration");
    }

    /**
     * The picker ignores a second open within 600 ms of device uptime. Robolectric's uptime starts near zero in every
     * test while the picker keeps its last open time, so each test begins with a fresh guard and a later clock.
     */
    static void freshPickerGuard() {
        try {
            // lastClickTime is static, so the field is set with a null target.
            Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Moving the clock 1 s forward puts it past the 600 ms window even against a lastClickTime
        // of 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** The player part of a VideoView: prepared with the file's real duration, handed to the screen's listener. */
    static void preparePlayer(VideoView view, String path) {
        DataSource source = DataSource.toDataSource(path);
        // Robolectric's player has no decoder, so the duration is registered in milliseconds (2.0
        // s becomes 2000) with no preparation delay before prepare is called.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) (duration(path) * 1000), 0));
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Calls the listener the screen set on the VideoView directly, since the shadow records it
        // but nothing in the test plays the video.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }

    /** A finger drag of the seek bar's thumb to the given fraction of its track. */
    static void drag(SeekBar bar, float fraction) {
        // Maps the fraction onto the track inside the padding, e.g. width 400 with 20 px padding
        // each side and 0.5 gives 20 + 0.5 × 360 = 200.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one down time and one point 50 ms apart, so the thumb jumps to x
        // and stays there on release.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void grantMedia() {
        Application app = RuntimeEnvironment.getApplication();
        // These are the media read permissions from API 33 onwards, split by images, video and
        // audio.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
    }

    /** Taps the view that opens the picker (after the picker's double-tap guard), then answers with the given files. */
    static void pick(View opener, String... paths) {
        // Each pick advances the clock again, so two picks in one test are more than 600 ms apart
        // and the second open is not ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        if (opener != null) {
            opener.performClick();
        }
        answerPicker(paths);
    }

    @SuppressWarnings("unchecked")
    static void answerPicker(String... paths) {
        // The screen's open call leaves its result callback in the picker's shared config; finding
        // it null means nothing opened the picker.
        OnResultCallbackListener<LocalMedia> listener = SelectorProviders.getInstance().getSelectorConfig().onResultCallListener;
        if (listener == null) {
            throw new AssertionError("the picker was not opened");
        }
        // Clearing the callback makes each answer use up one open, so a later answer with no new
        // open fails with the error above.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener = null;
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (String path : paths) {
            // Each path is turned into the picker's own media entry, as if chosen in its gallery.
            result.add(LocalMedia.generateLocalMedia(RuntimeEnvironment.getApplication(), path));
        }
        listener.onResult(result);
        AppTestSupport.waitFor(() -> true, 0);
    }

    /** A VIP user as the app reads it: a future vipDate, refreshed through TimeSingleton (clock re-check included). */
    static void makeVip(BaseActivity activity) {
        // 86400000 ms is one day, so the stored expiry lies a day in the future.
        AppTestSupport.prefs().putLong("vipDate", System.currentTimeMillis() + 86400000L);
        boolean[] done = new boolean[1];
        TimeSingleton.getInstance().refreshVipStatus(activity, r -> done[0] = true);
        // Waits up to 15000 ms for the refresh callback; the static isVip flag is then the result
        // the screens read.
        AppTestSupport.waitFor(() -> done[0], 15000);
        if (!MainActivity.isVip) {
            throw new AssertionError("VIP not taken");
        }
    }

}
