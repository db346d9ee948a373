/*
 * Shows a grid of emoji template images from a URL array, each with one shared keyword laid over
 * it, and opens PreviewEmojiCreateActivity for the tapped item. The keyword lives in a single
 * field that every bind reads, so setKeyWord redraws all rows. The array is fixed at construction
 * and its length is the item count. Each holder sizes its image once, to a square half the screen
 * width minus a margin.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.PreviewEmojiCreateActivity;
import com.lanmelia.autozhtoword.util.DeviceUtil;

public class MaterialCaseEmojiCreateAdapter extends RecyclerView.Adapter<MaterialCaseEmojiCreateAdapter.MyColorViewHolder> {

    /**
     * Image URLs, one per row; the array's length fixes the row count.
     */
    private final String[] lists;
    /**
     * Null until setKeyWord is called; rows then show the placeholder text and the preview gets a
     * null keyword extra.
     */
    private String keyWord;

    public MaterialCaseEmojiCreateAdapter(String[] lists) {
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_emoji_create_case, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyColorViewHolder holder, int position) {
        Glide.with(holder.itemView.getContext()).load(lists[position]).into(holder.iv_emoji_create);
        // TextUtils.isEmpty covers both null and "", so an unset or cleared keyword shows the
        // fixed placeholder instead of a blank label.
        holder.tv_keyword.setText(TextUtils.isEmpty(getKeyWord()) ? "关键词显示位置" : getKeyWord());
        holder.rl_emoji_create_layout.setOnClickListener(v -> {
            Intent intent = new Intent(holder.itemView.getContext(), PreviewEmojiCreateActivity.class);
            intent.putExtra("title", "表情包合成预览");
            intent.putExtra("url", lists[position]);
            // The keyword is read when the row is tapped, not when it was bound, so the preview
            // always gets the current field value.
            intent.putExtra("keyword", getKeyWord());
            holder.itemView.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return lists.length;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        // notifyDataSetChanged rebinds every row, since each one displays the same keyword.
        notifyDataSetChanged();
    }

    public static class MyColorViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_emoji_create;
        RelativeLayout rl_emoji_create_layout;
        TextView tv_keyword;

        public MyColorViewHolder(@NonNull View itemView) {
            super(itemView);

            rl_emoji_create_layout = itemView.findViewById(R.id.rl_emoji_create_layout);
            iv_emoji_create = itemView.findViewById(R.id.iv_emoji_create);
            tv_keyword = itemView.findViewById(R.id.tv_keyword);
            ViewGroup.LayoutParams layoutParams = iv_emoji_create.getLayoutParams();
            // Two square columns: with a 1080 px screen and dip2px(30) returning 90, width is
            // (1080 - 90) / 2 = 495 and height is set to the same 495.
            layoutParams.width = (DeviceUtil.getScreenWidth(itemView.getContext()) - DeviceUtil.dip2px(itemView.getContext(), 30)) / 2;
            layoutParams.height = layoutParams.width;
            iv_emoji_create.setLayoutParams(layoutParams);
        }
    }
}
