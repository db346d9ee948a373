/*
 * Shows a remote image by URL, with a loading spinner that is hidden when loading either succeeds
 * or fails. A watermark is shown to non-VIP users. A download button is shown unless the caller
 * passes "isHideDownload" as true; it saves the image under the "content" extra.
 */
package com.lanmelia.autozhtoword.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DownloadUtils;

public class PreviewPictureActivity extends BaseActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_preview_picture;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        String desc = getIntent().getStringExtra("content");
        // Defaults to false, so the download button is shown unless the caller explicitly hides
        // it.
        boolean isHideDownload = getIntent().getBooleanExtra("isHideDownload", false);

        tv_title.setText(title);
        ImageView iv_picture = findViewById(R.id.iv_picture);
        TextView tv_mark = findViewById(R.id.tv_mark);
        tv_mark.setVisibility(MainActivity.isVip ? View.GONE : View.VISIBLE);
        ProgressBar pb_loading = findViewById(R.id.pb_loading);
        Glide.with(this).load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide continue its normal failure handling on the
                        // target.
                        pb_loading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide still set the drawable on the ImageView.
                        pb_loading.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(iv_picture);
        if (!isHideDownload) {
            tv_right.setVisibility(View.VISIBLE);
        }
        // The text and listener are set regardless of isHideDownload; only the visibility depends
        // on it.
        tv_right.setText("下载图片");
        // The "content" extra becomes the saved file's name, and the URL is passed for both of the
        // URL arguments.
        tv_right.setOnClickListener(v -> DownloadUtils.download(this, "图片", desc, url, url, "jpeg"));
    }
}
