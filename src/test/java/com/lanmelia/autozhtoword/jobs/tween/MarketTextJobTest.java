/*
 * Runs the marketing-video flow from login to a saved mp4: importing a local voice and an SRT
 * subtitle file, previewing, auto-recording, and checking the album. Each later activity is built
 * from the intent its predecessor started, so the chain editor → preview → recorder follows the
 * app's own navigation. The voice is a 3-second tone made by ffmpeg, and the subtitle file has two
 * cues that cover the same 3 seconds. VIP is switched on only just before leaving the editor, and
 * tearDown switches it off again.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.lanmelia.autozhtoword.AppTestSupport;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AutoRecordMarketTextActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.MarketTextActivity;
import com.lanmelia.autozhtoword.activity.PreviewMarketTextActivity;
import com.lanmelia.autozhtoword.host.HostAlbum;
import com.lanmelia.autozhtoword.view.MarketTextView;
import com.xiaopo.flying.sticker.StickerCacheHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Marketing video from Home: a local voice + subtitle import → preview → auto record → mp4 with the voice merged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketTextJobTest {

    @After
    public void tearDown() {
        TweenTestSupport.vip(false);
    }

    @Test
    public void recordWithLocalVoiceImport() throws Exception {
        AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.loginToMain("market_user1");
        TweenTestSupport.grantMedia();
        // This list is read again after the save toast, where it must hold exactly one file.
        List<File> album = HostAlbum.install();
        File voice = File.createTempFile("market_voice", ".mp3");
        // The lavfi source is a 330 Hz sine wave lasting 3 s, and the .mp3 extension of the temp
        // file selects the output format.
        TweenTestSupport.ffmpeg("-f", "lavfi", "-i", "sine=frequency=330:duration=3", voice.getPath());
        File srt = File.createTempFile("market_voice", ".srt");
        // The two cues run from 0 to 1.5 s and from 1.5 to 3 s, matching the voice length. The
        // content expected in the editor later is the two cue texts, each followed by a newline.
        Files.write(srt.toPath(), ("1\n00:00:00,000 --> 00:00:01,500\n今天说一件事\n\n2\n00:00:01,500 --> 00:00:03,000\n大家都知道\n\n")
                .getBytes(StandardCharsets.UTF_8));
        // the device's player knows the voice lasts 3 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        AppTestSupport.clickHomeEntry(main, "营销号推文");
        MarketTextActivity editor = Robolectric.buildActivity(MarketTextActivity.class, startedBy(main)).setup().get();
        // 导入: the voice from the audio picker, the subtitles from the system's file chooser
        editor.findViewById(R.id.ll_import_url_layout).performClick();
        Dialog dialog = TweenTestSupport.latestDialog();
        // The local voice option is selected and the path is typed straight into the field, so no
        // audio picker result is needed.
        dialog.findViewById(R.id.tv_voice_local).performClick();
        ((EditText) dialog.findViewById(R.id.et_voice)).setText(voice.getPath());
        dialog.findViewById(R.id.tv_srt_local).performClick();
        // The subtitle icon starts the system chooser for a result, and the test answers it with a
        // file URI pointing at the srt.
        dialog.findViewById(R.id.iv_srt).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(srt)));
        dialog.findViewById(R.id.tv_sure).performClick();
        MarketTextView view = editor.findViewById(R.id.view_mark_text);
        // The last toast is used as the failure message, so any import error shows up in the
        // assertion output.
        assertTrue(String.valueOf(lastToast()), TweenTestSupport.waitClock(() -> "今天说一件事\n大家都知道\n".equals(view.getContent()), 10000));
        // Confirming the import also stores the voice path in the shared sticker cache model.
        assertEquals(voice.getPath(), StickerCacheHelper.getInstance().getCacheMarketModel().getVoicePath());

        // VIP is granted only now, so the import steps above ran as a non-VIP user.
        TweenTestSupport.vip(true);
        editor.findViewById(R.id.tv_right).performClick();
        Intent toPreview = startedBy(editor);
        assertEquals(PreviewMarketTextActivity.class.getName(), toPreview.getComponent().getClassName());

        PreviewMarketTextActivity preview = Robolectric.buildActivity(PreviewMarketTextActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.tv_right).performClick();
        // In this flow the export dialog must keep its ll_origin_export_view section hidden, and
        // the normal auto-record option is used instead.
        assertFalse(TweenTestSupport.latestDialog().findViewById(R.id.ll_origin_export_view).isShown());
        TweenTestSupport.latestDialog().findViewById(R.id.tv_auto_record_normal).performClick();
        Intent toRecord = startedBy(preview);
        assertEquals(AutoRecordMarketTextActivity.class.getName(), toRecord.getComponent().getClassName());

        AutoRecordMarketTextActivity record = Robolectric.buildActivity(AutoRecordMarketTextActivity.class, toRecord).setup().get();
        // The recorder cannot start until the screen-capture permission result has been granted.
        TweenTestSupport.grantScreenCapture(record);

        // Recording and merging the voice can take a long time, so the wait is up to 60 s.
        assertTrue(TweenTestSupport.waitClock(() -> "视频已保存到相册".equals(lastToast()), 60000));
        assertEquals(1, album.size());
        // A duration over one second together with an audio stream shows that the voice was merged
        // into the video.
        assertTrue(TweenTestSupport.probeDuration(album.get(0).getPath()) > 1);
        assertTrue(TweenTestSupport.hasAudio(album.get(0).getPath()));
    }
}
