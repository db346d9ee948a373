/*
 * Replays a mixture video described by a serialized MixtureCacheModel during screen capture, then
 * merges the recording with that model's voice track. The model and the file prefix are read from
 * intent extras in initView, so getPrefixStr returns null before then. MixtureVideoView's first
 * callback starts recording, and the recording start begins its voice playback. Its second
 * callback fetches the recording path and merges after 800 ms.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.MixtureCacheModel;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.view.MixtureVideoView;

public class AutoRecordMixtureVideoActivity extends CommonScreenRecordActivity {

    private MixtureVideoView viewMixtureVideo;
    private MixtureCacheModel mixtureCacheModel;
    private String prefix;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            // Keeps the screen on for the whole recording; a failure adding the flag is ignored.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_auto_record_mixture_video;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected String getPrefixStr() {
        return prefix;
    }

    @Override
    protected void initView() {
        prefix = getIntent().getStringExtra("prefix");
        mixtureCacheModel = (MixtureCacheModel) getIntent().getSerializableExtra("mixtureCacheModel");
        viewMixtureVideo = findViewById(R.id.view_mixture_video);
        viewMixtureVideo.fillView(mixtureCacheModel,prefix,false);
        viewMixtureVideo.playMixtureVideo((data)->{
            if(isActivityDestroy()){
                return;
            }
            startRecord();
        },(data)->{
            ProgressLoadingUtils.showProgress(this, "视频正在处理，请稍后...");
            videoPath = getRecordVideoPath();
            new Handler().postDelayed(()->{
                if(isActivityDestroy()){
                    return;
                }
                // Retries the path lookup once if it was empty before the wait.
                if(TextUtils.isEmpty(videoPath)){
                    videoPath = getRecordVideoPath();
                }
                mergeMusicVideoForMixture(videoPath, mixtureCacheModel.getVoicePath());
            },800);

        },false);
    }


    @Override
    public boolean isAutoRecord() {
        return false;
    }

    @Override
    public String getRecordVoicePath(){
        // Falls back to the base voice path when there is no model or its voice path is empty.
        if(mixtureCacheModel!=null&&!TextUtils.isEmpty(mixtureCacheModel.getVoicePath())){
            return mixtureCacheModel.getVoicePath();
        }else{
            return super.getRecordVoicePath();
        }
    }

    @Override
    void startScreenRecord() {
        super.startScreenRecord();
        viewMixtureVideo.startPlayVideoVoice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(viewMixtureVideo!=null){
            viewMixtureVideo.onDestroy();
        }
    }
}
