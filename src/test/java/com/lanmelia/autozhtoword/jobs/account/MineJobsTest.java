/*
 * Robolectric tests of the Mine screen's entries. Each test hosts a fresh MineFragment in a bare
 * AppCompatActivity instead of MainActivity: showMine commits the fragment synchronously, pauses
 * 200 ms and returns its view for clicks. Before each test, the static flags on MainActivity and
 * the config model are reset, because makeVip and the config flag change what the fragment shows.
 * Each test logs in through AccountTestSupport first so the stored prefs give the fragment a user.
 * Clicks are then checked through toasts, clipboard contents, started intents or the latest
 * dialog.
 */
package com.lanmelia.autozhtoword.jobs.account;

import static com.lanmelia.autozhtoword.AppTestSupport.startBackend;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.LoginActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipCreditsActivity;
import com.lanmelia.autozhtoword.fragment.MineFragment;
import com.lanmelia.autozhtoword.model.ConfigModel;
import com.lanmelia.autozhtoword.util.Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @BeforeClass
    public static void backend() {
        // Started once for the class, so all logins here share one backend and need distinct user
        // names.
        startBackend();
    }

    @Before
    public void reset() {
        MainActivity.isVip = false;
        MainActivity.isExpired = false;
        // a username login (type 50000) turns the compliance style off, as MainActivity decides
        MainActivity.isOpenHeGuiStyle = false;
        Constants.configModel = new ConfigModel();
    }

    private static View showMine(AppCompatActivity host) {
        MineFragment mine = MineFragment.newInstance();
        // commitNow attaches the fragment before returning, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        // A condition that never holds turns waitFor into a plain 200 ms pause, letting posted
        // work run before the view is read.
        waitFor(() -> false, 200);
        return mine.getView();
    }

    private static AppCompatActivity host() {
        // Driven up to visible so the fragment's clicks can show dialogs and start activities from
        // a shown window.
        return Robolectric.buildActivity(AppCompatActivity.class).create().start().resume().visible().get();
    }

    /** The user row copies the user ID, the invite text copies userId + 100000. */
    @Test
    public void copyUserIdAndInviteCode() throws Exception {
        JSONObject user = AccountTestSupport.login("copy_user");
        AppCompatActivity host = host();
        View mine = showMine(host);
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // The ID row shows the user name, not the numeric userId.
        assertEquals("ID：copy_user", ((TextView) mine.findViewById(R.id.tv_user_id)).getText().toString());
        mine.findViewById(R.id.ll_user_layout).performClick();
        assertTrue(waitForToast("用户ID已复制", 1000));
        assertEquals("copy_user", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The invite code is the numeric userId plus 100000, so user 5 shows 100005.
        String code = String.valueOf(user.getIntValue("userId") + 100000);
        TextView invite = mine.findViewById(R.id.tv_invite);
        assertEquals("邀请码：" + code, invite.getText().toString());
        invite.performClick();
        assertTrue(waitForToast("邀请码已复制", 1000));
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The QQ group link handed to QQ, the WeChat group and 商务合作 QR dialogs, the mini program without WeChat. */
    @Test
    public void contactAndCommunityEntries() throws Exception {
        AccountTestSupport.login("contact_user");
        AppCompatActivity host = host();
        View mine = showMine(host);
        mine.findViewById(R.id.ll_qq_layout).performClick();
        // startedBy returns the intent the click started from the host.
        Intent qq = startedBy(host);
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertTrue(qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        // The query ends with the URL-encoded k= parameter holding the configured key, since %3D
        // encodes =.
        assertTrue(qq.getDataString().endsWith("k%3D" + Constants.qqKey));

        mine.findViewById(R.id.ll_wechat_group_layout).performClick();
        // Each click replaces the latest dialog, so the title check shows which entry opened it.
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertEquals("扫码加入官方群", ((TextView) qr.findViewById(R.id.tv_device_util_title)).getText().toString());

        mine.findViewById(R.id.ll_cooperation_layout).performClick();
        Dialog kefu = ShadowDialog.getLatestDialog();
        assertTrue(kefu.isShowing());
        assertEquals("扫码添加客服", ((TextView) kefu.findViewById(R.id.tv_device_util_title)).getText().toString());

        mine.findViewById(R.id.ll_wechat_layout).performClick();
        // No messaging package is installed in this test, so this entry only shows the toast.
        assertTrue(waitForToast("请安装微信！", 1000));
    }

    /** Invite rule: channel 263390 shares a plain-text download link instead of the poster, and hides the mini program row. */
    @Test
    public void channel263390SharesPlainText() throws Exception {
        AccountTestSupport.login("channel_user");
        // LOGIN_CHANNEL is static, so its value is saved here and restored in finally. Without
        // that, a failed assertion would leave the changed channel for later tests.
        int channel = LoginActivity.LOGIN_CHANNEL;
        LoginActivity.LOGIN_CHANNEL = Constants.CHANNEL_263390;
        try {
            AppCompatActivity host = host();
            View mine = showMine(host);
            assertEquals(View.GONE, mine.findViewById(R.id.ll_wechat_layout).getVisibility());
            mine.findViewById(R.id.ll_share_layout).performClick();
            Intent chooser = startedBy(host);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the actual share intent in EXTRA_INTENT.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/plain", share.getType());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("app_263390.apk"));
        } finally {
            LoginActivity.LOGIN_CHANNEL = channel;
        }
    }

    /** Credits entry: the credits row shows only for a VIP user with the config flag, and opens the credits page. */
    @Test
    public void creditsEntryOnlyForVip() throws Exception {
        AccountTestSupport.login("credits_entry_user");
        // The config flag alone is not enough: for a non-VIP user the row must stay hidden.
        Constants.configModel.setShowCreditsEntrance(true);
        View mine = showMine(host());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_credits_layout).getVisibility());

        // makeVip changes the prefs and the static flag. A new host and fragment are then built so
        // the row is evaluated again.
        AccountTestSupport.makeVip();
        AppCompatActivity host = host();
        View vipMine = showMine(host);
        View credits = vipMine.findViewById(R.id.ll_credits_layout);
        assertEquals(View.VISIBLE, credits.getVisibility());
        credits.performClick();
        // The click must start VipCreditsActivity from this second host.
        assertEquals(VipCreditsActivity.class.getName(), startedBy(host).getComponent().getClassName());
    }
}
