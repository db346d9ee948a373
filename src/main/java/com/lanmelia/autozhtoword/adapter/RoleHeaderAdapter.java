/*
 * Shows roles as header items in two layouts chosen by each role's type. Type 2 gets an "aside"
 * layout that is only a clickable area. Every other type gets a name, an index and an avatar. Both
 * kinds report the role's index through the callback when tapped, so the caller works with indexes
 * rather than model objects.
 */
package com.lanmelia.autozhtoword.adapter;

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

public class RoleHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<WechatContentCacheModel.RoleModel> lists;
    private final ICallBack callBack;


    public RoleHeaderAdapter(ArrayList<WechatContentCacheModel.RoleModel> lists, ICallBack callBack) {
        this.lists = lists;
        this.callBack = callBack;
    }

    @Override
    public int getItemViewType(int position) {
        // The role's type is used directly as the view type, so RecyclerView recycles aside rows
        // and normal rows separately.
        return lists.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 2 is checked; types 1, 0 or any other value share the normal layout.
        if (viewType == 2) {
            return new RoleHeaderAsideViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_role_header_aside, parent, false));
        }
        return new RoleHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_role_header, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WechatContentCacheModel.RoleModel model = lists.get(position);
        // The instanceof checks match the two holder classes created above, so each row is bound
        // by the fields of its own layout.
        if (holder instanceof RoleHeaderAsideViewHolder) {
            ((RoleHeaderAsideViewHolder) holder).rl_role_layout.setOnClickListener(view -> callBack.callBack(model.getIndex()));
        } else if (holder instanceof RoleHeaderViewHolder) {
            ((RoleHeaderViewHolder) holder).tv_name.setText(model.getNickName());
            ((RoleHeaderViewHolder) holder).tv_index.setText(String.valueOf(model.getIndex()));
            // Glide is tied to the application context, so this load follows the app's lifecycle
            // rather than the activity's. The placeholder is the right-hand default for type 1 and
            // the left-hand one otherwise.
            Glide.with(holder.itemView.getContext().getApplicationContext()).load(model.getAvatar()).placeholder(model.getType() == 1 ? R.drawable.icon_chat_default_photo_right : R.drawable.icon_chat_default_photo_left).into(((RoleHeaderViewHolder) holder).iv_avatar);
            ((RoleHeaderViewHolder) holder).ll_role_layout.setOnClickListener(view -> callBack.callBack(model.getIndex()));
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class RoleHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_index;
        public ImageView iv_avatar;
        public LinearLayout ll_role_layout;

        public RoleHeaderViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_index = itemView.findViewById(R.id.tv_index);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            ll_role_layout = itemView.findViewById(R.id.ll_role_layout);
        }
    }

    public static class RoleHeaderAsideViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rl_role_layout;

        public RoleHeaderAsideViewHolder(View itemView) {
            super(itemView);
            rl_role_layout = itemView.findViewById(R.id.rl_role_layout);
        }
    }

}
