/*
 * Shows an array of tag strings as a plain list of text rows, one row for each array element.
 */
package com.lanmelia.autozhtoword.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;

public class ShortVideoTagAdapter extends RecyclerView.Adapter<ShortVideoTagAdapter.MyShortVideoNumberViewHolder> {
    /**
     * The array is kept as passed and is never copied, so its length sets the item count.
     */
    private final String[] lists;

    public ShortVideoTagAdapter(String[] lists) {
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyShortVideoNumberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyShortVideoNumberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.short_video_tag_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyShortVideoNumberViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.tv_tag.setText(lists[position]);
        holder.tv_tag.setOnClickListener(v -> {
        });
    }

    @Override
    public int getItemCount() {
        // A null array would throw here, so the caller must pass one, even if it is empty.
        return lists.length;
    }

    public static class MyShortVideoNumberViewHolder extends RecyclerView.ViewHolder {
        TextView tv_tag;

        public MyShortVideoNumberViewHolder(View itemView) {
            super(itemView);
            tv_tag = itemView.findViewById(R.id.tv_tag);
        }
    }
}
