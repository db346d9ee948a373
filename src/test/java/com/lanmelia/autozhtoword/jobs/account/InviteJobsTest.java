/*
 * Robolectric tests of the invite and commission screens against a backend started once for the
 * class. Each test logs a user in through AccountTestSupport or AppTestSupport, drives an
 * activity, and checks what it shows, saves or requests. The reset before each test puts back the
 * static VIP flag and config model so state from one test does not reach the next. openAgency
 * clicks the Mine screen's agency entry and builds AgencyActivity from the intent it started, so
 * the commission test can open the page a second time after a paid order.
 */
package com.lanmelia.autozhtoword.jobs.account;

import static com.lanmelia.autozhtoword.AppTestSupport.requests;
import static com.lanmelia.autozhtoword.AppTestSupport.startBackend;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AgencyActivity;
import com.lanmelia.autozhtoword.activity.FreeVipActivity;
import com.lanmelia.autozhtoword.activity.InviteListActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.ShareActivity;
import com.lanmelia.autozhtoword.model.ConfigModel;
import com.lanmelia.autozhtoword.util.Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {

    @BeforeClass
    public static void backend() {
        // Runs once for the class, so every test shares one backend and the accounts registered on
        // it. User names must therefore stay distinct across tests.
        startBackend();
    }

    @Before
    public void reset() {
        // These statics live outside the per-test application, so each test starts from a non-VIP
        // user and an empty config.
        MainActivity.isVip = false;
        Constants.configModel = new ConfigModel();
    }

    /** The free-VIP poster is loaded and sized to its own ratio. */
    @Test
    public void freeVipShowsThePoster() {
        FreeVipActivity activity = Robolectric.buildActivity(FreeVipActivity.class).setup().get();
        ImageView poster = activity.findViewById(R.id.iv_free_vip);
        // The poster arrives asynchronously, so the test polls for up to 10 seconds until a
        // drawable is set.
        assertTrue(waitFor(() -> poster.getDrawable() != null, 10000));
        Bitmap bitmap = ((BitmapDrawable) poster.getDrawable()).getBitmap();
        // Height must equal width times the bitmap's ratio in integer arithmetic. A 720-wide view
        // over a 1080x1920 bitmap expects 720 * 1920 / 1080 = 1280.
        assertEquals(poster.getLayoutParams().width * bitmap.getHeight() / bitmap.getWidth(), poster.getLayoutParams().height);
    }

    /** The poster's QR carries the invite link with userId + 100000; 保存 writes it to the album. */
    @Test
    public void invitePosterCarriesInviteLinkAndSaves() throws Exception {
        JSONObject user = AccountTestSupport.login("poster_user");
        // The image-media permission is granted before the activity starts, because the save click
        // later needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        // The QR bitmap's ARGB pixels are copied row by row into zxing's luminance source for
        // decoding.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The invite id is userId plus 100000, so user 17 encodes invite?id=100017.
        assertEquals(Constants.SERVICE_RES_URL + "invite?id=" + (user.getIntValue("userId") + 100000), text);

        activity.findViewById(R.id.tv_save_picture).performClick();
        // The main looper is advanced 800 ms so work the click posted there runs before the toast
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(waitForToast("海报已保存到相册", 5000));
        // saved through the media store, as a jpg in Pictures/yituiwen
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(activity.getContentResolver()).getInsertStatements();
        // Exactly one insert is expected; a repeated save would show up as two statements.
        assertEquals(1, saved.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(0).getUri());
        assertTrue(saved.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".jpg"));
        assertEquals("Pictures/yituiwen", saved.get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    /** My invitees are the users registered with my invite code. */
    @Test
    public void myInviteesListsUsersOfMyCode() throws Exception {
        JSONObject user = AccountTestSupport.login("inviter");
        // Same userId + 100000 code the app shows, used below as the invitees' login type.
        String code = String.valueOf(user.getIntValue("userId") + 100000);
        AccountTestSupport.register("invitee_one", code);
        AccountTestSupport.register("invitee_two", code);
        // Registered with login type 50000 instead of the code, so the expected count of 2 proves
        // this user is filtered out.
        AccountTestSupport.register("not_invited", 50000);
        InviteListActivity activity = Robolectric.buildActivity(InviteListActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), InviteListActivity.class).putExtra("isFromMyInvite", true)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_invite_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2, 5000));
        // The first recorded queryByInviteCode request must carry the code in its loginType field.
        assertEquals(code, requests("api/queryByInviteCode").get(0).getString("loginType"));
    }

    /** From Mine, 邀请佣金 shows no balance at first; an invitee registered with my invite code pays, and 30% is mine. */
    @Test
    public void inviteesPaidOrderShowsAsCommission() throws Exception {
        MainActivity main = AppTestSupport.loginToMain("agent_user1");
        main.findViewById(R.id.ll_mine).performClick();
        TextView invite = main.findViewById(R.id.tv_invite);
        // Mine fills the invite text only after loading the user, so the prefix is polled for
        // before the code is read from it.
        assertTrue(waitFor(() -> invite.getText().toString().startsWith("邀请码："), 5000));
        AgencyActivity agency = openAgency(main);
        TextView total = agency.findViewById(R.id.tv_total_money);
        // A new agent starts at zero, and the withdraw click then only shows a toast.
        assertTrue(waitFor(() -> "￥0.00".equals(total.getText().toString()), 5000));
        agency.findViewById(R.id.tv_tixian).performClick();
        assertTrue(waitForToast("您还没有任何余额哦，赶快邀请朋友获取佣金吧", 1000));

        // The code is whatever follows the prefix; for example, the prefix followed by 100042
        // gives 100042.
        String code = invite.getText().toString().substring("邀请码：".length());
        AccountTestSupport.register("invitee_buyer", code);
        // 30% of 59.0 is 17.70, which must appear both as the total and as the balance.
        AccountTestSupport.paidOrder("invitee_buyer", 59.0);
        // A fresh AgencyActivity is built so it loads the commission created by the paid order.
        agency = openAgency(main);
        TextView paid = agency.findViewById(R.id.tv_total_money);
        assertTrue(waitFor(() -> "￥17.70".equals(paid.getText().toString()), 5000));
        assertEquals("17.70", ((TextView) agency.findViewById(R.id.tv_balance_money)).getText().toString());
        agency.findViewById(R.id.tv_tixian).performClick();
        // With a nonzero balance, the withdraw click opens a dialog instead of the toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static AgencyActivity openAgency(MainActivity main) {
        // Drains earlier started intents so the next one read belongs to the agency click.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.ll_agency_center).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AgencyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AgencyActivity.class, intent).setup().get();
    }
}
