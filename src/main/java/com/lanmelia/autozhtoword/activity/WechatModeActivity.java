/*
 * Shows a screen that plays the video at Constants.WECHAT_VOICE_URL with standard playback
 * controls, in a container sized to the full screen width at a 16:9 ratio.
 */
package com.lanmelia.autozhtoword.activity;

import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;

public class WechatModeActivity extends BaseActivity {

    private VideoView video_view_voice;


    @Override
    protected void initView() {
        video_view_voice = findViewById(R.id.video_view_voice);
        MediaController mediaController = new MediaController(this);
        // The MediaController supplies play, pause and seek controls over the video view.
        video_view_voice.setMediaController(mediaController);
        video_view_voice.setVideoPath(Constants.WECHAT_VOICE_URL);

        RelativeLayout rl_view_voice = findViewById(R.id.rl_view_voice);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_view_voice.getLayoutParams();
        layoutParams.width = DeviceUtil.getScreenWidth(this);
        // Integer arithmetic rounds down: a 1080-pixel width gives 1080 * 9 / 16 = 607 pixels of
        // height.
        layoutParams.height = layoutParams.width * 9 / 16;
        rl_view_voice.setLayoutParams(layoutParams);
        video_view_voice.start();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_wechat_mode;
    }
}
