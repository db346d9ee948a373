package com.lanmelia.autozhtoword.jobs.tween;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.hbisoft.hbrecorder.HBRecorder;
import com.lanmelia.autozhtoword.activity.CommonScreenRecordActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Steps shared by the tween job tests: a VIP user, media permissions, album files, ffprobe. */
final class TweenTestSupport {

    private TweenTestSupport() {
    }

    /** Makes the user VIP the way the app reads it: a future vipDate, which refreshVipStatus copies to isVip. */
    static void vip(boolean on) {
        AppTestSupport.prefs().putLong("vipDate", on ? System.currentTimeMillis() + 86400000L : 0L);
        MainActivity.isVip = on;
    }

    static void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION);
    }

    /** Files saved to the album: the media store's Pictures (on external storage) and the public Pictures directory. */
    static List<File> albumPictures() {
        List<File> found = new ArrayList<>();
        collect(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), found);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
        return found;
    }

    private static void collect(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, found);
            } else {
                found.add(f);
            }
        }
    }

    /**
     * Runs the main looper with its clock moving (100 ms per step, about real time), so delayed posts,
     * animators and the recorder's frames run, until the condition holds or the real time is up.
     */
    static boolean waitClock(BooleanSupplier condition, long millis) {
        return AppTestSupport.waitClock(condition, millis);
    }

    /**
     * Answers the screen-capture request an auto-record screen made with "allow", which starts the
     * recorder; returns the path of the mp4 it writes.
     */
    static String grantScreenCapture(CommonScreenRecordActivity activity) throws Exception {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // the screen asks with its own request code once it is ready to record
        waitClock(() -> {
            for (ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult(); r != null;
                    r = shadowOf(activity).getNextStartedActivityForResult()) {
                if (r.requestCode == 1009) {
                    request[0] = r;
                    return true;
                }
            }
            return false;
        }, 30000);
        if (request[0] == null) {
            throw new AssertionError("no screen-capture request");
        }
        shadowOf(activity).receiveResult(request[0].intent, Activity.RESULT_OK, new Intent());
        Field field = CommonScreenRecordActivity.class.getDeclaredField("hbRecorder");
        field.setAccessible(true);
        HBRecorder recorder = (HBRecorder) field.get(activity);
        return recorder == null ? null : recorder.getFilePath();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
    }

    static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-v");
        cmd.add("error");
        cmd.addAll(java.util.Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new IllegalStateException("ffmpeg failed: " + cmd);
        }
    }

    /** The duration in seconds ffprobe reads from a media file, or -1. */
    static double probeDuration(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", path).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor(30, TimeUnit.SECONDS);
        try {
            return Double.parseDouble(out);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Whether ffprobe finds an audio stream in the file. */
    static boolean hasAudio(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", path).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor(30, TimeUnit.SECONDS);
        return out.contains("audio");
    }
}
