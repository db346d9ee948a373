/*
 * Tests the picture-text draft list kept by DraftPictureTextManager in prefs, under Robolectric
 * without a backend. Before each test, the manager's static instance is cleared through
 * reflection, and an editor is opened and closed over stored content, which leaves a draft that
 * the tests read at row 0. The tests rename that draft from its long-press sheet, start a new
 * draft without a template, and check that a first-line colour chosen in one editor session comes
 * back with its draft after a later session stored another colour. openDrafts builds the list
 * screen and waits for rows; leaveEditorWithFirstLineColour runs one editor session that picks a
 * palette entry.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.prefs;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.DraftPictureTextActivity;
import com.lanmelia.autozhtoword.activity.PictureTextActivity;
import com.lanmelia.autozhtoword.manager.DraftPictureTextManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Picture-text drafts kept in prefs: the editor saves one when left; rename; new draft. */
@RunWith(RobolectricTestRunner.class)
public class DraftPictureTextJobTest {

    @Before
    public void leaveEditorWithText() throws ReflectiveOperationException {
        // the manager keeps the prefs of the test that made it, so each test starts with a new one
        Field instance = DraftPictureTextManager.class.getDeclaredField("instance");
        // The field is private, so it must be made accessible before it is written.
        instance.setAccessible(true);
        // For a static field, the first argument of set is ignored; the second resets the instance
        // to null.
        instance.set(null, null);
        // Stored with a newline; the draft title shows it with the newline removed, as
        // "草稿里的第一段文字。第二段。".
        prefs().putString("PICTURE_TEXT_content", "草稿里的第一段文字。\n第二段。");
        ActivityController<PictureTextActivity> editor = Robolectric.buildActivity(PictureTextActivity.class).setup();
        // The full teardown is the step that stores the draft.
        editor.pause().stop().destroy();
    }

    /**
     * The array carries the activity out to the caller while the list is returned.
     */
    private RecyclerView openDrafts(DraftPictureTextActivity[] out) {
        out[0] = Robolectric.buildActivity(DraftPictureTextActivity.class).setup().get();
        RecyclerView list = out[0].findViewById(R.id.rv_draft_list);
        // Waits up to 2 seconds; a timeout is not checked here, so an empty list fails later at
        // getChildAt(0).
        waitFor(() -> list.getChildCount() > 0, 2000);
        return list;
    }

    @Test
    public void renameCurrentDraft() {
        DraftPictureTextActivity[] activity = new DraftPictureTextActivity[1];
        RecyclerView list = openDrafts(activity);
        TextView firstTitle = list.getChildAt(0).findViewById(R.id.tv_draft_title);
        assertEquals("草稿里的第一段文字。第二段。", firstTitle.getText().toString());
        // the current draft can't be deleted
        list.getChildAt(0).performLongClick();
        Dialog sheet = TweenTestSupport.latestDialog();
        // The current draft's sheet hides its delete entry.
        assertFalse(sheet.findViewById(R.id.tv_delete).isShown());
        // This entry opens the rename dialog.
        sheet.findViewById(R.id.rl_template_name).performClick();

        Dialog rename = TweenTestSupport.latestDialog();
        ((EditText) rename.findViewById(R.id.et_title)).setText("  我的草稿 ");
        rename.findViewById(R.id.tv_sure).performClick();

        assertTrue(TweenTestSupport.waitClock(() -> "重命名成功".equals(lastToast()), 2000));
        waitFor(() -> list.getChildCount() > 0, 1000);
        assertEquals("我的草稿", ((TextView) list.getChildAt(0).findViewById(R.id.tv_draft_title)).getText().toString());
        // The manager's stored model is renamed too, not only the row on screen.
        assertEquals("我的草稿", DraftPictureTextManager.getInstance().getDraftListModel().getDraftList().get(0).getTitle());
    }

    @Test
    public void newDraftWithoutTemplateOpensEmptyEditor() {
        // Set to 30 so the new draft can be seen to bring the size back to 17.
        prefs().putInt("PICTURE_TEXT_text_size", 30);
        DraftPictureTextActivity[] activity = new DraftPictureTextActivity[1];
        openDrafts(activity);
        activity[0].findViewById(R.id.tv_history).performClick();
        AlertDialog ask = (AlertDialog) TweenTestSupport.latestDialog();
        // The negative button starts a draft without a template.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertTrue(TweenTestSupport.waitClock(() -> startedBy(activity[0]) != null, 2000));
        Intent next = startedBy(activity[0]);
        assertEquals(PictureTextActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isNewDraft", false));
        // 17 is also the fallback, so the test passes whether the key is reset to 17 or removed.
        assertEquals(17, prefs().getInt("PICTURE_TEXT_text_size", 17));
    }

    private void leaveEditorWithFirstLineColour(int keepDraftButton, int palettePosition) {
        ActivityController<PictureTextActivity> editor = Robolectric.buildActivity(PictureTextActivity.class).setup();
        // keepDraftButton answers the dialog shown when the editor opens; button1 keeps the draft
        // and button2 declines it.
        TweenTestSupport.latestDialog().findViewById(keepDraftButton).performClick();
        waitFor(() -> true, 0);
        editor.get().findViewById(R.id.ll_first_setting).performClick();
        RecyclerView colours = TweenTestSupport.latestDialog().findViewById(R.id.rv_text_color);
        // Waits until the palette has a view holder at that position before tapping it.
        assertTrue(TweenTestSupport.waitClock(() -> colours.findViewHolderForAdapterPosition(palettePosition) != null, 2000));
        colours.findViewHolderForAdapterPosition(palettePosition).itemView.performClick();
        // Leaving the editor stores what the session chose.
        editor.pause().stop().destroy();
    }

    @Test
    public void whiteFirstLineColourComesBackWithItsDraft() {
        leaveEditorWithFirstLineColour(android.R.id.button1, 0);
        // Palette position 0 gives white, and the kept draft records it.
        assertEquals(Color.WHITE, DraftPictureTextManager.getInstance().getDraftListModel().getDraftList().get(0).getFirstTextColor());
        // declining the draft leaves the editor empty, so the red colour is kept but no draft is saved
        leaveEditorWithFirstLineColour(android.R.id.button2, 3);
        // Palette position 3 stores the red 0xFFFF3B30 in prefs; 0 is only the fallback when the
        // key is missing.
        assertEquals(0xFFFF3B30, prefs().getInt("PICTURE_TEXT_first_text_color_new", 0));
        DraftPictureTextActivity[] activity = new DraftPictureTextActivity[1];
        openDrafts(activity).getChildAt(0).performClick();

        assertTrue(TweenTestSupport.waitClock(() -> startedBy(activity[0]) != null, 2000));
        // Opening the first draft's intent restores its white colour into prefs and into the
        // static mFirstTextColor, replacing the red.
        Robolectric.buildActivity(PictureTextActivity.class, startedBy(activity[0])).setup();
        assertEquals(Color.WHITE, prefs().getInt("PICTURE_TEXT_first_text_color_new", 0));
        assertEquals(Color.WHITE, PictureTextActivity.mFirstTextColor);
    }
}
