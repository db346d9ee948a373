/*
 * Binds a list of wallpaper entries to RecyclerView cells. Each cell loads the entry's thumbnail
 * with Glide into an image sized once, when the holder is built, and opens
 * PreviewWallpaperActivity with the entry as an extra when tapped. Binding any of the last three
 * positions fires the callback with null, so the owner can fetch more entries before the end is
 * reached. The adapter keeps the caller's list reference rather than a copy, so the owner adds
 * entries to that same list.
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
import com.lanmelia.autozhtoword.activity.PreviewWallpaperActivity;
import com.lanmelia.autozhtoword.model.WallpaperImageModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;

import java.util.ArrayList;

public class WallpaperImageAdapter extends RecyclerView.Adapter<WallpaperImageAdapter.MyColorViewHolder>
{
    private final ArrayList<WallpaperImageModel.ResBean.VerticalBean> lists;

    private final ICallBack callBack;

    public WallpaperImageAdapter(ArrayList<WallpaperImageModel.ResBean.VerticalBean> lists, ICallBack callBack)
    {
        this.lists = lists;

        this.callBack = callBack;
    }

    @NonNull
    @Override
    public MyColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new MyColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_wallpaper_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyColorViewHolder holder, int position)
    {
        // Any exception while binding is swallowed, leaving the recycled cell showing whatever it
        // held before.
        try
        {
            WallpaperImageModel.ResBean.VerticalBean wallpaperImageModel = lists.get(position);

            // Loading through the application context ties the Glide request to the application
            // rather than to the hosting activity; the timeout is 10000 ms.
            Glide.with(holder.itemView.getContext().getApplicationContext()).load(wallpaperImageModel.getThumb()).timeout(10000).into(holder.iv_wallpaper);

            // With 20 entries, binding positions 17, 18 or 19 fires the callback. It fires again
            // on every rebind of those positions, so the receiver may be called several times for
            // one page.
            if(null != callBack && position >= (lists.size() - 3)) callBack.callBack(null);

            holder.rl_wallpaper_layout.setOnClickListener(v ->
            {
                Intent starter = new Intent(holder.itemView.getContext(), PreviewWallpaperActivity.class);

                // The entry is passed whole in the Intent, so the preview screen reads it back
                // under the key "wallpaperImageModel".
                starter.putExtra("wallpaperImageModel", wallpaperImageModel);

                holder.itemView.getContext().startActivity(starter);
            });
        }
        catch (Exception e) {}
    }

    @Override
    public int getItemCount()
    {
        return lists.size();
    }


    public static class MyColorViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout rl_wallpaper_layout;
        ImageView iv_wallpaper;

        public MyColorViewHolder(@NonNull View itemView)
        {
            super(itemView);

            try
            {
                rl_wallpaper_layout = itemView.findViewById(R.id.rl_wallpaper_layout);
                iv_wallpaper = itemView.findViewById(R.id.iv_wallpaper);

                //set layout params
                ViewGroup.LayoutParams layoutParams = iv_wallpaper.getLayoutParams();
                // Half of the screen width less 12dp. For example, a 1080px screen where 12dp is
                // 36px gives (1080 - 36) / 2 = 522px wide, and 522 * 16 / 9 = 928px tall in
                // integer math.
                layoutParams.width = (DeviceUtil.getScreenWidth(itemView.getContext()) - DeviceUtil.dip2px(itemView.getContext(), 12)) / 2;
                layoutParams.height = layoutParams.width * 16 / 9;

                //设置属性
                iv_wallpaper.setLayoutParams(layoutParams);
            }
            catch (Exception e) {}
        }
    }

}
