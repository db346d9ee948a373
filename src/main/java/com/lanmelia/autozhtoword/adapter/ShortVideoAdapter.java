/*
 * Lays out short-video entries as cover cards, each with a name and an optional tag, and opens a
 * detail screen for the tapped entry. Each holder computes its cover size once, from the screen
 * width, so that three cards fit in a row. The tag's maximum width is capped to the cover width.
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
import com.lanmelia.autozhtoword.activity.ShortVideoDetailActivity;
import com.lanmelia.autozhtoword.model.VideoParam;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import java.util.List;

public class ShortVideoAdapter extends RecyclerView.Adapter<ShortVideoAdapter.MyShortVideoViewHolder> {
    private final List<VideoParam> lists;

    public ShortVideoAdapter(List<VideoParam> lists) {
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyShortVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyShortVideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.short_video_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyShortVideoViewHolder holder, int position) {
        VideoParam bookListBean = lists.get(position);
        // Glide loads the cover into the recycled ImageView and shows a plain colour until the
        // image arrives.
        Glide.with(holder.itemView.getContext()).load(bookListBean.getVideo_cover()).placeholder(R.color.time_color_light).into(holder.iv_cover);
        holder.tv_name.setText(bookListBean.getVideo_name());
       // Visibility is set in both branches because a recycled holder may still carry the state of
       // a previous row. A null or empty tag hides the label.
       if (!TextUtils.isEmpty(bookListBean.getVideo_tag())) {
           holder.tv_tag.setVisibility(View.VISIBLE);
           holder.tv_tag.setText(String.format("%s", bookListBean.getVideo_tag()));
       } else {
           holder.tv_tag.setVisibility(View.GONE);
       }
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(holder.itemView.getContext(), ShortVideoDetailActivity.class);
            // The whole entry travels in the intent under the key bookListBean.
            intent.putExtra("bookListBean", bookListBean);
            holder.itemView.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // The list is not null-checked, so it must be non-null.
        return lists.size();
    }

    public static class MyShortVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_name;
        TextView tv_tag;

        public MyShortVideoViewHolder(View itemView) {
            super(itemView);
            int displayW = DeviceUtil.getScreenWidth(itemView.getContext());
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_tag = itemView.findViewById(R.id.tv_tag);
            // The cast requires the cover's parent in short_video_adapter to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_cover.getLayoutParams();
            // Three 12dp gaps are taken from the screen width and the rest is split three ways.
            // For example, on a 1080px screen where 12dp is 36px, the width is (1080 - 108) / 3 =
            // 324px. The height is 324 * 152 / 109 = 451px after integer division, which keeps a
            // 109:152 ratio.
            layoutParams.width = (displayW - DeviceUtil.dip2px(itemView.getContext(), 12.0F) * 3) / 3;
            layoutParams.height = layoutParams.width * 152 / 109;
            iv_cover.setLayoutParams(layoutParams);
            tv_tag.setMaxWidth(layoutParams.width);
        }
    }
}
