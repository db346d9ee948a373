/*
 * Drives the device text-to-speech screen with HostTextToSpeech installed as a shadow. One test
 * converts a long text into a saved mp3 and follows it into the Room history and the history
 * screen. The other checks that the listen button speaks only the first part. Both use the same
 * 352-character text, so the 300-character split is exercised.
 */
package com.lanmelia.autozhtoword.jobs.audio;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.TextToVoiceActivity;
import com.lanmelia.autozhtoword.activity.VoiceHistoryActivity;
import com.lanmelia.autozhtoword.db.VoiceDB;
import com.lanmelia.autozhtoword.host.HostTextToSpeech;
import com.lanmelia.autozhtoword.model.Voice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.List;

/** Device text-to-speech: the text is spoken in 300-character parts, joined by ffmpeg and kept in the history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostTextToSpeech.class)
public class DeviceTtsTest {

    @Test
    public void convertsTextToOneMp3AndKeepsItInTheHistory() throws Exception {
        // A VIP user, so the conversion is not stopped by the VIP check.
        AudioJobSupport.user(true);
        TextToVoiceActivity activity = Robolectric.buildActivity(TextToVoiceActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.et_content);
        activity.findViewById(R.id.tv_word_to_voice).performClick();
        // An empty field is refused before any speech work starts.
        assertEquals("内容不能为空", lastToast());

        // The sentence has 16 characters, and 16 × 22 = 352 characters in total.
        String text = "今天天气很好我们一起去公园散步。".repeat(22);
        content.setText(text);
        activity.findViewById(R.id.tv_word_to_voice).performClick();
        assertTrue(waitForToast("语音已保存", 60000));
        // The last synthesize-to-file text is the final part: 352 = 300 + 52, so it equals
        // text.substring(300).
        ShadowTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // 330 characters: a part of 300 and one of 30
        assertEquals(text.substring(300), tts.getLastSynthesizeToFileText());
        File[] out = AudioJobSupport.voiceFiles(".mp3");
        assertEquals(1, out.length);
        // Only a lower bound is checked, since the length of the speech varies.
        assertTrue(AudioJobSupport.duration(out[0].getPath()) > 10);

        // Opens the database by the same name the app uses; main-thread queries are allowed
        // because the test reads from its own thread.
        VoiceDB db = Room.databaseBuilder(activity, VoiceDB.class, "voice-db").allowMainThreadQueries().build();
        // Polls up to 5 s for the single row instead of reading once.
        assertTrue(waitFor(() -> db.voiceDao().queryVoices().size() == 1, 5000));
        List<Voice> voices = db.voiceDao().queryVoices();
        // The history row keeps the whole text, not one part.
        assertEquals(text, voices.get(0).voiceContent);

        activity.findViewById(R.id.tv_history).performClick();
        Intent history = startedBy(activity);
        assertEquals(VoiceHistoryActivity.class.getName(), history.getComponent().getClassName());
        VoiceHistoryActivity historyActivity = Robolectric.buildActivity(VoiceHistoryActivity.class, history).setup().get();
        RecyclerView list = historyActivity.findViewById(R.id.rv_voice_history);
        // The adapter fills in later, so the count is waited for.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
    }

    @Test
    public void listenSpeaksTheFirst300Characters() {
        AudioJobSupport.user(true);
        TextToVoiceActivity activity = Robolectric.buildActivity(TextToVoiceActivity.class).setup().get();
        String text = "今天天气很好我们一起去公园散步。".repeat(22);
        ((EditText) activity.findViewById(R.id.et_content)).setText(text);
        activity.findViewById(R.id.tv_listener).performClick();
        ShadowTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Listening speaks only the first 300 of the 352 characters.
        assertEquals(text.substring(0, 300), tts.getLastSpokenText());
        // QUEUE_FLUSH drops anything already queued before speaking.
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
    }
}
