/*
 * Previews one MusicModel track in a full-width dialog: a MediaPlayer streams its url, starts once
 * asynchronous preparation finishes, and loops. While the track plays, updateSeekBar reposts a
 * Runnable every second on the dialog's Handler. Each run syncs the seek bar, the play/pause icon
 * and the elapsed/total time, and pauses non-VIP playback after a third of the track. The user can
 * drag the seek bar, toggle playback or download, which VIP users get and others are sent to
 * VipActivity for. dismiss stops and releases the player and clears the handler queue, which also
 * ends the update loop.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.model.MusicModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.DownloadUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;

public class MusicDialog extends Dialog {

    private TextView tv_time;
    private SeekBar sb_voice;
    private ImageView iv_status;
    private final MusicModel musicModel;
    private final BaseActivity mActivity;
    /**
     * Created in initView and set to null in dismiss; the click listeners assume it exists.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created on the thread that builds the dialog, so the posted Runnables run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Track length in milliseconds, set in onPrepared and used for the time label and the non-VIP
     * cutoff.
     */
    private long mediaDuration;

    public MusicDialog(BaseActivity activity, MusicModel musicModel) {
        super(activity);
        this.musicModel = musicModel;
        this.mActivity = activity;
        initView();
    }

    private void initView() {

        setContentView(R.layout.dialog_music);
        Window window = getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.width = d.getWidth();
        window.setGravity(Gravity.CENTER);

        getWindow().setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);

        show();
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_info = (TextView) findViewById(R.id.tv_info);
        TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
        ImageView iv_cover = (ImageView) findViewById(R.id.iv_cover);
        TextView tv_download = (TextView) findViewById(R.id.tv_download);
        ProgressBar pb_loading = findViewById(R.id.pb_loading);
        iv_status = findViewById(R.id.iv_status);
        sb_voice = findViewById(R.id.sb_voice);
        tv_time = findViewById(R.id.tv_time);

        tv_name.setText(musicModel.getName());
        tv_info.setText(musicModel.getSinger());
        // The tip is shown only to non-VIP users, who hear a partial preview.
        tv_tip.setVisibility(MainActivity.isVip ? View.GONE : View.VISIBLE);
        Glide.with(getContext()).load(musicModel.getCover()).into(iv_cover);
        tv_download.setOnClickListener(view -> {
            if (MainActivity.isVip) {
                UMEventHelper.INSTANCE.onEventObject(getContext(), "music_download");
                DownloadUtils.download(mActivity, musicModel.getName(), musicModel.getName(), musicModel.getUrl(), musicModel.getCover(), "mp3");
            } else {
                mActivity.startActivity(new Intent(mActivity, VipActivity.class));
                // Playback pauses while the user goes to VipActivity, so it does not keep playing
                // behind it.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        });
        iv_status.setOnClickListener(view -> {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                iv_status.setImageResource(R.drawable.media_play);
            } else {
                mediaPlayer.start();
                iv_status.setImageResource(R.drawable.media_pause);
            }
        });

        // If any setup step throws, the spinner is hidden and a toast tells the user playback
        // failed.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(musicModel.getUrl());
            // Preparation completes asynchronously; playback only begins in the onPrepared
            // listener below.
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(true);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override//当播放器准备好的时候开始播放
                public void onPrepared(MediaPlayer mp) {
                    sb_voice.setProgress(0);
                    pb_loading.setVisibility(View.GONE); //进度条消失
                    mediaDuration = mp.getDuration();
                    // Seek bar units are milliseconds, matching getCurrentPosition and seekTo.
                    sb_voice.setMax(mediaPlayer.getDuration());//设置进度条的最大值
                    mediaPlayer.start();
                    //每一秒钟更新滚动条
                    updateSeekBar();
                }
            });
            sb_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek, so the once-a-second setProgress from updateSeekBar
                    // does not feed back into seekTo.
                    if (fromUser) {//判断是否是人为拖动的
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
        } catch (Exception e) {
            pb_loading.setVisibility(View.GONE);
            DeviceUtil.showCustomToast(mActivity, "播放失败");
        }
    }

    /**
     * The first update runs one second after preparation; each run reposts itself until the
     * activity reports it is destroyed or dismiss removes all callbacks.
     */
    private void updateSeekBar() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mActivity.isActivityDestroy()) {
                    return;
                }
                sb_voice.setProgress(mediaPlayer.getCurrentPosition());//设置当前的进度值
                // Reposted before the remaining updates, so the loop keeps running while playback
                // is paused.
                handler.postDelayed(this, 1000); //一秒钟后继续更新
                iv_status.setImageResource(mediaPlayer.isPlaying() ? R.drawable.media_pause : R.drawable.media_play);
                tv_time.setText(String.format("%s/%s", DeviceUtil.milliSecondsToTimer(mediaPlayer.getCurrentPosition()), DeviceUtil.milliSecondsToTimer(mediaDuration)));
                // For a 180000 ms track a non-VIP user is paused at 60000 ms; resuming past that
                // point is paused again on the next tick while playing.
                if (!MainActivity.isVip && mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() >= mediaDuration / 3) {
                    DeviceUtil.showCustomToast(mActivity, "开通会员可畅听全曲");
                    mediaPlayer.pause();
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * super.dismiss runs first, then the player is stopped, released and cleared, and pending
     * updates are dropped so the loop stops.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
