/*
 * Binds wallpaper-avatar categories to grid cells, loading each cover image with Glide and showing
 * its name. Tapping a cell opens WallpaperAvatarActivity with the category's id and name as
 * extras. Each holder sizes its image as a square of half the screen width less a margin, which
 * gives two columns.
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
import com.lanmelia.autozhtoword.activity.WallpaperAvatarActivity;
import com.lanmelia.autozhtoword.model.WallpaperCategoryModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import java.util.ArrayList;

public class AvatarCategoryAdapter extends RecyclerView.Adapter<AvatarCategoryAdapter.MyColorViewHolder> {

    /**
     * Stored as given, not copied, so the caller's later changes show up after a notify call.
     */
    private final ArrayList<WallpaperCategoryModel.ResBean.CategoryBean> lists;

    public AvatarCategoryAdapter(ArrayList<WallpaperCategoryModel.ResBean.CategoryBean> lists) {
        this.lists = lists;
    }

    @Override
    public MyColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyColorViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_wallpaper_category, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyColorViewHolder myColorViewHolder, int position) {
        WallpaperCategoryModel.ResBean.CategoryBean categoryBean = lists.get(position);

        Glide.with(myColorViewHolder.itemView.getContext()).load(categoryBean.getImg()).into(myColorViewHolder.iv_category);
        myColorViewHolder.tv_category.setText(categoryBean.getName());

        // The listener captures this position's bean; when a recycled holder is rebound, the
        // listener is replaced with one for the new item.
        myColorViewHolder.rl_category_layout.setOnClickListener(v -> {
            Intent intent = new Intent(myColorViewHolder.itemView.getContext(), WallpaperAvatarActivity.class);
            intent.putExtra("categoryId", categoryBean.get_id());
            intent.putExtra("categoryName", categoryBean.getName());
            myColorViewHolder.itemView.getContext().startActivity(intent);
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

            ViewGroup.LayoutParams layoutParams = iv_category.getLayoutParams();
            // Half of the screen width less the value DeviceUtil.dip2px gives for 12. On a 1080 px
            // screen where that value is 36, each image is (1080 - 36) / 2 = 522 px wide, and the
            // next line makes it 522 px tall.
            layoutParams.width = (DeviceUtil.getScreenWidth(itemView.getContext()) - DeviceUtil.dip2px(itemView.getContext(), 12)) / 2;
            layoutParams.height = layoutParams.width;
            iv_category.setLayoutParams(layoutParams);
        }
    }
}
