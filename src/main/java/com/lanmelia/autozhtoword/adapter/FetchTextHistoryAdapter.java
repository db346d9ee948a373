/*
 * Lists saved fetched-text entries, one content line per row. Tapping a row opens the result
 * screen with that entry's full content passed as "resultContent" under a fixed title.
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
import com.lanmelia.autozhtoword.activity.AiCreateResultActivity;
import com.lanmelia.autozhtoword.model.FetchText;

import java.util.ArrayList;

public class FetchTextHistoryAdapter extends RecyclerView.Adapter<FetchTextHistoryAdapter.MyVoiceChooseViewHolder> {

    private final ArrayList<FetchText> lists;

    public FetchTextHistoryAdapter(ArrayList<FetchText> lists) {
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyVoiceChooseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyVoiceChooseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_fetch_text_history, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull MyVoiceChooseViewHolder holder, int position) {

        // Declared final so the click listener opens the content of the entry bound at this
        // position.
        final FetchText fetchText = lists.get(position);

        holder.tv_content.setText(fetchText.content);

        holder.itemView.setOnClickListener(v -> {
            // Passes the entry's content unchanged, so the result screen receives the whole text.
            Intent intent = new Intent(holder.itemView.getContext(), AiCreateResultActivity.class);
            intent.putExtra("title", "文案内容");
            intent.putExtra("resultContent", fetchText.content);
            holder.itemView.getContext().startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyVoiceChooseViewHolder extends RecyclerView.ViewHolder {

        TextView tv_content;

        public MyVoiceChooseViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
