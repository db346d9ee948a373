/*
 * Shows wallpaper categories as a two-column grid of square covers with names. A tap opens
 * WallpaperImageActivity for that category, with the sort view turned on. The holder sizes each
 * cover once when it is created, and each bind only loads the image and sets the text and click
 * handler.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.WallpaperImageActivity;
import com.lanmelia.autozhtoword.model.WallpaperCategoryModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import java.util.ArrayList;

public class WallpaperCategoryAdapter extends RecyclerView.Adapter<WallpaperCategoryAdapter.MyColorViewHolder> {

    /**
     * Kept by reference and only read, through get and size.
     */
    private final ArrayList<WallpaperCategoryModel.ResBean.CategoryBean> lists;

    public WallpaperCategoryAdapter(ArrayList<WallpaperCategoryModel.ResBean.CategoryBean> lists1) {
        this.lists = lists1;
    }

    @Override
    public MyColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_wallpaper_category, parent, false));
    }

    @Override
    public void onBindViewHolder(MyColorViewHolder holder, int position) {
        WallpaperCategoryModel.ResBean.CategoryBean wallpaperColorModel = lists.get(position);
        // Glide's timeout is in milliseconds, so a cover request gives up after 10 seconds.
        Glide.with(holder.itemView.getContext()).load(wallpaperColorModel.getCover()).timeout(10000).into(holder.iv_category);
        holder.tv_category.setText(wallpaperColorModel.getName());
        holder.rl_category_layout.setOnClickListener(view -> {
            Intent intent = new Intent(holder.itemView.getContext(), WallpaperImageActivity.class);
            // The category id and name are passed along, and hasSortView=true asks the image
            // screen to show its sort controls.
            intent.putExtra("categoryId", wallpaperColorModel.getId());
            intent.putExtra("categoryName", wallpaperColorModel.getName());
            intent.putExtra("hasSortView", true);
            holder.itemView.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyColorViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_category_layout;
        ImageView iv_category;
        TextView tv_category;

        public MyColorViewHolder(View itemView) {
            super(itemView);
            rl_category_layout = itemView.findViewById(R.id.rl_category_layout);
            iv_category = itemView.findViewById(R.id.iv_category);
            tv_category = itemView.findViewById(R.id.tv_category);
            ViewGroup.LayoutParams params = iv_category.getLayoutParams();
            // The cover width is half of the screen width minus one 12dp gap. For example, with a
            // width of 720 and dip2px returning 24, each side is (720 - 24) / 2 = 348, and the
            // cover is square.
            int widths = (DeviceUtil.getScreenWidth(itemView.getContext()) - DeviceUtil.dip2px(itemView.getContext(), 12)) / 2;
            params.width = widths;
            params.height = widths;
            iv_category.setLayoutParams(params);
        }
    }
}
