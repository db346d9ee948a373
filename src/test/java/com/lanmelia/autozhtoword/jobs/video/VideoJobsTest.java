/*
 * Runs each video tool screen from an empty tap through a real ffmpeg job. Most tests first check
 * the refusal toast for missing input, then supply inputs through the picker helpers, then wait
 * for the save toast and check the one album file with ffprobe. setUp resets the static VIP flag,
 * the permissions, the picker guard and the album before every test. The album list is kept in a
 * static field so the static helpers saved and savedFile can assert on it. Other tests cover VIP
 * gating, a vanished input, an unreadable input and a second run on the same screen.
 */
package com.lanmelia.autozhtoword.jobs.video;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static com.lanmelia.autozhtoword.jobs.video.VideoJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.EncryptUtils;
import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.ClearVideoVoiceActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.MediaToolActivity;
import com.lanmelia.autozhtoword.activity.RemoveSubtitleActivity;
import com.lanmelia.autozhtoword.activity.VideoCompressActivity;
import com.lanmelia.autozhtoword.activity.VideoCoverActivity;
import com.lanmelia.autozhtoword.activity.VideoCropActivity;
import com.lanmelia.autozhtoword.activity.VideoEditMd5Activity;
import com.lanmelia.autozhtoword.activity.VideoFlipActivity;
import com.lanmelia.autozhtoword.activity.VideoMergeActivity;
import com.lanmelia.autozhtoword.activity.VideoPictureMergeActivity;
import com.lanmelia.autozhtoword.activity.VideoTransActivity;
import com.lanmelia.autozhtoword.activity.VideoTrimActivity;
import com.lanmelia.autozhtoword.activity.VideoVoiceMergeActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.host.HostAlbum;
import com.lanmelia.autozhtoword.host.HostMediaMetadataRetriever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Video tools. Each picks its input through the picker's answer, runs ffmpeg and saves to the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp", shadows = HostMediaMetadataRetriever.class)
public class VideoJobsTest {
    /**
     * Static so the static helpers below can reach it; setUp replaces it with a fresh album for
     * every test.
     */
    private static List<File> album;

    @Before
    public void setUp() {
        // isVip is static and survives between tests, so each test starts as a non-VIP user unless
        // open or makeVip grants VIP.
        MainActivity.isVip = false;
        grantMedia();
        freshPickerGuard();
        album = HostAlbum.install();
    }

    /**
     * VIP is granted after setup, because makeVip needs a built activity to refresh against.
     */
    private static <T extends BaseActivity> T open(Class<T> screen, boolean vip) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        if (vip) {
            makeVip(activity);
        }
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The single album file the job saved, read by ffprobe. */
    private static JSONObject saved() {
        return probe(savedFile().getPath());
    }

    /**
     * Checking for exactly one non-empty file catches both a missing save and a duplicate save.
     */
    private static File savedFile() {
        assertEquals(1, album.size());
        File file = album.get(0);
        assertTrue(file.length() > 0);
        return file;
    }

    private static void assertSaved(String toast) {
        // Waits up to 60000 ms; the failure message includes the last toast, so a refusal or error
        // toast is visible in the report.
        assertTrue("toast " + toast + ", last " + lastToast(), waitForToast(toast, 60000));
    }

    @Test
    public void mergeJoinsTwoVideos() {
        String first = makeVideo("first.mp4", 160, 120, 1, true);
        String second = makeVideo("second.mp4", 160, 120, 1, true);
        VideoMergeActivity activity = open(VideoMergeActivity.class, true);
        click(activity, R.id.tv_merge);
        // Merging with neither slot filled is refused with a toast and no job.
        assertEquals("请选择两个视频！", lastToast());

        pick(activity.findViewById(R.id.rl_video_layout1), first);
        pick(activity.findViewById(R.id.rl_video_layout2), second);
        click(activity, R.id.tv_merge);
        assertSaved("合并视频已保存");
        // Two 1 s clips should join into about 2 s; 0.3 s of slack allows for encoder padding at
        // the joins.
        assertEquals(duration(first) + duration(second), saved().getJSONObject("format").getDoubleValue("duration"), 0.3);
    }

