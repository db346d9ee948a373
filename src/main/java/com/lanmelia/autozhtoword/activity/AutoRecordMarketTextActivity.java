/*
 * Plays a MarketTextView animation during screen capture and merges the recording with the voice
 * track of StickerCacheHelper's cached market model. The view's first callback starts recording,
 * and the recording start in turn starts the shared mixture media player. Its second callback
 * fetches the recorded video path and, after 800 ms, calls mergeMusicVideoForMixture.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.AudioPlayMixtureInstance;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.view.MarketTextView;
import com.xiaopo.flying.sticker.StickerCacheHelper;

public class AutoRecordMarketTextActivity extends CommonScreenRecordActivity {

    private MarketTextView marketTextView;
    private boolean isAutoRecord;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; fillView receives its negation.
        isAutoRecord = getIntent().getBooleanExtra("isAutoRecord", false);
        super.onCreate(savedInstanceState);
    }


    @Override
    void startScreenRecord() {
        super.startScreenRecord();
        // The player is started only when the shared instance already holds one.
        if(AudioPlayMixtureInstance.getInstance().mediaPlayer!=null){
            AudioPlayMixtureInstance.getInstance().mediaPlayer.start();
        }
    }

    @Override
    protected String getPrefixStr() {
        return "MARKET_TEXT";
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        RelativeLayout rl_back_layout = findViewById(R.id.rl_back_layout);
        rl_back_layout.setVisibility(View.GONE);

        marketTextView = findViewById(R.id.view_mark_text);
        marketTextView.fillView(false,!isAutoRecord,true);
        marketTextView.setCallBack((callData)->{
            startRecord();
        },(callData)-> {
            ProgressLoadingUtils.showProgress(this, "视频正在处理，请稍后...");
            videoPath = getRecordVideoPath();
            new Handler().postDelayed(()->{
                if(isActivityDestroy()){
                    return;
                }
                // The path is fetched once straight away and again after the 800 ms wait if it was
                // still empty.
                if(TextUtils.isEmpty(videoPath)){
                    videoPath = getRecordVideoPath();
                }
                mergeMusicVideoForMixture(videoPath, StickerCacheHelper.getInstance().getCacheMarketModel().getVoicePath());
            },800);

        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_market_text;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(marketTextView!=null){
            marketTextView.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(marketTextView!=null){
            marketTextView.onResume();
        }
    }

    @Override
    public boolean isAutoRecord() {
        return false;
    }

    @Override
    public String getRecordVoicePath(){
        return StickerCacheHelper.getInstance().getCacheMarketModel().getVoicePath();
    }

}
