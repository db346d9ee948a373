/*
 * Shows one wallpaper from the serialized VerticalBean in the "wallpaperImageModel" extra. Glide
 * loads it with a 20-second timeout and hides the spinner on success or failure. Two buttons
 * download the image through DownloadUtils. "High" uses the image URL as given; "super" uses the
 * same URL with its query string removed. Each logs its own analytics event first. The download
 * text is the uploader's name, or the URL when the name is empty.
 */
package com.lanmelia.autozhtoword.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.WallpaperImageModel;
import com.lanmelia.autozhtoword.util.DownloadUtils;
import com.lanmelia.autozhtoword.util.StatusBarController;
import com.lanmelia.autozhtoword.util.UMEventHelper;

public class PreviewWallpaperActivity extends BaseActivity{
    /**
     * Read once in initView; both click handlers and startDownloadImage depend on it, so the extra
     * must be present.
     */
    private WallpaperImageModel.ResBean.VerticalBean wallpaperImageModel;

    @Override
    protected int getLayout() {
        return R.layout.activity_wallpaper_preview;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        StatusBarController.getInstance().setImmersiveStatusBar(this);
        wallpaperImageModel = (WallpaperImageModel.ResBean.VerticalBean) getIntent().getSerializableExtra("wallpaperImageModel");
        ImageView iv_wallpaper = findViewById(R.id.iv_wallpaper);
        TextView tv_height_image = findViewById(R.id.tv_height_image);
        TextView tv_super_image = findViewById(R.id.tv_super_image);
        ProgressBar pb_loading = findViewById(R.id.pb_loading);
        tv_height_image.setOnClickListener(v -> {
            UMEventHelper.INSTANCE.onEventObject(this,"picture_download_high");
            startDownloadImage( wallpaperImageModel.getImg());
        });
        tv_super_image.setOnClickListener(v -> {
            String superImage;
            // Everything from the first '?' is dropped: "a.jpg?w=1080" becomes "a.jpg", and a URL
            // with no '?' is used unchanged.
            int position =  wallpaperImageModel.getImg().indexOf("?");
            if (position==-1) {
                superImage =  wallpaperImageModel.getImg();
            }else{
                superImage =  wallpaperImageModel.getImg().substring(0,position);
            }
            UMEventHelper.INSTANCE.onEventObject(this,"picture_download_super");
            startDownloadImage(superImage);
        });
        // The timeout is in milliseconds. Both callbacks hide the spinner, and returning false
        // lets Glide go on with its normal handling of the into() target.
        Glide.with(this).asBitmap().timeout(20000).load( wallpaperImageModel.getImg()).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                pb_loading.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                iv_wallpaper.setImageBitmap(resource);
                pb_loading.setVisibility(View.GONE);
                return false;
            }
        }).into(iv_wallpaper);
    }

    private void startDownloadImage(String playUrl) {
        // The same URL is passed as both the download URL and the image URL; TextUtils.isEmpty
        // treats null and "" alike, falling back to the URL as the text.
        String title = wallpaperImageModel.getUser().getName();
        DownloadUtils.download(this,"图片", TextUtils.isEmpty(title)?playUrl:title,playUrl, playUrl,"jpeg");
    }
}
