/*
 * Binds a list of tool shortcuts, each an icon and title, and launches the model's content Intent
 * when the row is tapped. The icon comes from a local resource when the model has no icon URL, and
 * from Glide otherwise. A model that carries a permission tip routes the tap through a permission
 * dialog, and the launch happens in its callback. jumpToContent ignores null Intents and swallows
 * launch failures.
 */
package com.lanmelia.autozhtoword.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.lanmelia.autozhtoword.model.HomeItemChildModel;
import com.lanmelia.autozhtoword.util.WordHelper;

import java.util.ArrayList;

public class HomeToolsAdapter extends RecyclerView.Adapter<HomeToolsAdapter.MyHomeItemChildViewHolder> {

    private final ArrayList<HomeItemChildModel> homeItemChildModels;

    public HomeToolsAdapter(ArrayList<HomeItemChildModel> homeItemChildModels) {
        this.homeItemChildModels = homeItemChildModels;
    }

    @NonNull
    @Override
    public MyHomeItemChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyHomeItemChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_item_tools, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHomeItemChildViewHolder holder, int position) {
        // An empty or null icon URL falls back to the model's local drawable id. Unlike the
        // entry-card adapter, no tint is applied in either case.
        if(TextUtils.isEmpty(homeItemChildModels.get(position).getIconUrl())){
            holder.iv_icon.setImageResource(homeItemChildModels.get(position).getIcon());
        } else {
            Glide.with(holder.itemView.getContext()).load(homeItemChildModels.get(position).getIconUrl()).into(holder.iv_icon);
        }

        holder.tv_title.setText(homeItemChildModels.get(position).getTitle());

        // The same two-way tap logic as the entry cards: launch directly, or through the
        // permission dialog when a tip is set. The listener re-reads the model at the position
        // captured during this bind.
        holder.ll_item_layout.setOnClickListener(view -> {
            if (TextUtils.isEmpty(homeItemChildModels.get(position).getPermissionTip())) {
                try {
                    jumpToContent(holder.itemView.getContext(), homeItemChildModels.get(position).getContentIntent());
                } catch (Exception ignored) {
                }
            } else {
                // The context is cast to Activity, so the list must be inflated under an Activity
                // context for the dialog to open.
                WordHelper.showPermissionDialog((Activity) holder.itemView.getContext(), homeItemChildModels.get(position).getPermissionTip(), o -> {
                    try {
                        jumpToContent(holder.itemView.getContext(), homeItemChildModels.get(position).getContentIntent());
                    } catch (Exception ignored) {
                    }
                });
            }
        });
    }

    /**
     * Does nothing for a null Intent and silently drops any exception thrown by startActivity.
     */
    private void jumpToContent(Context context, Intent intent){
        if(intent != null){
            try {
                context.startActivity(intent);
            }catch (Exception ignored){}
        }
    }

    @Override
    public int getItemCount() {
        return homeItemChildModels.size();
    }

    public static class MyHomeItemChildViewHolder extends RecyclerView.ViewHolder{

        ImageView iv_icon;
        TextView tv_title;
        LinearLayout ll_item_layout;

        public MyHomeItemChildViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iv_icon = itemView.findViewById(R.id.iv_icon);
            this.tv_title = itemView.findViewById(R.id.tv_title);
            this.ll_item_layout = itemView.findViewById(R.id.ll_item_layout);
        }
    }
}
