/*
 * Shows a two-column grid of guide case images from a URL array and opens PreviewPictureActivity
 * for the tapped one, flagged to hide downloading. Each holder sizes its image once, to a square
 * half the screen width minus a margin. The array length fixes the row count, and the adapter
 * keeps no other state.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.PreviewPictureActivity;
import com.lanmelia.autozhtoword.util.DeviceUtil;

public class MaterialCaseGuideAdapter extends RecyclerView.Adapter<MaterialCaseGuideAdapter.MyColorViewHolder> {

    private final String[] lists;

    public MaterialCaseGuideAdapter(String[] lists) {
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_guide_case, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyColorViewHolder holder, int position) {
        // Glide loads into the recycled ImageView, so the request replaces whatever an earlier
        // binding of that view started.
        Glide.with(holder.itemView.getContext()).load(lists[position]).into(holder.iv_guide);
        holder.rl_guide_layout.setOnClickListener(v -> {
            Intent intent = new Intent(holder.itemView.getContext(), PreviewPictureActivity.class);
            intent.putExtra("title", "引流案例预览");
            intent.putExtra("url", lists[position]);
            // The extras flag the preview as download-hidden; title and content carry the same
            // fixed label.
            intent.putExtra("isHideDownload", true);
            intent.putExtra("content", "引流案例预览");
            holder.itemView.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return lists.length;
    }

    public static class MyColorViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_guide;
        RelativeLayout rl_guide_layout;

        public MyColorViewHolder(@NonNull View itemView) {
            super(itemView);

            rl_guide_layout = itemView.findViewById(R.id.rl_guide_layout);
            iv_guide = itemView.findViewById(R.id.iv_guide);
            ViewGroup.LayoutParams layoutParams = iv_guide.getLayoutParams();
            // Same square sizing as the emoji case grid: a 1080 px screen with dip2px(30)
            // returning 90 gives (1080 - 90) / 2 = 495 px per side.
            layoutParams.width = (DeviceUtil.getScreenWidth(itemView.getContext()) - DeviceUtil.dip2px(itemView.getContext(), 30)) / 2;
            layoutParams.height = layoutParams.width;
            iv_guide.setLayoutParams(layoutParams);
        }
    }
}
