/*
 * Lets the user pick one video from the gallery, plays it scaled and centred in its container, and
 * writes a horizontally or vertically mirrored copy with FFmpeg. initView links the direction
 * radio buttons to isVertical, and links the start button to a reward ad whose callback opens the
 * progress dialog and calls startFlipVideo with the chosen path. The selection callback stores
 * videoPath. Once the player is prepared, it starts playback and calls setupVideoCentering. That
 * method reads the video size into videoWidth and videoHeight and puts off centerVideoView until
 * the container has been laid out.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.Environment;
import android.view.View;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.ArrayList;

public class VideoFlipActivity extends ProgressBaseActivity {

    private TextView tv_start_flip;

    private VideoView video_view;

    private RelativeLayout rl_video_layout;

    /**
     * Real path of the picked video, set in the gallery callback and used both for the preview and
     * as the flip input; it stays null until a video is chosen.
     */
    private String videoPath;

    /**
     * Stays false until the vertical radio button is checked, so an untouched choice mirrors with
     * hflip.
     */
    private boolean isVertical;

    /**
     * Display size of the video in pixels after any 90 or 270 degree rotation swap; both stay 0
     * until metadata is read, and centerVideoView does nothing while either is 0.
     */
    private int videoWidth;
    private int videoHeight;

    @Override
    protected int getLayout() {
        return R.layout.activity_video_flip;
    }

    @Override
    protected void initView() {
        // The picker opens as soon as the screen is built; cancelling it, getting no item back or
        // refusing the permission finishes the activity.
        selectPicture();
        tv_title.setText("视频翻转");
        if (tv_right != null) {
            tv_right.setVisibility(View.GONE);
        }
        video_view = findViewById(R.id.video_view);
        rl_video_layout = findViewById(R.id.rl_video_layout);
        tv_start_flip = findViewById(R.id.tv_start_flip);
        MediaController controller = new MediaController(this);
        video_view.setMediaController(controller);
        bottom_line_view.setVisibility(View.VISIBLE);
        RadioGroup rgDirection = findViewById(R.id.rg_direction);
        RadioButton rbHorizontal = findViewById(R.id.rb_horizontal);
        RadioButton rbVertical = findViewById(R.id.rb_vertical);
        rgDirection.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rbHorizontal.getId()) {
                isVertical = false;
            } else if (checkedId == rbVertical.getId()) {
                isVertical = true;
            }
        });

        if (tv_start_flip != null) {
            tv_start_flip.setOnClickListener(view -> {
                // Playback is paused before the ad is shown so the preview does not keep running
                // behind it.
                if (video_view != null && video_view.isPlaying()) {
                    video_view.pause();
                }
                // The reward callback's argument is not examined; the flip starts whenever the
                // callback runs.
                AdHelper.loadRewardAd(this, rewarded -> {
                    openProgressDialog("视频正在翻转，请稍后...");
                    startFlipVideo(videoPath);
                });
            });
        }
    }

    private void startFlipVideo(String videoPath) {
        String facing = "";
        // The output name is the current time down to milliseconds, so flips started in different
        // milliseconds write to different files.
        String newVideoPath = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String newPath = DeviceUtil.getVoiceFile(this, facing, Environment.DIRECTORY_MOVIES).getPath() + "/" + newVideoPath;

        StringBuilder cmdBuilder = new StringBuilder();
        // cmd1 format：ffmpeg -i input.MP4 -vf vflip output.mp4
        // cmd2 format：ffmpeg -i input.MP4 -vf hflip output2.mp4
        cmdBuilder.append("ffmpeg -y -i ").append(videoPath).append(" -vf ").append(isVertical
                ? "vflip" : "hflip").append(" ").append(newPath);
        // The joined string is only written to the log; the argument array built next is what
        // FFmpeg receives.
        DeviceUtil.writeCrashLogFile(this, "startFlipVideo cmdBuilder=" + cmdBuilder);
        // The command is passed to RxFFmpegInvoke as an argument array, one element per
        // argument, so paths are kept whole.
        String[] commands = new String[]{"ffmpeg", "-y", "-i", videoPath, "-vf",
                isVertical ? "vflip" : "hflip", newPath};
        // When the check fails, the dialog opened before this call is closed here and no FFmpeg
        // run starts.
        boolean hasExists = FileUtils.hasExistsAndFileWithToast(videoPath);
        if (!hasExists) {
            cancelProgressDialog();
            return;
        }
        // With -y FFmpeg overwrites any file already at newPath; saving and reporting the result
        // are handed to MyRxFFmpegSubscriber with the new path and message.
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new MyRxFFmpegSubscriber(newPath, "翻转视频已保存", true));
    }

    private void selectPicture() {
        WordHelper.showPermissionDialog(this, "用于获取视频文件", isGranted -> PictureSelector.create(this)
                .openGallery(SelectMimeType.ofVideo())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDisplayCamera(false)
                .setImageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result.isEmpty()) {
                            finish();
                        } else {
                            // Only the first item is read, matching the picker's single-selection
                            // mode.
                            videoPath = result.get(0).getRealPath();
                            video_view.setVideoPath(videoPath);
                            // Playback starts and the fitted layout is computed once the player
                            // reports that it is prepared.
                            video_view.setOnPreparedListener(mediaPlayer -> {
                                video_view.start();
                                //  set up centering
                                setupVideoCentering();
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }

                }), isNotGranted -> finish());
    }

    /**
     *  set up the videoView centering
     */
    private void setupVideoCentering() {
        // Without the container, the view or a chosen path there is nothing to measure, so the
        // layout is left unchanged.
        if (rl_video_layout == null || video_view == null || videoPath == null) {
            return;
        }
        
        //  use MediaMetadataRetriever get video resolution
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String widthStr = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            
            // If either size key is missing, the size fields keep their previous values and no
            // layout listener is added.
            if (widthStr != null && heightStr != null) {
                try {
                    videoWidth = Integer.parseInt(widthStr);
                    videoHeight = Integer.parseInt(heightStr);
                    String rotationStr = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    // For a 90 or 270 degree rotation the two sides are swapped, so a 1920x1080
                    // clip tagged 90 is fitted as 1080x1920.
                    if ("90".equals(rotationStr) || "270".equals(rotationStr)) {
                        int rotatedWidth = videoHeight;
                        videoHeight = videoWidth;
                        videoWidth = rotatedWidth;
                    }

                    //  wait for layout completion and then recalculate, Avoid requestLayout calls within layout operations
                    if (rl_video_layout != null) {
                        // The listener removes itself on its first call, so centering runs once
                        // per prepare, after the container has a real size.
                        rl_video_layout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (rl_video_layout != null && 
                                        rl_video_layout.getViewTreeObserver().isAlive()) {
                                        rl_video_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    //  recalculate the centering layout after layout completion
                                    centerVideoView();
                                }
                            }
                        );
                    }
                } catch (NumberFormatException e) {
                    DeviceUtil.writeCrashLogFile(this, "setupVideoCentering NumberFormatException=" + e.getMessage());
                }
            }
        } catch (Exception e) {
            DeviceUtil.writeCrashLogFile(this, "setupVideoCentering Exception=" + e.getMessage());
        } finally {
            try {
                // The retriever is released on every path out of the try, and a failure to release
                // is logged instead of thrown.
                retriever.release();
            } catch (Exception e) {
                DeviceUtil.writeCrashLogFile(this, "setupVideoCentering retriever.release Exception=" + e.getMessage());
            }
        }
    }

    /**
     *  center the videoView centering
     */
    private void centerVideoView() {
        // Zero sizes would divide by zero in the ratios or give an empty view, so nothing happens
        // until both the video and the container sizes are known.
        if (rl_video_layout == null || video_view == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        int layoutWidth = rl_video_layout.getWidth();
        int layoutHeight = rl_video_layout.getHeight();
        
        if (layoutWidth <= 0 || layoutHeight <= 0) {
            return;
        }

        //  calculate the video aspect ratio
        float videoAspectRatio = (float) videoWidth / videoHeight;
        float layoutAspectRatio = (float) layoutWidth / layoutHeight;

        int videoViewWidth;
        int videoViewHeight;
        int marginLeft;
        int marginTop;

        // Example: a 1080x1920 video (ratio 0.5625) in a 1080x1200 container (ratio 0.9) takes the
        // else branch, giving height 1200, width (int)(1200*0.5625)=675 and left margin
        // (1080-675)/2=202. A 1920x1080 video in the same container gives width 1080, height 607
        // and top margin 296.
        if (videoAspectRatio > layoutAspectRatio) {
            //  the video is wider, fit the width
            videoViewWidth = layoutWidth;
            videoViewHeight = (int) (layoutWidth / videoAspectRatio);
            marginLeft = 0;
            marginTop = (layoutHeight - videoViewHeight) / 2;
        } else {
            //  the video is taller, fit the height
            videoViewHeight = layoutHeight;
            videoViewWidth = (int) (layoutHeight * videoAspectRatio);
            marginLeft = (layoutWidth - videoViewWidth) / 2;
            marginTop = 0;
        }

        if (video_view != null) {
            // Fresh RelativeLayout params carry no rules from the layout file, so the view is
            // placed only by these margins from the container's top-left corner.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoViewWidth, videoViewHeight);
            layoutParams.leftMargin = marginLeft;
            layoutParams.topMargin = marginTop;
            video_view.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen pauses playback if it is running, for example after the ad or
        // the picker closes.
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
    }
}
