/*
 * Tests the voice-over screen, TextToVoiceNewActivity, and the voice list it opens. The backend is
 * restarted before each test, not once per class. Reaching the default voice 小晓 on screen marks
 * the voice list as loaded. The first test walks from the voice-over screen to VoiceChooseActivity
 * and back, covering preview playback, a favourite toggled through Room and the favourites screen.
 * The second test enters from Home and checks that empty text and a non-VIP user are both stopped
 * before any textToVoice request. As VIP, it then checks the request fields and the media inserted
 * into the album.
 */
package com.lanmelia.autozhtoword.jobs.audio;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.requests;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.alibaba.fastjson.JSONObject;
import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.CollectVoiceActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.TextToVoiceNewActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.activity.VoiceChooseActivity;
import com.lanmelia.autozhtoword.db.CollectVoiceDB;
import com.lanmelia.autozhtoword.db.CollectVoiceDao;
import com.lanmelia.autozhtoword.host.DownloadServiceHost;
import com.lanmelia.autozhtoword.host.HostMediaPlayer;
import com.lanmelia.autozhtoword.util.AudioPlayInstance;
import com.lanmelia.autozhtoword.util.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Premium voice-over and choose / favourite a voice, from the voice list the backend serves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class)
public class VoiceOverTest {

    @Before
    public void backend() {
        AppTestSupport.startBackend();
    }

    /**
     * Returns the controller rather than the activity so a test can later pause and resume the
     * screen, which is how it reads back the chosen voice.
     */
    private static ActivityController<TextToVoiceNewActivity> openVoiceOver() {
        ActivityController<TextToVoiceNewActivity> controller = Robolectric.buildActivity(TextToVoiceNewActivity.class).setup();
        TextView name = controller.get().findViewById(R.id.tv_name);
        assertTrue(waitFor(() -> "小晓".equals(name.getText().toString()), 10000));
        return controller;
    }

    @Test
    public void chooseAndCollectAVoice() {
        AudioJobSupport.user(false);
        // the voice list is loaded once per process by the screens before this one
        ResourceManager.getInstance().initAudioResource();
        // The voice screens are built only after the static audioModels list is non-empty, so they
        // start from a loaded list.
        assertTrue(waitFor(() -> !ResourceManager.audioModels.isEmpty(), 10000));
        ActivityController<TextToVoiceNewActivity> voiceOver = openVoiceOver();
        voiceOver.get().findViewById(R.id.ll_change_voice_layout).performClick();
        // startedBy gives the intent the activity last started. That intent is reused to build
        // VoiceChooseActivity with the same extras.
        Intent choose = startedBy(voiceOver.get());
        assertEquals(VoiceChooseActivity.class.getName(), choose.getComponent().getClassName());
        VoiceChooseActivity activity = Robolectric.buildActivity(VoiceChooseActivity.class, choose).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_voice_choose);
        // without the config's 小辰 flag the premium voice (id >= 1000000) is left out
        assertTrue(waitFor(() -> list.getChildCount() == 2, 10000));
        // With exactly two rows shown, index 1 is the second voice, 云健.
        View second = list.getChildAt(1);
        assertEquals("云健", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());

        second.findViewById(R.id.ll_listener_layout).performClick();
        // Tapping the listen area must start the shared AudioPlayInstance player. The class runs
        // with the HostMediaPlayer shadow configured.
        assertTrue(waitFor(() -> AudioPlayInstance.getInstance().mediaPlayer.isPlaying(), 10000));

        // Opens the database under the name collectVoice-db so the test reads what the collect tap
        // wrote. allowMainThreadQueries lets the DAO run on the test thread.
        CollectVoiceDao dao = Room.databaseBuilder(activity, CollectVoiceDB.class, "collectVoice-db").allowMainThreadQueries().build().collectVoiceDao();
        second.findViewById(R.id.ll_collect_layout).performClick();
        assertTrue(waitForToast("收藏成功", 5000));
        // After the first tap, the first stored favourite has the id 100001.
        assertEquals("100001", dao.queryCollectVoices().get(0).id);
        // The row is looked up again from the list. The second tap removes the favourite and
        // empties the table. The third tap adds it back, so the favourites screen has exactly one
        // entry.
        list.getChildAt(1).findViewById(R.id.ll_collect_layout).performClick();
        assertTrue(waitForToast("已取消收藏", 5000));
        assertTrue(dao.queryCollectVoices().isEmpty());
        list.getChildAt(1).findViewById(R.id.ll_collect_layout).performClick();
        assertTrue(waitForToast("收藏成功", 5000));

