/*
 * Robolectric tests that drive the role manager, the script importer and the script editor through
 * their views and check the static chat model `WechatView.wechatModel`. Each screen is built with
 * `setup()`, then driven with clicks, `EditText` input and the latest dialog. The model is static,
 * so it carries state across tests, and the add-role test checks counts relative to what was there
 * before.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.clickText;
import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.RoleManagerActivity;
import com.lanmelia.autozhtoword.activity.WechatChatActivity;
import com.lanmelia.autozhtoword.activity.WechatChatContentActivity;
import com.lanmelia.autozhtoword.activity.WechatEditContentActivity;
import com.lanmelia.autozhtoword.model.WechatContentModel;
import com.lanmelia.autozhtoword.view.WechatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat roles: adding a role needs a name and puts it in the list and the chat model; the script editor gives back
 * each role's messages whole.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleManagerJobTest {

    @Test
    public void addRole() {
        RoleManagerActivity activity = Robolectric.buildActivity(RoleManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_role_manager);
        // Both counts are taken first because the static model may already hold roles.
        int before = list.getAdapter().getItemCount();
        int rolesBefore = WechatView.wechatModel.getRoleModels().size();

        activity.findViewById(R.id.tv_add_role).performClick();
        Dialog dialog = TweenTestSupport.latestDialog();
        // With the name still empty, confirming must show the toast and leave the dialog open.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("请输入角色名称", lastToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_nick_name)).setText(" 小明 ");
        // The spaces around the name are deliberate: the assertion below expects the stored nick
        // name trimmed to "小明".
        dialog.findViewById(R.id.tv_sure).performClick();

        assertEquals(before + 1, list.getAdapter().getItemCount());
        assertEquals(rolesBefore + 1, WechatView.wechatModel.getRoleModels().size());
        // The new role is appended, so it sits at the old size as its index.
        assertEquals("小明", WechatView.wechatModel.getRoleModels().get(rolesBefore).getNickName());
    }

    @Test
    public void renamingARoleKeepsItsAvatar() {
        // The avatar is set before the screen is built, so the assertions can show that renaming
        // row 0 changes the right-hand nick name but not this path.
        WechatView.wechatModel.setRightAvatar("/sdcard/avatar_me.jpg");
        RoleManagerActivity activity = Robolectric.buildActivity(RoleManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_role_manager);
        // Without a measure and layout the RecyclerView binds no rows, and
        // `findViewHolderForAdapterPosition(0)` would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_role_manager).performClick();
        Dialog dialog = TweenTestSupport.latestDialog();
        ((EditText) dialog.findViewById(R.id.et_nick_name)).setText("我");
        dialog.findViewById(R.id.tv_sure).performClick();

        assertEquals("我", WechatView.wechatModel.getRightNickName());
        assertEquals("/sdcard/avatar_me.jpg", WechatView.wechatModel.getRightAvatar());
    }

    @Test
    public void scriptEditorKeepsAnAtSignInsideAMessage() {
        WechatChatActivity chat = Robolectric.buildActivity(WechatChatActivity.class).setup().get();
        chat.findViewById(R.id.ll_import_content_layout).performClick();
        // `next` builds the import screen from the intent the chat screen started last.
        WechatChatContentActivity importer = TweenHomeSupport.next(chat, WechatChatContentActivity.class);
        ((EditText) importer.findViewById(R.id.et_content)).setText("邮箱是a@b.com，记得发\n好的\n");
        importer.findViewById(R.id.tv_right).performClick();
        // The condition is always false, so this just runs the main looper for the full 1000 ms
        // and lets delayed import work finish.
        TweenTestSupport.waitClock(() -> false, 1000);
        List<String> before = contents();
        // The list's text is the failure message, so a split around the "@" shows what was stored
        // instead.
        assertTrue(before.toString(), before.contains("邮箱是a@b.com，记得发"));

        clickText(chat, "编辑内容");
        // Saving the editor without changes must give back exactly the same contents, in the same
        // order.
        TweenHomeSupport.next(chat, WechatEditContentActivity.class).findViewById(R.id.tv_right).performClick();

        assertEquals(before, contents());
    }

    /**
     * Copies each message's content from the static model, in list order.
     */
    private static List<String> contents() {
        List<String> contents = new ArrayList<>();
        for (WechatContentModel model : WechatView.wechatModel.getList()) {
            contents.add(model.getContent());
        }
        return contents;
    }
}
