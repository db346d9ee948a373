/*
 * Robolectric tests of the scroll-text flow, where input comes from prefs under "SCROLL_TEXT_"
 * keys. The setting screen starts the preview, and the preview's right button shows the export
 * dialog. Each next screen is built from the intent the previous one started. The dialog's options
 * either start auto-record or refuse with a toast, and native graphics mode lets the recorder
 * render real frames.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.prefs;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AutoRecordScrollTextActivity;
import com.lanmelia.autozhtoword.activity.PreviewScrollTextActivity;
import com.lanmelia.autozhtoword.activity.SettingScrollTextActivity;
import com.lanmelia.autozhtoword.host.HostAlbum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** Scrolling text: settings → preview → export dialog → auto record → an mp4 written by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollTextJobTest {

    @After
    public void tearDown() {
        // `vip` writes both prefs and a static flag, so the VIP state is reset here to keep it
        // from leaking into other tests.
        TweenTestSupport.vip(false);
    }

    @Test
    public void autoRecordWritesVideo() throws Exception {
        TweenTestSupport.vip(true);
        TweenTestSupport.grantMedia();
        // The returned list receives files saved to the album; exactly one is expected at the end.
        List<File> album = HostAlbum.install();
        StringBuilder text = new StringBuilder();
        // Builds 40 numbered lines, from 第0行 to 第39行.
        for (int i = 0; i < 40; i++) {
            text.append("第").append(i).append("行滚屏推文。\n");
        }
        // The content must be in prefs before the setting screen is built, since the screen reads
        // it then.
        prefs().putString("SCROLL_TEXT_content", text.toString());
        SettingScrollTextActivity setting = Robolectric.buildActivity(SettingScrollTextActivity.class).setup().get();
        setting.findViewById(R.id.tv_right).performClick();
        Intent toPreview = startedBy(setting);
        assertEquals(PreviewScrollTextActivity.class.getName(), toPreview.getComponent().getClassName());

        PreviewScrollTextActivity preview = Robolectric.buildActivity(PreviewScrollTextActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.tv_right).performClick();
        Dialog export = TweenTestSupport.latestDialog();
        export.findViewById(R.id.tv_auto_record_normal).performClick();
        Intent toRecord = startedBy(preview);
        assertEquals(AutoRecordScrollTextActivity.class.getName(), toRecord.getComponent().getClassName());

        AutoRecordScrollTextActivity record = Robolectric.buildActivity(AutoRecordScrollTextActivity.class, toRecord).setup().get();
        // Waits up to 30 s for the capture request with code 1009 and answers it with RESULT_OK.
        // It returns the recorder's file path read by reflection, which may be null; that is why
        // it is checked below.
        String video = TweenTestSupport.grantScreenCapture(record);
        // Recording and saving run on the moving looper clock for up to 120000 ms, until the
        // saved-to-album toast appears.
        assertTrue(TweenTestSupport.waitClock(() -> "视频已保存到相册".equals(lastToast()), 120000));
        assertNotNull(video);
        assertTrue(new File(video).isFile());
        // `probeDuration` gives -1 when ffprobe prints no number, so this needs a readable
        // duration over one second.
        assertTrue(TweenTestSupport.probeDuration(video) > 1);
        assertEquals(1, album.size());
        // Equal lengths show the album copy is the recorded file.
        assertEquals(new File(video).length(), album.get(0).length());
    }

    /**
     * Passes through the setting screen each time, so prefs changed before the call take effect in
     * the new preview.
     */
    private PreviewScrollTextActivity openPreview() {
        prefs().putString("SCROLL_TEXT_content", "第一行滚屏推文。\n第二行。");
        SettingScrollTextActivity setting = Robolectric.buildActivity(SettingScrollTextActivity.class).setup().get();
        setting.findViewById(R.id.tv_right).performClick();
        return Robolectric.buildActivity(PreviewScrollTextActivity.class, startedBy(setting)).setup().get();
    }

    @Test
    public void frameExportChecks() {
        TweenTestSupport.vip(true);
        // A speed of 0 must stop the 30 fps export with a toast.
        prefs().putInt("SCROLL_TEXT_scroll_speed", 0);
        PreviewScrollTextActivity preview = openPreview();
        preview.findViewById(R.id.tv_right).performClick();
        TweenTestSupport.latestDialog().findViewById(R.id.tv_merge_video_30).performClick();
        assertEquals("导出视频滚屏速度不能为0", lastToast());

        // Speed 5 passes the speed check, so the mp4 background path becomes the reason the 60 fps
        // export is refused.
        prefs().putInt("SCROLL_TEXT_scroll_speed", 5);
        prefs().putString("SCROLL_TEXT_OUT_bg_path", "/sdcard/bg.mp4");
        preview = openPreview();
        preview.findViewById(R.id.tv_right).performClick();
        TweenTestSupport.latestDialog().findViewById(R.id.tv_merge_video_60).performClick();
        assertEquals("帧率导出不支持视频背景，请更换图片背景", lastToast());
    }
}
