package com.lanmelia.autozhtoword.jobs.tween2;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.ChatGptPrintActivity;
import com.lanmelia.autozhtoword.activity.VideoPlayActivity;
import com.lanmelia.autozhtoword.util.Constants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J49: a case video given as a share link is resolved and played; 做同款 opens the matching editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCaseJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void shareLinkResolvedThenMakeSame() {
        Tween2Support.signedIn();
        String media = Constants.SERVICE_RES_URL.replace("res/", "media/v2.mp4");
        String share = media + "?from=share";
        Intent intent = new Intent().putExtra("title", "达人案例").putExtra("url", share)
                .putExtra("defaultUrl", Constants.SERVICE_RES_URL.replace("res/", "media/v1.mp4")).putExtra("type", 11);
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        PlayerView view = play.findViewById(R.id.video_view);
        assertTrue(AppTestSupport.waitFor(() -> view.getPlayer() != null, 10000));
        assertEquals(share, AppTestSupport.requests("api/getClearWatermarkContent").get(0).getString("url"));
        assertEquals(share, view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        play.findViewById(R.id.tv_create).performClick();
        Intent editor = startedBy(play);
        assertEquals(ChatGptPrintActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(11, editor.getIntExtra("type", 0));
        assertTrue(play.isFinishing());
    }
}
