/*
 * Shows a list of text tags, each drawn with a leading "#", and acts on a tapped tag in one of two
 * ways. The constructor's callback, when non-null, gets the bare tag string. Otherwise the tap
 * starts SearchActivity with the tag as the keyword and the platform string passed in at
 * construction. The adapter keeps the caller's list and does not copy it, so its size sets the
 * item count.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.SearchActivity;
import com.lanmelia.autozhtoword.util.ICallBack;

import java.util.ArrayList;

public class HotContentTagAdapter extends RecyclerView.Adapter<HotContentTagAdapter.MyHotContentTagViewHolder> {

    private final ArrayList<String> lists;
    private final String mPlatform;

    private final ICallBack callBack;

    public HotContentTagAdapter(ArrayList<String> lists, String platform, ICallBack iCallBack) {
        this.mPlatform = platform;
        this.callBack = iCallBack;
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyHotContentTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_content_tag_adapter, parent, false);
        return new MyHotContentTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHotContentTagViewHolder holder, final int position) {
        // Only the displayed text gets the "#" prefix. The click handler below passes the
        // unprefixed list entry, so the callback or search receives "cat" rather than "#cat".
        holder.tv_tag.setText(String.format("#%s", lists.get(position)));
        holder.itemView.setOnClickListener(v -> {
            // A supplied callback replaces navigation entirely. The Intent extras "keyWord" and
            // "mPlatform" are the keys the search screen must read back.
            if (callBack != null) {
                callBack.callBack(lists.get(position));
            } else {
                Intent intent = new Intent(holder.itemView.getContext(), SearchActivity.class);
                intent.putExtra("keyWord", lists.get(position));
                intent.putExtra("mPlatform", mPlatform);
                holder.itemView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyHotContentTagViewHolder extends RecyclerView.ViewHolder {
        TextView tv_tag;

        public MyHotContentTagViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_tag = itemView.findViewById(R.id.tv_tag);
        }
    }
}
