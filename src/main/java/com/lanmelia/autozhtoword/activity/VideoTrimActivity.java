/*
 * Lets the user pick one video, preview it, mark a start and an end point with two seek bars, and
 * save that range as a new MP4 by running FFmpeg with stream copy. initView wires the listeners;
 * selectVideo sets videoPath and calls initVideoPlayer, whose prepared callback records the
 * duration, resets the range to the whole clip and calls setupVideoCentering, which reads the
 * frame size and, on the next layout pass, calls centerVideoView. The millisecond fields startTime
 * and endTime are shared by the sliders, the playback loop in updateSeekBar and the export. Export
 * runs only after the reward ad callback, then a VIP check, then the FFmpeg command.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 视频时长裁剪页面
 */
public class VideoTrimActivity extends ProgressBaseActivity {

    private VideoView video_view;
    private RelativeLayout rl_video_layout;
    private SeekBar sb_start;
    private SeekBar sb_end;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_duration;
    private TextView tv_start_trim;
    private ImageView iv_play;

    private String videoPath;
    /**
     * Runs on the main looper; pauseVideo and releaseMediaPlayer clear all of its callbacks, which
     * is what stops the polling loop in updateSeekBar.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Selected range in milliseconds; endTime stays 0 until a video is prepared, which the slider
     * clamps and the trim check rely on.
     */
    private int startTime = 0;
    private int endTime = 0;
    /**
     * Taken from MediaPlayer.getDuration and used as the max of both seek bars.
     */
    private int mediaDuration;
    /**
     * Own play flag, changed only by playVideo, pauseVideo and releaseMediaPlayer, not read back
     * from the VideoView.
     */
    private boolean isPlaying = false;
    /**
     * Displayed frame size after any rotation swap; stays 0 while metadata is missing, which makes
     * centerVideoView return early.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Set in the prepared callback and cleared on release; non-null acts as the "ready to play"
     * flag for togglePlay and playVideo.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void initView() {
        tv_title.setText("视频时长裁剪");
        if (tv_right != null) tv_right.setVisibility(View.GONE);

        // 初始化视图
        video_view = findViewById(R.id.video_view);
        rl_video_layout = findViewById(R.id.rl_video_layout);
        sb_start = findViewById(R.id.sb_start);
        sb_end = findViewById(R.id.sb_end);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_duration = findViewById(R.id.tv_duration);
        tv_start_trim = findViewById(R.id.tv_start_trim);
        iv_play = findViewById(R.id.iv_play);

        // 选择视频监听
        if (TextUtils.isEmpty(videoPath)) {
            // The tap-to-pick listener is removed after a successful pick, so only one video can
            // be chosen per visit.
            rl_video_layout.setOnClickListener(v -> selectVideo());
        }

        // 播放按钮监听
        iv_play.setOnClickListener(v -> togglePlay());

        // 视频控制器
        MediaController mediaController = new MediaController(this);
        video_view.setMediaController(mediaController);

        // 开始时间滑块
        sb_start.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    startTime = progress;
                    // Keeps start at least 1000 ms before end, e.g. end 5000 and start dragged to
                    // 5200 gives 4000; endTime > 0 skips the clamp before a video loads, and
                    // Math.max keeps it at 0 when end is under 1000.
                    if (startTime >= endTime && endTime > 0) {
                        startTime = Math.max(0, endTime - 1000);
                        sb_start.setProgress(startTime);
                    }
                    updateTimeDisplay();
                    // Seeks the preview to the dragged point only while paused, so running
                    // playback is not jumped.
                    if (video_view != null && !isPlaying) {
                        video_view.seekTo(startTime);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing also stops the polling loop, which would otherwise keep resetting the
                // bars to startTime and endTime during the drag.
                pauseVideo();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 结束时间滑块
        sb_end.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    endTime = progress;
                    // Keeps end at least 1000 ms after start but not past the clip, e.g. start
                    // 4000 gives end 5000, or 4500 if the clip is 4500 ms long.
                    if (endTime <= startTime) {
                        endTime = Math.min(mediaDuration, startTime + 1000);
                        sb_end.setProgress(endTime);
                    }
                    updateTimeDisplay();
                    if (video_view != null && !isPlaying) {
                        video_view.seekTo(endTime);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pauseVideo();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 裁剪按钮
        if (tv_start_trim != null) {
            tv_start_trim.setOnClickListener(v -> {
                if (TextUtils.isEmpty(videoPath)) {
                    DeviceUtil.showCustomToast(this, "请选择视频文件！");
                    return;
                }

                // Also catches the state before preparation, when both values are still 0.
                if (endTime <= startTime) {
                    DeviceUtil.showCustomToast(this, "结束时间必须大于开始时间！");
                    return;
                }

                // The trim starts only from the reward ad callback; the isClick value is not used.
                AdHelper.loadRewardAd(this, isClick -> startTrimVideo());
            });
        }
    }

    /**
     * 选择视频
     */
    private void selectVideo() {
        WordHelper.showPermissionDialog(this, "用于获取视频文件", success -> {
            try {
                // 单选模式
                PictureSelector.create(VideoTrimActivity.this)
                        .openGallery(SelectMimeType.ofVideo())
                        .setSelectionMode(1)
                        .isDisplayCamera(false)
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                // An empty result leaves videoPath and the listener unchanged, so
                                // the user can tap again.
                                if (result.isEmpty()) return;
                                // The real path is reused as the VideoView source, the metadata
                                // source and the FFmpeg input.
                                videoPath = result.get(0).getRealPath();
                                initVideoPlayer();
                                if (rl_video_layout != null) {
                                    rl_video_layout.setOnClickListener(null);
                                    rl_video_layout.setClickable(false);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                DeviceUtil.showCustomToast(VideoTrimActivity.this, "打开视频选择器失败: " + e.getMessage());
            }
        }, fail -> {
        });
    }

    /**
     * 初始化视频播放器
     */
    private void initVideoPlayer() {
        try {
            // Stops and releases any earlier player before the new source is loaded.
            releaseMediaPlayer();

            View videoLayout = findViewById(R.id.ll_video_layout);
            if (videoLayout != null) {
                videoLayout.setVisibility(View.GONE);
            }
            video_view.setVisibility(View.VISIBLE);
            video_view.setVideoPath(videoPath);

            // Resets the range to the full clip, e.g. a 12345 ms video gives both bars max 12345,
            // start 0 and end 12345.
            video_view.setOnPreparedListener(mp -> {
                mediaPlayer = mp;
                mediaDuration = mp.getDuration();
                startTime = 0;
                endTime = mediaDuration;
                sb_start.setMax(mediaDuration);
                sb_end.setMax(mediaDuration);
                sb_start.setProgress(0);
                sb_end.setProgress(mediaDuration);
                updateTimeDisplay();
                setupVideoCentering();
            });

            // Rewinds to startTime on completion, so the next play starts at the range start.
            video_view.setOnCompletionListener(mp -> {
                pauseVideo();
                if (video_view != null) {
                    video_view.seekTo(startTime);
                }
            });

        } catch (Exception e) {
            DeviceUtil.showCustomToast(this, "视频加载失败");
        }
    }

    /**
     * 设置视频居中
     */
    private void setupVideoCentering() {
        if (rl_video_layout == null || video_view == null || videoPath == null) return;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Without size metadata the method returns; the finally block still releases the
            // retriever.
            if (w == null || h == null) return;
            videoWidth = Integer.parseInt(w);
            videoHeight = Integer.parseInt(h);
            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A 90 or 270 rotation means the frame is shown turned, so width and height are
            // swapped, e.g. stored 1920x1080 becomes 1080x1920.
            if ("90".equals(rotationStr) || "270".equals(rotationStr)) {
                int rotatedWidth = videoHeight;
                videoHeight = videoWidth;
                videoWidth = rotatedWidth;
            }

            if (rl_video_layout != null) {
                // The container may not have a size yet, so centering waits for the next layout
                // pass; the listener removes itself so it runs once.
                rl_video_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (rl_video_layout != null && rl_video_layout.getViewTreeObserver().isAlive()) {
                            rl_video_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        centerVideoView();
                    }
                });
            }
        } catch (NumberFormatException e) {
            DeviceUtil.writeCrashLogFile(this, "setupVideoCentering NumberFormatException=" + e.getMessage());
        } catch (Exception e) {
            DeviceUtil.writeCrashLogFile(this, "setupVideoCentering Exception=" + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                DeviceUtil.writeCrashLogFile(this, "setupVideoCentering retriever.release Exception=" + e.getMessage());
            }
        }
    }

    /**
     * 居中视频
     */
    private void centerVideoView() {
        if (rl_video_layout == null || video_view == null || videoWidth <= 0 || videoHeight <= 0)
            return;

        int containerWidth = rl_video_layout.getWidth();
        int containerHeight = rl_video_layout.getHeight();
        if (containerWidth <= 0 || containerHeight <= 0) return;

        float videoRatio = (float) videoWidth / videoHeight;
        float containerRatio = (float) containerWidth / containerHeight;

        int newWidth, newHeight, leftMargin = 0, topMargin = 0;

        // Fits the video inside the container keeping its ratio, e.g. container 1080x1200 (0.9)
        // and video 1920x1080 (1.78) give 1080x607 with topMargin 296; a 1080x1920 video (0.5625)
        // gives 675x1200 with leftMargin 202.
        if (videoRatio > containerRatio) {
            newWidth = containerWidth;
            newHeight = (int) (containerWidth / videoRatio);
            topMargin = (containerHeight - newHeight) / 2;
        } else {
            newHeight = containerHeight;
            newWidth = (int) (containerHeight * videoRatio);
            leftMargin = (containerWidth - newWidth) / 2;
        }

        if (video_view != null) {
            // New LayoutParams replace any earlier rules on the view, so the margins place it from
            // the container's top-left corner.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            video_view.setLayoutParams(params);
        }
    }

    /**
     * 播放/暂停
     */
    private void togglePlay() {
        if (video_view == null || mediaPlayer == null) return;
        if (isPlaying) pauseVideo();
        else playVideo();
    }

    private void playVideo() {
        if (video_view == null || mediaPlayer == null) return;
        try {
            // If playback already reached the end mark, it restarts from the start mark instead of
            // playing past the range.
            if (video_view.getCurrentPosition() >= endTime) {
                video_view.seekTo(startTime);
            }
            video_view.start();
            isPlaying = true;
            iv_play.setImageResource(R.drawable.media_pause);
            updateSeekBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseVideo() {
        if (video_view != null && isPlaying) {
            video_view.pause();
            isPlaying = false;
            iv_play.setImageResource(R.drawable.media_play);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 更新进度条
     */
    private void updateSeekBar() {
        // Polls every 100 ms; once the position reaches endTime it pauses and rewinds, and the
        // loop ends because it is not reposted. Each tick resets the bars to the range, so they
        // show the range, not playback progress.
        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop stops without reposting when the activity is destroyed or the player
                // was released.
                if (!isActivityDestroy() && video_view != null && mediaPlayer != null) {
                    if (video_view.getCurrentPosition() >= endTime) {
                        pauseVideo();
                        video_view.seekTo(startTime);
                    } else {
                        sb_start.setProgress(startTime);
                        sb_end.setProgress(endTime);
                        updateTimeDisplay();
                        handler.postDelayed(this, 100);
                    }
                }
            }
        };
        handler.post(updateRunnable);
    }

    private void updateTimeDisplay() {
        tv_start_time.setText(DeviceUtil.milliSecondsToTimer(startTime));
        tv_end_time.setText(DeviceUtil.milliSecondsToTimer(endTime));
        // Shows the range length, e.g. 2500 to 7000 shows 4500 ms formatted by DeviceUtil.
        int clipDuration = endTime - startTime;
        tv_duration.setText(String.format("时长: %s", DeviceUtil.milliSecondsToTimer(clipDuration)));
    }

    /**
     * 开始裁剪
     */
    private void startTrimVideo() {
        if (TextUtils.isEmpty(videoPath)) return;

        // The VIP check runs after the ad; a non-VIP user is sent to VipActivity and nothing is
        // trimmed.
        if (!MainActivity.isVip) {
            Intent intent = new Intent(this, VipActivity.class);
            startActivity(intent);
            return;
        }

        openProgressDialog("视频正在裁剪，请稍后...");

        // A millisecond timestamp name gives each export its own file in the movies folder
        // returned by DeviceUtil.
        String timeName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS");
        File destination = DeviceUtil.getVoiceFile(this, "", Environment.DIRECTORY_MOVIES);
        String outputFileName = timeName + ".mp4";
        String outputPath = destination.getPath() + "/" + outputFileName;

        // Milliseconds become seconds, e.g. 2500 to 7000 gives -ss 2.50 and -t 4.50; two decimals
        // limit cut precision to 10 ms.
        double startSec = startTime / 1000.0;
        double duration = (endTime - startTime) / 1000.0;

        // This string uses the default locale and is only written to the log; the array below is
        // what runs.
        String cmdBuilder = String.format("ffmpeg -ss %.2f -t %.2f -i %s -c:v copy -c:a copy %s", startSec, duration, videoPath, outputPath);
        DeviceUtil.writeCrashLogFile(this, "startTrimVideo cmdBuilder=" + cmdBuilder);
        // Separate arguments keep paths with spaces whole, and Locale.US forces a decimal point.
        // -ss before -i seeks the input, and with stream copy nothing is re-encoded, so the cut
        // can only start on a keyframe.
        String[] command = new String[]{
                "ffmpeg",
                "-ss", String.format(Locale.US, "%.2f", startSec),
                "-t", String.format(Locale.US, "%.2f", duration),
                "-i", videoPath,
                "-c:v", "copy",
                "-c:a", "copy",
                outputPath
        };

        // The input check comes after the dialog opened, so the dialog is closed here when the
        // file is missing.
        if (!FileUtils.hasExistsAndFileWithToast(videoPath)) {
            cancelProgressDialog();
            return;
        }

        // The output path and the success text go to MyRxFFmpegSubscriber, which receives the
        // command's result.
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribe(new MyRxFFmpegSubscriber(outputPath, "视频已保存", false));
    }

    /**
     * Besides freeing the player, clearing mediaPlayer and isPlaying disables play and pause, and
     * clearing the handler ends the polling loop.
     */
    private void releaseMediaPlayer() {
        if (video_view != null) {
            try {
                video_view.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        handler.removeCallbacksAndMessages(null);
        isPlaying = false;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_video_trim;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing through pauseVideo keeps isPlaying, the icon and the polling loop in step when
        // the page leaves the foreground.
        pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pauses the view directly if it is still playing on return; isPlaying and the icon are
        // not changed here.
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player and stops pending handler callbacks when the page is destroyed.
        releaseMediaPlayer();
    }
}
