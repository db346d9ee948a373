package com.lanmelia.autozhtoword.jobs.tween;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.activity.CommonScreenRecordActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.host.DownloadServiceHost;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Steps shared by the tween tests that sign in and start a maker from Home: album media, screen recording, ffmpeg. */
final class TweenHomeSupport {

    private TweenHomeSupport() {
    }

    /** Test-only VIP: a future vipDate in the app's prefs, which is what the app's own check reads. */
    static void setVip(boolean vip) {
        AppTestSupport.prefs().putLong("vipDate", vip ? System.currentTimeMillis() + 86400000L : 0L);
        MainActivity.isVip = vip;
    }

    /** The signed-in user's name, as MainActivity gets it from the login screen. */
    static void signedIn() {
        MainActivity.userName = "tween_user";
    }

    /**
     * The user's route: signs in, lets Home's user info (which sets the VIP state from the backend) land, gives the
     * test's VIP state, taps the Home entry with the given name and starts the screen it opens.
     */
    static <T extends Activity> ActivityController<T> fromHome(String user, boolean vip, String entry, Class<T> cls) {
        MainActivity main = AppTestSupport.loginToMain(user);
        setVip(vip);
        AppTestSupport.clickHomeEntry(main, entry);
        // the latest start comes first; the queue is left empty for the screens that follow
        Intent next = shadowOf(main).getNextStartedActivity();
        while (shadowOf(main).getNextStartedActivity() != null) {
            AppTestSupport.waitFor(() -> true, 0);
        }
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError(entry + " opened " + next);
        }
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** Pixels in the area darker than mid grey: drawn text and lines, none on a plain light ground. */
    static int darkPixels(Bitmap bitmap, Rect area) {
        int count = 0;
        for (int y = Math.max(0, area.top); y < Math.min(bitmap.getHeight(), area.bottom); y++) {
            for (int x = Math.max(0, area.left); x < Math.min(bitmap.getWidth(), area.right); x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) + Color.green(p) + Color.blue(p) < 3 * 110) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The given view's bounds in the coordinates of its ancestor. */
    static Rect boundsIn(ViewGroup ancestor, View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        ancestor.offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }

    /** One frame of the video at the given time (negative: from the end), decoded with the host's ffmpeg. */
    static Bitmap frame(File video, double seconds) {
        File png = new File(video.getParentFile(), video.getName() + ".png");
        run("ffmpeg", "-y", "-loglevel", "error", seconds < 0 ? "-sseof" : "-ss", String.valueOf(seconds),
                "-i", video.getPath(), "-frames:v", "1", png.getPath());
        return BitmapFactory.decodeFile(png.getPath());
    }

    /** The files saved under the app's storage root (album and media store) whose names start with the prefix. */
    static List<File> saved(String prefix) {
        try (Stream<Path> files = Files.walk(RuntimeEnvironment.getApplication().getExternalCacheDir().getParentFile().toPath())) {
            return files.filter(p -> p.getFileName().toString().startsWith(prefix)).map(Path::toFile).collect(Collectors.toList());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The duration in seconds of the file's stream of the given kind ("v" or "a"), 0 when it has none; ffprobe. */
    static double duration(File media, String stream) {
        String out = run("ffprobe", "-v", "error", "-select_streams", stream + ":0", "-show_entries",
                "stream=duration", "-of", "default=nw=1:nk=1", media.getPath()).trim();
        return out.isEmpty() || out.startsWith("N/A") ? 0 : Double.parseDouble(out.split("\\s+")[0]);
    }

    private static String run(String... cmd) {
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes());
            process.waitFor();
            return out;
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File albumPictures() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "yituiwen/picture");
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        AppTestSupport.waitFor(() -> true, 0);
    }

    /**
     * Answers the screen-capture request of an auto-record screen with consent, waits until the recording
     * has been saved ("视频已保存到相册") and returns the recorded file.
     */
    static File recordAndSave(CommonScreenRecordActivity activity, long millis) {
        Intent capture = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        runFor(() -> {
            for (ShadowActivity.IntentForResult next; asked[0] == null
                    && (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                asked[0] = next.intent.filterEquals(capture) ? next : null;
            }
            return asked[0] != null;
        }, millis);
        shadowOf(activity).receiveResult(asked[0].intent, Activity.RESULT_OK, new Intent());
        boolean saved = runFor(() -> "视频已保存到相册".equals(AppTestSupport.lastToast()), millis);
        String path = activity.getRecordVideoPath();
        return saved && !TextUtils.isEmpty(path) ? new File(path) : null;
    }

    /**
     * Like AppTestSupport.waitFor, but the main looper's clock moves with real time, so delayed posts
     * (typing, scrolling, recorded frames) run as they would on a device.
     */
    static boolean runFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            if (now > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Writes a plain test picture of the given size and colour to the app's cache dir. */
    static String picture(String name, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file.getPath();
    }

    /** Taps a view that opens PictureSelector; its double-tap guard wants the clock past 600 ms since the last open. */
    static void openPicker(Activity activity, int id) {
        openPicker(activity, activity.findViewById(id));
    }

    static void openPicker(Activity activity, View view) {
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        if (picker == null || !picker.getComponent().getClassName().startsWith("com.luck.picture")) {
            throw new AssertionError("PictureSelector not opened: " + picker);
        }
    }

    /** Makes a short test audio file with the host's ffmpeg. */
    static String audio(String name, int seconds) {
        return ffmpeg(name, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
    }

    /** Makes a short test video with a sound track with the host's ffmpeg. */
    static String video(String name, int seconds) {
        return ffmpeg(name, "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=330:duration=" + seconds, "-shortest");
    }

    private static String ffmpeg(String name, String... inputs) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(inputs));
        cmd.add(file.getPath());
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        return file.getPath();
    }

    /** Answers the PictureSelector screen opened last, as if the user had picked the given files. */
    static void pick(String... paths) {
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (String path : paths) {
            LocalMedia media = LocalMedia.generateLocalMedia(RuntimeEnvironment.getApplication(), path);
            media.setRealPath(path);
            result.add(media);
        }
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
    }

    /**
     * FileDownloader binds its download service in another process, which Robolectric doesn't start: the shared
     * host binds the library's own service in this process once and keeps the app side's receiver.
     */
    static void bindDownloadService() {
        DownloadServiceHost.install();
    }

    /** Starts the screen the given one started last, with that intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, AppTestSupport.startedBy(from)).setup().get();
    }
}
