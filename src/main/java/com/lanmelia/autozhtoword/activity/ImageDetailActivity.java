/*
 * Shows a single image from the URL in the intent, with the intent title as the screen title. A
 * loading dialog is shown before the Glide request starts. Once the bitmap arrives, the view is
 * sized to the screen width with the bitmap's own aspect ratio.
 */
package com.lanmelia.autozhtoword.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;

public class ImageDetailActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_image_detail;
    }

    @Override
    protected void initView() {
        final String mTitle = getIntent().getStringExtra("title");
        final String mUrl = getIntent().getStringExtra("image");
        tv_title.setText(mTitle);
        final ImageView iv_picture = findViewById(R.id.iv_picture);
        // The progress is hidden once the load either succeeds or fails.
        ProgressLoadingUtils.showProgress(ImageDetailActivity.this, "加载中，请稍后...");
        Glide.with(ImageDetailActivity.this).asBitmap().load(mUrl).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                ProgressLoadingUtils.hideProgress(ImageDetailActivity.this);
                // Returning false leaves the failure to Glide's default handling, such as an error
                // drawable if one is set.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_picture.getLayoutParams();
                params.width = DeviceUtil.getScreenWidth(ImageDetailActivity.this);
                // The height keeps the bitmap's aspect ratio at screen width: an 800x600 bitmap on
                // a 1080-pixel-wide screen gets 1080 * 600 / 800 = 810. Multiplying first avoids
                // losing precision in the integer division.
                params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
                iv_picture.setLayoutParams(params);
                ProgressLoadingUtils.hideProgress(ImageDetailActivity.this);
                return false;
            }
        }).into(iv_picture);
    }

    @Override
    protected void initData() {

    }
}
