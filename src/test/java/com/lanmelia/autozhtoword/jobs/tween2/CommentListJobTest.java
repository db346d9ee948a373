package com.lanmelia.autozhtoword.jobs.tween2;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.CommentListActivity;
import com.lanmelia.autozhtoword.activity.CommentTitleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J42: comment-section image: edit the header, save the picture to the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentListJobTest {

    @Test
    public void editHeaderThenSaveImage() {
        Tween2Support.setVip(false);
        Tween2Support.grantMedia();
        ActivityController<CommentListActivity> controller = Robolectric.buildActivity(CommentListActivity.class).setup();
        CommentListActivity list = controller.get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_vip_mark).getVisibility());

        Tween2Support.click(list, R.id.rl_title_layout);
        CommentTitleActivity title = Tween2Support.next(list, CommentTitleActivity.class);
        Tween2Support.click(title, R.id.tv_sure);
        assertTrue(waitForToast("请输入大家都在搜的内容", 1000));
        ((EditText) title.findViewById(R.id.et_title)).setText("高考志愿");
        Tween2Support.click(title, R.id.tv_sure);
        assertTrue(waitForToast("请输入总评论数量", 1000));
        ((EditText) title.findViewById(R.id.et_comment)).setText("888");
        Tween2Support.click(title, R.id.tv_sure);
        assertTrue(title.isFinishing());

        controller.pause().resume();
        assertEquals("《高考志愿》", ((TextView) list.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("888条评论", ((TextView) list.findViewById(R.id.tv_comment)).getText().toString());

        File[] before = Tween2Support.albumPictures().listFiles();
        int count = before == null ? 0 : before.length;
        list.findViewById(R.id.tv_right).performClick();
        assertTrue(waitForToast("图片已保存到相册", 1000));
        File[] after = Tween2Support.albumPictures().listFiles();
        assertEquals(count + 1, after.length);
    }
}
