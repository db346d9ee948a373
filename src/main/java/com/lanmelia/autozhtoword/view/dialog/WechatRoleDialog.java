/*
 * A centered dialog that lists the roles from ResourceHelper and sends the picked role through the
 * callback on confirm. The first role is preselected as the result. Tapping a row clears every
 * role's select flag and marks the tapped one. The add-role entry opens ChangeUserInfoDialog and
 * reloads the list afterwards. The list object is shared with the adapter, so it is cleared and
 * refilled rather than replaced.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.adapter.RoleChooseAdapter;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.ResourceHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择角色
 */

@SuppressWarnings("all")
public class WechatRoleDialog extends Dialog {
    private final BaseActivity mActivity;
    private final ICallBack mCallBack;
    /**
     * Shared with RoleChooseAdapter and refilled in place, so the adapter keeps seeing the same
     * list.
     */
    private final ArrayList<WechatContentCacheModel.RoleModel> roleModels = new ArrayList<>();
    /**
     * The role returned on confirm. It stays null when there are no roles, and in that case null
     * reaches the callback.
     */
    private WechatContentCacheModel.RoleModel roleModel;
    private RoleChooseAdapter adapter;

    public WechatRoleDialog(BaseActivity activity, ICallBack callBack) {
        super(activity);
        mActivity = activity;
        mCallBack = callBack;
        initView();
    }

    private void initView() {

        setContentView(R.layout.dialog_wechat_role);
        Window win = getWindow();
        Display d = mActivity.getWindowManager()
                .getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth();
        win.setGravity(Gravity.CENTER);
        getWindow().setAttributes(p);
        win.setBackgroundDrawableResource(
                android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        show();


        TextView tv_sure = (TextView) findViewById(R.id.tv_sure);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        LinearLayout ll_add_role = (LinearLayout) findViewById(R.id.ll_add_role);
        roleModels.clear();
        roleModels.addAll(ResourceHelper.getRoleModels());
        RecyclerView rv_role = findViewById(R.id.rv_role);
        rv_role.setLayoutManager(new LinearLayoutManager(mActivity));
        // Only the result defaults to the first role. Its select flag is not set here.
        if (!roleModels.isEmpty()) {
            roleModel = roleModels.get(0);
        }
        rv_role.setAdapter(adapter = new RoleChooseAdapter(roleModels, new ICallBack() {
            @Override
            public void callBack(Object value) {
                // Single selection: clear all flags, set the tapped role's flag, then redraw the
                // whole list.
                for (int i = 0; i < roleModels.size(); i++) {
                    roleModels.get(i).setSelect(false);
                }
                roleModel = (WechatContentCacheModel.RoleModel) value;
                roleModel.setSelect(true);
                adapter.notifyDataSetChanged();
            }
        }));

        iv_close.setOnClickListener(v -> dismiss());
        tv_sure.setOnClickListener(v -> {
            mCallBack.callBack(roleModel);
            dismiss();
        });
        ll_add_role.setOnClickListener(v -> {
           // When this dialog's callback fires, the role list is reloaded and the result resets to
           // the first role, or to null if the list is empty. WechatChangeEvent is then posted.
           new ChangeUserInfoDialog(mActivity, null, o -> {
               roleModels.clear();
               roleModels.addAll(ResourceHelper.getRoleModels());
               roleModel = roleModels.isEmpty() ? null : roleModels.get(0);
               adapter.notifyDataSetChanged();
               EventBus.getDefault().post(new WechatChangeEvent());
           });
        });

    }
}
