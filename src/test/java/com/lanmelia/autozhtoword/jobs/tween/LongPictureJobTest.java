/*
 * Drives the long-picture screen through its export button and quality dialog, once as a VIP and
 * once without VIP. Each test writes thirty lines of text into shared preferences before building
 * the activity, so the editor opens with content already in place. The VIP path checks that
 * exactly one new album picture appears and that it is taller than it is wide. The non-VIP path
 * makes the same clicks and checks that they open the VIP page instead.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.prefs;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.ScrollLongPictureActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** Long picture, exported as one image after the quality dialog; VIP only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongPictureJobTest {

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the next test always starts with VIP
        // switched off.
        TweenTestSupport.vip(false);
    }

    private ScrollLongPictureActivity openWithText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            text.append("第").append(i).append("行，长图推文的内容。\n");
        }
        // This must be written before the activity is built, because setup() runs the lifecycle
        // that reads the saved content.
        prefs().putString("SCROLL_PICTURE_LONG_content", text.toString());
        return Robolectric.buildActivity(ScrollLongPictureActivity.class).setup().get();
    }

    @Test
    public void vipExportsOneLongImage() throws Exception {
        TweenTestSupport.vip(true);
        TweenTestSupport.grantMedia();
        ScrollLongPictureActivity activity = openWithText();
        // The album is listed before the export so that the new image can be found by set
        // difference afterwards.
        List<File> before = TweenTestSupport.albumPictures();

        activity.findViewById(R.id.tv_right).performClick();
        Dialog quality = TweenTestSupport.latestDialog();
        quality.findViewById(R.id.tv_confirm).performClick();

        // The export finishes later than the click, so the test waits up to 20 s for the success
        // toast.
        assertTrue(TweenTestSupport.waitClock(() -> "长图已保存到相册".equals(lastToast()), 20000));
        List<File> after = TweenTestSupport.albumPictures();
        after.removeAll(before);
        assertEquals(1, after.size());
        BufferedImage image = ImageIO.read(after.get(0));
        // Thirty stacked lines of text should give a portrait image.
        assertTrue(image.getHeight() > image.getWidth());
    }

    @Test
    public void nonVipIsSentToVipPage() {
        TweenTestSupport.vip(false);
        ScrollLongPictureActivity activity = openWithText();
        activity.findViewById(R.id.tv_right).performClick();
        // The clicks are the same as on the VIP path, so the VIP check comes after the quality
        // dialog is confirmed.
        TweenTestSupport.latestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent next = startedBy(activity);
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
    }
}
