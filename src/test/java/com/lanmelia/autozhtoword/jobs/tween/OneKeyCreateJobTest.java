/*
 * Follows one-key creation from the hot list. A named novel's row opens its more menu, the create
 * dialog is opened, rb_type6 is chosen, and the editor that starts must be ChatGptPrintActivity.
 * The 360×8000 dp screen qualifier gives the list enough height for the title to be found without
 * scrolling. The editor is then built from that intent. Once it starts its preview, its static
 * question and answer fields must hold that novel's own text.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.ChatGptPrintActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.PreviewChatGptPrintActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** One-key create: a hot novel's ⋯ menu (变现 tab) hands it to the chosen editor, which fetches that novel's text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h8000dp")
public class OneKeyCreateJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void hotNovelSentToQaEditorWithItsOwnText() {
        MainActivity main = AppTestSupport.loginToMain("onekey_user1");
        TweenHomeSupport.setVip(true);
        // Opening the hot tab makes the list of novels load; the title is then looked for in the
        // whole decor view.
        main.findViewById(R.id.ll_hot).performClick();
        View root = main.getWindow().getDecorView();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.findText(root, "《暗恋十年的同桌》") != null, 15000));
        View row = AppTestSupport.findText(root, "《暗恋十年的同桌》");
        // Walks up from the title view until reaching the RecyclerView's direct child, which is
        // the whole row, so that the row's own iv_more button is found.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_create).performClick();
        AppTestSupport.waitFor(() -> true, 0);
        // The create dialog is a DialogFragment, so it is found by its tag in the support fragment
        // manager rather than as the latest plain dialog.
        DialogFragment create = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("OnyKeyCreateDialog");
        create.getDialog().findViewById(R.id.rb_type6).performClick();
        create.getDialog().findViewById(R.id.tv_sure).performClick();
        Intent editorIntent = shadowOf(main).getNextStartedActivity();
        // Drains every remaining started intent, keeping only the first one captured above.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        assertEquals(ChatGptPrintActivity.class.getName(), editorIntent.getComponent().getClassName());

        ChatGptPrintActivity editor = Robolectric.buildActivity(ChatGptPrintActivity.class, editorIntent).setup().get();
        // The editor fetches the novel's text before starting its preview, so the wait allows up
        // to 30 s.
        assertTrue(TweenHomeSupport.runFor(() -> startedBy(editor) != null, 30000));
        assertEquals(PreviewChatGptPrintActivity.class.getName(), startedBy(editor).getComponent().getClassName());
        assertEquals("你最难忘的事情是什么？", ChatGptPrintActivity.et_question.getText().toString());
        String answer = ChatGptPrintActivity.et_answer.getText().toString();
        // The answer must contain a line from the novel and must not contain the literal text
        // isShowFanqieChapter. The answer itself is the failure message.
        assertTrue(answer, answer.contains("这次要管我一辈子") && !answer.contains("isShowFanqieChapter"));
    }
}
