/*
 * Walks the Q&A typing tween from the Home entry "问答推文" to a saved recording. With an empty
 * question, the editor shows a toast and starts nothing. With a question and an answer filled in,
 * it opens the preview, and the normal auto-record choice in the preview's export dialog starts
 * the recorder with isAutoRecord set. The recorder is built from that intent, records and saves a
 * video, and the video's last frame must show dark text pixels where the answer view sits, scaled
 * from window to frame size.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AutoRecordChatGptPrintActivity;
import com.lanmelia.autozhtoword.activity.ChatGptPrintActivity;
import com.lanmelia.autozhtoword.activity.PreviewChatGptPrintActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Q&A typing video from Home: question required, preview, export by auto-record to an mp4 that shows the typed answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatGptPrintJobTest {

    @BeforeClass
    public static void backend() {
        // Started once for the class; fromHome signs in against it.
        AppTestSupport.startBackend();
    }

    @Test
    public void questionAnswerRecordedToVideo() {
        ChatGptPrintActivity editor = TweenHomeSupport.fromHome("chatgpt_user", true, "问答推文", ChatGptPrintActivity.class).get();
        // et_question and et_answer are static fields of ChatGptPrintActivity, so they are set
        // through the class and not through the editor instance.
        ChatGptPrintActivity.et_question.setText("");
        editor.findViewById(R.id.tv_right).performClick();
        assertTrue(waitForToast("请输入问题！", 1000));
        // startedBy gives null when nothing was started, so this proves the empty question blocked
        // the way to the preview.
        assertNull(startedBy(editor));

        ChatGptPrintActivity.et_question.setText("你好吗？");
        ChatGptPrintActivity.et_answer.setText("很好，谢谢。");
        editor.findViewById(R.id.tv_right).performClick();
        PreviewChatGptPrintActivity preview = TweenHomeSupport.next(editor, PreviewChatGptPrintActivity.class);

        preview.findViewById(R.id.tv_right).performClick();
        // The export choice is the most recent dialog; tv_auto_record_normal is the auto-record
        // option.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_auto_record_normal).performClick();
        Intent record = startedBy(preview);
        assertEquals(AutoRecordChatGptPrintActivity.class.getName(), record.getComponent().getClassName());
        assertTrue(record.getBooleanExtra("isAutoRecord", false));

        // Built from the captured intent so that its extras, such as isAutoRecord, reach the
        // recorder.
        AutoRecordChatGptPrintActivity recorder = Robolectric.buildActivity(AutoRecordChatGptPrintActivity.class, record).setup().get();
        File video = TweenHomeSupport.recordAndSave(recorder, 30000);
        assertNotNull(video);
        TextView answer = recorder.findViewById(R.id.tv_answer);
        // The recorder's answer view must hold the text typed in the editor, passed on through the
        // preview.
        assertEquals("很好，谢谢。", answer.getText().toString());
        // the recorded screen shows the typed answer where the recorder drew it, no grey box over it
        Bitmap last = TweenHomeSupport.frame(video, -0.1);
        ViewGroup window = (ViewGroup) recorder.getWindow().getDecorView();
        Rect area = TweenHomeSupport.boundsIn(window, answer);
        // Converts window coordinates to frame pixels: a 1080 px wide window and a 540 px wide
        // frame give sx = 0.5, so an answer box from x 200 to 600 maps to 100 to 300.
        float sx = last.getWidth() / (float) window.getWidth();
        float sy = last.getHeight() / (float) window.getHeight();
        area.set((int) (area.left * sx), (int) (area.top * sy), (int) (area.right * sx), (int) (area.bottom * sy));
        int dark = TweenHomeSupport.darkPixels(last, area);
        // Over 100 dark pixels inside the scaled answer box counts as drawn answer text.
        assertTrue("answer pixels " + dark, dark > 100);
    }
}
