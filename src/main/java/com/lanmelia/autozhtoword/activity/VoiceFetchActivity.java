/*
 * Extracts the audio track from a video the user picks from the gallery. The picker opens as soon
 * as the screen starts. The chosen video plays in a VideoView, and once playback is prepared the
 * view is resized so the video keeps its aspect ratio and sits centered in its container. Tapping
 * the start button pauses playback and shows a reward ad; its callback runs an FFmpeg command
 * through RxFFmpeg that writes the audio into the app's Voice folder, with the result reported
 * through MyRxFFmpegSubscriber. Declining the permission, cancelling or picking nothing closes the
 * screen.
 */
package com.lanmelia.autozhtoword.activity;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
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

public class VoiceFetchActivity extends ProgressBaseActivity {

    private TextView tv_start_fetch;
    private VideoView video_view;
    private RelativeLayout rl_video_layout;
    /**
     * The real file path of the picked video. Playback, metadata reading and extraction all use
     * it.
     */
    private String videoPath;
    /**
     * Display size of the video after rotation is taken into account, set by setupVideoCentering
     * and read by centerVideoView.
     */
    private int videoWidth;
    private int videoHeight;

    @Override
    protected int getLayout() {
        return R.layout.activity_voice_fetch;
    }

    @Override
    protected void initView() {
        // The picker result arrives later through a callback, after the views below have been
        // found.
        selectPicture();
        tv_title.setText("音频提取");
        if (tv_right != null) {
            tv_right.setVisibility(View.GONE);
        }
        video_view = findViewById(R.id.video_view);
        rl_video_layout = findViewById(R.id.rl_video_layout);
        tv_start_fetch = findViewById(R.id.tv_start_fetch);
        MediaController mediaController = new MediaController(this);
        video_view.setMediaController(mediaController);
        bottom_line_view.setVisibility(View.VISIBLE);
        if (tv_start_fetch != null) {
            // Playback is paused first. Extraction starts only from the reward ad's callback, and
            // the progress dialog opens just before the FFmpeg run.
            tv_start_fetch.setOnClickListener(v -> {
                if (video_view != null && video_view.isPlaying()) {
                    video_view.pause();
                }
                AdHelper.loadRewardAd(this, ad -> {
                    openProgressDialog("音频正在提取，请稍后...");
                    startCompressVideo(videoPath);
                    UMEventHelper.INSTANCE.onEventObject(this, "media_voice_fetch_start");
                });
            });
        }
        UMEventHelper.INSTANCE.onEventObject(this, "click_media_voice_fetch");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps playback paused when the screen comes back into view, for example after the picker
        // or the ad.
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
    }

    @Override
    protected void initData() {
    }