    @Test
    public void mergeWaitsForTheFirstVideo() {
        String first = makeVideo("one.mp4", 160, 120, 1, true);
        String second = makeVideo("two.mp4", 160, 120, 2, true);
        VideoMergeActivity activity = open(VideoMergeActivity.class, true);
        // Only the second slot is filled here, so the refusal must still come when the first is
        // empty.
        pick(activity.findViewById(R.id.rl_video_layout2), second);
        click(activity, R.id.tv_merge);
        assertEquals("请选择两个视频！", lastToast());

        pick(activity.findViewById(R.id.rl_video_layout1), first);
        click(activity, R.id.tv_merge);
        assertSaved("合并视频已保存");
        // 1 s + 2 s = about 3 s, checked against the container duration.
        assertEquals(duration(first) + duration(second), saved().getJSONObject("format").getDoubleValue("duration"), 0.3);
    }

    @Test
    public void pictureMergeTakesAVideoWithoutAudio() {
        String video = makeVideo("silent.mp4", 160, 120, 1, false);
        String picture = makePicture("head.jpg", 160, 120);
        VideoPictureMergeActivity activity = open(VideoPictureMergeActivity.class, true);
        pick(activity.findViewById(R.id.rl_video_layout1), video);
        pick(activity.findViewById(R.id.rl_video_layout2), picture);
        click(activity, R.id.tv_merge);
        assertSaved("生成的视频已保存");
        JSONObject out = stream(saved(), "video");
        // The video stream should run about 3 s longer than the silent source, so the picture adds
        // roughly 3 s of frames.
        assertEquals(3 + duration(video), out.getDoubleValue("duration"), 0.3);
    }

    @Test
    public void muteDropsTheAudio() {
        String video = makeVideo("voice.mp4", 160, 120, 1, true);
        ClearVideoVoiceActivity activity = open(ClearVideoVoiceActivity.class, true);
        // No tap is made: the screen opens the picker itself when it is built, and answerPicker
        // would fail if it had not.
        answerPicker(video);
        click(activity, R.id.tv_start_clear_voice);
        assertSaved("消声视频已保存");
        JSONObject out = saved();
        assertNotNull(stream(out, "video"));
        assertNull(stream(out, "audio"));
    }

    @Test
    public void compressReencodesAt30Fps() {
        String video = makeVideo("big.mp4", 320, 240, 1, true);
        VideoCompressActivity activity = open(VideoCompressActivity.class, true);
        answerPicker(video);
        click(activity, R.id.tv_start_compress);
        assertSaved("压缩视频已保存");
        JSONObject out = stream(saved(), "video");
        assertEquals("h264", out.getString("codec_name"));
        // The source was made at 25 fps, so an output at 30/1 shows the stream was re-encoded and
        // not copied.
        assertEquals("30/1", out.getString("r_frame_rate"));
    }

    @Test
    public void flipTurnsTheVideoUpsideDown() {
        String video = makeVideo("upright.mp4", 160, 120, 1, false);
        VideoFlipActivity activity = open(VideoFlipActivity.class, true);
        answerPicker(video);
        click(activity, R.id.rb_vertical);
        click(activity, R.id.tv_start_flip);
        assertSaved("翻转视频已保存");
        String out = savedFile().getPath();
        // The output must match a vertically flipped source within 5 and differ from the unflipped
        // source by more than 20, so an unchanged copy cannot pass.
        assertTrue(frameDifference(out, video, "vflip") < 5);
        assertTrue(frameDifference(out, video, "null") > 20);
    }

