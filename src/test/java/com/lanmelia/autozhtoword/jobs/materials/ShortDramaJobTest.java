/*
 * Robolectric tests for short-drama promotion and search. The first test opens 短剧推广 from the
 * ll_hot tab, picks a drama by title, and builds ShortVideoDetailActivity twice from the same
 * intent. The non-VIP screen shows a masked token and leads to VipActivity. The VIP screen shows a
 * real fq token and lets the user collect and then uncollect the drama. The second test drives
 * SearchVideoVoiceActivity directly, without logging in, and checks the empty-keyword toast, the
 * search request and the single matching result.
 */
package com.lanmelia.autozhtoword.jobs.materials;

import static com.lanmelia.autozhtoword.AppTestSupport.requests;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.clearStarted;
import static com.lanmelia.autozhtoword.AppTestSupport.clickText;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.SearchVideoVoiceActivity;
import com.lanmelia.autozhtoword.activity.ShortVideoDetailActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Short-drama promotion and short-drama search. */
@RunWith(RobolectricTestRunner.class)
public class ShortDramaJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @After
    public void reset() {
        MaterialsSupport.vip(false);
    }

    @Test
    public void dramaDetailMasksTheLinkForNonVipAndShowsTheTokenAndCollectsForVip() {
        MainActivity main = AppTestSupport.loginToMain("drama_user1");
        main.findViewById(R.id.ll_hot).performClick();
        clickText(main, "短剧推广");
        clearStarted(main);
        // the app shuffles each page of dramas
        assertTrue(waitFor(() -> main.findViewById(R.id.rv_short_video) != null, 30000));
        // Picking the entry by its title keeps the test independent of row order.
        AppTestSupport.clickListEntry(main.findViewById(R.id.rv_short_video), "总裁的契约新娘");
        Intent detail = startedBy(main);
        assertEquals(ShortVideoDetailActivity.class.getName(), detail.getComponent().getClassName());

        ShortVideoDetailActivity plain = Robolectric.buildActivity(ShortVideoDetailActivity.class, detail).setup().get();
        TextView link = plain.findViewById(R.id.tv_tuiguang_url);
        // The link text is filled only after the token request; the extra 300 ms lets the UI apply
        // the response before the text is read.
        assertTrue(waitFor(() -> !requests("api/getFanqieToken").isEmpty(), 10000));
        waitFor(() -> false, 300);
        assertTrue(link.getText().toString().contains("token=************&"));
        link.performClick();
        assertEquals(VipActivity.class.getName(), startedClass(plain));

        MaterialsSupport.vip(true);
        // A fresh detail activity is built after switching to VIP, so the new state is read when
        // it starts.
        ShortVideoDetailActivity vip = Robolectric.buildActivity(ShortVideoDetailActivity.class, detail).setup().get();
        TextView vipLink = vip.findViewById(R.id.tv_tuiguang_url);
        assertTrue(waitFor(() -> vipLink.getText().toString().matches(".*token=fq\\w+.*"), 10000));
        // Collecting toggles: the first click collects and relabels tv_collect as 取消收藏, and the
        // second click cancels it.
        vip.findViewById(R.id.ll_collect).performClick();
        assertTrue(waitForToast("收藏成功", 5000));
        assertEquals("取消收藏", ((TextView) vip.findViewById(R.id.tv_collect)).getText().toString());
        vip.findViewById(R.id.ll_collect).performClick();
        assertTrue(waitForToast("收藏已取消", 5000));
    }

    @Test
    public void searchAsksForAKeywordAndListsTheMatchingDramas() {
        SearchVideoVoiceActivity search = Robolectric.buildActivity(SearchVideoVoiceActivity.class).setup().get();
        // With the search box empty, the click only raises a toast.
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索内容", AppTestSupport.lastToast());

        ((EditText) search.findViewById(R.id.et_search)).setText("首富");
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView list = search.findViewById(R.id.rv_search_video_voice);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1, 10000));
        // The last findVideoListsByName request must carry the typed keyword as search_key.
        assertEquals("首富", requests("api/findVideoListsByName").get(requests("api/findVideoListsByName").size() - 1).getString("search_key"));
        clickText(search, "重回八零当首富");
        assertEquals(ShortVideoDetailActivity.class.getName(), startedClass(search));
    }
}
