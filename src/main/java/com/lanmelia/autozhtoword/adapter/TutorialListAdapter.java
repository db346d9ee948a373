/*
 * Shows tutorial entries as an icon and a title, and opens HelpActivity on tap with the entry's
 * title and url passed as the "title" and "url" extras.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.HelpActivity;
import com.lanmelia.autozhtoword.model.TutorialModel;

import java.util.ArrayList;

public class TutorialListAdapter extends RecyclerView.Adapter<TutorialListAdapter.ViewHolder> {
    private final ArrayList<TutorialModel> tutorialList;

    public TutorialListAdapter(ArrayList<TutorialModel> tutorialList) {
        this.tutorialList = tutorialList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tutorial_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TutorialModel tutorialModel = tutorialList.get(position);
        // getIcon's value is used as a drawable resource id.
        holder.iv_icon.setImageResource(tutorialModel.getIcon());
        holder.tv_title.setText(tutorialModel.getTitle());
        // The listener is set on every bind, so a recycled row opens the tutorial it now shows,
        // not the one it showed before.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(holder.itemView.getContext(), HelpActivity.class);
            intent.putExtra("title", tutorialModel.getTitle());
            intent.putExtra("url", tutorialModel.getUrl());
            holder.itemView.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return tutorialList.size();
    }

    /**
     * Holds the icon and title views, looked up once when the row is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_icon;
        TextView tv_title;
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_tutorial_icon);
            tv_title = itemView.findViewById(R.id.tv_tutorial_title);
        }
    }
}
