/*
 * A Robolectric test of the tutorial centre. It opens the list, waits for the first row and taps
 * it, and checks that `HelpActivity` is started with the fetch-content tutorial URL. It then
 * builds that screen and checks the title and the player's media item. Finally it checks that the
 * local backend got the request for the video file.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.HelpActivity;
import com.lanmelia.autozhtoword.activity.TutorialListActivity;
import com.lanmelia.autozhtoword.util.Constants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The tutorial centre lists the tutorials and plays the chosen one from the backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialJobTest {

    @BeforeClass
    public static void backend() {
        // Runs once for the whole class, before any test.
        AppTestSupport.startBackend();
    }

    @Test
    public void tutorialPlayed() {
        TutorialListActivity list = Robolectric.buildActivity(TutorialListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_tutorial_list);
        // Rows bind only after the list loads, so the first holder stays null until then, for up
        // to 5 s.
        assertTrue(AppTestSupport.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null, 5000));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent help = startedBy(list);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(Constants.TEACH_FETCH_CONTENT_URL, help.getStringExtra("url"));

        HelpActivity play = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals("获取内容教程", ((TextView) play.findViewById(R.id.tv_title)).getText().toString());
        PlayerView view = play.findViewById(R.id.video_view);
        assertEquals(Constants.TEACH_FETCH_CONTENT_URL, view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        // `runFor` moves the looper clock with real time, so the player can load the media. It
        // passes once the backend has logged a request for the mp4, within 10 s.
        assertTrue(TweenHomeSupport.runFor(() -> !AppTestSupport.requests("media/teach_fetch_content.mp4").isEmpty(), 10000));
    }
}
