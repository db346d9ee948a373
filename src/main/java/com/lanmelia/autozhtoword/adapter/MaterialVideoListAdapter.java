/*
 * Shows video cover tiles in a grid-like list and reports the tapped tile's video URL to the
 * caller. onCreateViewHolder inflates a row, and the holder sizes the cover from the screen width
 * once at creation. onBindViewHolder loads the cover with Glide, labels the orientation and
 * attaches a click listener that forwards model.getUrl() through the ICallBack. The list is used
 * by reference, so the owner must call notify methods after changing it.
 */
package com.lanmelia.autozhtoword.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.VideoModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;

import java.util.List;

public class MaterialVideoListAdapter extends RecyclerView.Adapter<MaterialVideoListAdapter.MyColorViewHolder> {
    private final List<VideoModel> lists;
    private final ICallBack callBack;
    private final Activity activity;

    /**
     * callBack may be null, in which case taps are ignored; the list is kept as passed, not
     * copied.
     */
    public MaterialVideoListAdapter(Activity activity, List<VideoModel> lists,ICallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
        this.lists = lists;
    }

    @Override
    public MyColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MyColorViewHolder holder, int position) {
        VideoModel model = lists.get(position);
        Glide.with(holder.itemView.getContext()).load(model.getCover()).into(holder.iv_cover);
        // Only a screen type of exactly "1" gets the portrait label; any other value, including
        // null, shows the landscape label.
        holder.tv_type.setText(TextUtils.equals(model.getScreenType(), "1") ? "竖屏" : "横屏");
        holder.itemView.setOnClickListener(v -> {
            if (callBack != null) {
                // The URL is read from the model captured at bind time, so a rebind after list
                // changes points the listener at the new item.
                callBack.callBack(model.getUrl());
            }
        });
    }


    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyColorViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_cover_layout;
        ImageView iv_cover;
        TextView tv_type;

        public MyColorViewHolder(View itemView) {
            super(itemView);
            rl_cover_layout = itemView.findViewById(R.id.rl_cover_layout);
            tv_type = itemView.findViewById(R.id.tv_type);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            ViewGroup.LayoutParams layoutParams = iv_cover.getLayoutParams();
            // Three covers share the screen width minus a 36dp margin total; e.g. with a 1080px
            // screen and 36dp converting to 108px, width is (1080 - 108) / 3 = 324px.
            layoutParams.width = (DeviceUtil.getScreenWidth(itemView.getContext()) - DeviceUtil.dip2px(itemView.getContext(), 36)) / 3;
            // Keeps a 9:16 portrait frame: 324 * 16 / 9 = 576px tall, using integer division.
            layoutParams.height = layoutParams.width * 16 / 9;
            iv_cover.setLayoutParams(layoutParams);
        }
    }

}
