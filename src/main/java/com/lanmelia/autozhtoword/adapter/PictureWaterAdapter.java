/*
 * Shows each picture from a list of media items at full screen width, with a watermark overlay and
 * a mask over the picture when the user is not VIP. Each bind starts two Glide loads of the same
 * path. The first fetches a bitmap only to read its size and resize the row container. The second
 * puts the picture into the image view. The size request is kept on the holder, so a recycled row
 * cancels the old request before starting a new one. The watermark views are set up by a dialog
 * helper, using the activity and the PICTURE_WATER string given to the constructor.
 */
package com.lanmelia.autozhtoword.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.view.dialog.WaterMarkSettingDialog;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public class PictureWaterAdapter extends RecyclerView.Adapter<PictureWaterAdapter.PictureWaterViewHolder> {
    private final ArrayList<LocalMedia> lists;
    /**
     * Read once in the constructor, so every row is sized from this width.
     */
    private final int mScreenWidth;
    @SuppressLint("StaticFieldLeak")
    private BaseActivity activity;
    private final String PICTURE_WATER;

    public PictureWaterAdapter(BaseActivity activity, ArrayList<LocalMedia> lists, String PICTURE_WATER) {
        super();
        this.lists = lists;
        this.activity = activity;
        this.PICTURE_WATER = PICTURE_WATER;
        mScreenWidth = DeviceUtil.getScreenWidth(activity);
    }


    @NonNull
    @Override
    public PictureWaterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PictureWaterViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.picture_water_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PictureWaterViewHolder holder, int position) {
        // Clearing the holder's previous size request before reusing it stops a load for an
        // earlier position from resizing this row once it shows another picture.
        Glide.with(holder.itemView.getContext()).clear(holder.sizeTarget);
        holder.sizeTarget = Glide.with(holder.itemView.getContext()).asBitmap().load(lists.get(position).getPath()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // A zero width would make the height division below fail, so empty or zero-sized
                // bitmaps leave the row at its current size.
                if (resource == null || resource.getWidth() == 0 || resource.getHeight() == 0) {
                    return;
                }
                // fit the picture to the screen width, keeping its aspect ratio
                int mScreenHeight = mScreenWidth * resource.getHeight() / resource.getWidth();
                // With a 1080 px screen and an 800×1200 bitmap the height above is 1080*1200/800 =
                // 1620; multiplying before dividing keeps integer precision until the last step.
                // The cast requires the row container to sit inside a RelativeLayout in the layout
                // file.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rl_picture_layout.getLayoutParams();
                layoutParams.width = mScreenWidth;
                layoutParams.height = mScreenHeight;
                holder.rl_picture_layout.setLayoutParams(layoutParams);
            }
        });

        // The VIP flag is read at bind time, so a change in VIP state shows only when rows are
        // bound again.
        holder.tv_vip_mask_layout.setVisibility(MainActivity.isVip ? View.GONE : View.VISIBLE);

        // The mask is clickable only while visible, so only non-VIP users reach the VIP screen
        // from here.
        holder.tv_vip_mask_layout.setOnClickListener(view -> {
            Intent intent = new Intent(activity, VipActivity.class);
            activity.startActivity(intent);
        });

        // Second load of the same path, this time for display; the size request above only adjusts
        // the layout.
        Glide.with(holder.itemView.getContext()).load(lists.get(position).getPath()).into(holder.iv_picture);


        // The watermark views are refreshed on every bind from PICTURE_WATER.
        WaterMarkSettingDialog.initWaterMarkView(activity, holder.iv_water_mark, holder.tv_water_mark, PICTURE_WATER);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class PictureWaterViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_picture;
        public ImageView iv_water_mark;
        public TextView tv_water_mark;

        public RelativeLayout rl_picture_layout;
        public RelativeLayout tv_vip_mask_layout;
        /**
         * Holds the current size request for this row, so the next bind can clear it.
         */
        private SimpleTarget<Bitmap> sizeTarget;

        public PictureWaterViewHolder(View itemView) {
            super(itemView);
            iv_picture = itemView.findViewById(R.id.iv_picture);
            iv_water_mark = itemView.findViewById(R.id.iv_water_mark);
            tv_water_mark = itemView.findViewById(R.id.tv_water_mark);

            rl_picture_layout = itemView.findViewById(R.id.rl_picture_layout);
            tv_vip_mask_layout = itemView.findViewById(R.id.tv_vip_mask_layout);
        }
    }

}
