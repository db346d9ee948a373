/*
 * Exercises the mixed-cut editor opened from home in two tests. The first checks the VIP gate,
 * then records two picked album clips with the voiced text into a video that has sound. The second
 * checks the selection mark on a clip tile after a link fetch. The HostMediaPlayer shadow applies
 * to the whole class. The recording test measures the audio ("a") and video ("v") streams against
 * the generated voice. The link test posts a VideoModel on the default EventBus and reads the
 * iv_select visibility at adapter position 2.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AutoRecordMixtureVideoActivity;
import com.lanmelia.autozhtoword.activity.MixtureVideoActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.host.HostMediaPlayer;
import com.lanmelia.autozhtoword.model.MixtureCacheModel;
import com.lanmelia.autozhtoword.model.VideoModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** Mixed-cut video from Home: VIP gate, then album clips and the voiced text recorded to a video with sound. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostMediaPlayer.class)
public class MixtureVideoJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void albumClipsAndVoicedTextRecordedWithSound() {
        TweenHomeSupport.grantMedia();
        TweenHomeSupport.bindDownloadService();
        MixtureVideoActivity editor = TweenHomeSupport.fromHome("mixture_user", false, "混剪推文", MixtureVideoActivity.class).get();
        ((EditText) editor.findViewById(R.id.et_content)).setText("今天天气很好。我们去公园散步。");
        editor.findViewById(R.id.tv_right).performClick();
        // Without VIP, continue opens the VIP page while the editor stays in place, so the same
        // editor is reused once VIP is set.
        assertEquals(VipActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        TweenHomeSupport.setVip(true);
        RecyclerView clips = editor.findViewById(R.id.rv_video);
        // The clip tiles load asynchronously, so the test waits until the RecyclerView has laid
        // out at least one child.
        assertTrue(AppTestSupport.waitFor(() -> clips.getChildCount() > 0, 10000));
        TweenHomeSupport.openPicker(editor, clips.getChildAt(0));
        // Two 2-second clips are picked, and the model handed to the recorder must carry both of
        // them.
        TweenHomeSupport.pick(TweenHomeSupport.video("c1.mp4", 2), TweenHomeSupport.video("c2.mp4", 2));
        editor.findViewById(R.id.ll_mixture_video_layout).performClick();
        assertTrue(TweenHomeSupport.runFor(() -> startedBy(editor) != null, 60000));
        Intent record = startedBy(editor);
        assertEquals(AutoRecordMixtureVideoActivity.class.getName(), record.getComponent().getClassName());
        MixtureCacheModel model = (MixtureCacheModel) record.getSerializableExtra("mixtureCacheModel");
        assertEquals(2, model.getVideoList().size());

        // Saved files starting with "视频_" are listed before recording, so the one new video can be
        // found by difference afterwards.
        List<File> saved = TweenHomeSupport.saved("视频_");
        AutoRecordMixtureVideoActivity recorder = Robolectric.buildActivity(AutoRecordMixtureVideoActivity.class, record).setup().get();
        assertNotNull(TweenHomeSupport.recordAndSave(recorder, 60000));
        List<File> after = TweenHomeSupport.saved("视频_");
        after.removeAll(saved);
        assertEquals(1, after.size());
        File video = after.get(0);
        // The voice must last over 1 s. The video's audio and video streams must each be longer
        // than the voice minus 0.5 s: for example, a 3.2 s voice needs both streams to exceed 2.7
        // s.
        double voice = TweenHomeSupport.duration(new File(model.getVoicePath()), "a");
        assertTrue(voice > 1);
        assertTrue(TweenHomeSupport.duration(video, "a") > voice - 0.5);
        assertTrue(TweenHomeSupport.duration(video, "v") > voice - 0.5);
    }

    @Test
    public void aVideoPickedBeforeALinkFetchCanBePickedAgain() {
        MixtureVideoActivity editor = TweenHomeSupport.fromHome("mixture_link", true, "混剪推文", MixtureVideoActivity.class).get();
        RecyclerView clips = editor.findViewById(R.id.rv_video);
        // the first video, after the album and link tiles, is the one picked at start
        assertTrue(AppTestSupport.waitFor(() -> clips.getAdapter().getItemCount() > 2, 10000));
        // findViewHolderForAdapterPosition returns null for positions that are not bound, so
        // position 2 is scrolled into view first and then waited for.
        clips.scrollToPosition(2);
        assertTrue(AppTestSupport.waitFor(() -> clips.findViewHolderForAdapterPosition(2) != null, 5000));
        // a link fetch marks the link tile and takes the mark off that video
        VideoModel fetched = new VideoModel();
        fetched.setOriginUrl("http://127.0.0.1/fetched.mp4");
        EventBus.getDefault().post(fetched);
        assertTrue(AppTestSupport.waitFor(() -> firstVideoMark(clips) == View.GONE, 5000));

        // Clicking the same tile again must bring its mark back to VISIBLE.
        clips.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(AppTestSupport.waitFor(() -> firstVideoMark(clips) == View.VISIBLE, 5000));
    }

    /**
     * Returns the visibility of the iv_select mark in the tile at adapter position 2, or -1 when
     * no holder is bound there. The value -1 equals neither GONE nor VISIBLE, so the waits above
     * keep polling until the tile is bound.
     */
    private static int firstVideoMark(RecyclerView clips) {
        RecyclerView.ViewHolder holder = clips.findViewHolderForAdapterPosition(2);
        return holder == null ? -1 : holder.itemView.findViewById(R.id.iv_select).getVisibility();
    }
}
