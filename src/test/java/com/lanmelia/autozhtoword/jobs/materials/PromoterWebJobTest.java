/*
 * Robolectric tests for two web-backed entries: the Fanqie promoter page under the ll_hot tab, and
 * the TXG page opened from rl_bianxian. The first test checks that opening the tab requests
 * api/getFanqieToken and leaves a token starting with fq in Constants.TOUTIAO_TOKEN. It then
 * checks that tv_tuiguang and rl_download_layout send a non-VIP user to VipActivity but open a
 * dialog or a browser for a VIP. The second test builds TxgActivity from Main's intent, checks the
 * url request and the loaded page, and fires onPageFinished by hand so the VIP mask appears.
 */
package com.lanmelia.autozhtoword.jobs.materials;

import static com.lanmelia.autozhtoword.AppTestSupport.requests;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.clearStarted;
import static com.lanmelia.autozhtoword.AppTestSupport.clickText;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.shown;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.TxgActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.util.Constants;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Fanqie promoter web (its tab titled) and TXG web, up to their WebViews. */
@RunWith(RobolectricTestRunner.class)
public class PromoterWebJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @After
    public void reset() {
        MaterialsSupport.vip(false);
        // Both flags are static; resetting setWeltEntranceNeedVip keeps the TXG test's setting
        // from reaching other tests.
        Constants.configModel.setWeltEntranceNeedVip(false);
    }

    @Test
    public void fanqiePromoterLoadsWithTheUsersTokenAndGatesItsActionsByVip() {
        MainActivity main = AppTestSupport.loginToMain("fanqie_user1");
        main.findViewById(R.id.ll_hot).performClick();
        // The request count is taken before the click, so the wait succeeds only on a request this
        // click caused.
        int before = requests("api/getFanqieToken").size();
        clickText(main, "番茄推广");
        assertTrue(waitFor(() -> requests("api/getFanqieToken").size() > before, 10000));
        assertTrue(waitFor(() -> Constants.TOUTIAO_TOKEN != null && Constants.TOUTIAO_TOKEN.startsWith("fq"), 5000));
        List<String> tabs = new ArrayList<>();
        // Titles are gathered from the whole window, keeping only TextViews that sit under a
        // magic_indicator bar.
        tabTitles(main.getWindow().getDecorView(), false, tabs);
        assertTrue(tabs.toString(), tabs.contains("番茄达人中心"));
        clearStarted(main);
        shown(main, R.id.tv_tuiguang).performClick();
        assertEquals(VipActivity.class.getName(), startedClass(main));
        clearStarted(main);
        shown(main, R.id.rl_download_layout).performClick();
        assertEquals(VipActivity.class.getName(), startedClass(main));
        clearStarted(main);

        // The same activity, now VIP: the promote button opens a showing dialog instead of
        // starting VipActivity.
        MaterialsSupport.vip(true);
        shown(main, R.id.tv_tuiguang).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shown(main, R.id.rl_download_layout).performClick();
        assertEquals("即将跳转到浏览器下载素材", AppTestSupport.lastToast());
        // The browser intent is started after the toast, so the clock is advanced until it is
        // recorded; its url must open the rank page with a token query.
        assertTrue(MaterialsSupport.waitClock(() -> startedBy(main) != null, 5000));
        Intent browser = startedBy(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://promoter.fanqieopen.com/page/share/rank?token="));
    }

    /** The texts of the tab titles in the pages' tab bars (magic_indicator). */
    private static void tabTitles(View view, boolean inBar, List<String> titles) {
        // Once a magic_indicator view is reached, inBar stays true for its whole subtree because
        // it is passed down by value; siblings outside the bar still get false.
        inBar |= view.getId() == R.id.magic_indicator;
        if (inBar && view instanceof TextView) {
            titles.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tabTitles(((ViewGroup) view).getChildAt(i), inBar, titles);
            }
        }
    }

    @Test
    public void txgPageLoadsTheUsersUrlAndMasksItForNonVipWhenConfigured() {
        MainActivity main = AppTestSupport.loginToMain("txg_user1");
        // Set after login but before the page is opened, so TxgActivity sees that the entrance
        // requires VIP.
        Constants.configModel.setWeltEntranceNeedVip(true);
        clearStarted(main);
        main.findViewById(R.id.rl_bianxian).performClick();
        Intent toTxg = startedBy(main);
        assertEquals(TxgActivity.class.getName(), toTxg.getComponent().getClassName());

        int before = requests("api/getTxgUrl").size();
        TxgActivity txg = Robolectric.buildActivity(TxgActivity.class, toTxg).setup().get();
        assertTrue(waitFor(() -> requests("api/getTxgUrl").size() > before, 10000));
        // get(before) is the first request made after the activity was built, and its user_name
        // must be the logged-in user.
        assertEquals("txg_user1", requests("api/getTxgUrl").get(before).getString("user_name"));
        WebView web = txg.findViewById(R.id.webView);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("res/txg?user_name=txg_user1"));

        // The shadow WebView loads nothing, so the client's onPageFinished is called by hand with
        // the last url; for a non-VIP user view_mark must then become visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        View mark = txg.findViewById(R.id.view_mark);
        assertTrue(MaterialsSupport.waitClock(() -> mark.getVisibility() == View.VISIBLE, 3000));
        clearStarted(txg);
        txg.findViewById(R.id.iv_mark).performClick();
        assertEquals(VipActivity.class.getName(), startedClass(txg));
    }
}
