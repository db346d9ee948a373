/*
 * Runs picture stitching from home. The export button stays disabled until pictures are added. Two
 * tall pictures are then picked, carried into the preview, and recorded with the high-quality
 * option. The scroll speed is written to preferences before the editor opens. After recording, the
 * test checks the recorder's own views: the pictures must be stacked without overlap and scrolled
 * to the very end. Finally, the video length is tied to the distance scrolled.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.prefs;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AutoRecordPictureLongActivity;
import com.lanmelia.autozhtoword.activity.PictureLongActivity;
import com.lanmelia.autozhtoword.activity.PreviewPictureLongActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Picture stitch from Home: pick album pictures, preview, export the pictures scrolling from top to end as an mp4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureLongJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void pickedPicturesRecordedToVideo() {
        TweenHomeSupport.grantMedia();
        // This is set before any activity is built so that the recorder reads speed 10, which the
        // comment near the end turns into 10 px every 10 ms.
        prefs().putInt("PICTURE_LONG_scroll_speed", 10);
        PictureLongActivity editor = TweenHomeSupport.fromHome("stitch_user", true, "图片拼接", PictureLongActivity.class).get();
        // Export stays disabled while no picture has been added.
        assertFalse(editor.findViewById(R.id.tv_right).isEnabled());

        TweenHomeSupport.openPicker(editor, R.id.ll_add_image);
        // Each picture is 400×1200 in a single colour, and each becomes one child of
        // ll_long_picture.
        TweenHomeSupport.pick(TweenHomeSupport.picture("p1.jpg", 400, 1200, Color.RED),
                TweenHomeSupport.picture("p2.jpg", 400, 1200, Color.BLUE));
        assertEquals(2, ((LinearLayout) editor.findViewById(R.id.ll_long_picture)).getChildCount());
        assertTrue(editor.findViewById(R.id.tv_right).isEnabled());

        editor.findViewById(R.id.tv_right).performClick();
        PreviewPictureLongActivity preview = TweenHomeSupport.next(editor, PreviewPictureLongActivity.class);
        assertEquals(2, ((LinearLayout) preview.findViewById(R.id.ll_long_picture)).getChildCount());
        preview.findViewById(R.id.tv_right).performClick();
        // The high option must set the recordHDVideo extra to true.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_auto_record_high).performClick();
        Intent record = startedBy(preview);
        assertEquals(AutoRecordPictureLongActivity.class.getName(), record.getComponent().getClassName());
        assertTrue(record.getBooleanExtra("recordHDVideo", false));

        AutoRecordPictureLongActivity recorder = Robolectric.buildActivity(AutoRecordPictureLongActivity.class, record).setup().get();
        File video = TweenHomeSupport.recordAndSave(recorder, 60000);
        assertNotNull(video);
        // the pictures stand one above the other and scroll to the end: 10 px each 10 ms, recorded all the way
        LinearLayout pictures = recorder.findViewById(R.id.ll_long_picture);
        // The second picture's top must be at or below the first picture's bottom, so the two do
        // not overlap.
        assertTrue(pictures.getChildAt(1).getTop() >= pictures.getChildAt(0).getBottom());
        NestedScrollView scroll = recorder.findViewById(R.id.sv_content_layout);
        // The view must have scrolled at all and must be unable to scroll further down, meaning it
        // reached the end.
        assertTrue(scroll.getScrollY() > 0 && !scroll.canScrollVertically(1));
        double seconds = TweenHomeSupport.duration(video, "v");
        // At 10 px per 10 ms, which is 1 px per ms, scrolling Y px takes Y ms, so the video must
        // last at least Y/1000 s. For example, 1800 px scrolled needs at least 1.8 s. The message
        // reports both numbers on failure.
        assertTrue("video " + seconds + " s, scrolled " + scroll.getScrollY() + " px", seconds >= scroll.getScrollY() / 1000.0);
    }
}
