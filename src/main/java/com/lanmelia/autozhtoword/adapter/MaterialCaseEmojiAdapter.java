/*
 * Shows a grid of image URLs as square thumbnails loaded through Glide. Tapping one opens
 * PreviewPictureActivity with that URL and a fixed title and content text. The array passed in at
 * construction is used as is, and its length sets the item count. Each view holder sizes its image
 * once, when it is created, from the screen width, so all thumbnails share one size.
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

public class MaterialCaseEmojiAdapter extends RecyclerView.Adapter<MaterialCaseEmojiAdapter.MyColorViewHolder> {

    private final String[] lists;

    public MaterialCaseEmojiAdapter(String[] lists) {
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_guide_case, parent, false);
        return new MyColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyColorViewHolder holder, int position) {
        // Each string is passed to Glide as a load source, and Glide handles the fetch and
        // caching.
        Glide.with(holder.itemView.getContext()).load(lists[position]).into(holder.iv_guide);
        holder.rl_guide_layout.setOnClickListener(v -> {
            // The preview screen gets "title", "url" and "content" extras. Title and content carry
            // the same fixed label.
            Intent intent = new Intent(holder.itemView.getContext(), PreviewPictureActivity.class);
            intent.putExtra("title", "引流表情包预览");
            intent.putExtra("url", lists[position]);
            intent.putExtra("content", "引流表情包预览");
            holder.itemView.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return lists.length;
    }

    public static class MyColorViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_guide_layout;
        ImageView iv_guide;

        public MyColorViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_guide_layout = itemView.findViewById(R.id.rl_guide_layout);
            iv_guide = itemView.findViewById(R.id.iv_guide);
            ViewGroup.LayoutParams params = iv_guide.getLayoutParams();
            // The width is half of the screen minus a 30 dp margin, and the height is set equal to
            // it to make a square. On a 1080 px screen where dip2px gives 90 px, each side is
            // (1080 − 90) / 2 = 495 px.
            params.width = (DeviceUtil.getScreenWidth(itemView.getContext()) - DeviceUtil.dip2px(itemView.getContext(), 30)) / 2;
            params.height = params.width;
            iv_guide.setLayoutParams(params);
        }
    }

}
