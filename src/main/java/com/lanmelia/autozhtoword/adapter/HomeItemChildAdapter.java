/*
 * Binds a list of entry cards, each showing an icon, title, description and optional flag label,
 * and launches the Intents stored on each model when tapped. onBindViewHolder chooses between a
 * local icon resource and a remote icon URL, and wires two click targets. The image area starts
 * the model's content Intent, first through a permission dialog if the model carries a permission
 * tip. The flag label starts the model's flag Intent. Both routes end in startActivity calls whose
 * exceptions are swallowed.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.HomeItemChildModel;
import com.lanmelia.autozhtoword.util.WordHelper;

import java.util.ArrayList;

public class HomeItemChildAdapter extends RecyclerView.Adapter<HomeItemChildAdapter.MyHomeItemChildViewHolder> {

    private final ArrayList<HomeItemChildModel> homeItemChildModels;

    public HomeItemChildAdapter(ArrayList<HomeItemChildModel> homeItemChildModels) {
        this.homeItemChildModels = homeItemChildModels;
    }

    @NonNull
    @Override
    public MyHomeItemChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyHomeItemChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_item_child_new, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHomeItemChildViewHolder holder, int position) {
        // Every step sits inside one catch-all. If any step throws, the steps after it are skipped
        // and the card keeps whatever it showed before.
        try {
            // With no icon URL, the local resource id is used and any tint is cleared. With a URL,
            // Glide loads the image and it is tinted black. Clearing matters because a recycled
            // card may still carry the black tint from a URL item.
            if (TextUtils.isEmpty(homeItemChildModels.get(position).getIconUrl())) {
                holder.iv_icon.setImageResource(homeItemChildModels.get(position).getIcon());
                holder.iv_icon.clearColorFilter();

            } else {
                Glide.with(holder.itemView.getContext()).load(homeItemChildModels.get(position).getIconUrl()).into(holder.iv_icon);
                holder.iv_icon.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
            }
            holder.tv_title.setText(homeItemChildModels.get(position).getTitle());
            holder.tv_desc.setText(homeItemChildModels.get(position).getDesc());
            holder.tv_flag.setText(homeItemChildModels.get(position).getFlag());
            // The flag label is hidden when its text is empty or null and shown otherwise, so an
            // empty flag takes no space.
            holder.tv_flag.setVisibility(TextUtils.isEmpty(homeItemChildModels.get(position).getFlag()) ? View.GONE : View.VISIBLE);

            // A model with no permission tip opens its content at once. Otherwise the tip appears
            // in a permission dialog, and the content opens only from the dialog's callback.
            holder.ll_image_layout.setOnClickListener(view -> {
                if (TextUtils.isEmpty(homeItemChildModels.get(position).getPermissionTip())) {
                    try {
                        jumpToContent(holder.itemView.getContext(), homeItemChildModels.get(position).getContentIntent());
                    } catch (Exception ignored) {
                    }
                } else {
                    // The card's context is cast to Activity for the dialog, so this path needs
                    // the RecyclerView to be hosted directly in an Activity context.
                    WordHelper.showPermissionDialog((Activity) holder.itemView.getContext(), homeItemChildModels.get(position).getPermissionTip(), o -> {
                        try {
                            jumpToContent(holder.itemView.getContext(), homeItemChildModels.get(position).getContentIntent());
                        } catch (Exception ignored) {
                        }
                    });
                }
            });

            // Tapping the flag starts its Intent only when the model has one. A failed launch is
            // ignored.
            holder.tv_flag.setOnClickListener(view -> {
                try {
                    if(homeItemChildModels.get(position).getFlagIntent() != null){
                        holder.itemView.getContext().startActivity(homeItemChildModels.get(position).getFlagIntent());
                    }
                }catch (Exception ignored){}
            });

        }catch (Exception ignored){}
    }

    /**
     * A null Intent does nothing, and any exception from startActivity (for example, no activity
     * can handle the Intent) is dropped silently.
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

        ImageView iv_bg;
        ImageView iv_icon;
        TextView tv_desc;
        TextView tv_flag;
        TextView tv_title;
        RelativeLayout ll_image_layout;

        public MyHomeItemChildViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iv_bg = itemView.findViewById(R.id.iv_bg);
            this.iv_icon = itemView.findViewById(R.id.iv_icon);
            this.tv_desc = itemView.findViewById(R.id.tv_desc);
            this.tv_flag = itemView.findViewById(R.id.tv_flag);
            this.tv_title = itemView.findViewById(R.id.tv_title);
            this.ll_image_layout = itemView.findViewById(R.id.ll_image_layout);
        }
    }
}
