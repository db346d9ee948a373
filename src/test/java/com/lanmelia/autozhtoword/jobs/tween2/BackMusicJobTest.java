package com.lanmelia.autozhtoword.jobs.tween2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.ChatGptPrintActivity;
import com.lanmelia.autozhtoword.fragment.BackMusicFragment;
import com.lanmelia.autozhtoword.model.CacheBackMusicModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J48: decorate a tween with background music from the backend's list; the editor's exports then use it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackMusicJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void listedMusicDownloadedAndCached() {
        Tween2Support.signedIn();
        Tween2Support.grantMedia();
        Tween2Support.bindDownloadService();
        ChatGptPrintActivity editor = Robolectric.buildActivity(ChatGptPrintActivity.class).setup().get();
        editor.findViewById(R.id.ll_music_layout).performClick();
        AppTestSupport.waitFor(() -> true, 0);
        BackMusicFragment music = null;
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackMusicFragment) {
                music = (BackMusicFragment) fragment;
            }
        }
        assertNotNull(music);
        RecyclerView types = music.getView().findViewById(R.id.rv_type);
        assertTrue(Tween2Support.runFor(() -> types.findViewHolderForAdapterPosition(0) != null, 15000));
        assertEquals(1, AppTestSupport.requests("api/getBackMusicList").size());
        types.findViewHolderForAdapterPosition(0).itemView.performClick();

        RecyclerView tracks = music.getView().findViewById(R.id.rv_music);
        assertTrue(Tween2Support.runFor(() -> tracks.findViewHolderForAdapterPosition(0) != null, 5000));
        tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_select).performClick();
        BackMusicFragment shown = music;
        assertTrue(Tween2Support.runFor(() -> shown.getCacheBackMusicModel().getMusicPath() != null
                && !shown.getCacheBackMusicModel().getMusicPath().isEmpty(), 30000));
        music.dismiss();
        AppTestSupport.waitFor(() -> true, 0);

        CacheBackMusicModel cached = editor.getCacheBackMusicModel("CHAT_GPT_PRINT");
        assertNotNull(cached);
        assertTrue(cached.getMusicUrl().startsWith("http"));
        assertTrue(new File(cached.getMusicPath()).length() > 0);
    }
}
