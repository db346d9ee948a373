/*
 * Tests the novel list that Home opens through its ll_hot view. For a non-VIP user, titles and
 * authors show with asterisks, while a VIP sees them whole. The novels helper logs in a named
 * user, sets VIP and taps ll_hot, and each test uses its own user name. The backend starts once
 * for the class. VIP is reset after each test, because MaterialsSupport.vip writes shared
 * preferences and the static MainActivity.isVip. The tall h8000dp qualifier lets rowOf find rows
 * by their text among the laid-out views. The tests open content through ContentActivity, filter
 * in SearchActivity, and use a row's more dialog to collect, uncollect and copy.
 */
package com.lanmelia.autozhtoword.jobs.materials;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.clearStarted;
import static com.lanmelia.autozhtoword.AppTestSupport.clickText;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.rowOf;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.room.Room;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.ContentActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.SearchActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.model.Collect;
import com.lanmelia.autozhtoword.db.CollectDB;
import com.lanmelia.autozhtoword.model.ContentModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Hot novels, novel search and copy/collect from the 变现 tab's 小说推文 page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h8000dp")
public class HotNovelsJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @After
    public void reset() {
        MaterialsSupport.vip(false);
    }

    private static MainActivity novels(String user, boolean vip) {
        MainActivity main = AppTestSupport.loginToMain(user);
        MaterialsSupport.vip(vip);
        main.findViewById(R.id.ll_hot).performClick();
        return main;
    }

    @Test
    public void novelsListMaskedForNonVipAndOpenTheContent() {
        MainActivity main = novels("novel_user1", false);
        // Clears the intents started so far, so startedBy afterwards returns the one from this
        // click.
        clearStarted(main);
        rowOf(main, "《***暗恋十***》").performClick();
        // Even when the title is masked, opening the row shows the full text of the novel.
        assertTrue(contentShown(startedBy(main)).contains("这次要管我一辈子"));
        // Tapping 不再提示 dismisses the prompt, and afterwards that text is no longer found anywhere
        // in the window.
        clickText(main, "不再提示");
        assertNull(AppTestSupport.findText(main.getWindow().getDecorView(), "不再提示"));
        clickText(main, "头条");
        View row = rowOf(main, "《***厨神***》");
        assertEquals("***陈***", ((TextView) row.findViewById(R.id.tv_author)).getText().toString());
        clearStarted(main);
        row.performClick();
        Intent open = startedBy(main);
        assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
        // The intent's ContentModel carries the unmasked name 厨神归来, though the row showed
        // 《***厨神***》.
        assertEquals("厨神归来", ((ContentModel) open.getSerializableExtra("mContentModel")).contentName);
        assertTrue(contentShown(open).contains("失传的开水白菜"));

        // A second user who is VIP sees the unmasked title, and no 不再提示 prompt is shown.
        MainActivity vipMain = novels("novel_user2", true);
        clickText(vipMain, "头条");
        assertNotNull(rowOf(vipMain, "《厨神归来》"));
        assertNull(AppTestSupport.findText(vipMain.getWindow().getDecorView(), "不再提示"));
    }

    /** Opens the novel screen and returns its text once loaded (the novel's own text, without any chapter marker). */
    private static String contentShown(Intent open) {
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
        TextView text = content.findViewById(R.id.tv_content);
        // A hidden progress_layout marks loading as done. Up to 15 s is allowed.
        assertTrue(waitFor(() -> content.findViewById(R.id.progress_layout).getVisibility() == View.GONE, 15000));
        // The raw marker isShowFanqieChapter must not appear in the shown text.
        assertFalse(text.getText().toString().contains("isShowFanqieChapter"));
        return text.getText().toString();
    }

    @Test
    public void searchFiltersThePlatformsNovelsByKeyword() {
        MainActivity main = novels("novel_user3", false);
        // rowOf is called here only for its wait, so the novel list has loaded before search
        // opens.
        rowOf(main, "《***暗恋十***》");
        clearStarted(main);
        main.findViewById(R.id.ll_search).performClick();
        Intent toSearch = startedBy(main);
        assertEquals(SearchActivity.class.getName(), toSearch.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        EditText box = search.findViewById(R.id.et_search);
        // There is no explicit wait after typing, because rowOf itself waits up to 15 s for the
        // filtered row.
        box.setText("同桌");
        assertNotNull(rowOf(search, "《***暗恋十***》"));
        box.setText("没有这本书");
        TextView empty = search.findViewById(R.id.tv_empty);
        // A keyword with no match shows the empty view with 暂无数据. Clearing the box turns the same
        // view's text to 请输入搜索内容.
        assertTrue(waitFor(() -> empty.isShown() && "暂无数据".equals(empty.getText().toString()), 5000));
        box.setText("");
        assertTrue(waitFor(() -> "请输入搜索内容".equals(empty.getText().toString()), 5000));
    }

    @Test
    public void moreDialogCollectsAndUncollectsAndCopyIsGated() {
        MainActivity main = novels("novel_user4", false);
        clickText(main, "头条");
        View row = rowOf(main, "《***四十年***》");
        row.findViewById(R.id.iv_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // A condition that is never true makes waitFor just let 500 ms pass, and its result is
        // ignored.
        waitFor(() -> false, 500);
        more.findViewById(R.id.ll_collect).performClick();
        assertTrue(waitForToast("收藏成功", 5000));
        String base = System.getProperty("autozhtoword.backend");
        // The collected URL is the backend base with one trailing slash plus res/article/7, so a
        // base X becomes X/res/article/7 and X/ stays X/ before the path.
        String url = (base.endsWith("/") ? base : base + "/") + "res/article/7";
        // Opens the database by the name collect-db, so findByUrl sees the record the dialog's
        // collect step wrote.
        CollectDB db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), CollectDB.class, "collect-db")
                .allowMainThreadQueries().build();
        assertTrue(waitFor(() -> db.collectDao().findByUrl(url) != null, 5000));
        Collect saved = db.collectDao().findByUrl(url);
        assertEquals("四十年的回信", saved.contentName);

        waitFor(() -> false, 300);
        rowOf(main, "《***四十年***》").findViewById(R.id.iv_more).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        TextView label = again.findViewById(R.id.tv_collect);
        // In the reopened dialog, the label must read 取消收藏 once the stored record is found.
        assertTrue(waitFor(() -> "取消收藏".equals(label.getText().toString()), 5000));
        again.findViewById(R.id.ll_collect).performClick();
        // Uncollecting shows 取消收藏成功 and deletes the record, so findByUrl returns null.
        assertTrue(waitForToast("取消收藏成功", 5000));
        assertTrue(waitFor(() -> db.collectDao().findByUrl(url) == null, 5000));

        waitFor(() -> false, 300);
        rowOf(main, "《***四十年***》").findViewById(R.id.iv_more).performClick();
        clearStarted(main);
        // For a non-VIP user, the copy entry opens VipActivity and the copied toast does not
        // appear.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_url).performClick();
        assertEquals(VipActivity.class.getName(), startedClass(main));
        assertNotEquals("链接或者内容ID已复制", AppTestSupport.lastToast());
    }
}
