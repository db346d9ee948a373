/*
 * Binds a list of strings to rows. Each row animates its text through TypeTextView's start call,
 * passing 80 as the second argument.
 */
package com.lanmelia.autozhtoword.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.view.TypeTextView;

import java.util.ArrayList;

public class PrintAdapter extends RecyclerView.Adapter<PrintAdapter.MyChatViewHolder> {

    /**
     * Kept by reference, so later changes to the caller's list are shown once the adapter is
     * notified.
     */
    private ArrayList<String> lists;

    public PrintAdapter(ArrayList<String> lists) {
        super();
        this.lists = lists;
    }


    @NonNull
    @Override
    public MyChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.print_adapter, parent, false));
    }

    /**
     * start is called on every bind, including when a recycled row is bound to a new position.
     */
    @Override
    public void onBindViewHolder(@NonNull MyChatViewHolder holder, int position ) {
        // Each row types the string at its own position.
        holder.tv_print.start(lists.get(position),80);

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyChatViewHolder extends RecyclerView.ViewHolder {
        TypeTextView tv_print;
        public MyChatViewHolder(View itemView) {
            super(itemView);
            tv_print = itemView.findViewById(R.id.tv_print);
        }
    }

}
