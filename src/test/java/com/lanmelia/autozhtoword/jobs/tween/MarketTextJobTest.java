package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AutoRecordMarketTextActivity;
import com.lanmelia.autozhtoword.activity.MarketTextActivity;
import com.lanmelia.autozhtoword.activity.PreviewMarketTextActivity;
import com.xiaopo.flying.sticker.StickerCacheHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** J39: marketing video: voice + subtitles → preview → auto record → mp4 with the voice merged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketTextJobTest {

    @After
    public void tearDown() {
        TweenTestSupport.vip(false);
    }

    @Test
    public void recordWithVoice() throws Exception {
        TweenTestSupport.vip(true);
        TweenTestSupport.grantMedia();
        List<File> album = TweenTestSupport.installAlbum();
        // what text-to-voice (J51, fromMarket) leaves: an mp3, its srt, and the text
        File voice = File.createTempFile("market_voice", ".mp3");
        TweenTestSupport.ffmpeg("-f", "lavfi", "-i", "sine=frequency=330:duration=3", voice.getPath());
        File srt = File.createTempFile("market_voice", ".srt");
        String text = "今天说一件事\n大家都知道\n";
        Files.write(srt.toPath(), ("1\n00:00:00,000 --> 00:00:01,500\n今天说一件事\n\n2\n00:00:01,500 --> 00:00:03,000\n大家都知道\n\n")
                .getBytes(StandardCharsets.UTF_8));
        StickerCacheHelper.getInstance().init(RuntimeEnvironment.getApplication(), "MARKET_TEXT");
        StickerCacheHelper.getInstance().updateContentCache(text, voice.getPath(), srt.getPath());
        // the device's player knows the voice lasts 3 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        MarketTextActivity editor = Robolectric.buildActivity(MarketTextActivity.class).setup().get();
        editor.findViewById(R.id.tv_right).performClick();
        Intent toPreview = startedBy(editor);
        assertEquals(PreviewMarketTextActivity.class.getName(), toPreview.getComponent().getClassName());

        PreviewMarketTextActivity preview = Robolectric.buildActivity(PreviewMarketTextActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.tv_right).performClick();
        assertFalse(TweenTestSupport.latestDialog().findViewById(R.id.ll_origin_export_view).isShown());
        TweenTestSupport.latestDialog().findViewById(R.id.tv_auto_record_normal).performClick();
        Intent toRecord = startedBy(preview);
        assertEquals(AutoRecordMarketTextActivity.class.getName(), toRecord.getComponent().getClassName());

        AutoRecordMarketTextActivity record = Robolectric.buildActivity(AutoRecordMarketTextActivity.class, toRecord).setup().get();
        TweenTestSupport.grantScreenCapture(record);

        assertTrue(TweenTestSupport.waitClock(() -> "视频已保存到相册".equals(lastToast()), 60000));
        assertEquals(1, album.size());
        assertTrue(TweenTestSupport.probeDuration(album.get(0).getPath()) > 1);
        assertTrue(TweenTestSupport.hasAudio(album.get(0).getPath()));
    }
}
