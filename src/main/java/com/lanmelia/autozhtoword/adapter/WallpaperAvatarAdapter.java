/*
 * Shows a two-column grid of square avatar thumbnails and asks the caller for more data as the end
 * comes near. Binding any of the last three positions fires the callback with null. A tap opens
 * PreviewPictureActivity with a fixed title, the thumbnail URL without its query and the
 * uploader's name. Exceptions thrown while building or starting that intent are swallowed.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.PreviewPictureActivity;
import com.lanmelia.autozhtoword.model.WallpaperAvatarModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;

import java.util.ArrayList;

public class WallpaperAvatarAdapter extends RecyclerView.Adapter<WallpaperAvatarAdapter.MyColorViewHolder> {

    /**
     * Held by reference, so new items the callback appends to this list show only after the caller
     * notifies the adapter.
     */
    private final ArrayList<WallpaperAvatarModel.ResBean.AvatarBean> lists;
    /**
     * May be null, which turns off the near-end trigger.
     */
    private ICallBack callBack;

    public WallpaperAvatarAdapter(ArrayList<WallpaperAvatarModel.ResBean.AvatarBean> lists1, ICallBack callBack) {
        this.lists = lists1;
        this.callBack = callBack;
    }

    @Override
    public MyColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_wallpaper_image, parent, false));
    }

    @Override
    public void onBindViewHolder(MyColorViewHolder holder, int position) {
        WallpaperAvatarModel.ResBean.AvatarBean wallpaperColorModel = lists.get(position);
        Glide.with(holder.itemView.getContext()).load(wallpaperColorModel.getThumb()).into(holder.iv_wallpaper);
        // Fires for each bind of the last three positions. With 30 items, binding position 27, 28
        // or 29 triggers it, so one scroll can call it up to three times, and rebinding calls it
        // again. The callee has to ignore repeated calls while a load is pending.
        if (callBack != null && position >= lists.size() - 3) {
            callBack.callBack(null);
        }
        holder.rl_wallpaper_layout.setOnClickListener(view -> {
            try {
                Intent intent = new Intent(holder.itemView.getContext(), PreviewPictureActivity.class);
                intent.putExtra("title", "头像预览");
                // Passes the thumb URL cut before the first "?", or the whole URL when it has no
                // "?". A missing user gives empty content.
                String thumb = wallpaperColorModel.getThumb();
                int queryStart = thumb.indexOf("?");
                intent.putExtra("url", queryStart >= 0 ? thumb.substring(0, queryStart) : thumb);
                intent.putExtra("content", wallpaperColorModel.getUser() != null ? wallpaperColorModel.getUser().getName() : "");
                holder.itemView.getContext().startActivity(intent);
            }catch (Exception e) {}
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyColorViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_wallpaper;
        RelativeLayout rl_wallpaper_layout;

        public MyColorViewHolder(View itemView) {
            super(itemView);
            rl_wallpaper_layout = itemView.findViewById(R.id.rl_wallpaper_layout);
            iv_wallpaper = itemView.findViewById(R.id.iv_wallpaper);
            // Two square cells across, with one 12dp gap taken off first. For example, a width of
            // 1080 with dip2px giving 36 yields (1080 - 36) / 2 = 522 for both the width and the
            // height.
            int screenWidth = (DeviceUtil.getScreenWidth(itemView.getContext()) - DeviceUtil.dip2px(itemView.getContext(), 12)) / 2;
            ViewGroup.LayoutParams layoutParams = iv_wallpaper.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = layoutParams.width;
            iv_wallpaper.setLayoutParams(layoutParams);
        }
    }
}
