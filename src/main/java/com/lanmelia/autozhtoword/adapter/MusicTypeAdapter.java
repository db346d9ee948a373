/*
 * Renders music category names as a single-choice list, marking the selected one with an icon and
 * red text. A tap clears every model's flag except the tapped index, reports the index through the
 * ICallBack and redraws the whole list, so exactly one category is flagged after any tap.
 */
package com.lanmelia.autozhtoword.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.BackMusicModel;
import com.lanmelia.autozhtoword.util.ICallBack;

import java.util.List;

public class MusicTypeAdapter extends RecyclerView.Adapter<MusicTypeAdapter.MyBackMusicViewHolder> {
    private final List<BackMusicModel> lists;
    /**
     * Called on every tap without a null check, so a non-null callback is required.
     */
    private ICallBack callBack;

    public MusicTypeAdapter(List<BackMusicModel> musicModelList, ICallBack callBack) {
        this.lists = musicModelList;
        this.callBack = callBack;
    }

    @Override
    public MyBackMusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyBackMusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_music_type, parent, false));
    }

    @Override
    public void onBindViewHolder(MyBackMusicViewHolder holder, final int position) {
        final BackMusicModel model = lists.get(position);
        holder.tv_name.setText(model.getGroupName());
        holder.iv_type.setVisibility(model.isSelect() ? View.VISIBLE : View.GONE);
        holder.tv_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), model.isSelect() ? R.color.red_a : R.color.black_a));
        holder.itemView.setOnClickListener(v -> {
            for (int i = 0; i < lists.size(); i++) {
                // Sets the flag on the tapped index and clears it everywhere else in one pass,
                // keeping a single selection.
                lists.get(i).setSelect(i == position);
            }
            // The callback runs before the redraw, so it sees the updated flags but the old
            // on-screen marks.
            callBack.callBack(position);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyBackMusicViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_type;
        TextView tv_name;

        public MyBackMusicViewHolder(View itemView) {
            super(itemView);
            iv_type = itemView.findViewById(R.id.iv_type);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }

}
