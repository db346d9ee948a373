package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.RoleManagerActivity;
import com.lanmelia.autozhtoword.view.WechatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Chat roles: adding a role needs a name and puts it in the list and the chat model. */
@RunWith(RobolectricTestRunner.class)
public class RoleManagerJobTest {

    @Test
    public void addRole() {
        RoleManagerActivity activity = Robolectric.buildActivity(RoleManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_role_manager);
        int before = list.getAdapter().getItemCount();
        int rolesBefore = WechatView.wechatModel.getRoleModels().size();

        activity.findViewById(R.id.tv_add_role).performClick();
        Dialog dialog = TweenTestSupport.latestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("请输入角色名称", lastToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_nick_name)).setText(" 小明 ");
        dialog.findViewById(R.id.tv_sure).performClick();

        assertEquals(before + 1, list.getAdapter().getItemCount());
        assertEquals(rolesBefore + 1, WechatView.wechatModel.getRoleModels().size());
        assertEquals("小明", WechatView.wechatModel.getRoleModels().get(rolesBefore).getNickName());
    }

    @Test
    public void renamingARoleKeepsItsAvatar() {
        WechatView.wechatModel.setRightAvatar("/sdcard/avatar_me.jpg");
        RoleManagerActivity activity = Robolectric.buildActivity(RoleManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_role_manager);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_role_manager).performClick();
        Dialog dialog = TweenTestSupport.latestDialog();
        ((EditText) dialog.findViewById(R.id.et_nick_name)).setText("我");
        dialog.findViewById(R.id.tv_sure).performClick();

        assertEquals("我", WechatView.wechatModel.getRightNickName());
        assertEquals("/sdcard/avatar_me.jpg", WechatView.wechatModel.getRightAvatar());
    }
}
