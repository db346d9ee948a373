package com.lanmelia.autozhtoword.jobs.tween2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Steps shared by the tween tests of group D2. */
final class Tween2Support {

    private Tween2Support() {
    }

    /** Test-only VIP: a future vipDate in the app's prefs, which is what the app's own check reads. */
    static void setVip(boolean vip) {
        AppTestSupport.prefs().putLong("vipDate", vip ? System.currentTimeMillis() + 86400000L : 0L);
        MainActivity.isVip = vip;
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

    /** Starts the screen the given one started last, with that intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, AppTestSupport.startedBy(from)).setup().get();
    }
}
