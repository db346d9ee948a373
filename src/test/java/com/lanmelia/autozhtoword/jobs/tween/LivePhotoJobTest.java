/*
 * Follows a live-photo tween from Home to a saved video, on a tall 360×2400 dp screen with
 * HostMediaMetadataRetriever as a shadow. ffmpeg builds a 3-second 320×568 test clip with a 440 Hz
 * tone, and its path is stored as the background. The editor's export dialog then starts the
 * auto-record screen, whose VideoView the test drives by hand: a prepared 3-second player, a
 * granted screen capture, 4.5 seconds of looper time, then completion. The file that
 * HostAlbum.install catches must last over a second and carry both audio and a video stream.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.prefs;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AutoRecordLivePhotoActivity;
import com.lanmelia.autozhtoword.activity.LivePhotoActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.host.HostAlbum;
import com.lanmelia.autozhtoword.host.HostMediaMetadataRetriever;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Live photo from Home: export → auto record while the background video plays → its audio merged into the mp4,
 * the recording cut to the audio's length keeping its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp", shadows = HostMediaMetadataRetriever.class)
public class LivePhotoJobTest {

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so VIP is off again for whatever runs next.
        TweenTestSupport.vip(false);
    }

    @Test
    public void recordedVideoGetsBackgroundAudio() throws Exception {
        // Started inside the test because loginToMain needs it.
        AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.loginToMain("live_user1");
        TweenTestSupport.vip(true);
        TweenTestSupport.grantMedia();
        // The returned list collects the files the app saves to the album.
        List<File> album = HostAlbum.install();
        File bg = File.createTempFile("live_bg", ".mp4");
        // Both inputs last 3 seconds; -shortest ends the output at the shorter one.
        TweenTestSupport.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x568:rate=25:duration=3", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=3", "-pix_fmt", "yuv420p", "-shortest", bg.getPath());
        // The editor reads the background video from this key.
        prefs().putString("LIVE_PHOTO_OUT_bg_path", bg.getPath());

        AppTestSupport.clickText(main, "实况图推文");
        Intent toEditor = startedBy(main);
        assertEquals(LivePhotoActivity.class.getName(), toEditor.getComponent().getClassName());
        LivePhotoActivity editor = Robolectric.buildActivity(LivePhotoActivity.class, toEditor).setup().get();
        editor.findViewById(R.id.tv_right).performClick();
        View dialogRoot = TweenTestSupport.latestDialog().findViewById(R.id.ll_origin_export_view);
        // The original-export part of the dialog is hidden.
        assertFalse(dialogRoot.isShown());
        TweenTestSupport.latestDialog().findViewById(R.id.tv_auto_record_normal).performClick();
        Intent toRecord = startedBy(editor);
        assertEquals(AutoRecordLivePhotoActivity.class.getName(), toRecord.getComponent().getClassName());

        AutoRecordLivePhotoActivity record = Robolectric.buildActivity(AutoRecordLivePhotoActivity.class, toRecord).setup().get();
        VideoView video = record.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        // the video device: ready, then (after the recorder started it) finished playing
        MediaPlayer media = new MediaPlayer();
        // Registered before setDataSource so the shadow player knows this source: 3000 ms long,
        // with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bg.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        media.setDataSource(bg.getPath());
        media.prepare();
        // Reports the player as prepared, as the video device would.
        player.getOnPreparedListener().onPrepared(media);
        String recorded = TweenTestSupport.grantScreenCapture(record);
        // The recorder starts playback once the player is prepared and capture is granted.
        assertTrue(video.isPlaying());
        // recorded longer than the background's sound: the app cuts the recording's start with a stream copy
        for (int i = 0; i < 45; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Finishing playback is what leads the recorder on to merge the audio and save.
        player.getOnCompletionListener().onCompletion(null);

        // Waits up to 60 seconds for the save toast.
        assertTrue(TweenTestSupport.waitClock(() -> "视频已保存到相册".equals(lastToast()), 60000));
        assertEquals(1, album.size());
        // The saved video must last more than one second.
        assertTrue(TweenTestSupport.probeDuration(album.get(0).getPath()) > 1);
        assertTrue(TweenTestSupport.hasAudio(album.get(0).getPath()));
        // ffprobe lists the codec_type of the video streams only, one per line with no header.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries",
                "stream=codec_type", "-of", "csv=p=0", album.get(0).getPath()).start();
        String streams = new String(probe.getInputStream().readAllBytes());
        // Output is read fully first; then the process gets up to 30 seconds to exit.
        probe.waitFor(30, TimeUnit.SECONDS);
        assertTrue("the saved live photo has a video stream", streams.contains("video"));
    }
}
