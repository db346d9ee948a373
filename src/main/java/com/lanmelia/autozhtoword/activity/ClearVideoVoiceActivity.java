/*
 * Lets the user pick one video from the gallery, previews it at its true aspect ratio, and after
 * the reward-ad callback runs ffmpeg to write a copy of the video with its audio track removed.
 * initView opens the picker at once; a picked video sets videoPath, which the clear button later
 * hands to startCompressVideo, while an empty pick or a cancel finishes the activity. Centering is
 * a three-step chain: the VideoView's prepared callback calls setupVideoCentering, which reads the
 * size and rotation metadata into videoWidth and videoHeight. It then waits for the next global
 * layout pass, when centerVideoView fits the view into rl_video_layout.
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

public class ClearVideoVoiceActivity extends ProgressBaseActivity {

    private VideoView video_view;
    private RelativeLayout rl_video_layout;
    private TextView tv_start_clear_voice;
    /**
     * Set only by the picker result, so it stays null until a video is chosen; the clear button
     * passes it on as it is.
     */
    private String videoPath;
    /**
     * Size in display orientation, swapped for rotated videos; both stay 0 until metadata is read,
     * and centerVideoView does nothing while either is 0.
     */
    private int videoWidth;
    private int videoHeight;

    @Override
    protected int getLayout() {
        return R.layout.activity_video_clear_voice;
    }

    @Override
    protected void initView() {
        selectPicture();
        tv_title.setText("视频消声");
        if (tv_right != null) {
            tv_right.setVisibility(View.GONE);
        }
        video_view = findViewById(R.id.video_view);
        rl_video_layout = findViewById(R.id.rl_video_layout);
        tv_start_clear_voice = findViewById(R.id.tv_start_clear_voice);
        MediaController mediaController = new MediaController(ClearVideoVoiceActivity.this);
        video_view.setMediaController(mediaController);
        bottom_line_view.setVisibility(View.VISIBLE);
        if (tv_start_clear_voice != null) {
            // Pausing here stops the preview from playing on while ffmpeg works; the real work
            // only starts inside the ad callback.
            tv_start_clear_voice.setOnClickListener(v -> {
                if (video_view != null && video_view.isPlaying()) {
                    video_view.pause();
                }
                // The callback's flag is not checked, so the dialog, the analytics event and the
                // ffmpeg run all follow whenever the callback fires.
                AdHelper.loadRewardAd(ClearVideoVoiceActivity.this, granted -> {
                    openProgressDialog("视频正在消声，请稍后...");
                    UMEventHelper.INSTANCE.onEventObject(this, "media_video_clear_voice_start");
                    startCompressVideo(videoPath);
                });
            });
        }
        UMEventHelper.INSTANCE.onEventObject(this, "click_media_video_clear_voice");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * 开始消声
     */
    private void startCompressVideo(String videoPath) {
        // The time pattern runs down to milliseconds, giving each run its own output file name.
        String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String outputPath = DeviceUtil.getVoiceFile(ClearVideoVoiceActivity.this, "", Environment.DIRECTORY_MOVIES).getPath() + "/" + fileName;
        // This string is only written to the log; the argument array below is what runs, so a path
        // containing spaces stays a single argument.
        String cmd = "ffmpeg -y -i " + videoPath + " -c:v copy -an " + outputPath;
        DeviceUtil.writeCrashLogFile(ClearVideoVoiceActivity.this, "startCompressVideo cmdBuilder=" + cmd);
        // -y overwrites an existing output, -c:v copy copies the video stream without re-encoding,
        // and -an leaves out all audio.
        String[] complexCommand = {"ffmpeg", "-y", "-i", videoPath, "-c:v", "copy", "-an", outputPath};
        // The caller has already opened the progress dialog, so it must be closed here when the
        // source file is missing.
        if (!FileUtils.hasExistsAndFileWithToast(videoPath)) {
            cancelProgressDialog();
            return;
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(complexCommand).subscribe(new ProgressBaseActivity.MyRxFFmpegSubscriber(outputPath, "消声视频已保存", true));
    }

    private void selectPicture() {
        WordHelper.showPermissionDialog(this, "用于获取视频文件", granted -> PictureSelector.create(ClearVideoVoiceActivity.this)
                .openGallery(SelectMimeType.ofVideo())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDisplayCamera(false)
                .setImageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // The screen cannot stay open without a video: an empty result, onCancel
                        // and a cancelled permission dialog all finish the activity.
                        if (result.isEmpty()) {
                            finish();
                        } else {
                            videoPath = result.get(0).getRealPath();
                            video_view.setVideoPath(videoPath);
                            // Playback and centering wait for preparation, because the video's
                            // metadata is not read until then.
                            video_view.setOnPreparedListener(mp -> {
                                video_view.start();
                                // 按视频尺寸居中显示
                                setupVideoCentering();
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                }), cancelled -> finish());
    }

    /**
     * 设置视频居中显示
     */
    private void setupVideoCentering() {
        if (rl_video_layout == null || video_view == null || this.videoPath == null) {
            return;
        }
        
        // 获取视频的实际尺寸
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource may throw on an unreadable path; the outer catch logs it and the
            // finally block still releases the retriever.
            retriever.setDataSource(this.videoPath);
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            
            if (widthStr != null && heightStr != null) {
                try {
                    videoWidth = Integer.parseInt(widthStr);
                    videoHeight = Integer.parseInt(heightStr);
                    // 旋转90/270度的视频按显示方向交换宽高
                    String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    // Example: a 1920x1080 stream tagged with rotation 90 is stored as 1080x1920,
                    // the shape it is shown in.
                    if ("90".equals(rotationStr) || "270".equals(rotationStr)) {
                        int temp = videoWidth;
                        videoWidth = videoHeight;
                        videoHeight = temp;
                    }
                    
                    // 等布局完成后再居中
                    if (rl_video_layout != null) {
                        // At this point the container may not be measured yet, so its width and
                        // height could still be 0; the listener defers centering until a layout
                        // pass is done.
                        rl_video_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // 移除监听器，避免重复调用
                                if (rl_video_layout != null && rl_video_layout.getViewTreeObserver().isAlive()) {
                                    // The listener removes itself on its first call, so later
                                    // layout passes do not run centerVideoView again.
                                    rl_video_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                centerVideoView();
                            }
                        });
                    }
                } catch (NumberFormatException e) {
                    DeviceUtil.writeCrashLogFile(ClearVideoVoiceActivity.this, "setupVideoCentering NumberFormatException=" + e.getMessage());
                }
            }
        } catch (Exception e) {
            DeviceUtil.writeCrashLogFile(ClearVideoVoiceActivity.this, "setupVideoCentering Exception=" + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                DeviceUtil.writeCrashLogFile(ClearVideoVoiceActivity.this, "setupVideoCentering retriever.release Exception=" + e.getMessage());
            }
        }
    }

    /**
     * 设置视频组件居中
     */
    private void centerVideoView() {
        if (rl_video_layout == null || video_view == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        int containerWidth = rl_video_layout.getWidth();
        int containerHeight = rl_video_layout.getHeight();
        
        // An unmeasured container has no size to fit into, so centering is skipped.
        if (containerWidth <= 0 || containerHeight <= 0) {
            return;
        }

        // 计算适合容器的视频显示尺寸
        float videoRatio = (float) videoWidth / videoHeight;
        float containerRatio = (float) containerWidth / containerHeight;
        
        int finalWidth, finalHeight;
        int leftMargin = 0, topMargin = 0;
        
        // Example: video 1920x1080 (ratio 1.78) in a 1080x1500 container (ratio 0.72) takes this
        // branch, giving width 1080, height (int)(1080/1.78)=607 and topMargin (1500-607)/2=446.
        if (videoRatio > containerRatio) {
            // 视频更宽，以宽度为准
            finalWidth = containerWidth;
            finalHeight = (int) (containerWidth / videoRatio);
            topMargin = (containerHeight - finalHeight) / 2;
        } else {
            // 视频更高，以高度为准
            finalHeight = containerHeight;
            finalWidth = (int) (containerHeight * videoRatio);
            // The spare width is split equally, so the view sits in the horizontal center.
            leftMargin = (containerWidth - finalWidth) / 2;
        }

        // 更新VideoView的布局参数
        if (video_view != null) {
            // These fresh params carry no RelativeLayout rules, so the margins alone place the
            // view, measured from the container's top-left corner.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            video_view.setLayoutParams(params);
        }
    }
}
