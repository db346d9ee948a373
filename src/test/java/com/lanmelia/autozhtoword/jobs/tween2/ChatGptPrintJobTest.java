package com.lanmelia.autozhtoword.jobs.tween2;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AutoRecordChatGptPrintActivity;
import com.lanmelia.autozhtoword.activity.ChatGptPrintActivity;
import com.lanmelia.autozhtoword.activity.PreviewChatGptPrintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J43: Q&A typing video: question required, preview, export by auto-record to an mp4 in the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatGptPrintJobTest {

    @Test
    public void questionAnswerRecordedToVideo() {
        Tween2Support.setVip(true);
        ChatGptPrintActivity editor = Robolectric.buildActivity(ChatGptPrintActivity.class).setup().get();
        ChatGptPrintActivity.et_question.setText("");
        editor.findViewById(R.id.tv_right).performClick();
        assertTrue(waitForToast("请输入问题！", 1000));
        assertNull(startedBy(editor));

        ChatGptPrintActivity.et_question.setText("你好吗？");
        ChatGptPrintActivity.et_answer.setText("很好，谢谢。");
        editor.findViewById(R.id.tv_right).performClick();
        PreviewChatGptPrintActivity preview = Tween2Support.next(editor, PreviewChatGptPrintActivity.class);

        preview.findViewById(R.id.tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_auto_record_normal).performClick();
        Intent record = startedBy(preview);
        assertEquals(AutoRecordChatGptPrintActivity.class.getName(), record.getComponent().getClassName());
        assertTrue(record.getBooleanExtra("isAutoRecord", false));

        AutoRecordChatGptPrintActivity recorder = Robolectric.buildActivity(AutoRecordChatGptPrintActivity.class, record).setup().get();
        File video = Tween2Support.recordAndSave(recorder, 30000);
        assertNotNull(video);
        assertTrue(video.length() > 0);
    }
}
