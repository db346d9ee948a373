package com.lanmelia.autozhtoword.jobs.text;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps shared by the text job tests: the user's VIP state, the media permission, started screens. */
final class TextJobSupport {

    private TextJobSupport() {
    }

    /** A user on the default channel (HeGui off), VIP through a future vipDate when asked. */
    static void user(boolean vip) {
        MainActivity.isOpenHeGuiStyle = false;
        if (vip) {
            AppTestSupport.prefs().putLong("vipDate", System.currentTimeMillis() + 86400000L);
        } else {
            AppTestSupport.prefs().remove("vipDate");
        }
        MainActivity.isVip = vip;
    }

    static void reset() {
        MainActivity.isVip = false;
        MainActivity.isOpenHeGuiStyle = true;
    }

    static void grantMedia() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Like AppTestSupport.waitFor, but the main looper's clock moves on too, so delayed posts run. */
    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    static boolean waitForToast(String text, long millis) {
        return waitFor(() -> text.equals(AppTestSupport.lastToast()), millis);
    }

    static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the activity starts a screen of the given class and returns its Intent (or null). */
    static Intent waitStarted(Activity activity, Class<?> cls, long millis) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, millis);
        return found[0];
    }
}
