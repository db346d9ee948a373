/*
 * Lets the user pick one audio file, preview a range of it and save that range as a new file. The
 * chosen path feeds a MediaPlayer prepared asynchronously; once it is prepared, both seek bars
 * span the file's duration in milliseconds and the range resets to the whole file. startTime and
 * endTime hold that range in milliseconds and are shared by the seek bar listeners, the playback
 * loop and the trim step; they are pushed a second apart when a drag makes them cross. A
 * main-thread Handler loop watches playback, stops it at endTime and rewinds to startTime.
 * Trimming runs in the reward ad callback, requires VIP, and hands an ffmpeg stream-copy command
 * to RxFFmpeg.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.ArrayList;

/**
 * 音频裁剪功能 可以裁剪掉音频文件的开头和结尾部分
 */
public class AudioTrimActivity extends ProgressBaseActivity {


    private SeekBar sb_start;
    private SeekBar sb_end;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_duration;
    private TextView tv_audio_path;
    private ImageView iv_play;
    private TextView tv_start_trim;

    /**
     * Recreated on each file selection; null before the first pick and after release.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Bound to the main looper so the playback loop can touch views;
     * removeCallbacksAndMessages(null) in pauseAudio and releaseMediaPlayer ends that loop.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String audioPath;
    /**
     * Length of the loaded file in milliseconds, 0 until the player is prepared.
     */
    private int mediaDuration;
    private int startTime = 0;
    /**
     * Stays 0 until a file is prepared, which the start bar listener uses to skip its clamp.
     */
    private int endTime = 0;
    /**
     * Set only by playAudio after start(); pauseAudio checks it so pause() is only called on a
     * player that is playing.
     */
    private boolean isPlaying = false;

