/*
 * Lists roles for editing and deleting. Tapping a row opens ChangeUserInfoDialog for that role
 * with the shared callback. From the third row on, a delete button opens a confirmation dialog.
 * Confirming removes a matching role from the shared WechatView.wechatModel and calls back with
 * null. The adapter never touches its own list or notifies itself, so refreshing the screen is
 * left to the callback.
 */
package com.lanmelia.autozhtoword.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.view.WechatView;
import com.lanmelia.autozhtoword.view.dialog.ChangeUserInfoDialog;

import java.util.ArrayList;

public class RoleManagerAdapter extends RecyclerView.Adapter<RoleManagerAdapter.RoleManagerViewHolder> {
    private final ArrayList<WechatContentCacheModel.RoleModel> lists;
    private final ICallBack callBack;
    @SuppressLint("StaticFieldLeak")
    private BaseActivity activity;

    public RoleManagerAdapter(BaseActivity activity, ArrayList<WechatContentCacheModel.RoleModel> lists, ICallBack callBack) {
        this.lists = lists;
        this.callBack = callBack;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RoleManagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoleManagerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_role_manager, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RoleManagerViewHolder holder, int position) {
        WechatContentCacheModel.RoleModel model = lists.get(position);
        holder.iv_name.setText(model.getNickName());
        holder.ll_role_manager.setOnClickListener(view -> {
            // A new dialog is built on each tap, with the role of this row and the adapter's
            // callback.
            new ChangeUserInfoDialog(activity, model, callBack);
        });

        if (TextUtils.isEmpty(model.getAvatar())) {
            Glide.with(holder.itemView.getContext()).load(model.getType() == 1 ? R.drawable.icon_chat_default_photo_right : R.drawable.icon_chat_default_photo_left).into(holder.iv_avatar);
        } else {
            Glide.with(holder.itemView.getContext()).load(model.getAvatar()).placeholder(R.drawable.icon_chat_default_photo_left).into(holder.iv_avatar);
        }
        // the first two roles cannot be deleted
        holder.rl_delete.setVisibility(position >= 2 ? View.VISIBLE : View.INVISIBLE);
        // Rows 0 and 1 also get this listener, but an INVISIBLE view receives no touches, so their
        // delete area does nothing.
        holder.rl_delete.setOnClickListener(v -> {
            showDeleteDialog(model);
        });
    }

    private void showDeleteDialog(WechatContentCacheModel.RoleModel roleModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.mAlertDialog);
        builder.setTitle("提示");
        builder.setMessage("是否删除该角色？");
        // Both buttons start with empty listeners; the positive button's behaviour is attached
        // after show, below.
        builder.setNegativeButton("取消", (dialog, which) -> {
        });
        builder.setPositiveButton("删除", (dialog, which) -> {
        });
        AlertDialog dialog = builder.create();
        // Taps outside the dialog do not close it, so the dialog ends only through one of its
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // getButton returns the button only after show, so this lookup must follow show. A
        // listener set directly on the button replaces the default click handling that would close
        // the dialog, which is why dismiss is called by hand below.
        Button button_ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button_ok.setOnClickListener(view -> {
            // Roles are matched by left role type, not by object, and only the first match is
            // removed; the break ends the loop right after removal so the shifted indexes are
            // never read. If none matches, nothing is removed but the callback still fires.
            for (int i = 0; i < WechatView.wechatModel.getRoleModels().size(); i++) {
                if (roleModel.getLeftRoleType() == WechatView.wechatModel.getRoleModels().get(i).getLeftRoleType()) {
                    WechatView.wechatModel.getRoleModels().remove(i);
                    break;
                }
            }
            // A null argument is this adapter's signal that the role list changed.
            callBack.callBack(null);
            dialog.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class RoleManagerViewHolder extends RecyclerView.ViewHolder {
        public TextView iv_name;
        public ImageView iv_avatar;
        public RelativeLayout rl_delete;
        public LinearLayout ll_role_manager;

        public RoleManagerViewHolder(View itemView) {
            super(itemView);
            iv_name = itemView.findViewById(R.id.iv_name);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            rl_delete = itemView.findViewById(R.id.rl_delete);
            ll_role_manager = itemView.findViewById(R.id.ll_role_manager);
        }
    }
}
