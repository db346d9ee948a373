package com.lanmelia.autozhtoword.jobs.account;

import static com.lanmelia.autozhtoword.AppTestSupport.requests;
import static com.lanmelia.autozhtoword.AppTestSupport.startBackend;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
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

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @Before
    public void reset() {
        MainActivity.isVip = false;
        Constants.configModel = new ConfigModel();
    }

    /** J09: the free-VIP poster is loaded and sized to its own ratio. */
    @Test
    public void freeVipShowsThePoster() {
        FreeVipActivity activity = Robolectric.buildActivity(FreeVipActivity.class).setup().get();
        ImageView poster = activity.findViewById(R.id.iv_free_vip);
        assertTrue(waitFor(() -> poster.getDrawable() != null, 10000));
        Bitmap bitmap = ((BitmapDrawable) poster.getDrawable()).getBitmap();
        assertEquals(poster.getLayoutParams().width * bitmap.getHeight() / bitmap.getWidth(), poster.getLayoutParams().height);
    }

    /** J10: the poster's QR carries the invite link with userId + 100000; 保存 writes it to the album. */
    @Test
    public void invitePosterCarriesInviteLinkAndSaves() throws Exception {
        JSONObject user = AccountTestSupport.login("poster_user");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(Constants.SERVICE_RES_URL + "invite?id=" + (user.getIntValue("userId") + 100000), text);

        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "yituiwen/picture");
        activity.findViewById(R.id.tv_save_picture).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(waitForToast("海报已保存到相册", 5000));
        File[] saved = album.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    /** J11: my invitees are the users registered with my invite code. */
    @Test
    public void myInviteesListsUsersOfMyCode() throws Exception {
        JSONObject user = AccountTestSupport.login("inviter");
        String code = String.valueOf(user.getIntValue("userId") + 100000);
        AccountTestSupport.register("invitee_one", code);
        AccountTestSupport.register("invitee_two", code);
        AccountTestSupport.register("not_invited", 50000);
        InviteListActivity activity = Robolectric.buildActivity(InviteListActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), InviteListActivity.class).putExtra("isFromMyInvite", true)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_invite_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2, 5000));
        assertEquals(code, requests("api/queryByInviteCode").get(0).getString("loginType"));
    }

    /** J12: commission shows the server's figures; withdrawing with no balance is refused. */
    @Test
    public void commissionWithoutBalanceCannotWithdraw() throws Exception {
        AccountTestSupport.login("agent");
        AgencyActivity activity = Robolectric.buildActivity(AgencyActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.tv_balance_money);
        assertTrue(waitFor(() -> "0.00".equals(balance.getText().toString()), 5000));
        assertEquals("￥0.00", ((TextView) activity.findViewById(R.id.tv_total_money)).getText().toString());
        activity.findViewById(R.id.tv_tixian).performClick();
        assertTrue(waitForToast("您还没有任何余额哦，赶快邀请朋友获取佣金吧", 1000));
    }
}