    private void startCompressVideo(String path) {
        // An empty format sends the audio through a re-encode to an .mp3 at 44100 Hz. Otherwise
        // the audio stream is copied unchanged into a file with that format as its extension.
        // Either file is named by the current time down to milliseconds.
        String format = DeviceUtil.getAudioFormat(path);
        String cmdBuilder;
        String outPath;
        if (TextUtils.isEmpty(format)) {
            outPath = DeviceUtil.getVoiceFile(this, "", "Voice").getPath() + "/" + DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp3"; //文件保存地址
            cmdBuilder = "ffmpeg -i " + path + " -vn -ar 44100 " + outPath;
        } else {
            outPath = DeviceUtil.getVoiceFile(this, "", "Voice").getPath() + "/" + String.format("%s.%s", DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS"), format);
            cmdBuilder = "ffmpeg -i " + path + " -vn -acodec copy " + outPath;
        }
        // This joined command string is only written to the log; FFmpeg receives the array below.
        DeviceUtil.writeCrashLogFile(this, "startCompressVideo cmdBuilder=" + cmdBuilder);
        // RxFFmpeg takes the command as an argument array; the paths are kept as single elements.
        String[] strings = TextUtils.isEmpty(format)
                ? new String[]{"ffmpeg", "-i", path, "-vn", "-ar", "44100", outPath}
                : new String[]{"ffmpeg", "-i", path, "-vn", "-acodec", "copy", outPath};
        // The output path and command are built first, but nothing runs if the source file is
        // gone. In that case the progress dialog opened by the caller is closed.
        if (!FileUtils.hasExistsAndFileWithToast(path)) {
            cancelProgressDialog();
            return;
        }
        // The subscriber gets the output path and the message "音频已保存" to show on success.
        RxFFmpegInvoke.getInstance().runCommandRxJava(strings).subscribe(new MyRxFFmpegSubscriber(outPath, "音频已保存", false));
    }

    private void selectPicture() {
        // The gallery opens only after the permission dialog is accepted; declining it finishes
        // the activity.
        WordHelper.showPermissionDialog(this, "用于获取视频文件", o -> {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofVideo())
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .isDisplayCamera(false)
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // The picker is single-select, so only the first entry is used. An
                            // empty result is treated like cancelling.
                            if (result.isEmpty()) {
                                finish();
                            } else {
                                videoPath = result.get(0).getRealPath();
                                video_view.setVideoPath(videoPath);
                                // Centering waits until the player is prepared, when the video has
                                // started.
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
        }, o -> finish());
    }

    /**
     * 设置视频居中
     */
    private void setupVideoCentering() {
        // Nothing to measure until a video is picked and the views exist.
        if (rl_video_layout == null || video_view == null || videoPath == null) {
            return;
        }

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            String widthStr = mediaMetadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = mediaMetadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            if (widthStr != null && heightStr != null) {
                try {
                    videoWidth = Integer.parseInt(widthStr);
                    videoHeight = Integer.parseInt(heightStr);
                    String rotationStr = mediaMetadataRetriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    // For a video stored rotated by 90 or 270 degrees, width and height are
                    // swapped. A 1920x1080 frame with rotation 90 is shown as 1080x1920.
                    if ("90".equals(rotationStr) || "270".equals(rotationStr)) {
                        int rotatedWidth = videoHeight;
                        videoHeight = videoWidth;
                        videoWidth = rotatedWidth;
                    }

                    // 等待布局完成后再居中
                    if (rl_video_layout != null) {
                        // The container may not be measured yet, so centering waits for a layout
                        // pass. The listener removes itself, so it fires once per registration.
                        rl_video_layout.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        if (rl_video_layout != null && rl_video_layout.getViewTreeObserver().isAlive()) {
                                            rl_video_layout.getViewTreeObserver()
                                                    .removeOnGlobalLayoutListener(this);
                                        }
                                        centerVideoView();
                                    }
                                });
                    }
                } catch (NumberFormatException e) {
                    DeviceUtil.writeCrashLogFile(this, "setupVideoCentering NumberFormatException=" + e.getMessage());
                }
            }
        } catch (Exception e) {
            DeviceUtil.writeCrashLogFile(this, "setupVideoCentering Exception=" + e.getMessage());
        } finally {
            try {
                // The retriever is released on every path, including parse failures. An error
                // during release is only logged.
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                DeviceUtil.writeCrashLogFile(this, "setupVideoCentering retriever.release Exception=" + e.getMessage());
            }
        }
    }

    /**
     * 将视频居中显示
     */
    private void centerVideoView() {
        // Without a valid video size there is no aspect ratio to fit.
        if (rl_video_layout == null || video_view == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        int layoutWidth = rl_video_layout.getWidth();
        int layoutHeight = rl_video_layout.getHeight();
        // An unmeasured container, with zero width or height, is skipped.
        if (layoutWidth <= 0 || layoutHeight <= 0) {
            return;
        }

        // 计算视频的宽高比
        float videoAspectRatio = (float) videoWidth / videoHeight;
        float layoutAspectRatio = (float) layoutWidth / layoutHeight;

        int newWidth, newHeight;
        int marginLeft, marginTop;

        // Fit-inside scaling. A 1920x1080 video (ratio about 1.78) in a 1080x1200 box (0.9) is
        // wider, so it becomes 1080x607 with topMargin (1200-607)/2 = 296. A 1080x1920 video
        // (0.5625) in the same box becomes 675x1200 with leftMargin (1080-675)/2 = 202.
        if (videoAspectRatio > layoutAspectRatio) {
            // 视频更宽，以宽度为准
            newWidth = layoutWidth;
            newHeight = (int) (layoutWidth / videoAspectRatio);
            marginLeft = 0;
            marginTop = (layoutHeight - newHeight) / 2;
        } else {
            // 视频更高，以高度为准
            newHeight = layoutHeight;
            newWidth = (int) (layoutHeight * videoAspectRatio);
            marginLeft = (layoutWidth - newWidth) / 2;
            marginTop = 0;
        }

        if (video_view != null) {
            // 创建新的布局参数
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
            params.leftMargin = marginLeft;
            params.topMargin = marginTop;

            // 应用新的布局参数
            video_view.setLayoutParams(params);
        }
    }
}
