/*
 * Shows a list of sensitive-word entries, each row pairing an original word with its replacement,
 * and forwards delete and edit taps to a caller-supplied listener. The list is held by reference,
 * so the caller changes it and then notifies the adapter. Each click reports the row's current
 * adapter position, not the item itself.
 */
package com.lanmelia.autozhtoword.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.SensitiveWordModel;

import java.util.List;

public class SensitiveWordAdapter extends RecyclerView.Adapter<SensitiveWordAdapter.ViewHolder> {

    private List<SensitiveWordModel> wordList;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onDeleteClick(int position);
        void onEditClick(int position);
    }

    public SensitiveWordAdapter(List<SensitiveWordModel> wordList, OnItemClickListener listener) {
        this.wordList = wordList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sensitive_word, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Holders are recycled, so both texts and both click handlers are set again on every bind.
        SensitiveWordModel word = wordList.get(position);
        holder.tvOriginalWord.setText(word.originalWord);
        holder.tvReplaceWord.setText(word.replaceWord);

        holder.ivDelete.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time, so it reflects any moves or removals since
                // the row was bound. For a row that has already been removed it is
                // RecyclerView.NO_POSITION (-1), and that value is passed on unchecked.
                listener.onDeleteClick(holder.getAdapterPosition());
            }
        });

        holder.ivEdit.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEditClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return wordList == null ? 0 : wordList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOriginalWord;
        TextView tvReplaceWord;
        /**
         * findViewById assigns into TextView fields, so the delete and edit views in
         * item_sensitive_word must be TextViews.
         */
        TextView ivDelete;
        TextView ivEdit;

        ViewHolder(View itemView) {
            super(itemView);
            tvOriginalWord = itemView.findViewById(R.id.tv_original_word);
            tvReplaceWord = itemView.findViewById(R.id.tv_replace_word);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            ivEdit = itemView.findViewById(R.id.iv_edit);
        }
    }
}
