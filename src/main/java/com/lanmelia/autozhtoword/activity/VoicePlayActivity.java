/*
 * Streams one audio URL passed in the Intent in a looping MediaPlayer, along with a title and
 * optional HTML text. Preparation is asynchronous and runs behind a loading dialog. When it is
 * ready, playback starts and a Handler runnable begins repeating every second to sync the seek
 * bar, the play or pause icon and the time label. Dragging the seek bar seeks the player, and a
 * top-right button can download the audio when the Intent allows it. onDestroy releases the player
 * and removes pending callbacks, which ends the refresh loop.
 */
package com.lanmelia.autozhtoword.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.DownloadUtils;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;

/**
 * 音频播放
 */
public class VoicePlayActivity extends BaseActivity {
    private ImageView iv_status;
    private SeekBar sb_voice;
    private TextView tv_time;
    private final Handler handler = new Handler();
    private MediaPlayer mediaPlayer;
    /**
     * Total length in milliseconds, taken from the prepared player and used as the right side of
     * the time label.
     */
    private long mediaDuration;

    @Override
    protected int getLayout() {
        return R.layout.activity_voice_play;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        String content = getIntent().getStringExtra("content");
        String title = getIntent().getStringExtra("title");
        String cover = getIntent().getStringExtra("cover");
        String url = getIntent().getStringExtra("url");
        boolean isDownloadAudio = getIntent().getBooleanExtra("isDownloadAudio", false);
        tv_title.setText("音频播放");
        if (isDownloadAudio) {
            tv_right.setText("下载音频");
            tv_right.setVisibility(View.VISIBLE);
        }
        bottom_line_view.setVisibility(View.VISIBLE);
        TextView tv_content = findViewById(R.id.tv_content);
        TextView tv_info = findViewById(R.id.tv_info);
        iv_status = findViewById(R.id.iv_status);
        sb_voice = findViewById(R.id.sb_voice);
        tv_time = findViewById(R.id.tv_time);
        tv_content.setText(title);
        if (TextUtils.isEmpty(content)) {
            tv_info.setVisibility(View.GONE);
        } else {
            tv_info.setVisibility(View.VISIBLE);
            tv_info.setText(Html.fromHtml(content));
        }
        // The title doubles as both name arguments of the download, and "audio" sets its media
        // type.
        tv_right.setOnClickListener(v -> DownloadUtils.download(VoicePlayActivity.this, title, title, url, cover, "audio"));
        // The button only flips play and pause; the refresh loop also corrects the icon every
        // second.
        iv_status.setOnClickListener(v -> {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                iv_status.setImageResource(R.drawable.media_play);
            } else {
                mediaPlayer.start();
                iv_status.setImageResource(R.drawable.media_pause);
            }
        });
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(true);
            ProgressLoadingUtils.showProgress(this, "加载中，请稍后...");
            // The seek bar maximum is the duration in milliseconds, so a bar position is a
            // playback position and can go straight to seekTo.
            mediaPlayer.setOnPreparedListener(mp -> {
                sb_voice.setProgress(0);
                mediaDuration = mp.getDuration();
                sb_voice.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();
                updateSeekBar();
                ProgressLoadingUtils.hideProgress(this);
            });
            // Returning true marks the error as handled, so MediaPlayer does not go on to call a
            // completion listener; only the dialog is dismissed.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                ProgressLoadingUtils.hideProgress(this);
                return true;
            });
            sb_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek, so the loop's own setProgress calls do not jump
                    // playback back.
                    if (fromUser) {
                        mediaPlayer.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } catch (Exception ignored) {
            ProgressLoadingUtils.hideProgress(this);
        }
    }

    private void updateSeekBar() {
        Runnable updateRunnable = new Runnable() {
            public void run() {
                // Returning without re-posting ends the loop once the screen is destroyed.
                if (isActivityDestroy()) {
                    return;
                }
                sb_voice.setProgress(mediaPlayer.getCurrentPosition());
                // The runnable re-posts itself, so it runs about once a second until onDestroy
                // removes it.
                handler.postDelayed(this, 1000);
                iv_status.setImageResource(mediaPlayer.isPlaying() ? R.drawable.media_pause : R.drawable.media_play);
                tv_time.setText(String.format("%s/%s", DeviceUtil.milliSecondsToTimer(mediaPlayer.getCurrentPosition()), DeviceUtil.milliSecondsToTimer(mediaDuration)));
            }
        };
        handler.postDelayed(updateRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            // The player is released and nulled before super.onDestroy, so it holds no resources
            // after the screen is gone.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (handler != null) {
            // A null token removes every pending runnable and message, which stops updateSeekBar's
            // loop.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
