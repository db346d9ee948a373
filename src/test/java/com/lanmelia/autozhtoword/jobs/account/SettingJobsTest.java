/*
 * Drives the feedback and settings screens under Robolectric by tapping their views, then checks
 * toasts, started intents, stored preferences and the requests the backend recorded. The backend
 * is started once for the class. Before each test the static VIP flag and config model are reset,
 * so no test sees state left by another. Tests that need a signed-in user call
 * AccountTestSupport.login before building the activity, so the user is stored by the time the
 * screen is set up.
 */
package com.lanmelia.autozhtoword.jobs.account;

import static com.lanmelia.autozhtoword.AppTestSupport.prefs;
import static com.lanmelia.autozhtoword.AppTestSupport.requests;
import static com.lanmelia.autozhtoword.AppTestSupport.startBackend;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.FeedBackActivity;
import com.lanmelia.autozhtoword.activity.LoginActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.SettingActivity;
import com.lanmelia.autozhtoword.activity.WebViewActivity;
import com.lanmelia.autozhtoword.model.ConfigModel;
import com.lanmelia.autozhtoword.util.Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * JUnit runs this once before the first test of the class, which is why it has to be static.
     */
    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @Before
    public void reset() {
        // Static fields outlive a single test, so they go back to defaults here; a fresh
        // ConfigModel gives every test the default settings.
        MainActivity.isVip = false;
        Constants.configModel = new ConfigModel();
    }

    /** Both fields are required; the message and contact reach api/postMessage and the page closes. */
    @Test
    public void feedbackChecksInputAndSends() throws Exception {
        AccountTestSupport.login("feedback_user");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.et_content);
        EditText concat = activity.findViewById(R.id.et_concat);
        // Both fields are still empty, so the content check fires; the contact check can only be
        // reached after the content is filled in.
        activity.findViewById(R.id.tv_right).performClick();
        assertTrue(waitForToast("请输入内容", 1000));
        content.setText("导出的视频没有声音");
        activity.findViewById(R.id.tv_right).performClick();
        assertTrue(waitForToast("请输入联系方式", 1000));
        concat.setText("qq 12345");
        activity.findViewById(R.id.tv_right).performClick();
        // Moves the main looper clock on by 500 ms, so work the submit posted with a delay runs
        // before the test waits for the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(waitForToast("反馈成功，我们会及时联系您！", 5000));
        // get(0) is the first recorded postMessage body; the message travels in "stack" and the
        // contact is appended to the user name.
        JSONObject sent = requests("api/postMessage").get(0);
        assertEquals("feedback", sent.getString("type"));
        assertEquals("导出的视频没有声音", sent.getString("stack"));
        assertEquals("feedback_user concat=qq 12345", sent.getString("user_name"));
        // isFinishing is true once the page has called finish after sending.
        assertTrue(activity.isFinishing());
    }

    /** Update check, privacy page, clearing the cache deletes the app's external files. */
    @Test
    public void settingsCheckUpdateOpenPrivacyClearCache() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The config was reset to defaults, and the expected toast is the no-update one.
        activity.findViewById(R.id.ll_update_layout).performClick();
        assertTrue(waitForToast("当前无版本更新", 1000));

        activity.findViewById(R.id.ll_private_layout).performClick();
        Intent web = startedBy(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("隐私政策", web.getStringExtra("title"));

        // One file goes in the external files dir "voice" and one in the external cache dir, so a
        // single tap is checked against both folders.
        File cached = new File(activity.getExternalFilesDir("voice"), "old.mp3");
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        File cachedToo = new File(activity.getExternalCacheDir(), "frame.png");
        Files.write(cachedToo.toPath(), new byte[]{1});
        activity.findViewById(R.id.ll_cache_layout).performClick();
        assertTrue(waitForToast("清除缓存成功", 5000));
        assertFalse(cached.exists());
        assertFalse(cachedToo.exists());
    }

    /** Log out tells the server, clears the stored user and opens the login page. */
    @Test
    public void logOutClearsUserAndOpensLogin() throws Exception {
        AccountTestSupport.login("quit_user");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.ll_quit_layout).performClick();
        // The login intent is polled for rather than read once, which gives the quit request up to
        // 5 s.
        assertTrue(waitFor(() -> startedBy(activity) != null, 5000));
        Intent login = startedBy(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The isLoginOut extra tells the login page it was reached by logging out.
        assertTrue(login.getBooleanExtra("isLoginOut", false));
        assertEquals("quit_user", requests("api/quit").get(0).getString("userName"));
        // The defaults of "" and 0 make a removed key and a blanked value look alike, so these
        // checks pass either way.
        assertEquals("", prefs().getString("userName", ""));
        assertEquals("", prefs().getString("userId", ""));
        assertEquals(0, prefs().getLong("vipDate", 0));
    }

    /** After the warning, deleting the account clears the user locally only and opens the login page. */
    @Test
    public void deleteAccountClearsLocallyWithoutServerCall() throws Exception {
        AccountTestSupport.login("leaving_user");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The condition never holds, so this only lets up to 300 ms pass; requests sent while the
        // page starts land before the count is taken.
        waitFor(() -> false, 300);
        int before = BackendServer.REQUESTS.size();
        activity.findViewById(R.id.ll_remove_layout).performClick();
        // The cast holds because the warning is an androidx AlertDialog, the last dialog shown.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Read without waiting, so the login page must be started within the button click itself.
        Intent login = startedBy(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", prefs().getString("userName", ""));
        assertEquals("", prefs().getString("userId", ""));
        // The removed name is kept locally under remove_userName even though userName is cleared.
        assertEquals("leaving_user", prefs().getString("remove_userName", ""));
        // The 500 ms give a late request time to be recorded, and the sublist holds only what
        // arrived after the tap; its text becomes the failure message.
        waitFor(() -> false, 500);
        List<?> after = BackendServer.REQUESTS.subList(before, BackendServer.REQUESTS.size());
        assertTrue(after.toString(), after.isEmpty());
    }
}
