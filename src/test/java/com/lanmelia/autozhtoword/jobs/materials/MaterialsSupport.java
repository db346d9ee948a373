package com.lanmelia.autozhtoword.jobs.materials;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;

/** Steps shared by the materials/monetisation/course job tests. */
final class MaterialsSupport {

    private MaterialsSupport() {
    }

    /** Makes the user VIP the way the app reads it: a future vipDate, which refreshVipStatus copies to isVip. */
    static void vip(boolean on) {
        AppTestSupport.prefs().putLong("vipDate", on ? System.currentTimeMillis() + 86400000L : 0L);
        MainActivity.isVip = on;
    }

    static void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The list row (direct child of a RecyclerView) showing the text, after waiting for it. */
    static View rowOf(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        assertTrue("shows " + text, waitFor(() -> AppTestSupport.findText(root, text) != null, 15000));
        View v = AppTestSupport.findText(root, text);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The first shown view with the id anywhere in the activity (pages of a pager share ids), after waiting for it. */
    static View shown(Activity activity, int id) {
        View root = activity.getWindow().getDecorView();
        assertTrue("shows view " + id, waitFor(() -> shownIn(root, id) != null, 10000));
        return shownIn(root, id);
    }

    private static View shownIn(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shownIn(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Files saved to the album: the media store's Pictures (on external storage) and the public Pictures directory. */
    static java.util.List<java.io.File> albumPictures() {
        java.util.List<java.io.File> found = new java.util.ArrayList<>();
        collect(new java.io.File(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.DIRECTORY_PICTURES), found);
        collect(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), found);
        return found;
    }

    private static void collect(java.io.File dir, java.util.List<java.io.File> found) {
        java.io.File[] files = dir.listFiles();
        for (java.io.File f : files == null ? new java.io.File[0] : files) {
            if (f.isDirectory()) {
                collect(f, found);
            } else {
                found.add(f);
            }
        }
    }

    /** Runs the main looper with its clock moving (100 ms per step) so delayed posts run, until the condition holds. */
    static boolean waitClock(java.util.function.BooleanSupplier condition, long millis) {
        return AppTestSupport.waitClock(condition, millis);
    }

    /** A small jpeg in the cache dir, as a picked picture. */
    static String picture(String name, int color) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(120, 90, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return file.getPath();
    }

    /** PictureSelector ignores an open within 600 ms (by the looper clock) of the last one: moves the clock past that. */
    static void pickerReady() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Answers the PictureSelector opened last, as if the user had picked the given files. */
    static void pick(String... paths) {
        java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia> result = new java.util.ArrayList<>();
        for (String path : paths) {
            com.luck.picture.lib.entity.LocalMedia media = com.luck.picture.lib.entity.LocalMedia.generateLocalMedia(RuntimeEnvironment.getApplication(), path);
            media.setRealPath(path);
            result.add(media);
        }
        com.luck.picture.lib.config.SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
    }

    /** How many non-empty files DownloadUtils wrote for the url into the app's download dir (sub dir "image"/"video"). */
    static int downloaded(String subDir, String url, String type) {
        java.io.File dir = new java.io.File(com.blankj.utilcode.util.PathUtils.getExternalAppDownloadPath(), subDir);
        String suffix = "_" + com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString(url) + "." + type;
        String[] names = dir.list();
        int n = 0;
        for (String name : names == null ? new String[0] : names) {
            n += name.endsWith(suffix) && new java.io.File(dir, name).length() > 0 ? 1 : 0;
        }
        return n;
    }

    /** Forgets the screens the activity started so far. */
    static void clearStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    static String startedClass(Activity activity) {
        Intent intent = startedBy(activity);
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
