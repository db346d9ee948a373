/*
 * Exercises the comment-section picture tween, reached from the Home entry "评论区推文", against the
 * shared backend. The first test checks that the header editor validates its two required fields
 * in order, that the list shows the new header after a resume, and that saving with the height
 * slider at 50 gives a picture 500 px taller with more comment text. The second test edits the
 * first comment and its first reply, giving each a name, content, time, place and a green avatar,
 * switches to the dark style and checks the saved picture for a mostly dark box, light name text
 * and a green avatar centre. save finds the one new album file by comparing listings, and comments
 * counts dark pixels in the list's area.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.CommentEditActivity;
import com.lanmelia.autozhtoword.activity.CommentListActivity;
import com.lanmelia.autozhtoword.activity.CommentTitleActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Comment-section image: edit the header, save the picture with its comments to the album, taller with the slider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentListJobTest {

    @BeforeClass
    public static void backend() {
        // Once per class, before fromHome signs the user in.
        AppTestSupport.startBackend();
    }

    @Test
    public void editHeaderThenSaveImageWithTheComments() {
        TweenHomeSupport.grantMedia();
        // The controller is kept, and not just the activity, so the test can pause and resume the
        // list later.
        ActivityController<CommentListActivity> controller =
                TweenHomeSupport.fromHome("comment_user", false, "评论区推文", CommentListActivity.class);
        CommentListActivity list = controller.get();
        // The VIP mark is visible on the list for this sign-in.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_vip_mark).getVisibility());

        TweenHomeSupport.click(list, R.id.rl_title_layout);
        CommentTitleActivity title = TweenHomeSupport.next(list, CommentTitleActivity.class);
        TweenHomeSupport.click(title, R.id.tv_sure);
        // With both fields empty, the search-content message comes first; the comment-count
        // message appears only once the title is set.
        assertTrue(waitForToast("请输入大家都在搜的内容", 1000));
        ((EditText) title.findViewById(R.id.et_title)).setText("高考志愿");
        TweenHomeSupport.click(title, R.id.tv_sure);
        assertTrue(waitForToast("请输入总评论数量", 1000));
        ((EditText) title.findViewById(R.id.et_comment)).setText("888");
        TweenHomeSupport.click(title, R.id.tv_sure);
        // Valid input makes the header screen finish itself.
        assertTrue(title.isFinishing());

        // The header is only checked after a pause and resume, which is when the list shows the
        // edited values.
        controller.pause().resume();
        // The title is shown wrapped, "高考志愿" becoming "《高考志愿》", and the count gets a suffix, "888"
        // becoming "888条评论".
        assertEquals("《高考志愿》", ((TextView) list.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("888条评论", ((TextView) list.findViewById(R.id.tv_comment)).getText().toString());

        Bitmap base = save(list);
        // Measured on the first picture as the baseline for the taller one.
        int baseComments = comments(list, base);
        ((SeekBar) list.findViewById(R.id.sb_picture_height)).setProgress(50);
        Bitmap taller = save(list);
        // Fixes the slider scale: progress 50 adds 500 px, 10 px per step.
        assertEquals(base.getHeight() + 500, taller.getHeight());
        RecyclerView comments = list.findViewById(R.id.rv_comment);
        // The first comment's nested reply list must be laid out with rows, not collapsed.
        RecyclerView replies = comments.getChildAt(0).findViewById(R.id.rv_comment_child);
        assertTrue(replies.getChildCount() > 0 && replies.getHeight() > 0);
        // More dark text pixels in the same list area means more comments were drawn in the taller
        // picture.
        assertTrue(comments(list, taller) > baseComments);
    }

    @Test
    public void editedCommentsSavedInDarkStyleOnADarkBox() {
        TweenHomeSupport.grantMedia();
        ActivityController<CommentListActivity> controller =
                TweenHomeSupport.fromHome("comment_dark", false, "评论区推文", CommentListActivity.class);
        CommentListActivity list = controller.get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_search).getVisibility());
        // In the default light style the first search icon is shown and the second is gone.
        assertEquals(View.GONE, list.findViewById(R.id.iv_search2).getVisibility());

        // A 120×120 solid green picture, so the avatar centre in the saved picture can be checked
        // by colour.
        String avatar = TweenHomeSupport.picture("avatar.jpg", 120, 120, Color.GREEN);
        RecyclerView comments = list.findViewById(R.id.rv_comment);
        // the first comment, then its first reply
        for (int row = 0; row < 2; row++) {
            // Waits again on each pass, because the list is rebuilt after each resume.
            assertTrue(AppTestSupport.waitFor(() -> comments.getChildCount() > 0, 5000));
            View first = comments.getChildAt(0);
            (row == 0 ? first : ((RecyclerView) first.findViewById(R.id.rv_comment_child)).getChildAt(0)).performClick();
            CommentEditActivity edit = TweenHomeSupport.next(list, CommentEditActivity.class);
            ((EditText) edit.findViewById(R.id.et_name)).setText("书友" + row);
            ((EditText) edit.findViewById(R.id.et_content)).setText("第" + row + "条评论");
            ((EditText) edit.findViewById(R.id.et_time)).setText("3分钟前");
            ((EditText) edit.findViewById(R.id.et_address)).setText("杭州");
            TweenHomeSupport.openPicker(edit, R.id.rl_add_avatar);
            TweenHomeSupport.pick(avatar);
            TweenHomeSupport.click(edit, R.id.tv_right);
            // tv_right saves the edit and closes the edit screen.
            assertTrue(edit.isFinishing());
            // Pause and resume make the list show the edit before the next row is tapped.
            controller.pause().resume();
        }
        // Switches to the dark style before saving.
        list.findViewById(R.id.cb_light_dark).performClick();
        Bitmap saved = save(list);

        View first = comments.getChildAt(0);
        View reply = ((RecyclerView) first.findViewById(R.id.rv_comment_child)).getChildAt(0);
        assertEquals("书友1", ((TextView) reply.findViewById(R.id.tv_name)).getText().toString());
        // The comment holds "书友0" and the reply "书友1", so each edit landed on the row it was
        // opened from.
        assertEquals("书友0", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // Bounds are taken relative to rl_content_layout and used as saved-picture pixels
        // directly, with no scaling.
        Rect box = TweenHomeSupport.boundsIn(list.findViewById(R.id.rl_content_layout), comments);
        int area = box.width() * box.height();
        // More than three quarters dark: a 1000×400 box, 400000 px, needs over 300000 dark pixels.
        assertTrue("dark pixels of the box", TweenHomeSupport.darkPixels(saved, box) > area * 3 / 4);
        Rect name = TweenHomeSupport.boundsIn(list.findViewById(R.id.rl_content_layout), first.findViewById(R.id.tv_name));
        // Light pixels are the name area minus its dark pixels; more than 30 means text lighter
        // than the dark background.
        int text = name.width() * name.height() - TweenHomeSupport.darkPixels(saved, name);
        assertTrue("light pixels of the name " + text, text > 30);
        Rect face = TweenHomeSupport.boundsIn(list.findViewById(R.id.rl_content_layout), first.findViewById(R.id.iv_avatar));
        int pixel = saved.getPixel(face.centerX(), face.centerY());
        // The hex colour is the failure message; green above 200 and red below 80 match the green
        // avatar.
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 80);
    }

    /** Taps 保存 and reads back the picture it added to the album. */
    private static Bitmap save(CommentListActivity list) {
        // A zero-length step so the UI settles before the album is listed.
        AppTestSupport.waitFor(() -> true, 0);
        List<File> before = TweenHomeSupport.saved("IMG_");
        // Clears earlier toasts so a save message left from a previous save cannot satisfy the
        // wait below.
        ShadowToast.reset();
        list.findViewById(R.id.tv_right).performClick();
        assertTrue(waitForToast("图片已保存到相册", 1000));
        List<File> after = TweenHomeSupport.saved("IMG_");
        // The difference between the two listings is exactly the file this save added; more than
        // one or none fails.
        after.removeAll(before);
        assertEquals(1, after.size());
        return BitmapFactory.decodeFile(after.get(0).getPath());
    }

    /** Drawn text in the comment list's area of the saved picture; asserts the list has room and rows. */
    private static int comments(CommentListActivity list, Bitmap saved) {
        RecyclerView comments = list.findViewById(R.id.rv_comment);
        // Asserts that the list has height and rows before its area is measured.
        assertTrue(comments.getHeight() > 0 && comments.getChildCount() > 0);
        int dark = TweenHomeSupport.darkPixels(saved, TweenHomeSupport.boundsIn(list.findViewById(R.id.rl_content_layout), comments));
        // Requires over 300 dark pixels and returns the count for comparison.
        assertTrue("text pixels " + dark, dark > 300);
        return dark;
    }
}
