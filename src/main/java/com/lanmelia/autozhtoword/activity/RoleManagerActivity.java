/*
 * Shows the saved roles in a vertical list and lets the user add one through ChangeUserInfoDialog
 * or change them through the adapter. Both paths end in the same refresh: the list is reloaded in
 * full from ResourceHelper.getRoleModels(), the adapter is notified, and a WechatChangeEvent is
 * posted on the default EventBus so other screens can rebuild from the new roles.
 */
package com.lanmelia.autozhtoword.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.RoleManagerAdapter;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.util.ResourceHelper;
import com.lanmelia.autozhtoword.view.dialog.ChangeUserInfoDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RoleManagerActivity extends BaseActivity {

    /**
     * Shared by the adapter and both callbacks. It is cleared and refilled in place rather than
     * replaced, because the adapter was given this same list instance.
     */
    private final ArrayList<WechatContentCacheModel.RoleModel> roleModels = new ArrayList<>();
    private RoleManagerAdapter adapter;


    @Override
    protected void initView() {
        tv_title.setText("编辑角色");
        TextView tv_add_role = findViewById(R.id.tv_add_role);
        RecyclerView rvRoleManager = findViewById(R.id.rv_role_manager);
        rvRoleManager.setLayoutManager(new LinearLayoutManager(this));
        roleModels.clear();
        roleModels.addAll(ResourceHelper.getRoleModels());
        // The callback reads adapter, which is assigned in this same expression. That works
        // because the callback only runs later, after the assignment has finished.
        rvRoleManager.setAdapter(adapter = new RoleManagerAdapter(this, roleModels, result -> {
            roleModels.clear();
            roleModels.addAll(ResourceHelper.getRoleModels());
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new WechatChangeEvent());
        }));
        adapter.notifyDataSetChanged();
        tv_add_role.setOnClickListener(view -> new ChangeUserInfoDialog(this,null, result -> {
            roleModels.clear();
            roleModels.addAll(ResourceHelper.getRoleModels());
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new WechatChangeEvent());
        }));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_role_manager;
    }
}
