package com.lanmelia.autozhtoword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.UsernameLoginActivity;
import com.lanmelia.autozhtoword.model.ConfigModel;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.util.Constants;
import com.xiaopo.flying.sticker.QuickPreference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Shared steps of the job tests: the backend stand-in, the main looper, toasts, started screens, requests seen. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void startBackend() {
        BackendServer.ensureStarted();
    }

    /** The device announces its (connected) network as a phone does: sticky, so a receiver registered later gets it. */
    public static void announceNetwork() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The user's route from the start: the network announced, the username login opens MainActivity as it does, and
     * the home screen settles as a user waits for it: Home's chain (user info, config) has posted its RefreshEvent.
     */
    public static MainActivity loginToMain(String user) {
        Refreshes refreshes = new Refreshes(Constants.configModel);
        EventBus.getDefault().register(refreshes);
        announceNetwork();
        UsernameLoginActivity login = Robolectric.buildActivity(UsernameLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((CheckBox) login.findViewById(R.id.cb_user_agreement)).setChecked(true);
        login.findViewById(R.id.ll_username_layout).performClick();
        if (!waitFor(() -> startedBy(login) != null, 10000)) {
            throw new AssertionError("the username login opened no screen");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startedBy(login)).setup().get();
        boolean settled = waitFor(() -> refreshes.count > 0, 30000);
        EventBus.getDefault().unregister(refreshes);
        if (!settled) {
            throw new AssertionError("Home's user info and config never answered");
        }
        waitFor(() -> true, 0);
        return main;
    }

    /** Counts the RefreshEvents delivered once a new config has been applied (Home posts one before it asks, too). */
    public static final class Refreshes {
        private final ConfigModel before;
        int count;

        Refreshes(ConfigModel before) {
            this.before = before;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onRefreshEvent(RefreshEvent event) {
            if (Constants.configModel != before) {
                count++;
            }
        }
    }

    /** Runs the main looper (and lets background threads answer) until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Like waitFor, but the main looper's clock moves on too (100 ms a step), so delayed posts, animators and
     * recorded frames run.
     */
    public static boolean waitClock(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    /** The first shown view under root whose text equals one of texts, or null. */
    public static TextView findText(View root, String... texts) {
        if (root instanceof TextView && root.isShown() && Arrays.asList(texts).contains(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), texts);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for one of the texts to show in the activity and clicks the nearest clickable view holding it. */
    public static void clickText(Activity activity, String... texts) {
        View root = activity.getWindow().getDecorView();
        if (!waitFor(() -> findText(root, texts) != null, 30000)) {
            throw new AssertionError("shows none of " + Arrays.toString(texts));
        }
        clickHolder(findText(root, texts));
    }

    /** Scrolls Home's list until the entry with the text shows, and clicks it. */
    public static void clickHomeEntry(MainActivity main, String text) {
        clickListEntry(main.findViewById(R.id.rv_home), text);
    }

    /** Scrolls the list until the entry with the text shows, and clicks it. */
    public static void clickListEntry(RecyclerView list, String text) {
        View[] found = new View[1];
        boolean shown = waitFor(() -> {
            found[0] = findText(list, text);
            if (found[0] == null) {
                list.scrollBy(0, 200);
            }
            return found[0] != null;
        }, 30000);
        if (!shown) {
            throw new AssertionError("shows no " + text);
        }
        clickHolder(found[0]);
    }

    private static void clickHolder(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The text of the latest toast, plain or with the app's custom view. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() instanceof TextView) {
            return ((TextView) toast.getView()).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static boolean waitForToast(String text, long millis) {
        return waitFor(() -> text.equals(lastToast()), millis);
    }

    /** The activity the given one started last, or null. */
    public static Intent startedBy(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /**
     * Turns System.exit into an exception (the app ends its process on some paths) and returns the
     * statuses asked for; -Djava.security.manager=allow is in surefire's argLine.
     */
    @SuppressWarnings("removal")
    public static List<Integer> guardExit() {
        List<Integer> statuses = new ArrayList<>();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                statuses.add(status);
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        return statuses;
    }

    @SuppressWarnings("removal")
    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    public static QuickPreference prefs() {
        return new QuickPreference(RuntimeEnvironment.getApplication());
    }

    /** The bodies of the requests the backend stand-in received on the given path ("api/..."). */
    public static List<JSONObject> requests(String path) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (BackendServer.REQUESTS) {
            for (JSONObject request : BackendServer.REQUESTS) {
                if (path.equals(request.getString("path"))) {
                    found.add(request.getJSONObject("body"));
                }
            }
        }
        return found;
    }
}
