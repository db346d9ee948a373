/*
 * A Robolectric test of Home's case section. It signs in and scrolls Home to its end until the
 * nested case list shows three cases. It taps the second case and checks that `VideoPlayActivity`
 * starts with type 6. It then checks that the share URL was resolved through the backend and the
 * served mp4 plays, and that the create button opens `MarketTextActivity` and finishes the player.
 * The 2400dp-tall screen lets more of Home lay out at once.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.MarketTextActivity;
import com.lanmelia.autozhtoword.activity.VideoPlayActivity;
import com.lanmelia.autozhtoword.adapter.HomeItemCaseChildAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Home's 达人案例 shows the cases; a case given as a share page is resolved and played; 做同款 opens its editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp")
public class VideoCaseJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void homeCaseIsResolvedPlayedThenMakeSame() {
        MainActivity main = AppTestSupport.loginToMain("case_user1");
        RecyclerView home = main.findViewById(R.id.rv_home);
        RecyclerView[] cases = new RecyclerView[1];
        // Each attempt scrolls again and searches again, because the case rows appear only after
        // the backend answers. The check needs exactly three laid-out children.
        assertTrue(AppTestSupport.waitFor(() -> {
            home.scrollToPosition(home.getAdapter().getItemCount() - 1);
            cases[0] = caseList(home);
            return cases[0] != null && cases[0].getChildCount() == 3;
        }, 15000));
        cases[0].getChildAt(1).performClick();
        Intent intent = startedBy(main);
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(6, intent.getIntExtra("type", 0));

        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        PlayerView view = play.findViewById(R.id.video_view);
        assertTrue(AppTestSupport.waitFor(() -> view.getPlayer() != null, 10000));
        // The first request to the watermark endpoint must carry the intent's URL, which is how
        // the share page gets resolved.
        assertEquals(intent.getStringExtra("url"), AppTestSupport.requests("api/getClearWatermarkContent").get(0).getString("url"));
        assertTrue(view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/media/case_market.mp4"));
        // Waits until the player knows the media's length and finds it longer than 3000 ms.
        assertTrue(AppTestSupport.waitFor(() -> view.getPlayer().getDuration() > 3000, 10000));

        play.findViewById(R.id.tv_create).performClick();
        Intent editor = startedBy(play);
        assertEquals(MarketTextActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(6, editor.getIntExtra("type", 0));
        // The player screen finishes itself once it starts the editor.
        assertTrue(play.isFinishing());
    }

    /**
     * A depth-first search, starting with the view itself, for the first RecyclerView whose
     * adapter is `HomeItemCaseChildAdapter`; it returns null when there is none.
     */
    private static RecyclerView caseList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof HomeItemCaseChildAdapter) {
            return (RecyclerView) view;
        }
        // The `instanceof` test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = caseList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
