/*
 * Covers the sensitive-word list, the shared EditContentActivity and saved partial-text styles,
 * checking both the views and what each screen persists. Screens are launched directly or reached
 * from MainActivity. Text moves between them through prefs, EventBus ContentEvent posts and
 * PartTextHelper's stored list. Several steps call waitFor with a condition that is never true
 * just to let queued work run for a fixed time.
 */
package com.lanmelia.autozhtoword.jobs.text;

import static com.lanmelia.autozhtoword.AppTestSupport.prefs;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.waitFor;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.waitForToast;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.click;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.launch;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.text;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.EditContentActivity;
import com.lanmelia.autozhtoword.activity.PictureTextActivity;
import com.lanmelia.autozhtoword.activity.PartTextActivity;
import com.lanmelia.autozhtoword.activity.SensitiveWordActivity;
import com.lanmelia.autozhtoword.model.ContentEvent;
import com.lanmelia.autozhtoword.model.PartTextModel;
import com.lanmelia.autozhtoword.util.PartTextHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sensitive-word list, the shared text editor, partial text styles. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    public static class ContentCatcher {
        String content;

        @Subscribe
        public void onContent(ContentEvent event) {
            content = event.content;
        }
    }

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        TextJobSupport.reset();
    }

    /**
     * Builds an intent for the editor with its starting text in the content extra.
     */
    private static Intent editor(String content) {
        return new Intent(RuntimeEnvironment.getApplication(), EditContentActivity.class).putExtra("content", content);
    }

    @Test
    public void sensitiveWordListIsStoredAndAppliedToTheEditor() {
        // The editor is opened before the list screen so it is alive when the stored words are
        // applied to it.
        EditContentActivity editor = launch(EditContentActivity.class, editor("今天去赚钱，赚钱真开心"));
        SensitiveWordActivity words = launch(SensitiveWordActivity.class);
        // Applying an empty list only toasts, and adding with an empty original word toasts as
        // well.
        click(words, R.id.tv_right);
        assertTrue(waitForToast("没有可应用的敏感词", 1000));
        click(words, R.id.tv_add);
        assertTrue(waitForToast("请输入替换前的文字", 1000));

        type(words, R.id.et_original_word, "赚钱");
        type(words, R.id.et_replace_word, "挣米");
        click(words, R.id.tv_add);
        // The pair is saved in the sensitive_words pref, and the original-word field is cleared
        // for the next entry.
        assertTrue(prefs().getString("sensitive_words", "").contains("挣米"));
        assertEquals("", text(words, R.id.et_original_word));

        click(words, R.id.tv_right);
        assertTrue(words.isFinishing());
        waitFor(() -> false, 100);
        // Both occurrences of the word are replaced once the list screen has finished and 100 ms
        // have passed.
        assertEquals("今天去挣米，挣米真开心", text(editor, R.id.et_content));
        // the list is kept for the next visit
        SensitiveWordActivity again = launch(SensitiveWordActivity.class);
        waitFor(() -> false, 100);
        View empty = again.findViewById(R.id.ll_empty);
        // A fresh list screen hides its empty view because the stored pair loads back.
        assertEquals(View.GONE, empty.getVisibility());
    }

    private static EditContentActivity editorFromHome(String user) throws Exception {
        // Reaches the picture-text maker from home; its add-text tap starts the editor, and that
        // intent is relaunched here.
        PictureTextActivity maker = TextJobSupport.fromMain(user, R.id.ll_home, PictureTextActivity.class, true, "图文推文");
        click(maker, R.id.rl_add_text);
        return launch(EditContentActivity.class, TextJobSupport.waitStarted(maker, EditContentActivity.class, 5000));
    }

    /**
     * Fills the replace dialog's two fields, confirms, and requires the success toast.
     */
    private static void replace(EditContentActivity editor, String word, String replacement) {
        click(editor, R.id.tv_replace);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_replace1)).setText(word);
        ((EditText) dialog.findViewById(R.id.tv_replace2)).setText(replacement);
        dialog.findViewById(R.id.tv_sure).performClick();
        assertTrue(waitForToast("替换成功", 1000));
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorFetchesALinkReplacesTextAndHandsItBack() throws Exception {
        EditContentActivity editor = editorFromHome("editor_user1");
        type(editor, R.id.et_url, System.getProperty("autozhtoword.backend") + "res/article/2");
        click(editor, R.id.tv_get_content);
        assertTrue(waitFor(() -> text(editor, R.id.et_content).contains("颠了三下"), 10000));
        // The fetched chapter text must not carry the isShowFanqieChapter marker.
        assertFalse(text(editor, R.id.et_content).contains("isShowFanqieChapter"));

        replace(editor, "颠了三下", "抖了两下");
        String replaced = text(editor, R.id.et_content);
        assertTrue(replaced.contains("抖了两下") && !replaced.contains("颠了三下"));

        // The catcher is registered only around the tv_right tap, so the ContentEvent posted
        // during that click is caught. It is unregistered even if the click throws.
        ContentCatcher catcher = new ContentCatcher();
        EventBus.getDefault().register(catcher);
        try {
            click(editor, R.id.tv_right);
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
        assertEquals(replaced, catcher.content);
        assertTrue(editor.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void replaceDialogReplacesTheTypedWordLiterally() throws Exception {
        EditContentActivity editor = editorFromHome("editor_user2");
        // '3.5' is matched as literal text, so '3x5' stays. A pattern reading of the dot would
        // have changed it as well.
        type(editor, R.id.et_content, "3.5元和3x5元");
        replace(editor, "3.5", "4");
        assertEquals("4元和3x5元", text(editor, R.id.et_content));
    }

    @Test
    public void layoutIsRewardGatedForAFreeUser() {
        TextJobSupport.user(false);
        EditContentActivity editor = launch(EditContentActivity.class, editor("第一行\n\n\n\n第二行"));
        // For a free user, the layout tap opens VipActivity and leaves the text untouched.
        // Clearing blank lines is not gated and turns the four newlines into two.
        click(editor, R.id.tv_paiban);
        assertNotNull(TextJobSupport.waitStarted(editor, com.lanmelia.autozhtoword.activity.VipActivity.class, 1000));
        assertEquals("第一行\n\n\n\n第二行", text(editor, R.id.et_content));
        click(editor, R.id.tv_clear_space);
        assertEquals("第一行\n\n第二行", text(editor, R.id.et_content));
    }

    @Test
    public void partTextStyleIsSavedAndStylesTheEditorText() {
        PartTextActivity parts = launch(PartTextActivity.class);
        click(parts, R.id.tv_add_part_text);
        waitFor(() -> false, 300);
        // The add dialog is a DialogFragment, found by its tag after a 300 ms pause.
        DialogFragment dialog = (DialogFragment) parts.getSupportFragmentManager().findFragmentByTag("CommonSettingTextDialog");
        assertNotNull(dialog);
        View root = dialog.getDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.et_input)).setText("重点");
        root.findViewById(R.id.tv_style).performClick();
        // The bold button may not exist or be wired right after the style tab is tapped, so the
        // test waits for it to have a click listener.
        assertTrue(waitFor(() -> root.findViewById(R.id.iv_cuti) != null && root.findViewById(R.id.iv_cuti).hasOnClickListeners(), 2000));
        root.findViewById(R.id.iv_cuti).performClick();
        root.findViewById(R.id.tv_add).performClick();
        waitFor(() -> false, 300);
        assertEquals(View.GONE, parts.findViewById(R.id.iv_empty).getVisibility());
        // read through the helper: it keeps the store of the application it first met (one per test here)
        PartTextHelper.getInstance().refreshPartTextContent();
        PartTextModel.PartTextBean saved = PartTextHelper.getInstance().partTextModel.getList().get(0);
        assertEquals("重点", saved.getContent());
        // The tap on iv_cuti is stored as text style 1.
        assertEquals(1, saved.getTextStyle());

        EditContentActivity editor = launch(EditContentActivity.class, editor("这里是重点内容"));

        // In the editor text the saved word starts at index 3, so a BOLD StyleSpan must begin
        // there. The span is applied after launch, hence the 3-second poll.
        assertTrue(waitFor(() -> {
            CharSequence shown = ((EditText) editor.findViewById(R.id.et_content)).getText();
            for (StyleSpan span : ((Spanned) shown).getSpans(0, shown.length(), StyleSpan.class)) {
                if (span.getStyle() == Typeface.BOLD && ((Spanned) shown).getSpanStart(span) == 3) {
                    return true;
                }
            }
            return false;
        }, 3000));
    }
}
