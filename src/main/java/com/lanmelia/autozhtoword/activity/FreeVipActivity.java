/*
 * Shows a single promotional image for a free membership, sized to the full screen width. Before
 * the download the image view gets a fixed aspect ratio so the layout has a height while loading.
 * Once Glide delivers the bitmap, the height is recomputed from the bitmap's real proportions.
 * Opening the screen also records an analytics event.
 */
package com.lanmelia.autozhtoword.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.UMEventHelper;

public class FreeVipActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_free_vip;
    }

    @Override
    protected void initView() {
        tv_title.setText("免费领取会员");
        bottom_line_view.setVisibility(View.VISIBLE);
        final ImageView iv_free_vip = findViewById(R.id.iv_free_vip);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_free_vip.getLayoutParams();
        params.width = DeviceUtil.getScreenWidth(FreeVipActivity.this);
        // Placeholder height at a 1005:1775 width-to-height ratio; on a 1080-pixel-wide screen
        // 1080 * 1775 / 1005 = 1907 after integer division. Multiplying before dividing keeps the
        // fraction from being cut to zero.
        params.height = params.width * 1775 / 1005;
        iv_free_vip.setLayoutParams(params);
        Glide.with(FreeVipActivity.this).asBitmap().load(Constants.IMAGE_FREE_VIP_URL).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure itself, and the placeholder size
                // stays in place.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_free_vip.getLayoutParams();
                params.width = DeviceUtil.getScreenWidth(FreeVipActivity.this);
                // The real ratio replaces the placeholder. Returning false below still lets Glide
                // put the bitmap into the view.
                params.height = params.width * resource.getHeight() / resource.getWidth();
                iv_free_vip.setLayoutParams(params);
                return false;
            }
        }).into(iv_free_vip);
        UMEventHelper.INSTANCE.onEventObject(FreeVipActivity.this, "click_get_vip");
    }

    @Override
    protected void initData() {

    }
}
