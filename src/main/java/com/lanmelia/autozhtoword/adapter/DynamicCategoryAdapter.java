/*
 * Fills a two-column-style grid with dynamic wallpaper thumbnails, each sized from the screen
 * width to a 9:16 tile. Binding any of the last three positions calls the optional callback so the
 * owner can append more items. Tapping a tile opens the video preview with the clip URL, the
 * thumbnail as cover and the name as text.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.PreviewVideoActivity;
import com.lanmelia.autozhtoword.model.WallpaperDynamicModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;

import java.util.ArrayList;

public class DynamicCategoryAdapter extends RecyclerView.Adapter<DynamicCategoryAdapter.MyColorViewHolder> {

    private final ArrayList<WallpaperDynamicModel.ResBean.VideowpBean> lists;
    /**
     * Optional. When it is present it is invoked with a null argument as a load-more signal.
     */
    private final ICallBack callBack;

    public DynamicCategoryAdapter(ArrayList<WallpaperDynamicModel.ResBean.VideowpBean> lists, ICallBack callBack) {
        this.lists = lists;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public MyColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_wallpaper_image, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull MyColorViewHolder holder, int position) {

        WallpaperDynamicModel.ResBean.VideowpBean wallpaperDynamicModel = lists.get(position);

        Glide.with(holder.itemView.getContext()).load(wallpaperDynamicModel.getImg()).into(holder.iv_wallpaper);

        // near the end of the list: ask the caller to load more
        if (callBack != null && position >= lists.size() - 3) {
            // With 20 items, binding position 17, 18 or 19 fires it. It fires again on every bind
            // of those positions, including rebinds and each bind when fewer than three items
            // exist, so it can fire several times before new data arrives.
            callBack.callBack(null);
        }

        holder.rl_wallpaper_layout.setOnClickListener(v -> {
            // Any failure to start the preview is swallowed, so the tap just does nothing.
            try {
                Intent intent = new Intent(holder.itemView.getContext(), PreviewVideoActivity.class);
                intent.putExtra("title", "动态图片");
                intent.putExtra("url", wallpaperDynamicModel.getVideo());
                intent.putExtra("cover", wallpaperDynamicModel.getImg());
                intent.putExtra("content", wallpaperDynamicModel.getName());
                holder.itemView.getContext().startActivity(intent);
            } catch (Exception ignored) {
            }
        });

    }


    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyColorViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rl_wallpaper_layout;
        ImageView iv_wallpaper;

        public MyColorViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_wallpaper_layout = itemView.findViewById(R.id.rl_wallpaper_layout);
            iv_wallpaper = itemView.findViewById(R.id.iv_wallpaper);
            // Sizing happens once per holder, not per bind, because it depends only on the screen.
            // For example, a 1080 px screen at density 3 gives (1080 - 36) / 2 = 522 px wide and
            // 522 * 16 / 9 = 928 px tall using integer division.
            ViewGroup.LayoutParams layoutParams = iv_wallpaper.getLayoutParams();
            layoutParams.width = (DeviceUtil.getScreenWidth(itemView.getContext()) - DeviceUtil.dip2px(itemView.getContext(), 12)) / 2;
            layoutParams.height = layoutParams.width * 16 / 9;
            iv_wallpaper.setLayoutParams(layoutParams);
        }
    }
}
