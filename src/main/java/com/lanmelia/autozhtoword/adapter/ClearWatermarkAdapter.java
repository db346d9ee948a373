/*
 * Shows a three-column grid of items from a watermark-removal result, each one a cover with a type
 * badge and a checkbox. Type 2 items are pictures and type 1 items are videos. A tap opens
 * PreviewPictureActivity or PreviewVideoActivity with the item's url and content, plus the cover
 * for videos. Other type values set no badge and the tap does nothing. Tapping the checkbox flips
 * the item's check flag in the list and redraws, so whoever holds the same list can read the
 * selection from it.
 */
package com.lanmelia.autozhtoword.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.lanmelia.autozhtoword.activity.PreviewPictureActivity;
import com.lanmelia.autozhtoword.activity.PreviewVideoActivity;
import com.lanmelia.autozhtoword.model.ClearWatermarkModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import java.util.List;

public class ClearWatermarkAdapter extends RecyclerView.Adapter<ClearWatermarkAdapter.MyMaterialMusicViewHolder> {

    private final List<ClearWatermarkModel.TypeBean> lists;

    /**
     * Kept by reference, so check flags toggled here show up in the caller's list.
     */
    public ClearWatermarkAdapter(List<ClearWatermarkModel.TypeBean> lists) {
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyMaterialMusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyMaterialMusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_clear_watermark, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyMaterialMusicViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Any exception while binding is swallowed, leaving the row as far as it got.
        try {
            ClearWatermarkModel.TypeBean model = lists.get(position);
            if (model.getType() == 2) {
                holder.tv_type.setText("图片");
                holder.iv_type.setImageResource(R.drawable.glass_button);
            } else if (model.getType() == 1) {
                holder.tv_type.setText("视频");
                holder.iv_type.setImageResource(R.drawable.media_play);
            }

            // The icon is set from the model on every bind, so a recycled holder never shows
            // another item's check state.
            holder.iv_check.setImageResource(model.isCheck() ? R.drawable.ic_checkbox_selected : R.drawable.ic_checkbox_unselected);
            Glide.with(holder.itemView.getContext())
                    .load(model.getCover())
                    .into(holder.iv_cover);
            holder.itemView.setOnClickListener(v -> {
                if (model.getType() == 2) {
                    Intent intent = new Intent(holder.itemView.getContext(), PreviewPictureActivity.class);
                    intent.putExtra("title", "图片预览");
                    intent.putExtra("url", model.getUrl());
                    intent.putExtra("content", model.getContent());
                    holder.itemView.getContext().startActivity(intent);
                } else if (model.getType() == 1) {
                    Intent intent = new Intent(holder.itemView.getContext(), PreviewVideoActivity.class);
                    intent.putExtra("title", "视频播放");
                    intent.putExtra("url", model.getUrl());
                    intent.putExtra("cover", model.getCover());
                    intent.putExtra("content", model.getContent());
                    holder.itemView.getContext().startActivity(intent);
                }
            });

            holder.iv_check.setOnClickListener(v -> {
                // Flips the flag on the model object, not on the view; notifyDataSetChanged then
                // redraws the icon from it.
                model.setCheck(!model.isCheck());
                notifyDataSetChanged();
            });

        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyMaterialMusicViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_check;
        ImageView iv_cover;
        ImageView iv_type;
        TextView tv_type;
        public MyMaterialMusicViewHolder(View itemView) {
            super(itemView);
            int screenWidth = DeviceUtil.getScreenWidth(itemView.getContext());
            iv_check = itemView.findViewById(R.id.iv_check);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            iv_type = itemView.findViewById(R.id.iv_type);
            tv_type = itemView.findViewById(R.id.tv_type);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_cover.getLayoutParams();
            // Three tiles with three 12dp gaps share the screen width, and height is width × 4/3.
            // If 12dp is 36px on a 1080px screen, width = (1080 − 108) / 3 = 324 and height = 432.
            layoutParams.width = (screenWidth - DeviceUtil.dip2px(itemView.getContext(), 12) * 3) / 3;
            layoutParams.height = layoutParams.width * 4 / 3;
            iv_cover.setLayoutParams(layoutParams);
        }
    }
}
