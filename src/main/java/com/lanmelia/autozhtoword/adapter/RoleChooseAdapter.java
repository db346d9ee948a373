/*
 * Lists chat roles so the user can pick one. Each row shows the nickname and an avatar, and a
 * selected role also gets a check mark and a highlighted background. Tapping a row only hands its
 * role model to the callback; the adapter never changes isSelect. The caller must update the
 * selection and refresh the list for the new state to appear.
 */
package com.lanmelia.autozhtoword.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.util.ICallBack;

import java.util.ArrayList;

public class RoleChooseAdapter extends RecyclerView.Adapter<RoleChooseAdapter.RoleManagerViewHolder> {

    private final ArrayList<WechatContentCacheModel.RoleModel> lists;
    private final ICallBack callBack;

    public RoleChooseAdapter(ArrayList<WechatContentCacheModel.RoleModel> lists, ICallBack callBack) {
        this.lists = lists;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public RoleManagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoleManagerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_choose_role, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RoleManagerViewHolder holder, int position) {
        WechatContentCacheModel.RoleModel model = lists.get(position);
        holder.tv_name.setText(model.getNickName());

        // Visibility and background are set in both branches, so a recycled row never keeps the
        // check or highlight of the role it showed before.
        holder.iv_check.setVisibility(model.isSelect() ? View.VISIBLE : View.GONE);
        holder.ll_choose_layout.setBackgroundResource(model.isSelect() ? R.drawable.shape_wechat_role_select : R.drawable.shape_wechat_role_unselect);

        // With no avatar, the default picture depends on type: type 1 gets the right-hand default
        // and every other type the left-hand one.
        if (TextUtils.isEmpty(model.getAvatar())) {
            Glide.with(holder.itemView.getContext()).load(model.getType() == 1 ? R.drawable.icon_chat_default_photo_right : R.drawable.icon_chat_default_photo_left).into(holder.iv_avatar);
        } else {
            // The placeholder shown while the avatar loads is the left-hand default for every
            // type.
            Glide.with(holder.itemView.getContext()).load(model.getAvatar()).placeholder(R.drawable.icon_chat_default_photo_left).into(holder.iv_avatar);
        }

        // The listener is replaced on each bind and captures this position's model, so a recycled
        // row reports the role it now shows.
        holder.ll_choose_layout.setOnClickListener(v -> {
            callBack.callBack(model);
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class RoleManagerViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public ImageView iv_check;
        public ImageView iv_avatar;
        public LinearLayout ll_choose_layout;

        public RoleManagerViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_check = itemView.findViewById(R.id.iv_check);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            ll_choose_layout = itemView.findViewById(R.id.ll_choose_layout);
        }
    }
}
