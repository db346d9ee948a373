/*
 * Shows a red packet image loaded by Glide from the "redPacketUrl" extra, with the "redPacketTip"
 * extra as its caption, where each '&' becomes a line break. Long-pressing the image saves the
 * loaded bitmap to the gallery and shows a toast.
 */
package com.lanmelia.autozhtoword.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DeviceUtil;

public class RedPacketActivity extends BaseActivity{
    /**
     * Set only when Glide delivers the image; until then it is null and a long press does nothing.
     */
    private Bitmap redPacketBitmap;
    @Override
    protected int getLayout() {
        return R.layout.activity_red_packet;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setText("领取红包");
        String redPacketUrl = getIntent().getStringExtra("redPacketUrl");
        // The tip extra is required; "a&b" becomes "a" and "b" on two lines.
        String redPacketTip = getIntent().getStringExtra("redPacketTip").replaceAll("&","\n");
        bottom_line_view.setVisibility(View.VISIBLE);
        ImageView iv_image = findViewById(R.id.iv_image);
        TextView tv_tip = findViewById(R.id.tv_tip);
        tv_tip.setText(redPacketTip);
        // The bitmap is both shown and kept, so the long-press handler can save exactly what is
        // displayed.
        Glide.with(this).asBitmap().load(redPacketUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                iv_image.setImageBitmap(resource);
                redPacketBitmap = resource;
            }
        });
        iv_image.setOnLongClickListener(v -> {
            if (redPacketBitmap != null){
                DeviceUtil.saveImageToGallery(this, redPacketBitmap);
                DeviceUtil.showCustomToast(this,"图片已保存到相册");
            }
            // Returning false leaves the long press unconsumed.
            return false;
        });

    }
}
