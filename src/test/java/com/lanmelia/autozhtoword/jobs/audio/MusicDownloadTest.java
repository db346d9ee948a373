/*
 * Drives the music search screen against the test backend. A test types a word, taps search,
 * clicks the single result row and inspects the MusicDialog that opens. The backend is started
 * once for the class. Each test sets the user's VIP state through AudioJobSupport.user before
 * building the activity. Both tests then advance the main looper clock in one-second steps: a
 * non-VIP user should get the paywall toast, and a VIP user should not get it within the same five
 * seconds.
 */
package com.lanmelia.autozhtoword.jobs.audio;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.requests;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MusicSearchActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.host.HostMediaPlayer;
import com.lanmelia.autozhtoword.view.dialog.MusicDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** Music download: search, play in the dialog (a third for non-VIP users), download for VIP users. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class)
public class MusicDownloadTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /**
     * Waits up to 10 s until the adapter holds exactly one item and that row is laid out, then
     * taps it and waits for the latest dialog to be a MusicDialog. A search that matches more than
     * one track fails the first wait. The dialog is returned so callers can read its views.
     */
    private static MusicDialog openFirstResult(MusicSearchActivity activity, String word) {
        EditText input = activity.findViewById(R.id.et_music_info);
        input.setText(word);
        activity.findViewById(R.id.tv_search_music).performClick();
        RecyclerView list = activity.findViewById(R.id.rv_music);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, 10000));
        list.getChildAt(0).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof MusicDialog, 10000));
        return (MusicDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void nonVipListensToAThirdAndIsSentToVip() {
        AudioJobSupport.user(false);
        MusicSearchActivity activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        // Searching with an empty box is rejected with a toast, before any search word is typed.
        activity.findViewById(R.id.tv_search_music).performClick();
        assertEquals("内容不能为空", lastToast());

        Dialog dialog = openFirstResult(activity, "月光");
        // Only the last recorded getMusicList request is checked, and it must carry the typed word
        // as musicSearchWord.
        assertEquals("月光", requests("api/getMusicList").get(requests("api/getMusicList").size() - 1).getString("musicSearchWord"));
        assertEquals("月光", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        // the 8 s track stops after its first third
        for (int i = 0; i < 5 && !"开通会员可畅听全曲".equals(lastToast()); i++) {
            // There are at most five one-second steps, and the loop stops early once the toast
            // shows. A third of 8 s is about 2.7 s, so the toast is due by the third step.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        assertEquals("开通会员可畅听全曲", lastToast());
        // For a non-VIP user, download starts VipActivity instead of saving a file.
        dialog.findViewById(R.id.tv_download).performClick();
        assertEquals(VipActivity.class.getName(), startedBy(activity).getComponent().getClassName());
    }

    @Test
    public void vipHearsTheWholeTrack() {
        AudioJobSupport.user(true);
        MusicSearchActivity activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        openFirstResult(activity, "晚风");
        // Five seconds is past the 2.7 s point where a non-VIP user is cut off, so a missing toast
        // means playback went on past the first third.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        assertFalse("开通会员可畅听全曲".equals(lastToast()));
    }
}
