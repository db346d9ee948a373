/*
 * Drives the welcome, agreement and login screens under Robolectric against a backend that is
 * started once per class. Each sign-in path is checked through its toasts, the activity it starts,
 * the prefs it writes and the JSON bodies the backend recorded. Activities are built directly,
 * views are clicked by id, and asynchronous work is polled with waitFor. Request counts are taken
 * before an action so that only new calls are counted. guardExit hands back a list that gathers
 * the exit codes the app asks for, and releaseExit ends that guard after every test.
 */
package com.lanmelia.autozhtoword.jobs.start;

import static com.lanmelia.autozhtoword.AppTestSupport.guardExit;
import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.prefs;
import static com.lanmelia.autozhtoword.AppTestSupport.releaseExit;
import static com.lanmelia.autozhtoword.AppTestSupport.requests;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.LoginActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.UsernameLoginActivity;
import com.lanmelia.autozhtoword.activity.WelcomeActivity;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Start, agreement, APK check, and the four ways to sign in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    @BeforeClass
    public static void backend() {
        // One backend serves every test in the class, so its request log accumulates across tests.
        // That is why tests compare against counts taken beforehand rather than absolute sizes.
        AppTestSupport.startBackend();
    }

    @After
    public void release() {
        // @After runs even when a test fails, so a guard set by guardExit never carries into the
        // next test.
        releaseExit();
    }

    @Test
    public void j01_agreementCancelFinishesAndAgreeLoadsConfigThenApkCheckEndsTheProcess() {
        // setup() drives create, start and resume, so the agreement dialog is already showing and
        // is the latest dialog when the next line looks it up.
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(first.isFinishing());
        // Cancelling finishes the screen without setting the _user_agreement flag, so the second
        // launch shows the dialog again.
        assertFalse(prefs().getBoolean("_user_agreement", false));

        // The exit guard is set before the second launch, and getConfig calls are counted so the
        // final wait only succeeds on a new request.
        List<Integer> exits = guardExit();
        int configs = requests("api/getConfig").size();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.tv_sure).performClick();
        assertTrue(prefs().getBoolean("_user_agreement", false));
        assertFalse(agreement.isShowing());
        // The APK check has already asked to exit with status 0 exactly once by the time the click
        // returns, while the config request only shows up later, hence the 10-second poll.
        assertEquals(List.of(0), exits);
        assertTrue(waitFor(() -> requests("api/getConfig").size() > configs, 10000));
    }

    @Test
    public void j02_wechatLoginNeedsWechatAndItsAnswerCompletesTheLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_user_agreement)).setChecked(true);
        login.findViewById(R.id.ll_wechat_content_layout).performClick();
        // The agreement box is ticked so the tap reaches the WeChat check, which only toasts here.
        assertEquals("请检查手机是否有安装微信！", lastToast());

        // A successful SendAuth response is fed straight to WXEntryActivity.onResp, as the WeChat
        // SDK would deliver it. Its code must reach the backend as wxCode.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-j02";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        // The login request runs asynchronously, so the test polls until LoginActivity has started
        // something and then checks that it is MainActivity.
        assertTrue(waitFor(() -> startedBy(login) != null, 10000));
        assertEquals(MainActivity.class.getName(), startedBy(login).getComponent().getClassName());
        assertEquals("wx-code-j02", last(requests("api/wechatLoginRegister")).getString("wxCode"));
        // A non-empty userName pref shows the backend's answer was stored.
        assertFalse(prefs().getString("userName", "").isEmpty());
    }

    @Test
    public void j03_wechatScanLoginOpensTheQrDialogFromTheSheetAndReportsWechatsAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_user_agreement)).setChecked(true);
        // Tickets are counted beforehand so the final check sees exactly one new ticket request
        // for this scan attempt.
        int tickets = requests("api/getWxSdkTicket").size();
        openOtherLoginSheet(login).findViewById(R.id.tv_wechat_scan_login).performClick();
        // The QR dialog appears asynchronously, and more than one dialog is showing, so it is
        // found by the iv_wechat_login view rather than taken as the latest dialog.
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.findViewById(R.id.iv_wechat_login) != null), 3000));
        Dialog qr = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.iv_wechat_login) != null).findFirst().get();
        // nothing scanned yet: no confirm row; the title says what this is; the QR sits in the card, whose taps don't close
        assertEquals(View.GONE, qr.findViewById(R.id.scan_confirm_layout).getVisibility());
        assertEquals("微信扫码登录", ((TextView) qr.findViewById(R.id.tv_title)).getText().toString());
        View qrImage = qr.findViewById(R.id.iv_wechat_login);
        // Walks up the parents from the QR image until it meets card_view. If no ancestor is that
        // card, qrImage ends null and the assertion fails.
        while (qrImage != null && qrImage.getId() != R.id.card_view) {
            qrImage = qrImage.getParent() instanceof View ? (View) qrImage.getParent() : null;
        }
        assertNotNull(qrImage);
        // the ticket comes from the backend; no WeChat servers on this host: the code's failure message
        assertTrue(waitForToast("微信扫码登录失败", 30000));
        assertEquals(tickets + 1, requests("api/getWxSdkTicket").size());
    }

    @Test
    public void j04_qqLoginFromTheSheetAsksForTheAgreementThenNeedsQq() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The agreement box is left unticked, so QQ login first asks for the agreement, and no
        // toast has been shown yet.
        openOtherLoginSheet(login).findViewById(R.id.tv_qq_login).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(null, lastToast());
        // Accepting ticks the box and carries on to the QQ check, which ends in the install-QQ
        // toast.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(((CheckBox) login.findViewById(R.id.cb_user_agreement)).isChecked());
        assertEquals("请检查手机是否有安装QQ！", lastToast());
    }

    @Test
    public void j05_usernameLoginChecksTheLengthAndLogsInThroughTheBackend() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        openOtherLoginSheet(login).findViewById(R.id.tv_username_login).performClick();
        // The username entry starts UsernameLoginActivity. Its intent is captured here and reused
        // to build that screen.
        Intent next = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(UsernameLoginActivity.class.getName(), next.getComponent().getClassName());

        UsernameLoginActivity screen = Robolectric.buildActivity(UsernameLoginActivity.class, next).setup().get();
        EditText name = screen.findViewById(R.id.et_user_name);
        // The padded five-letter name is refused with a toast, even before the agreement box is
        // ticked.
        name.setText(" abcde ");
        screen.findViewById(R.id.ll_username_layout).performClick();
        assertEquals("请输入正确的用户名", lastToast());

        name.setText("tester0105");
        ((CheckBox) screen.findViewById(R.id.cb_user_agreement)).setChecked(true);
        screen.findViewById(R.id.ll_username_layout).performClick();
        assertTrue(waitFor(() -> startedBy(screen) != null, 10000));
        assertEquals(MainActivity.class.getName(), startedBy(screen).getComponent().getClassName());
        // The username travels in the wxCode field of the same register endpoint that WeChat login
        // uses.
        assertEquals("tester0105", last(requests("api/wechatLoginRegister")).getString("wxCode"));
        assertFalse(prefs().getString("userName", "").isEmpty());
    }

    @Test
    public void j05_usernameLoginWithTheBackendDownShowsTheFailure() {
        // SERVICE_API_URL is a mutable static, and port 1 makes the connection fail. The finally
        // block restores it so later tests reach the backend again.
        String api = Constants.SERVICE_API_URL;
        Constants.SERVICE_API_URL = "http://localhost:1/";
        try {
            UsernameLoginActivity screen = Robolectric.buildActivity(UsernameLoginActivity.class).setup().get();
            ((EditText) screen.findViewById(R.id.et_user_name)).setText("tester0106");
            ((CheckBox) screen.findViewById(R.id.cb_user_agreement)).setChecked(true);
            screen.findViewById(R.id.ll_username_layout).performClick();
            assertTrue(waitForToast("登录失败", 10000));
            // After the failure toast no activity has been started.
            assertEquals(null, startedBy(screen));
        } finally {
            Constants.SERVICE_API_URL = api;
        }
    }

    /**
     * Opens the other-login bottom sheet and returns its Dialog. The fragment is looked up by its
     * tag after polling up to 3 seconds for it to be added.
     */
    static Dialog openOtherLoginSheet(LoginActivity login) {
        login.findViewById(R.id.tv_other_login_bottom).performClick();
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("OtherLoginBottomDialog") != null, 3000);
        return ((androidx.fragment.app.DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag("OtherLoginBottomDialog")).getDialog();
    }

    /**
     * Returns the newest recorded body. It throws on an empty list, so callers use it only after
     * the request is known to have been made.
     */
    static com.alibaba.fastjson.JSONObject last(List<com.alibaba.fastjson.JSONObject> list) {
        return list.get(list.size() - 1);
    }
}
