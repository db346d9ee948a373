package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.prefs;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AutoRecordLivePhotoActivity;
import com.lanmelia.autozhtoword.activity.LivePhotoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.List;

/** J40: live photo: export → auto record while the background video plays → its audio merged into the mp4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePhotoJobTest {

    @After
    public void tearDown() {
        TweenTestSupport.vip(false);
    }

    @Test
    public void recordedVideoGetsBackgroundAudio() throws Exception {
        TweenTestSupport.vip(true);
        TweenTestSupport.grantMedia();
        List<File> album = TweenTestSupport.installAlbum();
        File bg = File.createTempFile("live_bg", ".mp4");
        TweenTestSupport.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x568:rate=25:duration=3", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=3", "-pix_fmt", "yuv420p", "-shortest", bg.getPath());
        // the device's media metadata for the background: it has sound
        ShadowMediaMetadataRetriever.addMetadata(bg.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        prefs().putString("LIVE_PHOTO_OUT_bg_path", bg.getPath());

        LivePhotoActivity editor = Robolectric.buildActivity(LivePhotoActivity.class).setup().get();
        editor.findViewById(R.id.tv_right).performClick();
        View dialogRoot = TweenTestSupport.latestDialog().findViewById(R.id.ll_origin_export_view);
        assertFalse(dialogRoot.isShown());
        TweenTestSupport.latestDialog().findViewById(R.id.tv_auto_record_normal).performClick();
        Intent toRecord = startedBy(editor);
        assertEquals(AutoRecordLivePhotoActivity.class.getName(), toRecord.getComponent().getClassName());

        AutoRecordLivePhotoActivity record = Robolectric.buildActivity(AutoRecordLivePhotoActivity.class, toRecord).setup().get();
        VideoView video = record.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        // the video device: ready, then (after the recorder started it) finished playing
        MediaPlayer media = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bg.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        media.setDataSource(bg.getPath());
        media.prepare();
        player.getOnPreparedListener().onPrepared(media);
        String recorded = TweenTestSupport.grantScreenCapture(record);
        assertTrue(video.isPlaying());
        TweenTestSupport.waitClock(() -> false, 2000);
        player.getOnCompletionListener().onCompletion(null);

        assertTrue(TweenTestSupport.waitClock(() -> "视频已保存到相册".equals(lastToast()), 60000));
        assertEquals(1, album.size());
        assertTrue(TweenTestSupport.probeDuration(album.get(0).getPath()) > 1);
        assertTrue(TweenTestSupport.hasAudio(album.get(0).getPath()));
    }
}