    @Test
    public void transRewrapsIntoMp4() {
        // The input is an mkv holding h264 and aac; the output must be an mp4 with those codecs.
        String video = makeVideo("clip.mkv", 160, 120, 1, true);
        VideoTransActivity activity = open(VideoTransActivity.class, true);
        answerPicker(video);
        click(activity, R.id.tv_start_trans);
        assertSaved("转换视频已保存");
        JSONObject out = saved();
        assertTrue(out.getJSONObject("format").getString("format_name").contains("mp4"));
        assertEquals("h264", stream(out, "video").getString("codec_name"));
        assertEquals("aac", stream(out, "audio").getString("codec_name"));
    }

    @Test
    public void aSecondRunOnTheSameScreenIsSavedToo() {
        // The name matches an earlier test's; makeVideo's -y overwrites it, and this source has no
        // audio.
        String video = makeVideo("clip.mkv", 160, 120, 1, false);
        VideoTransActivity activity = open(VideoTransActivity.class, true);
        answerPicker(video);
        click(activity, R.id.tv_start_trans);
        assertSaved("转换视频已保存");
        click(activity, R.id.tv_start_trans);
        // The second tap runs the same job again and must add a second album file within 60000 ms.
        assertTrue(waitFor(() -> album.size() == 2, 60000));
    }

    @Test
    public void trimKeepsTheChosenPart() {
        String video = makeVideo("long.mp4", 160, 120, 2, true);
        VideoTrimActivity activity = open(VideoTrimActivity.class, true);
        click(activity, R.id.tv_start_trim);
        assertEquals("请选择视频文件！", lastToast());

        pick(activity.findViewById(R.id.rl_video_layout), video);
        // The player reports 2000 ms, which gives the seek bars a range to map onto.
        preparePlayer(activity.findViewById(R.id.video_view), video);
        drag(activity.findViewById(R.id.sb_start), 0.5f);
        // With the start at half of 2 s, the remaining range is 1 s, shown as 00:01.
        assertEquals("时长: 00:01", ((TextView) activity.findViewById(R.id.tv_duration)).getText().toString());
        click(activity, R.id.tv_start_trim);
        assertSaved("视频已保存");
        assertEquals(1.0, saved().getJSONObject("format").getDoubleValue("duration"), 0.3);
    }

    @Test
    public void trimNeedsAPreparedRangeAndVip() {
        String video = makeVideo("long.mp4", 160, 120, 2, false);
        VideoTrimActivity activity = open(VideoTrimActivity.class, false);
        pick(activity.findViewById(R.id.rl_video_layout), video);
        click(activity, R.id.tv_start_trim);
        // Before the player is prepared no duration is known, so the range is empty and the screen
        // refuses it by its end-before-start toast.
        assertEquals("结束时间必须大于开始时间！", lastToast());

        preparePlayer(activity.findViewById(R.id.video_view), video);
        // With a range but no VIP, the tap opens the VIP screen and nothing is written.
        click(activity, R.id.tv_start_trim);
        Intent next = startedBy(activity);
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(album.isEmpty());
    }

    @Test
    public void cropMakesTheChosenRatio() {
        String video = makeVideo("wide.mp4", 320, 180, 1, true);
        AppTestSupport.startBackend();
        // This test reaches the crop screen from the main screen's tools menu after a login
        // against the test backend, not by building it directly.
        MainActivity main = AppTestSupport.loginToMain("crop_user1");
        AppTestSupport.clickText(main, "更多工具", "更多功能");
        MediaToolActivity tools = Robolectric.buildActivity(MediaToolActivity.class, startedBy(main)).setup().get();
        AppTestSupport.clickText(tools, "尺寸裁剪");
        VideoCropActivity activity = Robolectric.buildActivity(VideoCropActivity.class, startedBy(tools)).setup().get();
        makeVip(activity);
        click(activity, R.id.tv_start_crop);
        assertEquals("请选择视频文件！", lastToast());

        pick(activity.findViewById(R.id.rl_video_layout), video);
        click(activity, R.id.rl_ratio_layout);
        waitFor(() -> true, 0);
        // The ratio chooser is a dialog fragment found by its tag; the sixth option sets 1 : 1.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("ratio_dialog");
        dialog.requireView().findViewById(R.id.rb_type5).performClick();
        assertEquals("1 : 1", ((TextView) activity.findViewById(R.id.tv_ratio)).getText().toString());
        // The preview-size label is read before the crop so it can be compared with the real
        // output size afterwards.
        String size = ((TextView) activity.findViewById(R.id.tv_preview_size)).getText().toString();

        click(activity, R.id.tv_start_crop);
        assertSaved("视频已保存到相册");
        JSONObject out = stream(saved(), "video");
        // A 320×180 source cropped to 1 : 1 must come out square.
        assertEquals(out.getIntValue("width"), out.getIntValue("height"));
        assertEquals("裁剪后尺寸: " + out.getIntValue("width") + " × " + out.getIntValue("height"), size);
    }

