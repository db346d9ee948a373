package com.lanmelia.autozhtoword.jobs.audio;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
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

/** J54 audio merge, J55 audio trim, J56 audio from video: picked files go through ffmpeg and into the album. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class)
public class AudioToolsTest {

    /** The mp3 files the app inserted into the album's audio collection. */
    private static long albumAudios() {
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        return resolver.getInsertStatements().stream()
                .filter(s -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(s.getUri()))
                .map(s -> s.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
                .filter(n -> n != null && n.endsWith(".mp3")).count();
    }

    @Test
    public void mergeJoinsTwoPickedAudios() throws Exception {
        AudioJobSupport.user(false);
        String a = AudioJobSupport.media("a.mp3", "-f", "lavfi", "-i", "sine=f=440:d=1");
        String b = AudioJobSupport.media("b.mp3", "-f", "lavfi", "-i", "sine=f=660:d=2");
        VoiceMergeActivity activity = Robolectric.buildActivity(VoiceMergeActivity.class).setup().get();
        activity.findViewById(R.id.tv_merge).performClick();
        assertEquals("请选择第一个音频！", lastToast());
        AudioJobSupport.pick(activity.findViewById(R.id.rl_video_layout1), a);
        activity.findViewById(R.id.tv_merge).performClick();
        assertEquals("请选择第二个音频！", lastToast());
        AudioJobSupport.pick(activity.findViewById(R.id.rl_video_layout2), b);

        // a non-VIP user meets the reward ad, which is off: the VIP page opens and nothing is made
        activity.findViewById(R.id.tv_merge).performClick();
        assertEquals(VipActivity.class.getName(), startedBy(activity).getComponent().getClassName());
        assertEquals(0, AudioJobSupport.voiceFiles(".mp3").length);

        AudioJobSupport.user(true);
        activity.findViewById(R.id.tv_merge).performClick();
        assertTrue(waitForToast("生成的音视频已保", 20000));
        File[] out = AudioJobSupport.voiceFiles(".mp3");
        assertEquals(1, out.length);
        assertEquals(3.0, AudioJobSupport.duration(out[0].getPath()), 0.2);
        assertEquals(1, albumAudios());
    }
}
