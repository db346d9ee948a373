/*
 * Plays a preview of a mixed-clip video described by a serialized MixtureCacheModel and a prefix
 * string, with background music and the screen kept on. When the playback callback fires, both the
 * player and the music are stopped. The prefix is also exposed through getPrefixStr for the base
 * class.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.MixtureCacheModel;
import com.lanmelia.autozhtoword.util.AudioPlayBackMusicInstance;
import com.lanmelia.autozhtoword.view.MixtureVideoView;

public class PreviewMixtureVideoActivity extends ProgressBaseActivity {
    private MixtureVideoView viewMixtureVideo;
    private String prefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // Stored in a field because getPrefixStr returns it later.
        prefix = getIntent().getStringExtra("prefix");
        MixtureCacheModel mixtureCacheModel = (MixtureCacheModel) getIntent().getSerializableExtra("mixtureCacheModel");
        viewMixtureVideo = findViewById(R.id.view_mixture_video);
        tv_title.setText("混剪预览");
        viewMixtureVideo.fillView(mixtureCacheModel, prefix, true);
        // Background music starts before the video playback is requested.
        playBackMusic();
        viewMixtureVideo.playMixtureVideo(null, o -> {
            // Skips stopping the player if the activity has already been destroyed by the time
            // playback reports back.
            if (isActivityDestroy()) {
                return;
            }
            viewMixtureVideo.getPlayer().stop();
            AudioPlayBackMusicInstance.getInstance().stopAudio();
        }, true);
    }

    @Override
    protected String getPrefixStr() {
        return prefix;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destruction to the view. The guard covers the case where initView never
        // assigned the field.
        if (viewMixtureVideo != null) {
            viewMixtureVideo.onDestroy();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_mixture_video;
    }

    @Override
    protected void initData() {

    }
}
