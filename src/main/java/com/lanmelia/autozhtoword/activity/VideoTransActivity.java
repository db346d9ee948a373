/*
 * Lets the user pick one gallery video after a permission prompt, previews it, and rewraps it into
 * a new MP4 with FFmpeg. Cancelling the picker, picking nothing or refusing the prompt closes the
 * activity. Once a video is picked and its player is prepared, playback starts and
 * setupVideoCentering reads the file's size and rotation. It then waits for layout, and
 * centerVideoView sizes the view to keep the aspect ratio, centred in its container. Tapping start
 * pauses the preview and shows a reward ad. The ad callback opens the progress dialog and runs the
 * conversion, which copies the streams into a time-stamped file in the movies directory.
 */
package com.lanmelia.autozhtoword.activity;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.MediaController;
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

import java.io.File;
import java.util.ArrayList;

/**
 * MP4格式转换
 */
public class VideoTransActivity extends ProgressBaseActivity {


    private VideoView video_view;
    private RelativeLayout rl_video_layout;
    private TextView tv_start_trans;
    /**
     * Set only by the gallery result; it stays null until a video is picked.
     */
    private String videoPath;
    /**
     * Display size in pixels, already swapped for rotated videos. Both stay 0 until read, and
     * centerVideoView does nothing while either is 0.
     */
    private int videoWidth, videoHeight;


    @Override
    protected void initView() {
        selectPicture();
        tv_title.setText("MP4转换");
        if (tv_right != null) {
            tv_right.setVisibility(View.GONE);
        }
        video_view = findViewById(R.id.video_view);
        rl_video_layout = findViewById(R.id.rl_video_layout);
        tv_start_trans = findViewById(R.id.tv_start_trans);
        MediaController mediaController = new MediaController(this);
        video_view.setMediaController(mediaController);


        bottom_line_view.setVisibility(View.VISIBLE);


        if (tv_start_trans != null) {
            // The preview is paused first; the dialog opens and conversion starts only from the ad
            // callback.
            tv_start_trans.setOnClickListener(view -> {
                if (video_view != null) {
                    if (video_view.isPlaying()) {
                        video_view.pause();
                    }
                }
                AdHelper.loadRewardAd(this, rewarded -> {
                    openProgressDialog("视频正在转换，请稍后...");
                    startTransVideo(videoPath);
                });

            });
        }

    }

