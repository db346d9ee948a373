/*
 * Lets the user pick one video, choose a target aspect ratio, see a scaled still-frame preview,
 * and re-encode the video to that ratio. Selecting a video fills videoPath, videoBitmap and
 * videoWidth/videoHeight, then updatePreview sizes the preview box and shows the output size.
 * Choosing a ratio in the dialog updates selectedRatioType and reruns the same display methods.
 * The crop button needs a chosen path and goes through a reward ad before startCropVideo. That
 * method checks the file and VIP status, computes the output size from the screen width and the
 * ratio, and runs Mp4Composer with progress shown in the base class dialog.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.dialog.LayoutRatioDialog;
import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.composer.Mp4Composer;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;

public class VideoCropActivity extends ProgressBaseActivity {
    private RelativeLayout rl_video_layout, rl_ratio_layout;
    private RelativeLayout fl_preview_container;
    private ImageView iv_video, iv_preview;
    private LinearLayout rl_preview_layout;
    private TextView tv_ratio, tv_preview_size, tv_start_crop;

    private String videoPath;
    private Bitmap videoBitmap; // 视频帧缓存
    /**
     * Filled from container metadata, or from the decoded frame's pixel size when metadata is
     * missing or unreadable; if both fail they keep their previous values.
     */
    private int videoWidth, videoHeight; // 视频原始分辨率
    /**
     * Holds one of the LayoutRatioDialog type constants. The switches in updateRatioDisplay,
     * updatePreview and startCropVideo each map it separately, so all of them must handle the same
     * set of values.
     */
    private int selectedRatioType = LayoutRatioDialog.RATIO_16_9_TYPE; // 默认16:9

    @Override
    protected int getLayout() {
        return R.layout.activity_video_crop;
    }

    @Override
    protected void initData() {
        // TO DO NOTHING
    }

    @Override
    protected void initView() {
        tv_title.setText("视频尺寸裁剪");
        iv_video = findViewById(R.id.iv_video);
        iv_preview = findViewById(R.id.iv_preview);
        tv_ratio = findViewById(R.id.tv_ratio);
        tv_preview_size = findViewById(R.id.tv_preview_size);
        tv_start_crop = findViewById(R.id.tv_start_crop);
        rl_video_layout = findViewById(R.id.rl_video_layout);
        rl_ratio_layout = findViewById(R.id.rl_ratio_layout);
        rl_preview_layout = findViewById(R.id.rl_preview_layout);
        fl_preview_container = findViewById(R.id.fl_preview_container);

        // 选择视频
        rl_video_layout.setOnClickListener(v -> selectVideo());

        // 选择比例
        rl_ratio_layout.setOnClickListener(v -> showRatioDialog());

        // 开始裁剪
        tv_start_crop.setOnClickListener(v -> {
            // Checked before the ad so the ad is only requested once a video is chosen;
            // startCropVideo checks the path again because it runs later from the ad callback.
            if (TextUtils.isEmpty(videoPath)) {
                DeviceUtil.showCustomToast(this, "请选择视频文件！");
                return;
            }
            // The crop starts only through this callback, so the ad step always precedes encoding.
            AdHelper.loadRewardAd(this, unused -> startCropVideo());
        });

        // 初始化比例显示
        updateRatioDisplay();
    }

    /**
     * 选择视频
     */
    private void selectVideo() {
        // The permission explanation comes first; the gallery opens only from its callback, in
        // single-select video mode with no camera entry.
        WordHelper.showPermissionDialog(this, "用于获取视频文件", unused -> PictureSelector.create(this)
                .openGallery(SelectMimeType.ofVideo())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDisplayCamera(false)
                .setImageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // An empty result leaves the previous video, frame, sizes and preview
                        // untouched.
                        if (!result.isEmpty()) {
                            // The new path replaces any earlier choice; the frame, resolution and
                            // preview below are all refreshed from it.
                            videoPath = result.get(0).getRealPath();
                            
                            // 获取视频帧作为预览
                            Bitmap frameBitmap = DeviceUtil.getFrameAtTime(videoPath);
                            // If no frame can be decoded, videoBitmap and the thumbnail are
                            // cleared, so the preview is hidden for this video.
                            videoBitmap = frameBitmap;
                            iv_video.setImageBitmap(frameBitmap);
                            if (frameBitmap != null) {
                                iv_video.setVisibility(View.VISIBLE);
                            }
                            
                            // 获取视频原始分辨率
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                // setDataSource can throw for an unreadable path; the catch then
                                // falls back to the frame size.
                                retriever.setDataSource(videoPath);
                                String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                // Metadata width and height arrive as strings and either can be
                                // null; the frame's pixel size is used instead, and if the frame
                                // is also null the old values stay.
                                if (widthStr != null && heightStr != null) {
                                    // parseInt throws on a non-numeric string, which lands in the
                                    // catch and takes the same frame-size fallback.
                                    videoWidth = Integer.parseInt(widthStr);
                                    videoHeight = Integer.parseInt(heightStr);
                                } else {
                                    // 如果获取失败，使用位图的尺寸
                                    if (frameBitmap != null) {
                                        videoWidth = frameBitmap.getWidth();
                                        videoHeight = frameBitmap.getHeight();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 如果获取失败，使用位图的尺寸
                                if (frameBitmap != null) {
                                    videoWidth = frameBitmap.getWidth();
                                    videoHeight = frameBitmap.getHeight();
                                }
                            } finally {
                                try {
                                    // release sits in finally so the retriever is freed on every
                                    // path, with its own try so a release error cannot skip
                                    // updatePreview.
                                    retriever.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            // Runs after videoBitmap is set, since updatePreview hides the whole
                            // preview when the bitmap is null.
                            updatePreview();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // TO DO NOTHING
                    }
                }));
    }

    /**
     * 显示比例选择对话框
     */
    private void showRatioDialog() {
        // The callback value arrives untyped and is cast to Integer, so it must be one of the
        // ratio type constants boxed as Integer.
        LayoutRatioDialog.newInstance("video_crop", type -> {
            selectedRatioType = (Integer) type;
            // Label and preview are refreshed together so the ratio text, box shape and size line
            // stay in step.
            updateRatioDisplay();
            updatePreview();
        }).show(getSupportFragmentManager(), "ratio_dialog");
    }

    /**
     * 更新比例显示
     */
    private void updateRatioDisplay() {
        // Unknown types keep this default label, matching the 16:9 default used by the other two
        // switches.
        String ratioText = "16 : 9";
        switch (selectedRatioType) {
            case LayoutRatioDialog.RATIO_16_9_TYPE:
                ratioText = "16 : 9";
                break;
            case LayoutRatioDialog.RATIO_1_1_TYPE:
                ratioText = "1 : 1";
                break;
            case LayoutRatioDialog.RATIO_3_4_TYPE:
                ratioText = "3 : 4";
                break;
            case LayoutRatioDialog.RATIO_2_3_TYPE:
                ratioText = "2 : 3";
                break;
            case LayoutRatioDialog.RATIO_9_16_TYPE:
                ratioText = "9 : 16";
                break;
            case LayoutRatioDialog.RATIO_4_3_TYPE:
                ratioText = "4 : 3";
                break;
        }
        tv_ratio.setText(ratioText);
    }

    /**
     * 更新预览
     */
    private void updatePreview() {
        // A path and a decoded frame are both needed; without them the whole preview section is
        // hidden and the size line is left as it was.
        if (TextUtils.isEmpty(videoPath) || videoBitmap == null) {
            rl_preview_layout.setVisibility(View.GONE);
            return;
        }

        rl_preview_layout.setVisibility(View.VISIBLE);

        // 计算预览区域尺寸（保持宽高比）
        int screenWidth = DeviceUtil.getScreenWidth(this);
        // 64 is subtracted from the width returned by DeviceUtil.getScreenWidth to leave a side
        // margin for the preview box.
        int containerWidth = screenWidth - 64;

        // ratio is height divided by width, so 9 : 16 maps to 16/9 and each preview height below
        // is width times ratio.
        float ratio = 9f / 16f; // 高宽比，默认16:9
        int previewWidth, previewHeight;

        switch (selectedRatioType) {
            case LayoutRatioDialog.RATIO_16_9_TYPE:
                ratio = 9f / 16f;
                break;
            case LayoutRatioDialog.RATIO_2_3_TYPE:
                ratio = 3f / 2f;
                break;
            case LayoutRatioDialog.RATIO_3_4_TYPE:
                ratio = 4f / 3f;
                break;
            case LayoutRatioDialog.RATIO_1_1_TYPE:
                ratio = 1f;
                break;
            case LayoutRatioDialog.RATIO_4_3_TYPE:
                ratio = 3f / 4f;
                break;
            case LayoutRatioDialog.RATIO_9_16_TYPE:
                ratio = 16f / 9f;
                break;
        }

        previewWidth = containerWidth;
        // Example for 3 : 4 on a 1080-wide screen: containerWidth is 1016 and previewHeight is
        // (int)(1016 × 4/3) = 1354.
        previewHeight = (int) (containerWidth * ratio);

        // 确保预览高度不超过屏幕高度的40%
        int maxHeight = (int) (DeviceUtil.getScreenHeight(this) * 0.4f);
        // If that exceeds 40% of screen height, the height is capped and the width recomputed from
        // the ratio; with a height of 2340 the cap is 936 and the width becomes (int)(936 / (4/3))
        // = 702, keeping the chosen shape.
        if (previewHeight > maxHeight) {
            previewHeight = maxHeight;
            previewWidth = (int) (maxHeight / ratio);
        }

        // 记录日志
        DeviceUtil.writeCrashLogFile(this, 
            "updatePreview: ratioType=" + selectedRatioType + 
            ", ratio=" + ratio + 
            ", previewWidth=" + previewWidth + 
            ", previewHeight=" + previewHeight);

        // 强制更新容器布局参数以确保容器高度正确
        if (fl_preview_container != null) {
            ViewGroup.LayoutParams containerParams = fl_preview_container.getLayoutParams();
            if (containerParams == null) {
                containerParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            containerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The container stays match_parent by wrap_content, but its minimum height is the
            // preview height plus 16, so it is never shorter than the image.
            fl_preview_container.setMinimumHeight(previewHeight + 16);
            fl_preview_container.setLayoutParams(containerParams);
        }

        // 设置预览图尺寸和居中位置（使用center_crop处理长宽比不匹配的情况）
        if (iv_preview != null) {
            // The cast requires iv_preview to sit in a RelativeLayout; fresh params with centering
            // are built only when none exist yet.
            RelativeLayout.LayoutParams previewParams = 
                (RelativeLayout.LayoutParams) iv_preview.getLayoutParams();
            if (previewParams == null) {
                previewParams = new RelativeLayout.LayoutParams(
                    previewWidth,
                    previewHeight);
                previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                // 清除居中规则，然后重新添加
                previewParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                
                // The centering rule is removed before the new size is set and added back after,
                // so the centered position is recomputed for the new width and height.
                previewParams.width = previewWidth;
                previewParams.height = previewHeight;
                previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            iv_preview.setLayoutParams(previewParams);
            
            // 使用center_crop模式以处理预览比例与视频比例不匹配的情况
            // 这样可以裁剪视频以匹配预览比例，而不是拉伸变形
            iv_preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv_preview.setAdjustViewBounds(false);
            // The same cached frame is reused for every ratio; only the box around it changes.
            iv_preview.setImageBitmap(videoBitmap);
            iv_preview.setVisibility(View.VISIBLE);
            
            // 强制重新布局
            fl_preview_container.post(() -> {
                // Layout is requested again on a later pass of the main thread's queue, after the
                // new params have been applied.
                fl_preview_container.requestLayout();
                iv_preview.requestLayout();
                iv_preview.invalidate();
            });
        }

        // 更新尺寸显示
        int targetWidth = DeviceUtil.getScreenWidth(this);
        // Repeats the mapping in startCropVideo so the label shows the size the encoder will get;
        // changing one switch without the other makes them differ. Example: width 1080 at 16 : 9
        // gives ceil(607.5) = 608 before limitAndAlignSize.
        int targetHeight;
        switch (selectedRatioType) {
            case LayoutRatioDialog.RATIO_16_9_TYPE:
                targetHeight = (int) Math.ceil(targetWidth * 9f / 16f);
                break;
            case LayoutRatioDialog.RATIO_1_1_TYPE:
                targetHeight = targetWidth;
                break;
            case LayoutRatioDialog.RATIO_3_4_TYPE:
                targetHeight = (int) Math.ceil(targetWidth * 4f / 3f);
                break;
            case LayoutRatioDialog.RATIO_2_3_TYPE:
                targetHeight = (int) Math.ceil(targetWidth * 3f / 2f);
                break;
            case LayoutRatioDialog.RATIO_9_16_TYPE:
                targetHeight = (int) Math.ceil(targetWidth * 16f / 9f);
                break;
            case LayoutRatioDialog.RATIO_4_3_TYPE:
                targetHeight = (int) Math.ceil(targetWidth * 3f / 4f);
                break;
            default:
                targetHeight = (int) Math.ceil(targetWidth * 9f / 16f);
                break;
        }

        // 限制并对齐尺寸
        DeviceUtil.Size limitedSize = DeviceUtil.limitAndAlignSize(targetWidth, targetHeight);
        // Shows the pair returned by DeviceUtil.limitAndAlignSize, the same adjustment applied
        // before Mp4Composer runs.
        tv_preview_size.setText(String.format("裁剪后尺寸: %d × %d", limitedSize.width, limitedSize.height));
    }

    /**
     * 开始裁剪视频
     */
    private void startCropVideo() {
        // Runs from the ad callback, possibly after the activity is gone, so it exits before
        // touching views; the path is rechecked for the same reason.
        if (isActivityDestroy()) return;
        if (TextUtils.isEmpty(videoPath)) return;

        File file = new File(videoPath);
        // The path must still name a regular file before any dialog opens or an output name is
        // made.
        if (!file.exists() || !file.isFile()) {
            DeviceUtil.showCustomToast(this, "视频文件不存在");
            return;
        }

        // Non-VIP users are sent to VipActivity and no encoding starts; this check comes after the
        // ad step.
        if (!MainActivity.isVip) {
            startActivity(new Intent(VideoCropActivity.this, VipActivity.class));
            return;
        }

        // The dialog opened here is closed by each listener outcome except an ignored callback on
        // a destroyed activity, and by the synchronous catch below.
        openProgressDialog("视频正在裁剪，请稍后...");

        // 生成输出文件名
        String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        // The name is the current time down to milliseconds, placed in the movies folder that
        // DeviceUtil.getVoiceFile returns for an empty name.
        String finalPath = DeviceUtil.getVoiceFile(this, "", Environment.DIRECTORY_MOVIES).getPath() + "/" + fileName;

        // 获取屏幕宽度
        int screenWidth = DeviceUtil.getScreenWidth(this);
        
        // 根据选择的比例计算最终尺寸
        int finalWidth = screenWidth;
        // Output width is the screen width and height is ceil(width × height ratio); for example
        // width 720 at 9 : 16 gives ceil(1280.0) = 1280.
        int finalHeight;
        switch (selectedRatioType) {
            case LayoutRatioDialog.RATIO_16_9_TYPE:
                finalHeight = (int) Math.ceil(screenWidth * 9f / 16f);
                break;
            case LayoutRatioDialog.RATIO_1_1_TYPE:
                finalHeight = screenWidth;
                break;
            case LayoutRatioDialog.RATIO_3_4_TYPE:
                finalHeight = (int) Math.ceil(screenWidth * 4f / 3f);
                break;
            case LayoutRatioDialog.RATIO_2_3_TYPE:
                finalHeight = (int) Math.ceil(screenWidth * 3f / 2f);
                break;
            case LayoutRatioDialog.RATIO_9_16_TYPE:
                finalHeight = (int) Math.ceil(screenWidth * 16f / 9f);
                break;
            case LayoutRatioDialog.RATIO_4_3_TYPE:
                finalHeight = (int) Math.ceil(screenWidth * 3f / 4f);
                break;
            default:
                finalHeight = (int) Math.ceil(screenWidth * 9f / 16f);
                break;
        }
        
        // 限制并对齐尺寸
        DeviceUtil.Size limitedSize = DeviceUtil.limitAndAlignSize(finalWidth, finalHeight);
        // The adjusted values replace the raw ones, so the encoder and the preview label use
        // identical numbers.
        finalWidth = limitedSize.width;
        finalHeight = limitedSize.height;

        try {
            // 使用Mp4Composer进行裁剪
            // FillMode.PRESERVE_ASPECT_CROP: 保持宽高比裁剪（居中裁剪）
            new Mp4Composer(videoPath, finalPath)
                    .size(finalWidth, finalHeight)
                    .fillMode(FillMode.PRESERVE_ASPECT_CROP)
                    .listener(new Mp4Composer.Listener() {
                        @Override
                        public void onProgress(double progress) {
                            if (isActivityDestroy()) return;
                            // The encoder's double progress is narrowed to float for the base
                            // class dialog.
                            runOnUiThread(() -> setProgressDialog((float) progress));
                        }

                        @Override
                        public void onCompleted() {
                            if (isActivityDestroy()) return;
                            runOnUiThread(() -> {
                                cancelProgressDialog();
                                // saveToAlbum receives the output path; its callback only checks
                                // for a destroyed activity.
                                saveToAlbum(finalPath, unused -> {
                                    if (isActivityDestroy()) return;
                                });
                            });
                        }

                        @Override
                        public void onCanceled() {
                            if (isActivityDestroy()) return;
                            runOnUiThread(() -> cancelProgressDialog());
                        }

                        @Override
                        public void onFailed(Exception exception) {
                            if (isActivityDestroy()) return;
                            runOnUiThread(() -> {
                                // A null exception falls back to a generic message instead of
                                // calling getMessage on null.
                                cancelProgressDialog();
                                DeviceUtil.showCustomToast(VideoCropActivity.this, "视频裁剪失败：" + 
                                        (exception != null ? exception.getMessage() : "未知错误"));
                            });
                        }

                        @Override
                        public void onCurrentWrittenVideoTime(long timeUs) {
                            // 不需要处理
                        }
                    })
                    .start();
        } catch (Exception e) {
            // Catches errors thrown while building or starting the composer; failures during
            // encoding arrive through onFailed instead.
            cancelProgressDialog();
            DeviceUtil.showCustomToast(this, "视频裁剪失败：" + e.getMessage());
        }
    }
}
