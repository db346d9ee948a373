/*
 * Drives the background-music panel of the Q&A typing editor under Robolectric, with the backend
 * from AppTestSupport.startBackend started once for the class. The test signs in, opens the music
 * panel and checks that its type list fills after exactly one music-list request. It then picks a
 * generated video so that the video's sound becomes the chosen music. After the panel is
 * dismissed, it reads the editor's cached music model under the "CHAT_GPT_PRINT" key and checks
 * that music is switched on and points at a non-empty file.
 */
package com.lanmelia.autozhtoword.jobs.tween;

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

/** Decorate a tween: the backend's music list is shown; a video's sound track becomes the music the exports use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackMusicJobTest {

    @BeforeClass
    public static void backend() {
        // Runs once, before any test, so the music-list request below has a server to answer it.
        AppTestSupport.startBackend();
    }

    @Test
    public void videoSoundBecomesBackgroundMusic() {
        // Sign-in and media permission are set before the editor is built, so whatever the editor
        // reads at setup or on taps already holds.
        TweenHomeSupport.signedIn();
        TweenHomeSupport.grantMedia();
        ChatGptPrintActivity editor = Robolectric.buildActivity(ChatGptPrintActivity.class).setup().get();
        editor.findViewById(R.id.ll_music_layout).performClick();
        // A zero-length wait on a condition that is already true, placed between the tap and the
        // fragment search as a step for the UI to settle.
        AppTestSupport.waitFor(() -> true, 0);
        BackMusicFragment music = null;
        // The loop keeps the last BackMusicFragment it finds; if there is none, music stays null
        // and the next assert fails.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackMusicFragment) {
                music = (BackMusicFragment) fragment;
            }
        }
        assertNotNull(music);
        RecyclerView types = music.getView().findViewById(R.id.rv_type);
        // Polls up to 15 seconds until row 0 of the type list has a view holder, which means the
        // adapter got data and laid it out.
        assertTrue(TweenHomeSupport.runFor(() -> types.findViewHolderForAdapterPosition(0) != null, 15000));
        // Exactly one call: a second request here would mean the panel fetched its list twice.
        assertEquals(1, AppTestSupport.requests("api/getBackMusicList").size());

        TweenHomeSupport.openPicker(editor, music.getView().findViewById(R.id.ll_video));
        TweenHomeSupport.pick(TweenHomeSupport.video("clip.mp4", 2));
        // music is reassigned in the loop, so it is not effectively final; the lambda below needs
        // this final copy.
        BackMusicFragment shown = music;
        // Waits up to 20 seconds; a null path and an empty path both count as not ready yet.
        assertTrue(TweenHomeSupport.runFor(() -> shown.getCacheBackMusicModel().getMusicPath() != null
                && !shown.getCacheBackMusicModel().getMusicPath().isEmpty(), 20000));
        music.dismiss();
        AppTestSupport.waitFor(() -> true, 0);

        CacheBackMusicModel cached = editor.getCacheBackMusicModel("CHAT_GPT_PRINT");
        assertNotNull(cached);
        assertTrue(cached.isOpenMusic());
        // File.length returns 0 for a missing file, so this also proves that the file exists.
        assertTrue(new File(cached.getMusicPath()).length() > 0);
    }
}
