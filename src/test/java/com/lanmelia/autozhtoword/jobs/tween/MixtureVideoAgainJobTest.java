/*
 * Checks the mixed-cut re-creation editor. Without a chosen audio it refuses to continue; with an
 * album audio picked, it starts the preview. The backend is started once for the class before any
 * test runs. After picking a 4-second audio, the test waits up to 90 s for the preview intent. The
 * MixtureCacheModel in that intent must point at non-empty video, voice and subtitle files, and
 * the voice must be the picked file itself.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MixtureVideoAgainActivity;
import com.lanmelia.autozhtoword.activity.PreviewMixtureVideoActivity;
import com.lanmelia.autozhtoword.model.MixtureCacheModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Mixed-cut re-creation: an album audio is turned into voice + subtitles, then previewed with a clip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MixtureVideoAgainJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void pickedAudioTranscribedForPreview() {
        TweenHomeSupport.setVip(true);
        TweenHomeSupport.signedIn();
        TweenHomeSupport.grantMedia();
        TweenHomeSupport.bindDownloadService();
        MixtureVideoAgainActivity editor = Robolectric.buildActivity(MixtureVideoAgainActivity.class).setup().get();
        // The fetch-voice mode is selected and continue is pressed before any audio is chosen,
        // which must only produce the toast asking for an audio file.
        editor.findViewById(R.id.tv_fetch_voice).performClick();
        editor.findViewById(R.id.tv_right).performClick();
        assertTrue(waitForToast("请选择音频文件", 2000));

        String audio = TweenHomeSupport.audio("again.mp3", 4);
        TweenHomeSupport.openPicker(editor, R.id.rl_voice_layout);
        TweenHomeSupport.pick(audio);
        // The path label shows the picked file path exactly as given.
        assertEquals(audio, ((TextView) editor.findViewById(R.id.tv_voice_path)).getText().toString());

        editor.findViewById(R.id.tv_right).performClick();
        // The preview starts only after subtitles and a clip have been produced, so the wait
        // allows up to 90 s.
        assertTrue(TweenHomeSupport.runFor(() -> startedBy(editor) != null, 90000));
        Intent preview = startedBy(editor);
        assertEquals(PreviewMixtureVideoActivity.class.getName(), preview.getComponent().getClassName());
        MixtureCacheModel model = (MixtureCacheModel) preview.getSerializableExtra("mixtureCacheModel");
        assertTrue(new File(model.getVideoPath()).length() > 0);
        assertTrue(new File(model.getVoicePath()).length() > 0);
        assertTrue(new File(model.getSubtitlePath()).length() > 0);
        // The model refers to the picked audio path itself, not a different file.
        assertEquals(audio, model.getVoicePath());
    }
}