    @Override
    protected void initView() {
        tv_title.setText("音频裁剪");
        if (tv_right != null)
            tv_right.setVisibility(View.GONE);

        sb_start = findViewById(R.id.sb_start);
        sb_end = findViewById(R.id.sb_end);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_duration = findViewById(R.id.tv_duration);
        tv_audio_path = findViewById(R.id.tv_audio_path);
        tv_start_trim = findViewById(R.id.tv_start_trim);
        iv_play = findViewById(R.id.iv_play);

        findViewById(R.id.rl_audio_layout).setOnClickListener((view) -> {
            selectAudio();
        });
        iv_play.setOnClickListener((view) -> {
            togglePlay();
        });

        sb_start.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    startTime = progress;
                    // The endTime > 0 test skips the clamp before a file is prepared. Example:
                    // with the end at 5000, dragging the start to 6000 gives start 4000; with the
                    // end at 500 it gives start 0.
                    if (startTime >= endTime && endTime > 0) {
                        startTime = Math.max(0, endTime - 1000); // 保证至少有1秒的间隔
                        // The corrective setProgress reports fromUser as false, so this listener
                        // does not process its own correction.
                        sb_start.setProgress(startTime);
                    }
                    updateTimeDisplay();
                    // While paused, the player jumps to the new start so the next play begins
                    // there; during playback its position is left alone.
                    if (mediaPlayer != null && !isPlaying) {
                        mediaPlayer.seekTo(startTime);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Grabbing either thumb pauses playback, which also stops the playback loop while
                // the range changes.
                pauseAudio();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sb_end.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    endTime = progress;
                    // With no file prepared mediaDuration is 0, so the end stays 0. Example: start
                    // 4000 and end dragged to 3000 gives end 5000, or 4500 if the file is only
                    // 4500 long.
                    if (endTime <= startTime) {
                        endTime = Math.min(mediaDuration, startTime + 1000); // 保证至少有1秒的间隔
                        sb_end.setProgress(endTime);
                    }
                    updateTimeDisplay();
                    if (mediaPlayer != null && !isPlaying) {
                        // After the end moves, the player sits at endTime; playAudio then rewinds
                        // to startTime because the position is not before endTime.
                        mediaPlayer.seekTo(endTime);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pauseAudio();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if (tv_start_trim != null) {
            tv_start_trim.setOnClickListener((view) -> {
                if (TextUtils.isEmpty(audioPath)) {
                    DeviceUtil.showCustomToast(this, "请选择音频文件！");
                    return;
                }
                // Both checks run before the ad is loaded, so an empty path or empty range never
                // reaches the ad.
                if (endTime <= startTime) {
                    DeviceUtil.showCustomToast(this, "结束时间必须大于开始时间！");
                    return;
                }
                AdHelper.loadRewardAd(this, (onSuccess) -> {
                    startTrimAudio();
                });
            });
        }
    }

    private void selectAudio() {
        WordHelper.showPermissionDialog(this, "用于获取音频文件", (success) -> {
            try {
                PictureSelector.create(this)
                        .openGallery(SelectMimeType.ofAudio())
                        .setSelectionMode(1)
                        .isDisplayCamera(false)
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                if (result.isEmpty()) {
                                    return;
                                }
                                // Only the first selected item is used.
                                audioPath = result.get(0).getRealPath();

                                if (tv_audio_path != null) {
                                    tv_audio_path.setVisibility(View.VISIBLE);
                                    tv_audio_path.setText(audioPath);
                                }

                                // Loading a new file replaces the previous player and resets the
                                // range.
                                initAudioPlayer();

                            }

                            @Override
                            public void onCancel() {
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
                DeviceUtil.showCustomToast(this, "打开音频选择器失败: " + e.getMessage());
            }
        }, (un) -> {
        });
    }

    private void initAudioPlayer() {
        try {
            // Frees any earlier player and stops its loop before a new one is built.
            releaseMediaPlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioPath);
            // prepareAsync returns at once, so the duration and seek bar ranges are only known in
            // the prepared listener; a bad path throws from setDataSource and ends in the toast.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener((mp) -> {
                // Example: a 90000 ms file gives both bars a max of 90000 and a range of 0 to
                // 90000, so the full length is shown.
                mediaDuration = mp.getDuration();
                startTime = 0;
                endTime = mediaDuration;
                sb_start.setMax(mediaDuration);
                sb_end.setMax(mediaDuration);
                sb_start.setProgress(0);
                sb_end.setProgress(mediaDuration);
                updateTimeDisplay();
            });
            mediaPlayer.setOnCompletionListener((mp) -> {
                // pauseAudio acts here because isPlaying is still true, resetting the icon and the
                // loop; the rewind makes the next play start inside the range.
                pauseAudio();
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(startTime);
                }
            });
        } catch (Exception e) {
            DeviceUtil.showCustomToast(this, "音频加载失败");
        }
    }


    private void togglePlay() {
        // Taps before any file is loaded do nothing.
        if (mediaPlayer == null) {
            return;
        }
        if (isPlaying) {
            pauseAudio();
        } else {
            playAudio();
        }
    }

    private void playAudio() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            // Example: with range 2000 to 8000 and the player at 8000 after an end drag, it seeks
            // to 2000 and plays. A position before startTime is not moved.
            if (mediaPlayer.getCurrentPosition() >= endTime) {
                mediaPlayer.seekTo(startTime);
            }
            mediaPlayer.start();
            isPlaying = true;
            iv_play.setImageResource(R.drawable.media_pause); // 暂停图标
            // Starts the 100 ms polling loop that enforces the end of the range.
            updateSeekBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseAudio() {
        if (mediaPlayer != null && isPlaying) {
            mediaPlayer.pause();
            isPlaying = false;
            iv_play.setImageResource(R.drawable.media_play); // 播放图标
            // Removes every pending message, which ends the updateSeekBar loop.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Polls every 100 ms: at or past endTime it pauses and rewinds, otherwise it reapplies the
     * range to both bars and labels and reschedules itself.
     */
    private void updateSeekBar() {
        Runnable updater = new Runnable() {
            @Override
            public void run() {
                // Polling stops for good once the activity is destroyed or the player has been
                // released.
                if (isActivityDestroy() || mediaPlayer == null) return;
                if (mediaPlayer.getCurrentPosition() >= endTime) {
                    pauseAudio();
                    // pauseAudio has already cleared the handler, so the loop ends here without
                    // rescheduling.
                    mediaPlayer.seekTo(startTime);
                } else {
                    sb_start.setProgress(startTime);
                    sb_end.setProgress(endTime);
                    updateTimeDisplay();
                    handler.postDelayed(this, 100);
                }
            }
        };
        handler.post(updater);
    }

    private void updateTimeDisplay() {
        tv_start_time.setText(DeviceUtil.milliSecondsToTimer(startTime));
        tv_end_time.setText(DeviceUtil.milliSecondsToTimer(endTime));
        // Example: a range from 1500 to 6250 shows a length of 4750 ms, formatted by
        // milliSecondsToTimer.
        int duration = endTime - startTime;
        tv_duration.setText(String.format("时长: %s", DeviceUtil.milliSecondsToTimer(duration)));
    }

    private void startTrimAudio() {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        // The VIP check runs after the ad callback; non-VIP users are sent to VipActivity and
        // nothing is trimmed.
        if (!MainActivity.isVip) {
            startActivity(new Intent(this, VipActivity.class));
            return;
        }
        openProgressDialog("音频正在裁剪，请稍后...");
        // The millisecond timestamp keeps output names distinct across quick repeats.
        // The output keeps the source extension so the copied stream fits its container.
        String ext = audioPath.lastIndexOf('.') > audioPath.lastIndexOf('/') ? audioPath.substring(audioPath.lastIndexOf('.')) : ".mp3";
        String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ext;
        // The output file goes into the directory from DeviceUtil.getVoiceFile.
        String newOutAudioPath = DeviceUtil.getVoiceFile(this, "", "Voice").getPath() + "/" + fileName;
        // 使用FFmpeg裁剪音频
        // startTime/1000 endTime/1000 转换成秒
        double start = startTime / 1000.0;
        // Example: a range from 1500 to 6250 gives -ss 1.50 and -t 4.75 seconds.
        double duration = (endTime - startTime) / 1000.0;
        String cmdBuilder = String.format("ffmpeg -ss %.2f -t %.2f -i %s -acodec copy %s", start, duration, audioPath, newOutAudioPath);
        // The joined string is only written to the log; the array below is what runs.
        DeviceUtil.writeCrashLogFile(this, "startTrimAudio cmdBuilder=" + cmdBuilder);
        // 逐个传参，路径中含空格时不会被拆开
        String[] commandData = {"ffmpeg", "-ss", String.format("%.2f", start), "-t", String.format("%.2f", duration),
                "-i", audioPath, "-acodec", "copy", newOutAudioPath};
        if (!FileUtils.hasExistsAndFileWithToast(audioPath)) {
            // If the file check fails, the progress dialog opened above is closed and no command
            // runs.
            cancelProgressDialog();
        } else {
            // MyRxFFmpegSubscriber receives the output path and the "音频已保存" message for when the
            // command finishes.
            RxFFmpegInvoke.getInstance().runCommandRxJava(commandData).
                    subscribe(new MyRxFFmpegSubscriber(newOutAudioPath, "音频已保存", false));
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                // stop() can throw when the player never finished preparing; release() still runs
                // in finally.
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
        // Also ends any running loop and resets isPlaying, so the next player starts in a paused
        // state.
        handler.removeCallbacksAndMessages(null);
        isPlaying = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and the loop but keeps the player, so a preview can
        // resume on return.
        pauseAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only when the activity is destroyed.
        releaseMediaPlayer();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_audio_trim;
    }

    @Override
    protected void initData() {
    }
}