    @Test
    public void cropOfAVanishedFileIsRefused() {
        String video = makeVideo("gone.mp4", 160, 120, 1, false);
        VideoCropActivity activity = open(VideoCropActivity.class, true);
        pick(activity.findViewById(R.id.rl_video_layout), video);
        // The file is deleted after it was picked, so the screen must check that it still exists
        // when the job starts.
        new File(video).delete();
        click(activity, R.id.tv_start_crop);
        assertEquals("视频文件不存在", lastToast());
        // Lets 1000 ms of clock run so a job that started anyway would have had time to save
        // before the album is checked.
        waitFor(() -> false, 1000);
        assertTrue(album.isEmpty());
    }

    @Test
    public void coverNeedsTheVideoSize() throws Exception {
        // a file the device's media retriever can't read
        String video = new File(workDir(), "unknown.mp4").getPath();
        // Three bytes are not a media file, so no width or height can be read from it.
        java.nio.file.Files.write(new File(video).toPath(), new byte[]{1, 2, 3});
        String picture = makePicture("cover.jpg", 64, 64);
        VideoCoverActivity activity = open(VideoCoverActivity.class, true);
        pick(activity.findViewById(R.id.rl_video_layout), video);
        pick(activity.findViewById(R.id.rl_picture_layout), picture);
        click(activity, R.id.tv_merge);
        assertEquals("无法获取视频尺寸，请重新选择视频！", lastToast());
        waitFor(() -> false, 1000);
        assertTrue(album.isEmpty());
    }

    @Test
    public void coverIsAttachedAtVideoSize() {
        String video = makeVideo("plain.mp4", 160, 120, 1, true);
        String picture = makePicture("cover.jpg", 64, 64);
        VideoCoverActivity activity = open(VideoCoverActivity.class, true);
        // Picking a cover before a video is refused before the picker opens.
        click(activity, R.id.rl_picture_layout);
        assertEquals("请先选择视频！", lastToast());

        pick(activity.findViewById(R.id.rl_video_layout), video);
        click(activity, R.id.tv_merge);
        assertEquals("请选择封面图片！", lastToast());
        pick(activity.findViewById(R.id.rl_picture_layout), picture);
        click(activity, R.id.tv_merge);
        assertSaved("视频已保存到相册");
        JSONObject out = saved();
        JSONObject cover = null;
        for (int i = 0; i < out.getJSONArray("streams").size(); i++) {
            JSONObject s = out.getJSONArray("streams").getJSONObject(i);
            // A cover is the stream marked as an attached picture; if several were marked, the
            // last one would be kept.
            if (s.getJSONObject("disposition").getIntValue("attached_pic") == 1) {
                cover = s;
            }
        }
        assertNotNull(cover);
        assertEquals("mjpeg", cover.getString("codec_name"));
        // The 64×64 picture must have been scaled to the video's 160×120 before attaching.
        assertEquals(160, cover.getIntValue("width"));
        assertEquals(120, cover.getIntValue("height"));
    }