        activity.findViewById(R.id.tv_history).performClick();
        Intent collected = startedBy(activity);
        assertEquals(CollectVoiceActivity.class.getName(), collected.getComponent().getClassName());
        CollectVoiceActivity collectActivity = Robolectric.buildActivity(CollectVoiceActivity.class, collected).setup().get();
        RecyclerView collectList = collectActivity.findViewById(R.id.rv_collect_voice);
        // The favourites screen must list exactly the one voice that was collected again.
        assertTrue(waitFor(() -> collectList.getAdapter().getItemCount() == 1, 5000));

        // choosing a voice closes the list and the voice-over screen shows it on return
        list.getChildAt(1).findViewById(R.id.rl_voice_choose_layout).performClick();
        // Choosing a voice finishes VoiceChooseActivity straight away.
        assertTrue(activity.isFinishing());
        // Pausing and then resuming the voice-over controller stands for returning to it, so its
        // resume path shows the voice just chosen.
        voiceOver.pause().resume();
        assertEquals("云健", ((TextView) voiceOver.get().findViewById(R.id.tv_name)).getText().toString());
    }

    /** Voice-over from the start: Home's 精选配音 has its voices on the first visit; 生成 sends the text and saves the voice's video and audio. */
    @Test
    public void generateMakesTheVoiceFromTheStart() throws Exception {
        // Logs in a new user to reach Home. DownloadServiceHost is installed before the flow
        // reaches its download step.
        MainActivity main = AppTestSupport.loginToMain("voice_user1");
        AudioJobSupport.user(false);
        DownloadServiceHost.install();
        AppTestSupport.clickText(main, "精选配音");
        Intent toVoiceOver = startedBy(main);
        assertEquals(TextToVoiceNewActivity.class.getName(), toVoiceOver.getComponent().getClassName());
        TextToVoiceNewActivity activity = Robolectric.buildActivity(TextToVoiceNewActivity.class, toVoiceOver).setup().get();
        TextView name = activity.findViewById(R.id.tv_name);
        assertTrue(waitFor(() -> "小晓".equals(name.getText().toString()), 10000));

        EditText content = activity.findViewById(R.id.et_content);
        activity.findViewById(R.id.tv_word_to_voice_layout).performClick();
        // Empty text is rejected with a toast even before the VIP check.
        assertEquals("内容不能为空", lastToast());
        content.setText("今天天气很好。我们一起去公园散步。");
        activity.findViewById(R.id.tv_word_to_voice_layout).performClick();
        // As non-VIP, the generate tap with text opens VipActivity, and no textToVoice request has
        // been recorded.
        assertEquals(VipActivity.class.getName(), startedBy(activity).getComponent().getClassName());
        assertTrue(requests("api/tts/textToVoice").isEmpty());

        // Switching to VIP on the same activity, without rebuilding it, is enough for the next tap
        // to send the request.
        AudioJobSupport.user(true);
        activity.findViewById(R.id.tv_word_to_voice_layout).performClick();
        assertTrue(waitFor(() -> !requests("api/tts/textToVoice").isEmpty(), 10000));
        List<JSONObject> sent = requests("api/tts/textToVoice");
        JSONObject request = sent.get(sent.size() - 1);
        // The last request carries the default voice's anchor, the typed text and a speech rate of
        // 60.
        assertEquals("cmn+f3", request.getString("voiceAnchor"));
        assertTrue(request.getString("voiceContent").contains("我们一起去公园散步"));
        assertEquals(60, request.getIntValue("voiceSpeechRate"));
        // the voice is downloaded, put on the green video by ffmpeg, and both go to the album
        assertTrue(AppTestSupport.waitClock(() -> "音视频已保存到相册".equals(dialogTitle()), 60000));
        // Gathers the URI of every insert the shadow content resolver recorded, in order.
        List<Uri> saved = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            saved.add(insert.getUri());
        }
        // There must be exactly two inserts, the video first and then the audio. An extra insert
        // or the reverse order fails the check.
        assertEquals(List.of(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), saved);
    }

    /**
     * Reads the title view of the latest dialog. It returns null when no dialog exists yet or the
     * dialog has no alertTitle view, so the waiting condition stays false instead of throwing.
     */
    private static String dialogTitle() {
        TextView title = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }
}
