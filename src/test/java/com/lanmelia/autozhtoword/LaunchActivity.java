package com.lanmelia.autozhtoword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmelia.autozhtoword.host.HostMediaMetadataRetriever;
import com.lanmelia.autozhtoword.host.HostMediaPlayer;
import com.lanmelia.autozhtoword.host.HostTextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Starts the app under Robolectric: launches the activity named by -Dactivity (default WelcomeActivity)
 * through the manifest and MyApplication, with the backend stand-in (stubs/server) started, runs the main looper for -Dseconds (default 3), prints the view
 * tree of the screen and of each dialog shown and writes a PNG of each to target/screenshots/.
 *   mvn -B -ntp test -Dtest=LaunchActivity -Dactivity=com.lanmelia.autozhtoword.activity.LoginActivity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostTextToSpeech.class, HostMediaMetadataRetriever.class, HostMediaPlayer.class})
public class LaunchActivity {

    @Test
    public void launch() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.announceNetwork();
        String name = System.getProperty("activity", "com.lanmelia.autozhtoword.activity.WelcomeActivity");
        // A name that is not on the classpath fails in forName. A class that is not an Activity
        // fails in asSubclass with ClassCastException.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        // seconds may be fractional, so "1.5" gives 1500 ms. The do-while runs its body at least
        // once, even for "0".
        long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("seconds", "3")) * 1000);
        do {
            // Checked on every pass because a screen may ask for capture only after some looper
            // work has run.
            grantScreenCapture(activity);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        // A last idle, so work posted during the final sleep runs before the views are captured.
        shadowOf(Looper.getMainLooper()).idle();
        shot(activity.getWindow().getDecorView(), cls.getSimpleName());
        // The LinkedHashSet drops repeated entries of the same dialog but keeps the order they
        // were shown in, so the -dialogN numbers follow that order. Dialogs dismissed since then
        // are skipped but still use up their number.
        List<Dialog> dialogs = new ArrayList<>(new LinkedHashSet<>(ShadowDialog.getShownDialogs()));
        for (int i = 0; i < dialogs.size(); i++) {
            if (dialogs.get(i).isShowing()) {
                shot(dialogs.get(i).getWindow().getDecorView(), cls.getSimpleName() + "-dialog" + (i + 1));
            }
        }
    }

    /** The system's screen-capture prompt (asked by the recording screens) is answered as a user who allows it. */
    private static void grantScreenCapture(Activity activity) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).peekNextStartedActivityForResult();
        Intent capture = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        // filterEquals compares action, data, type, class, package and categories but not extras.
        // Any started request equal to the manager's capture intent on those is treated as the
        // capture prompt.
        if (asked != null && asked.intent.filterEquals(capture)) {
            // Pops the request, so the next pass's peek does not find it again and grant it twice.
            shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        }
    }

    private static void shot(View root, String name) throws Exception {
        StringBuilder tree = new StringBuilder("== " + name + "\n");
        dump(root, 0, tree);
        System.out.println(tree);
        // A view that was never laid out has zero width or height, and a bitmap cannot be made
        // from that, so only the tree is printed.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that have no resource entry. The id is then
                // left out of the line and the dump goes on.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }
}
