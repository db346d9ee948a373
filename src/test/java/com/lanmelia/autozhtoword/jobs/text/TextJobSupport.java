package com.lanmelia.autozhtoword.jobs.text;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanmelia.autozhtoword.activity.LoginActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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

    /** Signs a user in by name the way UsernameLoginActivity does, and keeps what it keeps. */
    static void login(String userName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject body = new JSONObject();
        body.put("isUserNameLogin", true);
        body.put("loginType", LoginActivity.LOGIN_TYPE);
        body.put("uniCode", DeviceUtil.getUniquePsuedoID(app));
        body.put("wxCode", userName);
        Request request = new Request.Builder().url(Constants.SERVICE_API_URL + "api/wechatLoginRegister")
                .post(RequestBody.create(body.toJSONString(), MediaType.parse("application/json;charset=utf-8"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject data = JSON.parseObject(response.body().string()).getJSONObject("data");
            AppTestSupport.prefs().putString("userName", data.getString("userName"));
            AppTestSupport.prefs().putString("userId", data.getString("userId"));
            AppTestSupport.prefs().putLong("vipDate", data.getLongValue("vipDate"));
            AppTestSupport.prefs().putLong("validTime", System.currentTimeMillis());
            MainActivity.userName = data.getString("userName");
        }
    }

    static void reset() {
        MainActivity.userName = null;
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
        return AppTestSupport.waitClock(condition, millis);
    }

    static boolean waitForToast(String text, long millis) {
        return waitFor(() -> text.equals(AppTestSupport.lastToast()), millis);
    }

    /** Serves one share page (as a video/picture platform would) on this machine and returns its URL. */
    static String sharePage(String html) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/share/video/7301";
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

    /**
     * The user's route: logs in to Main (AppTestSupport.loginToMain), opens the tab (e.g. R.id.ll_home), taps the
     * entries with the given titles, each on the screen the one before started, and opens the screen the last one
     * starts; the user is then a default-channel user, VIP when asked.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T fromMain(String user, int tab, Class<T> cls, boolean vip, String... entries) throws Exception {
        Activity at = AppTestSupport.loginToMain(user);
        at.findViewById(tab).performClick();
        user(vip);
        for (int i = 0; ; i++) {
            View root = at.getWindow().getDecorView();
            String entry = entries[i];
            AppTestSupport.waitFor(() -> AppTestSupport.findText(root, entry) != null, 15000);
            while (shadowOf(at).getNextStartedActivity() != null) {
            }
            AppTestSupport.clickText(at, entry);
            if (i == entries.length - 1) {
                return launch(cls, waitStarted(at, cls, 5000));
            }
            Intent next = shadowOf(at).getNextStartedActivity();
            at = launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        }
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