    @Test
    public void removeSubtitleBlursTheBox() {
        String video = makeVideo("subtitled.mp4", 640, 480, 1, true);
        RemoveSubtitleActivity activity = open(RemoveSubtitleActivity.class, true);
        click(activity, R.id.tv_start_remove);
        assertEquals("请选择视频文件！", lastToast());

        pick(activity.findViewById(R.id.rl_video_layout), video);
        // Lets 100 ms of main-looper time pass after picking before the tap starts the job.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(activity, R.id.tv_start_remove);
        assertSaved("视频已保存到相册");
        String out = savedFile().getPath();
        JSONObject probe = probe(out);
        // The output keeps the source width of 640 and its audio stream.
        assertEquals(640, stream(probe, "video").getIntValue("width"));
        assertNotNull(stream(probe, "audio"));
        // the box starts over the subtitle band: a quarter to three quarters across, 85% to 95% down
        String box = "crop=200:30:200:415";
        // The top 200 rows lie outside the band and serve as the baseline of change from
        // re-encoding alone.
        String top = "crop=640:200:0:0";
        // The difference inside the box must be over four times the top strip's difference, so the
        // change is local and not spread over the frame.
        assertTrue(frameDifference(out, box, video, box) > 4 * frameDifference(out, top, video, top));
    }

    @Test
    public void md5DedupReencodesTheVideo() {
        String video = makeVideo("same.mp4", 160, 120, 1, true);
        VideoEditMd5Activity activity = open(VideoEditMd5Activity.class, true);
        click(activity, R.id.tv_edit_md5);
        assertEquals("请选择视频文件", lastToast());

        pick(activity.findViewById(R.id.rl_video_layout), video);
        click(activity, R.id.tv_edit_md5);
        assertSaved("MD5修改后的视频已保存");
        File out = savedFile();
        // The new file's MD5 must differ from the source's, while the frame rate check shows it
        // was re-encoded at 30 fps.
        assertNotEquals(EncryptUtils.encryptMD5File2String(video), EncryptUtils.encryptMD5File2String(out));
        assertEquals("30/1", stream(probe(out.getPath()), "video").getString("r_frame_rate"));
    }

    @Test
    public void md5DedupRewritesThePicture() {
        String picture = makePicture("same.jpg", 64, 48);
        VideoEditMd5Activity activity = open(VideoEditMd5Activity.class, true);
        // Switches the screen to picture mode, where the same start button needs a picture instead
        // of a video.
        click(activity, R.id.tv_picture);
        click(activity, R.id.tv_edit_md5);
        assertEquals("请选择图片！", lastToast());

        pick(activity.findViewById(R.id.rl_picture_layout), picture);
        click(activity, R.id.tv_edit_md5);
        // Lets 1 s of main-looper time pass for the picture job to finish and post its toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("去重图片已保存到相册", lastToast());
        File out = savedFile();
        assertNotEquals(EncryptUtils.encryptMD5File2String(picture), EncryptUtils.encryptMD5File2String(out));
        JSONObject image = stream(probe(out.getPath()), "video");
        // The rewritten image keeps the 64×48 size of the source.
        assertEquals(64, image.getIntValue("width"));
        assertEquals(48, image.getIntValue("height"));
    }

    @Test
    public void voiceMergeLaysTheAudioUnderTheVideo() {
        String video = makeVideo("scene.mp4", 160, 120, 1, true);
        // The audio runs 2 s against a 1 s video.
        String audio = makeAudio("music.mp3", 2);
        VideoVoiceMergeActivity activity = open(VideoVoiceMergeActivity.class, true);
        click(activity, R.id.tv_merge);
        assertEquals("请选择视频！", lastToast());

        pick(activity.findViewById(R.id.rl_video_layout1), video);
        click(activity, R.id.tv_merge);
        assertEquals("请选择音频！", lastToast());
        pick(activity.findViewById(R.id.rl_video_layout2), audio);
        click(activity, R.id.tv_merge);
        assertSaved("视频已保存到相册");
        JSONObject out = saved();
        assertNotNull(stream(out, "video"));
        assertEquals("aac", stream(out, "audio").getString("codec_name"));
        // The output's length follows the 1 s video, not the 2 s audio, and the audio stream comes
        // out as aac.
        assertEquals(duration(video), out.getJSONObject("format").getDoubleValue("duration"), 0.3);
    }
}
