/*
 * Previews a marketing-style text animation held in a MarketTextView while background music cached
 * under "MARKET_TEXT" plays. The screen is kept on for the whole preview. The export button stays
 * in its normal style until the view's callback fires, which switches it to the selected style.
 * Choosing an export mode tears the view down, records that this was done, and starts the
 * recording activity. onDestroy then uses that record so the view is not torn down a second time.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.CacheBackMusicModel;
import com.lanmelia.autozhtoword.util.AudioPlayBackMusicInstance;
import com.lanmelia.autozhtoword.view.MarketTextView;
import com.lanmelia.autozhtoword.view.dialog.MergeVideoDialog;

public class PreviewMarketTextActivity extends ProgressBaseActivity {
    private MarketTextView marketTextView;
    private boolean isClickMerge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The flag is added before super.onCreate, and any exception from it is ignored so
            // that the preview still opens.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // Becomes true once an export path has already called marketTextView.onDestroy.
        isClickMerge = false;
        marketTextView = findViewById(R.id.view_mark_text);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("导出视频");
        tv_title.setText("营销号预览");
        tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);
        // The button switches to its selected background only when MarketTextView invokes this
        // callback.
        marketTextView.setCallBack(o -> tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg));
        marketTextView.fillView(false, true, true);
        CacheBackMusicModel mCacheBackMusicModel = getCacheBackMusicModel("MARKET_TEXT");
        if (mCacheBackMusicModel != null) {
            AudioPlayBackMusicInstance.getInstance().playAudio(mCacheBackMusicModel);
        }
        tv_right.setOnClickListener(v -> new MergeVideoDialog(this, true, "", o -> {
            // The flag is set and the view torn down before the Boolean check, so even a
            // non-Boolean result leaves the view destroyed.
            isClickMerge = true;
            marketTextView.onDestroy();
            if (o instanceof Boolean) {
                Intent mIntent = new Intent(PreviewMarketTextActivity.this, AutoRecordMarketTextActivity.class);
                mIntent.putExtra("isRecordByMySelf", true);
                startActivity(mIntent);
                finish();
            }
        }, o -> {
            isClickMerge = true;
            marketTextView.onDestroy();
            if (o instanceof Boolean) {
                Intent mIntent = new Intent(PreviewMarketTextActivity.this, AutoRecordMarketTextActivity.class);
                mIntent.putExtra("isAutoRecord", true);
                // In auto mode, the Boolean result itself becomes the HD-video flag.
                mIntent.putExtra("recordHDVideo", (boolean) o);
                startActivity(mIntent);
                finish();
            }
        }).show());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips teardown when an export path has already done it, and guards against initView
        // never having assigned the view.
        if (!isClickMerge && marketTextView != null) {
            marketTextView.onDestroy();
        }
        // Music is stopped here on destroy, not on pause.
        AudioPlayBackMusicInstance.getInstance().stopAudio();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (marketTextView != null) {
            // Forwards resume to the view so that it can continue its own playback.
            marketTextView.onResume();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_market_text;
    }

    @Override
    protected void initData() {

    }
}
