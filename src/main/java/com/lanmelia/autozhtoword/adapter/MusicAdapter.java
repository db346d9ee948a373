/*
 * Lists music search results with cover, name and album/singer line, and asks for more data when
 * the last row is shown. Taps send the MusicModel through callBack, while reaching the end of the
 * list calls loadCallBack with null. The loading spinner on the last row follows the static
 * MusicSearchActivity.isNoMore flag, so that flag must be updated before rebinding for the spinner
 * to disappear.
 */
package com.lanmelia.autozhtoword.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.MusicSearchActivity;
import com.lanmelia.autozhtoword.model.MusicModel;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.view.RoundImageView;

import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MyColorViewHolder> {
    private final ArrayList<MusicModel> lists;
    private final ICallBack callBack;
    private final BaseActivity baseActivity;
    /**
     * Optional paging hook; null disables the end-of-list load requests.
     */
    private ICallBack loadCallBack;

    public MusicAdapter(BaseActivity baseActivity, ArrayList<MusicModel> lists, ICallBack callBack, ICallBack loadCallBack) {
        this.baseActivity = baseActivity;
        this.loadCallBack = loadCallBack;
        this.callBack = callBack;
        this.lists = lists;
    }

    @Override
    public MyColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.music_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(MyColorViewHolder holder, final int position) {
        final MusicModel model = lists.get(position);
        Glide.with(holder.itemView.getContext()).load(model.getCover()).into(holder.iv_cover);
        holder.tv_name.setText(model.getName());
        // The spinner shows only on the final row and only while more results may exist.
        holder.pb_loading.setVisibility(position == lists.size() - 1 && !MusicSearchActivity.isNoMore ? View.VISIBLE : View.GONE);
        // Joins album and singer with a middle dot, e.g. album "A" and singer "B" give "A·B"; an
        // empty or null album gives just "B".
        holder.tv_info.setText(String.format("%s%s", TextUtils.isEmpty(model.getAlbum()) ? "" : model.getAlbum() + "·", model.getSinger()));
        holder.itemView.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.callBack(model);
            }
        });
        // Fires on every bind of the last row, including rebinds after notify calls or scrolling
        // back, so the receiver sees repeated requests; an empty list binds nothing and never
        // asks.
        if (position >= lists.size() - 1) {
            if (loadCallBack != null) {
                loadCallBack.callBack(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class MyColorViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pb_loading;
        RoundImageView iv_cover;
        TextView tv_name;
        TextView tv_info;

        public MyColorViewHolder(View itemView) {
            super(itemView);
            pb_loading = itemView.findViewById(R.id.pb_loading);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_info = itemView.findViewById(R.id.tv_info);
        }
    }

}
