/*
 * Lets the user pick one video, previews it fitted and centred in its container, and re-encodes it
 * with FFmpeg into a new file. Opening the screen first asks for permission and opens a
 * single-video gallery picker, and the screen closes if permission is refused, nothing is picked
 * or the picker is cancelled. Once the preview is prepared, the video's size is read from metadata
 * and applied after the next layout pass. Pressing start pauses the preview, goes through the
 * reward ad helper, then shows a progress dialog and runs the FFmpeg command, whose result goes to
 * MyRxFFmpegSubscriber with the output path.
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
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.ArrayList;

public class VideoCompressActivity extends ProgressBaseActivity {

    private VideoView video_view;
    private TextView tv_start_compress;
    /**
     * Set from the picked item's real path, then used for the preview, the metadata reads and the
     * FFmpeg input.
     */
    private String videoPath;
    private RelativeLayout rl_video_layout;

    /**
     * Display size after any rotation swap. Both stay 0 until metadata is read, and
     * centerVideoView does nothing while either is 0 or below.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    @Override
    protected int getLayout() {
        return R.layout.activity_video_compress;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        selectPicture();
        tv_title.setText("视频压缩");
        if (tv_right != null) {
            tv_right.setVisibility(View.GONE);
        }
        video_view = findViewById(R.id.video_view);
        rl_video_layout = findViewById(R.id.rl_video_layout);
        tv_start_compress = findViewById(R.id.tv_start_compress);
        MediaController mediaController = new MediaController(this);
        video_view.setMediaController(mediaController);

        bottom_line_view.setVisibility(View.VISIBLE);
        if (tv_start_compress != null){
            tv_start_compress.setOnClickListener(view -> {
                if (video_view != null && video_view.isPlaying()){
                    video_view.pause();
                }
                // Compression starts only from the callback of AdHelper.loadRewardAd, after a
                // playing preview has been paused.
                AdHelper.loadRewardAd(this, isRewarded -> {
                    openProgressDialog("视频正在压缩，请稍后...");
                    startCompressVideo(videoPath);
                    UMEventHelper.INSTANCE.onEventObject(this, "media_video_compress_start");
                });
            });
        }
        UMEventHelper.INSTANCE.onEventObject(this, "click_media_video_compress");
    }
    // 压缩视频
    private void startCompressVideo(String videoPath) {
        String imageType = ".mp4";
        // The name carries the time down to milliseconds, so each run writes a new file, for
        // example <time>.mp4 in the movies folder from DeviceUtil.getVoiceFile.
        String dateStr = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS");
        String newName = dateStr + imageType;

        String videoFolderPath = DeviceUtil.getVoiceFile(this,"", Environment.DIRECTORY_MOVIES).getPath() + "/" + newName;
        StringBuilder cmdBuilder = new StringBuilder();
        // This string is built only for the crash log, and the command that actually runs is the
        // array below with the same flags.
        cmdBuilder.append("ffmpeg").append(" ")
                .append("-y").append(" ")
                .append("-i").append(" ").append(videoPath).append(" ")
                .append("-b 2097k").append(" ")
                .append("-r 30").append(" ")
                .append("-vcodec libx264").append(" ")
                .append("-preset superfast").append(" ")
                .append(videoFolderPath);
        DeviceUtil.writeCrashLogFile(this,"startCompressVideo cmdBuilder="+cmdBuilder.toString());
        // 路径作为单独参数传入，避免路径中的空格被拆分
        String[] commands = {"ffmpeg", "-y", "-i", videoPath, "-b", "2097k", "-r", "30",
                "-vcodec", "libx264", "-preset", "superfast", videoFolderPath};
        // The caller has already opened the progress dialog, so a missing input file must close it
        // here before returning.
        boolean hasExistsAndFile = FileUtils.hasExistsAndFileWithToast(videoPath);
        if (!hasExistsAndFile) {
            cancelProgressDialog();
            return;
        }
        // MyRxFFmpegSubscriber gets the output path, the message to show when saved, and a flag.
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new MyRxFFmpegSubscriber(videoFolderPath, "压缩视频已保存", true));
    }

    private void selectPicture() {
        // The second callback runs when permission is refused and closes the screen, because it
        // cannot work without a video.
        WordHelper.showPermissionDialog(this, "用于获取视频文件",  hasPermission -> {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofVideo())
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .isDisplayCamera(false)
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // An empty result is treated like a cancel and closes the screen.
                            if (result.isEmpty()) {
                                finish();
                            } else {
                                videoPath = result.get(0).getRealPath();
                                video_view.setVideoPath(videoPath);
                                // Playback and centring wait for the prepared callback, so they
                                // only run once the video can be played.
                                video_view.setOnPreparedListener(mp -> {
                                    video_view.start();

                                    // 获取视频尺寸并设置居中布局
                                    setupVideoCentering();
                                });
                            }
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
        },isForeverIn-> {

            finish();
        });
    }

    /**
     * 设置视频居中显示
     */
    private void setupVideoCentering() {
        // The views may not be found yet, or no path chosen, so each one is checked before the
        // metadata read.
        if (rl_video_layout == null || video_view == null || videoPath == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            if (widthStr != null && heightStr != null) {
                try {
                    videoWidth = Integer.parseInt(widthStr);
                    videoHeight = Integer.parseInt(heightStr);
                    String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    // A 90 or 270 degree rotation swaps the stored size, so a 1920x1080 video
                    // tagged 90 is laid out as 1080x1920.
                    if ("90".equals(rotationStr) || "270".equals(rotationStr)) {
                        int rotatedWidth = videoHeight;
                        videoHeight = videoWidth;
                        videoWidth = rotatedWidth;
                    }

                    // 等待布局完成后再设置
                    if (rl_video_layout != null) {
                        // Waits for a layout pass so the container has a real size; the listener
                        // removes itself, so centring runs once per call.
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
                    DeviceUtil.writeCrashLogFile(this,"setupVideoCentering NumberFormatException="+e.getMessage());
                }
            }
        } catch (Exception e) {
            DeviceUtil.writeCrashLogFile(this,"setupVideoCentering Exception="+e.getMessage());
        } finally {
            try {
                // Released in finally so the retriever is freed on every path, including parse and
                // read errors.
                retriever.release();
            } catch (Exception e) {
                DeviceUtil.writeCrashLogFile(this,"setupVideoCentering retriever.release Exception="+e.getMessage());
            }
        }
    }

    /**
     * 居中显示视频
     */
    private void centerVideoView() {
        if (rl_video_layout == null || video_view == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        int layoutWidth = rl_video_layout.getWidth();
        int layoutHeight = rl_video_layout.getHeight();

        // The container is not measured yet, so the view keeps its current size.
        if (layoutWidth <= 0 || layoutHeight <= 0) {
            return;
        }

        // 计算视频的宽高比
        float videoAspectRatio = (float) videoWidth / videoHeight;
        float layoutAspectRatio = (float) layoutWidth / layoutHeight;

        int videoLayoutWidth;
        int videoLayoutHeight;
        int leftMargin = 0;
        int topMargin = 0;

        // 根据宽高比计算视频显示尺寸（fitCenter模式，保持视频完整显示）
        if (videoAspectRatio > layoutAspectRatio) {
            // 视频更宽，以宽度为准，高度居中
            videoLayoutWidth = layoutWidth;
            // Width-bound case: a 1920x1080 video (ratio about 1.78) in a 1080x1500 box gets
            // 1080x607 (607.5 cut down), with topMargin (1500-607)/2 = 446.
            videoLayoutHeight = (int) (layoutWidth / videoAspectRatio);
            topMargin = (layoutHeight - videoLayoutHeight) / 2;
        } else {
            // 视频更高或宽高比相同，以高度为准，宽度居中
            videoLayoutHeight = layoutHeight;
            // Height-bound case: a 1080x1920 video (ratio 0.5625) in a 1080x1500 box gets 843x1500
            // (843.75 cut down), with leftMargin (1080-843)/2 = 118.
            videoLayoutWidth = (int) (layoutHeight * videoAspectRatio);
            leftMargin = (layoutWidth - videoLayoutWidth) / 2;
        }

        // 设置视频居中布局
        if (video_view != null) {
            // New params replace the view's old ones, so only the size and the two margins set
            // here place it in the RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                videoLayoutWidth, videoLayoutHeight);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            video_view.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview is paused on every resume, so coming back to this screen never restarts
        // playback by itself.
        if (video_view != null && video_view.isPlaying()){
            video_view.pause();
        }
    }

}
