/*
 * Previews a generated meme: a remote image shown as a screen-wide square, with the keyword placed
 * over it and a watermark shown to non-VIP users. Saving goes through a permission dialog and then
 * a reward ad; the container view is then rendered to a bitmap and written to the gallery, so the
 * saved image contains exactly what is on screen.
 */
package com.lanmelia.autozhtoword.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.WordHelper;

public class PreviewEmojiCreateActivity extends BaseActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_preview_emoji_create;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        String keyword = getIntent().getStringExtra("keyword");
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        tv_title.setText(title);
        RelativeLayout ll_parent_layout = findViewById(R.id.ll_emoji_create_layout);
        ImageView iv_picture = findViewById(R.id.iv_picture);
        ViewGroup.LayoutParams layoutParams = iv_picture.getLayoutParams();
        // Forces a square that is as wide as the screen. For example, a 1080 px-wide screen gives
        // a 1080×1080 image.
        layoutParams.width = DeviceUtil.getScreenWidth(this);
        layoutParams.height = layoutParams.width;
        iv_picture.setLayoutParams(layoutParams);
        TextView tv_keyword = findViewById(R.id.tv_keyword);
        TextView tv_mark = findViewById(R.id.tv_mark);

        // A null or empty keyword shows placeholder text instead.
        tv_keyword.setText(TextUtils.isEmpty(keyword) ? "关键词显示位置" : keyword);
        // The watermark lives inside the captured layout, so a non-VIP user's saved image includes
        // it.
        tv_mark.setVisibility(MainActivity.isVip ? View.GONE : View.VISIBLE);
        Glide.with(this).load(url).into(iv_picture);

        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("保存图片");
        // Each step's callback triggers the next: permission dialog, then reward ad, then save.
        tv_right.setOnClickListener(v -> WordHelper.showPermissionDialog(this, "用于保存图片到相册", o -> AdHelper.loadRewardAd(PreviewEmojiCreateActivity.this, o1 -> {
            ProgressLoadingUtils.showProgress(PreviewEmojiCreateActivity.this, "保存中，请稍后...");
            // Captures the layout as currently drawn, including the keyword and watermark
            // overlays.
            DeviceUtil.saveImageToGallery(PreviewEmojiCreateActivity.this, DeviceUtil.convertViewToBitmap(ll_parent_layout));
            // The progress dialog closes after a fixed 200 ms, not when saving reports completion.
            // The destroy check avoids touching an activity that has already finished.
            tv_right.postDelayed(() -> {
                if (isActivityDestroy()) {
                    return;
                }
                ProgressLoadingUtils.hideProgress(PreviewEmojiCreateActivity.this);
                DeviceUtil.showCustomToast(PreviewEmojiCreateActivity.this, "合成表情包已保存到相册");
            }, 200);
        })));
    }
}