    private void startTransVideo(String videoPath) {
        // The millisecond timestamp gives each run its own output name, so later runs do not
        // overwrite earlier ones.
        String formatTime = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS");
        String out = formatTime + ".mp4";
        File mMusicFile = DeviceUtil.getVoiceFile(this, "", Environment.DIRECTORY_MOVIES);
        String movieOutPath = mMusicFile.getPath() + "/" + out;
        // This string is only written to the log; the array below is what actually runs.
        String cmdBuilder = "ffmpeg -y -i " + videoPath + " -vcodec copy -acodec copy " + movieOutPath;
        DeviceUtil.writeCrashLogFile(this, "startTransVideo cmdBuilder=" + cmdBuilder);
        // Paths are passed as whole arguments so spaces in them survive
        String[] commandStr = {"ffmpeg", "-y", "-i", videoPath, "-vcodec", "copy", "-acodec", "copy", movieOutPath};
        // The dialog is already open by now, so a failed check has to close it before returning.
        if (!FileUtils.hasExistsAndFileWithToast(videoPath)) {
            cancelProgressDialog();
            return;
        }
        // "-vcodec copy -acodec copy" changes only the container and does not re-encode the audio
        // or video, and "-y" overwrites any existing output. MyRxFFmpegSubscriber gets the output
        // path and the message shown when saving is done.
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandStr)
                .subscribe(new MyRxFFmpegSubscriber(movieOutPath, "转换视频已保存", true));
    }

    private void selectPicture() {
        WordHelper.showPermissionDialog(this, "用于获取视频文件", isLeave -> {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofVideo())
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .isDisplayCamera(false)
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // An empty selection is treated like a cancel and closes the page.
                            if (result.isEmpty()) {
                                finish();
                            } else {
                                videoPath = result.get(0).getRealPath();
                                video_view.setVideoPath(videoPath);
                                // Centering is set up only after prepare, once the player is
                                // ready, and it runs again on every later prepare of the same
                                // view.
                                video_view.setOnPreparedListener(mp -> {
                                    video_view.start();
                                    setupVideoCentering();
                                });
                            }
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
        }, isLeave -> {
            finish();
        });
    }

    private void setupVideoCentering() {
        if (rl_video_layout == null || video_view == null || videoPath == null) {
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);

            // 获取视频原始宽高
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            // If the width or height is missing, the view keeps its layout-defined size; the
            // finally block still releases the retriever.
            if (widthStr == null || heightStr == null) {
                return;
            }

            try {
                videoWidth = Integer.parseInt(widthStr);
                videoHeight = Integer.parseInt(heightStr);
                String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // Rotated clips are stored sideways, so width and height are swapped. For example,
                // 1920x1080 with rotation "90" becomes 1080x1920, which is portrait.
                if ("90".equals(rotationStr) || "270".equals(rotationStr)) {
                    int rotatedWidth = videoHeight;
                    videoHeight = videoWidth;
                    videoWidth = rotatedWidth;
                }
            } catch (NumberFormatException e) {
                DeviceUtil.writeCrashLogFile(this, "setupVideoCentering NumberFormatException=" + e.getMessage());
                return;
            }


            if (rl_video_layout != null) {
                // The container has no size until layout finishes, so the listener waits for it.
                // It removes itself on the first call, so each setup centers only once.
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
        } catch (Exception e) {
            DeviceUtil.writeCrashLogFile(this, "setupVideoCentering Exception=" + e.getMessage());
        } finally {
            try {
                // Releasing here is fine even though centering happens later, because the layout
                // listener uses only the stored width and height, not the retriever.
                retriever.release();
            } catch (Exception e) {
                DeviceUtil.writeCrashLogFile(this, "setupVideoCentering retriever.release Exception=" + e.getMessage());
            }
        }
    }


    private void centerVideoView() {
        if (rl_video_layout == null || video_view == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        int containerWidth = rl_video_layout.getWidth();
        int containerHeight = rl_video_layout.getHeight();

        // Returning early here covers a container that is hidden or not yet measured.
        if (containerWidth <= 0 || containerHeight <= 0) {
            return;
        }

        float videoAspectRatio = (float) videoWidth / videoHeight;
        float containerAspectRatio = (float) containerWidth / containerHeight;

        int newWidth, newHeight;
        int leftMargin = 0, topMargin = 0;

        // Example: a 1920x1080 video (ratio 1.78) in a 1080x1500 container (0.72) is wider than
        // the container. So newWidth = 1080, newHeight = (int)(1080/1.78) = 607, and topMargin =
        // (1500-607)/2 = 446.
        if (videoAspectRatio > containerAspectRatio) {
            // 视频比容器更宽，以容器宽度为准
            newWidth = containerWidth;
            newHeight = (int) (containerWidth / videoAspectRatio);
            // 垂直居中
            topMargin = (containerHeight - newHeight) / 2;
        } else {
            // 视频比容器更高，以容器高度为准
            newHeight = containerHeight;
            // Example: a 1080x1920 video (0.5625) in a 1080x1500 container gives newHeight = 1500,
            // newWidth = (int)(1500*0.5625) = 843, and leftMargin = (1080-843)/2 = 118.
            newWidth = (int) (containerHeight * videoAspectRatio);
            // 水平居中
            leftMargin = (containerWidth - newWidth) / 2;
        }


        if (video_view != null) {
            // Fresh params drop any rules set in the layout XML, so the view is placed only by
            // these margins from the container's top-left corner.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            video_view.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whenever the page resumes, any preview that is still playing is paused, so playback does
        // not carry on by itself after returning to this page.
        if (video_view != null) {
            if (video_view.isPlaying()) {
                video_view.pause();
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_video_trans;
    }

    @Override
    protected void initData() {

    }

}
