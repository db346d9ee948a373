/*
 * Runs the audio merge, trim and extract screens on real media. The input files are made by
 * ffmpeg, handed in through the picker, and the outputs are measured with ffprobe, so both tools
 * must be on the host's PATH. Each test first sets the user through AudioJobSupport.user, which
 * also grants media permissions and resets the picker's double-tap guard. Outputs are checked as
 * files in the app's Voice folder and as insert statements on the album's audio collection. In the
 * non-VIP runs the VIP page opens and no file is written.
 */
package com.lanmelia.autozhtoword.jobs.audio;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.provider.MediaStore;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AudioTrimActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.activity.VoiceFetchActivity;
import com.lanmelia.autozhtoword.activity.VoiceMergeActivity;
import com.lanmelia.autozhtoword.host.HostMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/** Audio merge, audio trim, audio from video: picked files go through ffmpeg and into the album. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class)
public class AudioToolsTest {

    /** The mp3 files the app inserted into the album's audio collection. */
    private static long albumAudios() {
        // Counts only the inserts the shadow resolver recorded on the external audio URI whose
        // display name ends in .mp3; a row with no name is skipped instead of throwing.
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        return resolver.getInsertStatements().stream()
                .filter(s -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(s.getUri()))
                .map(s -> s.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
                .filter(n -> n != null && n.endsWith(".mp3")).count();
    }

    @Test
    public void mergeJoinsTwoPickedAudios() throws Exception {
        AudioJobSupport.user(false);
        // A 1 s tone and a 2 s tone, so a correct merge lasts 1 + 2 = 3 s.
        String a = AudioJobSupport.media("a.mp3", "-f", "lavfi", "-i", "sine=f=440:d=1");
        String b = AudioJobSupport.media("b.mp3", "-f", "lavfi", "-i", "sine=f=660:d=2");
        VoiceMergeActivity activity = Robolectric.buildActivity(VoiceMergeActivity.class).setup().get();
        activity.findViewById(R.id.tv_merge).performClick();
        // lastToast is read right away, so the missing-first-audio check runs within the click.
        assertEquals("请选择第一个音频！", lastToast());
        AudioJobSupport.pick(activity.findViewById(R.id.rl_video_layout1), a);
        activity.findViewById(R.id.tv_merge).performClick();
        assertEquals("请选择第二个音频！", lastToast());
        AudioJobSupport.pick(activity.findViewById(R.id.rl_video_layout2), b);

        // a non-VIP user meets the reward ad, which is off: the VIP page opens and nothing is made
        activity.findViewById(R.id.tv_merge).performClick();
        assertEquals(VipActivity.class.getName(), startedBy(activity).getComponent().getClassName());
        assertEquals(0, AudioJobSupport.voiceFiles(".mp3").length);

        // The same page is reused: the user becomes VIP after setup, and the next tap runs the
        // merge.
        AudioJobSupport.user(true);
        activity.findViewById(R.id.tv_merge).performClick();
        assertTrue(waitForToast("生成的音视频已保", 20000));
        File[] out = AudioJobSupport.voiceFiles(".mp3");
        assertEquals(1, out.length);
        // The merged length must be 3 s within 0.2 s.
        assertEquals(3.0, AudioJobSupport.duration(out[0].getPath()), 0.2);
        // Exactly one album insert means the merged file was added once.
        assertEquals(1, albumAudios());
    }

    @Test
    public void fetchTakesTheAudioOutOfAPickedVideo() throws Exception {
        File out = fetchAudioOf("v.mp4");
        // ffprobe prints one codec_type line per stream, so "audio" alone means a single audio
        // stream and no video.
        assertEquals("audio", probeStreams(out.getPath()));
        assertEquals(1, albumAudios());
    }

    @Test
    public void fetchTakesTheAudioOutOfAVideoWhoseNameHasASpace() throws Exception {
        // There are no checks beyond the helper's; a space in the file name must not keep the
        // extraction from finishing.
        fetchAudioOf("my video.mp4");
    }

    private static File fetchAudioOf(String videoName) throws Exception {
        AudioJobSupport.user(true);
        // A 2 s 160x120 test pattern with a 2 s tone; -shortest stops at the shorter input, and
        // yuv420p fixes the pixel format.
        String video = AudioJobSupport.media(videoName, "-f", "lavfi", "-i", "testsrc=s=160x120:d=2", "-f", "lavfi", "-i", "sine=d=2",
                "-shortest", "-pix_fmt", "yuv420p");
        // the screen opens the video picker itself
        VoiceFetchActivity activity = Robolectric.buildActivity(VoiceFetchActivity.class).setup().get();
        AudioJobSupport.answerPicker(video);
        activity.findViewById(R.id.tv_start_fetch).performClick();
        assertTrue(waitForToast("音频已保存", 20000));
        // Every name ends with "", so any extension matches, and exactly one output file must
        // exist.
        File[] out = AudioJobSupport.voiceFiles("");
        assertEquals(1, out.length);
        // The extracted audio should be as long as the 2 s source, within 0.2 s.
        assertEquals(2.0, AudioJobSupport.duration(out[0].getPath()), 0.2);
        return out[0];
    }

    @Test
    public void trimKeepsTheChosenRange() throws Exception {
        AudioJobSupport.user(true);
        String audio = AudioJobSupport.media("t.mp3", "-f", "lavfi", "-i", "sine=d=4");
        AudioTrimActivity activity = Robolectric.buildActivity(AudioTrimActivity.class).setup().get();
        activity.findViewById(R.id.tv_start_trim).performClick();
        assertEquals("请选择音频文件！", lastToast());
        AudioJobSupport.pick(activity.findViewById(R.id.rl_audio_layout), audio);
        SeekBar start = activity.findViewById(R.id.sb_start);
        SeekBar end = activity.findViewById(R.id.sb_end);
        // The end bar's max is in milliseconds, so above 3900 means the 4 s file's length has been
        // loaded.
        assertTrue(waitFor(() -> end.getMax() > 3900, 5000));
        // the user drags the handles to 3 s and 1 s; a start dragged past the end is held 1 s before it
        shadowOf(end).getOnSeekBarChangeListener().onProgressChanged(end, 3000, true);
        shadowOf(start).getOnSeekBarChangeListener().onProgressChanged(start, 3500, true);
        // The end is at 3000, so a start dragged to 3500 is held at 3000 − 1000 = 2000.
        assertEquals(2000, start.getProgress());
        // The start moves to 1000, so the kept range is 1000 to 3000 ms.
        shadowOf(start).getOnSeekBarChangeListener().onProgressChanged(start, 1000, true);
        activity.findViewById(R.id.tv_start_trim).performClick();
        assertTrue(waitForToast("音频已保存", 20000));
        File[] out = AudioJobSupport.voiceFiles(".mp3");
        assertEquals(1, out.length);
        // That range is 3000 − 1000 = 2000 ms, checked within 0.15 s.
        assertEquals(2.0, AudioJobSupport.duration(out[0].getPath()), 0.15);
    }

    @Test
    public void trimNeedsVip() throws Exception {
        AudioJobSupport.user(false);
        String audio = AudioJobSupport.media("t.mp3", "-f", "lavfi", "-i", "sine=d=2");
        AudioTrimActivity activity = Robolectric.buildActivity(AudioTrimActivity.class).setup().get();
        AudioJobSupport.pick(activity.findViewById(R.id.rl_audio_layout), audio);
        SeekBar end = activity.findViewById(R.id.sb_end);
        // For the 2 s file the max is near 2000 ms, so above 1900 means it has loaded.
        assertTrue(waitFor(() -> end.getMax() > 1900, 5000));
        activity.findViewById(R.id.tv_start_trim).performClick();
        assertEquals(VipActivity.class.getName(), startedBy(activity).getComponent().getClassName());
        assertEquals(0, AudioJobSupport.voiceFiles(".mp3").length);
    }

    private static String probeStreams(String path) throws Exception {
        // Lists each stream's codec_type, one per line, with no header.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }
}
