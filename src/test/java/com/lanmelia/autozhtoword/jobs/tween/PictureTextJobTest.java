/*
 * Covers the picture-text editor in four tests: exporting every page to the album as a VIP,
 * downloading and applying a font from the list loaded at start, refusing to export an empty new
 * draft, and showing non-VIPs a mask that opens the VIP page. The backend is started once for the
 * class, and tearDown clears the VIP flag after each test. Tests that open the editor directly set
 * up its content before setup() runs, either through preferences or through the isNewDraft and
 * mDraftPictureTextModel intent extras.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.prefs;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.PictureTextActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.manager.DraftPictureTextManager;
import com.lanmelia.autozhtoword.util.ResourceManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** Picture-text tween, pages exported to the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTextJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        TweenTestSupport.vip(false);
    }

    @Test
    public void exportAllPagesToAlbum() {
        TweenTestSupport.vip(true);
        TweenTestSupport.grantMedia();
        StringBuilder text = new StringBuilder();
        // Forty paragraphs are written so that the text fills more than one page.
        for (int i = 0; i < 40; i++) {
            text.append("第").append(i).append("段，今天天气很好，我们一起去公园散步，看见了很多花。\n");
        }
        prefs().putString("PICTURE_TEXT_content", text.toString());
        PictureTextActivity activity = Robolectric.buildActivity(PictureTextActivity.class).setup().get();
        RecyclerView pages = activity.findViewById(R.id.rv_picture_text);
        TextView export = activity.findViewById(R.id.tv_right);
        // Pages are built asynchronously, so the test waits until the adapter exists, holds more
        // than one page, and the button reads "导出".
        assertTrue(TweenTestSupport.waitClock(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() > 1
                && "导出".equals(export.getText().toString()), 20000));
        // The page count is read only after the wait, and it sets both the timeout and the
        // expected number of files.
        int pageCount = pages.getAdapter().getItemCount();
        List<File> before = TweenTestSupport.albumPictures();

        export.performClick();
        AlertDialog confirm = (AlertDialog) TweenTestSupport.latestDialog();
        assertTrue(confirm.isShowing());
        // The export goes ahead only after the confirm dialog's positive button is clicked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The timeout grows with the number of pages, at 1.5 s each plus 10 s: for example, 12
        // pages allow 28 s.
        assertTrue(TweenTestSupport.waitClock(() -> "所有图片已保存到相册".equals(lastToast()), pageCount * 1500L + 10000));
        List<File> after = TweenTestSupport.albumPictures();
        after.removeAll(before);
        // Exactly one new file per page is expected, and each must be a non-empty jpg.
        assertEquals(pageCount, after.size());
        for (File f : after) {
            assertTrue(f.getName().endsWith(".jpg") && f.length() > 0);
        }
    }

    /** Font: the list loads at the start (Home's network event); a font chosen in 文字设置 downloads and applies. */
    @Test
    public void fontFromTheStartsListIsDownloadedAndApplied() {
        MainActivity main = AppTestSupport.loginToMain("font_user1");
        // The font list is filled after login reaches home, and exactly three entries are
        // expected.
        assertTrue(AppTestSupport.waitFor(() -> ResourceManager.fontModels.size() == 3, 15000));
        AppTestSupport.clickHomeEntry(main, "图文推文");
        PictureTextActivity editor = Robolectric.buildActivity(PictureTextActivity.class, startedBy(main)).setup().get();
        editor.findViewById(R.id.ll_text_setting).performClick();
        Dialog setting = TweenTestSupport.latestDialog();
        TextView font = setting.findViewById(R.id.tv_font);
        // The font row opens a second dialog holding the font list, which latestDialog then
        // returns.
        setting.findViewById(R.id.ll_font_layout).performClick();
        RecyclerView fonts = TweenTestSupport.latestDialog().findViewById(R.id.rv_text_font);
        assertTrue(TweenTestSupport.waitClock(() -> fonts.findViewHolderForAdapterPosition(2) != null, 5000));
        TextView song = fonts.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_name);
        assertEquals("宋体", song.getText().toString());
        // The first click on the 宋体 tile starts its download, and the wait ends once
        // ResourceManager records a path for it.
        fonts.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_font_layout).performClick();
        assertTrue(TweenTestSupport.waitClock(() -> ResourceManager.fontModels.get(2).path != null, 15000));
        // The second click, made after the download, applies the font. The setting label then
        // shows 宋体 and preferences store 45.
        fonts.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_font_layout).performClick();
        assertEquals("宋体", font.getText().toString());
        assertEquals(45, prefs().getInt("PICTURE_TEXT_text_font", 0));
    }

    @Test
    public void exportWithoutTextAsksForIt() {
        TweenTestSupport.vip(true);
        // The isNewDraft extra opens the editor with no text, so confirming export must toast a
        // request for content.
        Intent newDraft = new Intent(RuntimeEnvironment.getApplication(), PictureTextActivity.class).putExtra("isNewDraft", true);
        PictureTextActivity activity = Robolectric.buildActivity(PictureTextActivity.class, newDraft).setup().get();
        activity.findViewById(R.id.tv_right).performClick();
        ((AlertDialog) TweenTestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TweenTestSupport.waitClock(() -> "请输入内容".equals(lastToast()), 2000));
    }

    @Test
    public void nonVipSeesMaskThatOpensVipPage() {
        TweenTestSupport.vip(false);
        Intent draft = new Intent(RuntimeEnvironment.getApplication(), PictureTextActivity.class)
                .putExtra("mDraftPictureTextModel", DraftPictureTextManager.getInstance().getDraftPictureTextModel("一段文字。"));
        PictureTextActivity activity = Robolectric.buildActivity(PictureTextActivity.class, draft).setup().get();
        View mask = activity.findViewById(R.id.tv_vip_mask_layout);
        // The condition is always false, so the wait runs out its 1000 ms limit and its result is
        // ignored, which gives the mask time to appear.
        TweenTestSupport.waitClock(() -> false, 1000);
        assertTrue(mask.isShown());
        mask.performClick();
        assertEquals(VipActivity.class.getName(), startedBy(activity).getComponent().getClassName());
    }
}
