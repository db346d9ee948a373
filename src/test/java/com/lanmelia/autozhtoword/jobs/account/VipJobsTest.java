/*
 * Walks the VIP purchase, retention dialog, activation-code and credits screens with a signed-in
 * user, checking what each page shows and the order or code requests it sends. Before each test
 * the static VIP and expired flags and the config are reset. Each test signs in through
 * AccountTestSupport, and buyVip goes all the way to MainActivity through loginToMain. No payment
 * completes here, so the purchase tests end by checking that the page stays open and that nothing
 * paid shows up.
 */
package com.lanmelia.autozhtoword.jobs.account;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.prefs;
import static com.lanmelia.autozhtoword.AppTestSupport.requests;
import static com.lanmelia.autozhtoword.AppTestSupport.startBackend;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.ActivateActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.activity.VipCreditsActivity;
import com.lanmelia.autozhtoword.model.ConfigModel;
import com.lanmelia.autozhtoword.util.Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @Before
    public void reset() {
        // Both static VIP flags and the config go back to defaults before each test, so one test's
        // VIP state cannot carry into another.
        MainActivity.isVip = false;
        MainActivity.isExpired = false;
        Constants.configModel = new ConfigModel();
    }

    /** A user who never paid reads 开通 on Mine and 您尚未开通会员 on the VIP page; plans, agreement, an order that stays unpaid. */
    @Test
    public void buyVipCreatesAnOrderThatStaysUnpaid() throws Exception {
        MainActivity main = AppTestSupport.loginToMain("vip_buyer");
        // Waits until Main has asked for user info, so the Mine tip is checked only after the
        // answer can have arrived.
        assertTrue(waitFor(() -> !requests("api/getUserInfo").isEmpty(), 10000));
        main.findViewById(R.id.ll_mine).performClick();
        TextView tip = main.findViewById(R.id.tv_vip_tip);
        assertTrue(waitFor(() -> "开通易推文会员".equals(tip.getText().toString()), 5000));
        long vipDate = prefs().getLong("vipDate", 0);
        main.findViewById(R.id.ll_open_vip_layout).performClick();
        Intent toVip = startedBy(main);
        assertEquals(VipActivity.class.getName(), toVip.getComponent().getClassName());
        // The VIP page is built from the intent Main started, so it gets the extras Main put on
        // it.
        VipActivity activity = Robolectric.buildActivity(VipActivity.class, toVip).setup().get();
        assertTrue(waitFor(() -> !requests("api/getVipListNew").isEmpty(), 5000));
        assertEquals("您尚未开通会员", ((TextView) activity.findViewById(R.id.tv_user_time)).getText().toString());

        activity.findViewById(R.id.ll_vip_layout1).performClick();
        assertEquals("￥59.0", ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());
        activity.findViewById(R.id.iv_vip_bottom).performClick();
        // The bottom button brings up a confirm dialog, and its positive button places the order.
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> !requests("api/getOrderInfo").isEmpty(), 5000));
        JSONObject order = requests("api/getOrderInfo").get(0);
        assertEquals("vip_buyer", order.getString("userName"));
        assertEquals("59.0", order.getString("orderPrice"));
        // The order type ends in _1, matching ll_vip_layout1.
        assertEquals("yituiwen_vip_type_1", order.getString("orderType"));
        // no Alipay app here: the pay task answers unpaid, the page says so and stores no VIP date
        assertTrue(waitForToast("支付失败", 8000));
        assertFalse(activity.isFinishing());
        assertFalse(MainActivity.isVip);
        assertEquals(vipDate, prefs().getLong("vipDate", 0));
    }

    /** VIP page rule: the first back press shows the retention dialog; leaving closes the page. */
    @Test
    public void firstBackPressShowsRetentionDialog() throws Exception {
        AccountTestSupport.login("vip_leaver");
        // Set after reset() and before the page is built, so the retention dialog is switched on
        // for this test only.
        Constants.configModel.setShowVipQuitDialog(true);
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        // The back press is called directly and not through a key event.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要离开吗？", ((TextView) dialog.findViewById(R.id.tv_device_util_title)).getText().toString());
        assertFalse(activity.isFinishing());
        // On this dialog the button with the cancel id is the one that leaves: tapping it finishes
        // the page.
        dialog.findViewById(R.id.tv_device_util_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Empty code refused locally, any code refused by the server; no login, no VIP. */
    @Test
    public void activationCodeIsRefused() throws Exception {
        AccountTestSupport.login("code_user");
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        // With the field empty the tap is refused on the device, with a toast.
        activity.findViewById(R.id.tv_activate).performClick();
        assertTrue(waitForToast("请输入会员兑换码", 1000));

        ((EditText) activity.findViewById(R.id.et_activate)).setText("ABCD-1234");
        activity.findViewById(R.id.tv_activate).performClick();
        assertTrue(waitForToast("激活码无效或已被使用", 5000));
        List<JSONObject> sent = requests("api/activateCodePayment");
        // The last postMessage-style entry is taken, because only the second tap sends a request;
        // the first was refused locally.
        assertEquals("ABCD-1234", sent.get(sent.size() - 1).getString("activateCode"));
        assertTrue(requests("api/login").isEmpty());
        assertFalse(MainActivity.isVip);
        // A refused code leaves the user on the page.
        assertFalse(activity.isFinishing());
    }

    /** A VIP user sees the balance and orders credits by WeChat; the page polls, the order stays unpaid. */
    @Test
    public void buyCreditsShowsBalanceAndOrdersUnpaid() throws Exception {
        AccountTestSupport.login("credits_buyer");
        AccountTestSupport.makeVip();
        // WeChat is installed before the page is built, so it is in place for the WeChat order.
        AccountTestSupport.installWechat();
        VipCreditsActivity activity = Robolectric.buildActivity(VipCreditsActivity.class).setup().get();
        TextView credits = activity.findViewById(R.id.tv_credits);
        assertTrue(waitFor(() -> "0积分".equals(credits.getText().toString()), 5000));

        // The agreement box is ticked before the price tap, which then sends the order request.
        activity.findViewById(R.id.cb_user_agreement).performClick();
        activity.findViewById(R.id.tv_price).performClick();
        assertTrue(waitFor(() -> !requests("api/getWechatOrderInfoForCredits").isEmpty(), 5000));
        JSONObject order = requests("api/getWechatOrderInfoForCredits").get(0);
        assertEquals("credits_buyer", order.getString("userName"));
        // Only the prefix of the order type is checked; the suffix is left free.
        assertTrue(order.getString("orderType").startsWith("yituiwen_order_type_"));
        int polls = requests("api/getUserCredits").size();
        assertTrue(String.valueOf(lastToast()), waitFor(() -> requests("api/getUserCredits").size() > polls, 8000));
        assertFalse(activity.isFinishing());
        // The balance is still 0 because the order stayed unpaid.
        assertEquals("0积分", credits.getText().toString());
    }
}
