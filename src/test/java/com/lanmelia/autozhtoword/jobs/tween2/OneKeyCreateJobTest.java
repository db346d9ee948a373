package com.lanmelia.autozhtoword.jobs.tween2;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.ChatGptPrintActivity;
import com.lanmelia.autozhtoword.activity.ContentActivity;
import com.lanmelia.autozhtoword.activity.PreviewChatGptPrintActivity;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.util.Constants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J47: one-key create: a novel's ⋯ menu hands it to the chosen editor, which fetches its text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneKeyCreateJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void novelSentToQaEditor() {
        Tween2Support.setVip(true);
        Tween2Support.signedIn();
        ContentModel novel = new ContentModel();
        novel.url = Constants.SERVICE_RES_URL + "article/1";
        novel.contentName = "测试小说";
        novel.platform = "番茄";
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class,
                new Intent().putExtra("mContentModel", novel)).setup().get();

        content.findViewById(R.id.iv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_create).performClick();
        AppTestSupport.waitFor(() -> true, 0);
        DialogFragment create = (DialogFragment) content.getSupportFragmentManager().findFragmentByTag("OnyKeyCreateDialog");
        create.getDialog().findViewById(R.id.rb_type6).performClick();
        create.getDialog().findViewById(R.id.tv_sure).performClick();
        Intent editorIntent = shadowOf(content).getNextStartedActivity();
        assertEquals(ChatGptPrintActivity.class.getName(), editorIntent.getComponent().getClassName());

        ChatGptPrintActivity editor = Robolectric.buildActivity(ChatGptPrintActivity.class, editorIntent).setup().get();
        assertTrue(Tween2Support.runFor(() -> startedBy(editor) != null, 30000));
        assertEquals(PreviewChatGptPrintActivity.class.getName(), startedBy(editor).getComponent().getClassName());
        assertEquals("你最难忘的事情是什么？", ChatGptPrintActivity.et_question.getText().toString());
        assertTrue(ChatGptPrintActivity.et_answer.getText().length() > 50);
    }
}
