package com.lanmelia.autozhtoword.jobs.audio;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Steps shared by the audio job tests: users, media permissions, media files made by ffmpeg, picker results. */
final class AudioJobSupport {

    private AudioJobSupport() {
    }

    /** A user of the default channel (not HeGui), VIP or not, with the media permissions granted. */
    static void user(boolean vip) {
        MainActivity.isOpenHeGuiStyle = false;
        if (vip) {
            AppTestSupport.prefs().putLong("vipDate", System.currentTimeMillis() + 86400000L);
        } else {
            AppTestSupport.prefs().remove("vipDate");
        }
        MainActivity.isVip = vip;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the picker's double-tap guard is static and outlives a test, while the test clock starts anew
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
    }

    /** A file made by ffmpeg from the given lavfi source arguments, e.g. "-f lavfi -i sine=f=440:d=2". */
    static String media(String name, String... ffmpegArgs) throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(Arrays.asList(ffmpegArgs));
        cmd.add(out.getPath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed for " + name);
        }
        return out.getPath();
    }

    /** Duration in seconds of a media file, read with ffprobe. */
    static double duration(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out.isEmpty() ? 0 : Double.parseDouble(out);
    }

    /** Taps the view that opens PictureSelector and answers the picker with the given file, as a user's pick would. */
    static void pick(View opener, String path) {
        // the picker ignores a second open within 600 ms
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        SelectorConfig before = SelectorProviders.getInstance().getSelectorConfig();
        opener.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        assertNotNull("picker opened", config == before ? null : config.onResultCallListener);
        answerPicker(path);
    }

    /** Answers the picker opened last with the given file. */
    static void answerPicker(String path) {
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        media.setRealPath(path);
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        config.onResultCallListener.onResult(result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The files of the given extension under the app's work folder "Voice". */
    static File[] voiceFiles(String ext) {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Voice");
        File[] files = dir.listFiles((d, n) -> n.endsWith(ext));
        return files == null ? new File[0] : files;
    }
}
