/*
 * Lets the user pick one video, previews it with a movable selection box on top, and blurs the
 * chosen rectangle in every frame with FFmpeg before handing the result on to be saved.
 * selectVideo sets videoPath and reads the frame size (swapping width and height for 90 or 270
 * degree rotation), then waits for a layout pass so setupSelectorView can compute the fit-inside
 * scale and letterbox offsets, resize the VideoView and show the box. The start button reads the
 * box in container coordinates and converts it back to source pixels with those shared fields. It
 * clamps the result and calls startRemoveSubtitle, which builds a crop/boxblur/overlay command and
 * runs it asynchronously while the inherited progress dialog shows progress. The conversion fields
 * only hold real values after setupSelectorView has run, which is why the button first checks that
 * the selector is visible.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.RoundLinearLayout;
import com.lanmelia.autozhtoword.view.SubtitleSelectorView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;

/**
 * tv_title, getLayout, initData, initView, isActivityDestroy and the progress dialog helpers are
 * not declared here, so they come from ProgressBaseActivity.
 */
public class RemoveSubtitleActivity extends ProgressBaseActivity {
    private VideoView video_view;
    private ImageView iv_video;
    private RelativeLayout rl_video_layout;
    private RoundLinearLayout ll_video_layout;
    private FrameLayout fl_video_container; // 视频容器，用于叠加选择器
    /**
     * It is created in code and sized MATCH_PARENT inside fl_video_container, so the rectangles it
     * reports are measured from the container's top-left corner.
     */
    private SubtitleSelectorView selectorView; // 自定义框选控件
    /**
     * Stays null until a video is picked; the start button checks it with TextUtils.isEmpty before
     * doing anything else.
     */
    private String videoPath;
    
    // 存储视频原始尺寸
    private int videoWidth = 0;
    /**
     * These hold the frame size in display orientation, already swapped for rotation. At 0,
     * setupSelectorView returns early and the bounds checks in the button handler and
     * startRemoveSubtitle reject any box.
     */
    private int videoHeight = 0;
    
    // 存储预览窗口尺寸
    private int previewWidth = 0;
    /**
     * Taken from rl_video_layout's measured size in setupSelectorView.
     */
    private int previewHeight = 0;
    
    // 模糊程度：boxblur的luma_radius参数，范围1-20，默认为10
    private int blurLevel = 10;
    
    // 存储视频在容器中的实际显示区域和缩放比例（用于坐标转换）
    private int videoOffsetX = 0;  // 视频在容器中的X偏移
    /**
     * Only one axis gets a letterbox margin; the other offset is set to 0 in setupSelectorView.
     */
    private int videoOffsetY = 0;  // 视频在容器中的Y偏移
    private int actualVideoWidth = 0;  // 视频实际显示宽度
    private int actualVideoHeight = 0; // 视频实际显示高度
    /**
     * Both hold preview pixels per source pixel. Every branch of setupSelectorView gives them the
     * same value, so the aspect ratio is kept when boxes are mapped back.
     */
    private float scaleX = 1.0f;  // X方向缩放比例
    private float scaleY = 1.0f;  // Y方向缩放比例

    @Override
    protected int getLayout() {
        return R.layout.activity_remove_subtitle;
    }

    @Override
    protected void initData() {
        
    }

    private TextView tv_start_remove;
    private TextView tv_tip;
    /**
     * Its progress becomes blurLevel, raised to at least 1.
     */
    private SeekBar sb_blur; // 模糊程度调节滑块

    @Override
    protected void initView() {
        if (tv_title != null) {
            tv_title.setText("视频擦除字幕");
        }
        // 初始化视频播放控件
        video_view = findViewById(R.id.video_view);
        iv_video = findViewById(R.id.iv_video);
        rl_video_layout = findViewById(R.id.rl_video_layout);
        ll_video_layout = findViewById(R.id.ll_video_layout);
        fl_video_container = findViewById(R.id.fl_video_container);
        tv_start_remove = findViewById(R.id.tv_start_remove);
        tv_tip = findViewById(R.id.tv_tip);
        sb_blur = findViewById(R.id.sb_blur);
        
        // 设置MediaController来控制播放
        if (video_view != null) {
            // Anchoring to the VideoView places the playback controls over the preview.
            MediaController mediaController = new MediaController(this);
            video_view.setMediaController(mediaController);
            mediaController.setAnchorView(video_view);
        }
        
        // 初始化自定义框选控件，添加到视频容器上方
        if (fl_video_container != null) {
            selectorView = new SubtitleSelectorView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            );
            selectorView.setLayoutParams(params);
            // Stays hidden until setupSelectorView has positioned it. The start handler uses this
            // visibility to tell whether a video has been laid out.
            selectorView.setVisibility(View.GONE); // 初始隐藏
            
            // 确保selectorView在视频上方，但不会阻止视频播放
            selectorView.setClickable(false);
            selectorView.setFocusable(false);
            
            // 设置选择器变化监听器
            selectorView.setOnSelectionChangeListener(new SubtitleSelectorView.OnSelectionChangeListener() {
                @Override
                public void onSelectionChanged(int x, int y, int width, int height) {
                    // 选择器变化时的回调（用于实时反馈）
                }
            });
            
            // addView appends it as the last child, so it draws above the container's earlier
            // children.
            fl_video_container.addView(selectorView); // 添加到容器最上层
        }
        
        // 设置视频选择点击事件（只在没有视频时可用）
        if (rl_video_layout != null && TextUtils.isEmpty(videoPath)) {
            rl_video_layout.setOnClickListener(v -> selectVideo());
        }
        
        // 设置开始擦除按钮点击事件
        if (tv_start_remove != null) {
            tv_start_remove.setOnClickListener(v -> {
                if (TextUtils.isEmpty(videoPath)) {
                    DeviceUtil.showCustomToast(this, "请选择视频文件！");
                    return;
                }
                
                // 暂停视频播放
                if (video_view != null && video_view.isPlaying()) {
                    video_view.pause();
                }
                
                // 获取选择的区域
                if (selectorView != null && selectorView.getVisibility() == View.VISIBLE) {
                    Rect selection = selectorView.getSelection();
                    if (selection == null || selection.width() <= 0 || selection.height() <= 0) {
                        DeviceUtil.showCustomToast(this, "请拖动选择字幕区域！");
                        return;
                    }
                    
                    if (scaleX <= 0 || scaleY <= 0) {
                        DeviceUtil.showCustomToast(this, "视频尺寸获取失败，请重新选择视频！");
                        return;
                    }
                    
                    // VIP判断：去除字幕为VIP功能
                    if (!MainActivity.isVip) {
                        Intent intent = new Intent(this, VipActivity.class);
                        startActivity(intent);
                        return;
                    }
                    
                    // 确认去除字幕
                    try {
                        // 1. 计算选择器在视频显示区域内的相对坐标（相对于视频显示区域）
                        int relativeX = selection.left - videoOffsetX;
                        int relativeY = selection.top - videoOffsetY;
                        
                        // 2. 将坐标转换到视频原始尺寸
                        int videoX = (int) (relativeX / scaleX);
                        int videoY = (int) (relativeY / scaleY);
                        int videoBoxWidth = (int) (selection.width() / scaleX);
                        int videoBoxHeight = (int) (selection.height() / scaleY);
                        
                        // 3. 确保坐标在视频范围内
                        videoX = Math.max(0, Math.min(videoX, videoWidth - 1));
                        videoY = Math.max(0, Math.min(videoY, videoHeight - 1));
                        videoBoxWidth = Math.max(1, Math.min(videoBoxWidth, videoWidth - videoX));
                        videoBoxHeight = Math.max(1, Math.min(videoBoxHeight, videoHeight - videoY));
                        
                        // 4. 最终验证坐标是否在视频范围内
                        if (videoX < 0 || videoY < 0 || videoBoxWidth <= 0 || videoBoxHeight <= 0 ||
                            videoX + videoBoxWidth > videoWidth || videoY + videoBoxHeight > videoHeight ||
                            videoWidth <= 0 || videoHeight <= 0) {
                            DeviceUtil.showCustomToast(this, "字幕区域无效，请重新选择！");
                            return;
                        }
                        
                        // 5. 验证模糊程度参数
                        if (blurLevel < 1 || blurLevel > 20) {
                            blurLevel = 10; // 默认值
                        }
                        
                        // 6. 调用FFmpeg进行视频处理，去除选择的字幕区域
                        startRemoveSubtitle(videoX, videoY, videoBoxWidth, videoBoxHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DeviceUtil.writeCrashLogFile(this, "坐标转换异常: " + e.getMessage());
                        DeviceUtil.showCustomToast(this, "处理失败，请重新选择视频！");
                    }
                } else {
                    DeviceUtil.showCustomToast(this, "请先选择视频！");
                }
            });
        }
        
        // 设置提示文字
        if (tv_tip != null) {
            tv_tip.setText("提示：在视频预览上拖动框框选择字幕区域\n可以拖动框框移动位置，拖动边缘或角落调整大小");
        }
        
        // 设置模糊程度调节滑块
        if (sb_blur != null) {
            // Starts the slider at the default level of 10 so it matches blurLevel.
            sb_blur.setProgress(blurLevel);
            sb_blur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // 确保blur级别在有效范围内（至少为1）
                    blurLevel = Math.max(1, progress);
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }
    
    private void selectVideo() {
        // The picker opens from the callback handed to WordHelper.showPermissionDialog, with
        // single selection and the camera entry hidden.
        WordHelper.showPermissionDialog(this,"用于获取视频文件", permission -> {
                    PictureSelector.create(this)
                            .openGallery(SelectMimeType.ofVideo())
                            .setSelectionMode(SelectModeConfig.SINGLE)
                            .isDisplayCamera(false)
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    // With single selection only the first entry is used. An empty
                                    // list leaves every field unchanged.
                                    if (!result.isEmpty()) {
                                        // This file path is used by VideoView,
                                        // MediaMetadataRetriever and the FFmpeg input alike.
                                        videoPath = result.get(0).getRealPath();
                                        // 选择视频后，取消布局的点击事件，只保留视频播放功能
                                        if (rl_video_layout != null) {
                                            // Removing the listener means this layout offers no
                                            // second pick after one video has been chosen.
                                            rl_video_layout.setOnClickListener(null);
                                            rl_video_layout.setClickable(false);
                                        }
                                        if (video_view != null) {
                                            // 设置视频路径并开始播放
                                            video_view.setVideoPath(videoPath);
                                            video_view.setVisibility(View.VISIBLE);
                                            // 设置准备监听器，视频准备好后自动播放
                                            video_view.setOnPreparedListener(mp -> {
                                                video_view.start();
                                            });
                                            // 设置错误监听器
                                            video_view.setOnErrorListener((mp, what, extra) -> {
                                                DeviceUtil.showCustomToast(RemoveSubtitleActivity.this, "视频播放失败");
                                                return true;
                                            });
                                        }
                                        // 隐藏图片
                                        if (iv_video != null) {
                                            iv_video.setVisibility(View.GONE);
                                        }
                                        // 隐藏提示文字
                                        if (ll_video_layout != null) {
                                            ll_video_layout.setVisibility(View.GONE);
                                        }
                                        // 获取视频尺寸
                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        try {
                                            retriever.setDataSource(videoPath);
                                            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                            // If either value is missing, the dimensions keep
                                            // their previous values and no layout listener is
                                            // added. The selector then stays as it was.
                                            if (widthStr != null && heightStr != null) {
                                                try {
                                                    videoWidth = Integer.parseInt(widthStr);
                                                    videoHeight = Integer.parseInt(heightStr);
                                                    // 竖拍视频以横向尺寸加旋转角度存储，按显示方向交换宽高
                                                    String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                                    // Example: a clip stored as 1920x1080 with rotation
                                                    // 90 becomes 1080x1920, matching what the VideoView
                                                    // shows.
                                                    if ("90".equals(rotationStr) || "270".equals(rotationStr)) {
                                                        int tmp = videoWidth;
                                                        videoWidth = videoHeight;
                                                        videoHeight = tmp;
                                                    }
                                                    
                                                    // 等待布局完成后再设置选择器
                                                    if (rl_video_layout != null) {
                                                        // Waiting for the next layout pass lets the sizes
                                                        // reflect the hidden image and hint views. The
                                                        // listener removes itself because setupSelectorView
                                                        // changes the VideoView's layout params, which
                                                        // triggers another layout pass.
                                                        rl_video_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                            @Override
                                                            public void onGlobalLayout() {
                                                                // Removing a listener from an observer that is no
                                                                // longer alive throws IllegalStateException, hence
                                                                // the isAlive check.
                                                                if (rl_video_layout != null && rl_video_layout.getViewTreeObserver().isAlive()) {
                                                                    rl_video_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                }
                                                                setupSelectorView();
                                                            }
                                                        });
                                                    }
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            try {
                                                // Release sits in finally so the retriever is freed
                                                // whether or not parsing succeeded.
                                                retriever.release();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                });
    }
    
    /**
     * 设置框选控件，初始显示在视频显示区域的下方
     */
    private void setupSelectorView() {
        // Returns quietly, leaving the selector hidden, when dimensions are unknown or a view is
        // missing.
        if (rl_video_layout == null || videoWidth <= 0 || videoHeight <= 0 || selectorView == null || video_view == null) {
            return;
        }
        
        // 获取预览窗口尺寸
        previewWidth = rl_video_layout.getWidth();
        previewHeight = rl_video_layout.getHeight();
        
        // Before the first measure the sizes can be 0, so nothing is computed.
        if (previewWidth <= 0 || previewHeight <= 0) {
            return;
        }
        
        // 计算视频在容器中的实际显示区域和缩放比例
        float videoAspectRatio = (float) videoWidth / videoHeight;
        float previewAspectRatio = (float) previewWidth / previewHeight;
        
        // 保持宽高比并完全显示在容器内
        if (videoAspectRatio > previewAspectRatio) {
            // 视频更宽，以宽度为准填充，高度可能留黑边
            actualVideoWidth = previewWidth;
            // Example: 1080/1.78 = 607, offsetY = (1200-607)/2 = 296 and scale = 1080/1920 =
            // 0.5625.
            actualVideoHeight = (int) (previewWidth / videoAspectRatio);
            videoOffsetX = 0;
            videoOffsetY = (previewHeight - actualVideoHeight) / 2;
            scaleX = (float) previewWidth / videoWidth;
            scaleY = scaleX; // 保持宽高比
        } else {
            // 视频更高，以高度为准填充，宽度可能留黑边
            actualVideoHeight = previewHeight;
            // Example: a 1080x1920 video (0.5625) in 1080x1200 gives height 1200, width 675,
            // offsetX (1080-675)/2 = 202 and scale 1200/1920 = 0.625.
            actualVideoWidth = (int) (previewHeight * videoAspectRatio);
            videoOffsetX = (previewWidth - actualVideoWidth) / 2;
            videoOffsetY = 0;
            scaleX = (float) previewHeight / videoHeight;
            scaleY = scaleX; // 保持宽高比
        }
        
        // 如果缩放比例异常，使用默认值
        if (scaleX <= 0 || scaleY <= 0) {
            scaleX = 1.0f;
            scaleY = 1.0f;
            actualVideoWidth = previewWidth;
            actualVideoHeight = previewHeight;
            videoOffsetX = 0;
            videoOffsetY = 0;
        }
        
        // 设置VideoView的布局参数为实际显示的视频尺寸，并居中，确保计算的视频显示区域与实际一致
        android.widget.FrameLayout.LayoutParams videoParams = (android.widget.FrameLayout.LayoutParams) video_view.getLayoutParams();
        videoParams.width = actualVideoWidth;
        videoParams.height = actualVideoHeight;
        videoParams.gravity = android.view.Gravity.CENTER;
        video_view.setLayoutParams(videoParams);
        
        // 初始框的大小和位置（使用视频实际显示区域的百分比）
        // 使用实际显示的视频尺寸来计算初始框，确保在视频显示区域内
        int initialWidth = actualVideoWidth / 2; // 初始框宽度为视频显示宽度的50%
        int initialHeight = actualVideoHeight / 10; // 初始框高度为视频显示高度的10%
        int initialX = actualVideoWidth / 4; // 初始框X位置在视频显示区域的1/4处
        int initialY = (int) (actualVideoHeight * 0.85); // 初始框Y位置在视频显示区域的85%处
        
        // 确保初始框在视频显示区域内
        initialX = Math.max(0, Math.min(initialX, actualVideoWidth - initialWidth));
        initialY = Math.max(0, Math.min(initialY, actualVideoHeight - initialHeight));
        initialWidth = Math.min(initialWidth, actualVideoWidth - initialX);
        initialHeight = Math.min(initialHeight, actualVideoHeight - initialY);
        
        // 设置初始选择区域（坐标加上视频偏移，相对于容器）
        selectorView.setSelection(
            initialX + videoOffsetX,
            initialY + videoOffsetY,
            initialWidth,
            initialHeight
        );
        
        selectorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果视频正在播放，暂停它
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停视频播放
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放视频资源
        if (video_view != null) {
            // stopPlayback releases the player held by the VideoView.
            video_view.stopPlayback();
        }
    }
    
    /**
     * 开始去除字幕处理
     * 使用FFmpeg裁剪指定区域并模糊后叠加回原视频
     * @param x 去除区域在视频中的X坐标（原始视频尺寸）
     * @param y 去除区域在视频中的Y坐标（原始视频尺寸）
     * @param width 去除区域在视频中的宽度（原始视频尺寸）
     * @param height 去除区域在视频中的高度（原始视频尺寸）
     */
    private void startRemoveSubtitle(int x, int y, int width, int height) {
        // Bails out if the activity is already being torn down, before any dialog or file work.
        if (isActivityDestroy()) {
            return;
        }
        
        // 验证参数
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        // Repeats the bounds checks here so the method stands alone regardless of caller.
        if (x < 0 || y < 0 || width <= 0 || height <= 0 || videoWidth <= 0 || videoHeight <= 0 || 
            x + width > videoWidth || y + height > videoHeight) {
            DeviceUtil.showCustomToast(this, "参数无效，请重新选择！");
            return;
        }
        
        // 验证并确保模糊程度参数在有效范围内
        if (blurLevel < 1) {
            blurLevel = 1;
        } else if (blurLevel > 20) {
            blurLevel = 20;
        }
        
        try {
            // The dialog opens before any checks, so every early return and the catch below call
            // cancelProgressDialog.
            openProgressDialog("视频正在去除字幕，请稍后...");
            
            // 生成输出文件路径
            String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
            String videoOutPath = DeviceUtil.getVoiceFile(this, "", Environment.DIRECTORY_MOVIES).getPath() + "/" + fileName;
            
            // 确保输出目录存在
            File videoOutDir = new File(DeviceUtil.getVoiceFile(this, "", Environment.DIRECTORY_MOVIES).getPath());
            if (!videoOutDir.exists()) {
                if (!videoOutDir.mkdirs()) {
                    cancelProgressDialog();
                    DeviceUtil.showCustomToast(this, "无法创建输出目录！");
                    return;
                }
            }
            
            // 再次验证输入文件（在开始处理前）
            if (!FileUtils.hasExistsAndFileWithToast(videoPath)) {
                cancelProgressDialog();
                return;
            }
            
            // 构建FFmpeg命令
            // 使用filter_complex来裁剪模糊区域，然后叠加回原视频
            // boxblur 参数说明：luma_radius=模糊半径, chroma_radius=色度半径
            // luma_radius 取1-20的设定值，值越大模糊程度越高，但不超过区域（含半尺寸色度平面）允许的范围
            int blurRadius = Math.min(blurLevel, Math.min(width, height) / 4);
            // Example result:
            // [0:v]crop=960:106:480:915,boxblur=10:10[blurred];[0:v][blurred]overlay=480:915[v].
            // The blurred patch is pasted back at the same coordinates it was cut from.
            String filterComplex = String.format(
                    "[0:v]crop=%d:%d:%d:%d,boxblur=%d:%d[blurred];" +
                    "[0:v][blurred]overlay=%d:%d[v]",
                    width, height,  // 裁剪区域的宽度和高度
                    x, y,  // 裁剪位置的X和Y坐标
                    blurRadius, blurRadius,  // boxblur的luma_radius和chroma_radius
                    x, y  // 叠加位置
            );
            
            // 构建FFmpeg命令数组，检查文件是否有音频流
            java.util.ArrayList<String> cmdList = new java.util.ArrayList<>();
            cmdList.add("ffmpeg");
            cmdList.add("-y"); // 覆盖输出文件
            cmdList.add("-i");
            cmdList.add(videoPath);
            cmdList.add("-filter_complex");
            cmdList.add(filterComplex);
            // An explicit -map turns off ffmpeg's default stream selection, so audio must be
            // mapped separately below or it is dropped.
            cmdList.add("-map");
            cmdList.add("[v]");
            
            // 检查输入文件是否有音频流，如果有则包含音频流，如果没有则只输出视频流
            boolean hasAudio = DeviceUtil.hasAudioTrack(videoPath);
            if (hasAudio) {
                cmdList.add("-map");
                cmdList.add("0:a");
                // Audio is copied without re-encoding because only the picture changes.
                cmdList.add("-c:a");
                cmdList.add("copy");
            }
            // 如果没有音频流，则不添加音频相关参数，只输出视频流
            
            cmdList.add("-c:v");
            cmdList.add("libx264");
            cmdList.add("-preset");
            cmdList.add("medium");
            cmdList.add("-crf");
            cmdList.add("23"); // 视频质量，值越小质量越高
            cmdList.add("-pix_fmt");
            cmdList.add("yuv420p"); // 确保像素格式兼容
            cmdList.add(videoOutPath);
            
            // 转换为String数组
            final String command[] = cmdList.toArray(new String[0]);
            
            // 记录命令用于调试
            StringBuilder cmdBuilder = new StringBuilder();
            for (String c : command) {
                cmdBuilder.append(c).append(" ");
            }
            // The joined command and the parameters below are written through
            // DeviceUtil.writeCrashLogFile.
            DeviceUtil.writeCrashLogFile(this, "startRemoveSubtitle cmdBuilder=" + cmdBuilder.toString());
            
            // 记录输入参数用于调试
            DeviceUtil.writeCrashLogFile(this, "startRemoveSubtitle params: x=" + x + ", y=" + y + 
                ", width=" + width + ", height=" + height + ", blurLevel=" + blurLevel);
            
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    try {
                        // If the activity is gone, nothing is touched, including the dialog.
                        if (isActivityDestroy()) {
                            return;
                        }
                        cancelProgressDialog();
                        
                        // 验证输出文件是否存在且有效
                        File outputFile = new File(videoOutPath);
                        // A missing or zero-length file counts as failure even though FFmpeg
                        // reported finish.
                        if (outputFile.exists() && outputFile.length() > 0) {
                            // 使用MyRxFFmpegSubscriber保存到相册
                            MyRxFFmpegSubscriber mySubscriber = new MyRxFFmpegSubscriber(
                                videoOutPath,
                                "视频已保存到相册",
                                true
                            );
                            // The result is handed to a MyRxFFmpegSubscriber, whose onFinish is
                            // called directly with the output path.
                            mySubscriber.onFinish();
                        } else {
                            DeviceUtil.showCustomToast(RemoveSubtitleActivity.this, "处理失败，输出文件无效！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DeviceUtil.writeCrashLogFile(RemoveSubtitleActivity.this, "onFinish异常: " + e.getMessage());
                        cancelProgressDialog();
                        DeviceUtil.showCustomToast(RemoveSubtitleActivity.this, "保存失败：" + e.getMessage());
                    }
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    try {
                        if (isActivityDestroy()) {
                            return;
                        }
                        // Forwards progress to the inherited dialog only while the activity is
                        // alive.
                        setProgressDialog(progress, progressTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    try {
                        // Closes the dialog when the job is cancelled, with no message shown.
                        cancelProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    try {
                        // The error text is logged before the dialog closes; a null message is
                        // shown as an unknown error.
                        DeviceUtil.writeCrashLogFile(RemoveSubtitleActivity.this, "startRemoveSubtitle onError=" + message);
                        cancelProgressDialog();
                        DeviceUtil.showCustomToast(RemoveSubtitleActivity.this, "去除字幕失败：" + (message != null ? message : "未知错误"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        DeviceUtil.writeCrashLogFile(RemoveSubtitleActivity.this, "onError异常: " + e.getMessage());
                        cancelProgressDialog();
                        DeviceUtil.showCustomToast(RemoveSubtitleActivity.this, "处理失败，请重试！");
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures in building or launching the command, such as a thrown error from
            // the output path lookup.
            e.printStackTrace();
            DeviceUtil.writeCrashLogFile(this, "startRemoveSubtitle异常: " + e.getMessage());
            cancelProgressDialog();
            DeviceUtil.showCustomToast(this, "处理失败：" + e.getMessage());
        }
    }
    
    /**
     * 开始去除字幕处理（去除音频流版本）
     * 用于处理没有音频流的视频文件
     * @param x 去除区域在视频中的X坐标（原始视频尺寸）
     * @param y 去除区域在视频中的Y坐标（原始视频尺寸）
     * @param width 去除区域在视频中的宽度（原始视频尺寸）
     * @param height 去除区域在视频中的高度（原始视频尺寸）
     */
    private void startRemoveSubtitleWithoutAudio(int x, int y, int width, int height) {
        // Builds the same filter graph without any audio mapping and with a _noaudio file name
        // suffix. It passes blurLevel to boxblur unchanged, without the box-size cap, the
        // parameter checks or the command logging of startRemoveSubtitle.
        if (isActivityDestroy()) {
            return;
        }
        
        try {
            openProgressDialog("视频正在去除字幕，请稍后...");
            
            // 生成输出文件路径
            String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + "_noaudio.mp4";
            String videoOutPath = DeviceUtil.getVoiceFile(this, "", Environment.DIRECTORY_MOVIES).getPath() + "/" + fileName;
            
            // 构建FFmpeg命令（不包含音频流）
            String filterComplex = String.format(
                    "[0:v]crop=%d:%d:%d:%d,boxblur=%d:%d[blurred];" +
                    "[0:v][blurred]overlay=%d:%d[v]",
                    width, height,
                    x, y,
                    blurLevel, blurLevel,
                    x, y
            );
            
            java.util.ArrayList<String> cmdList = new java.util.ArrayList<>();
            cmdList.add("ffmpeg");
            cmdList.add("-y");
            cmdList.add("-i");
            cmdList.add(videoPath);
            cmdList.add("-filter_complex");
            cmdList.add(filterComplex);
            // Only the filtered video stream is mapped, so the output has no audio track.
            cmdList.add("-map");
            cmdList.add("[v]");
            // 不添加音频相关参数，只输出视频流
            cmdList.add("-c:v");
            cmdList.add("libx264");
            cmdList.add("-preset");
            cmdList.add("medium");
            cmdList.add("-crf");
            cmdList.add("23");
            cmdList.add("-pix_fmt");
            cmdList.add("yuv420p");
            cmdList.add(videoOutPath);
            
            final String command[] = cmdList.toArray(new String[0]);
            
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    try {
                        // Completion handling mirrors startRemoveSubtitle: the output size is
                        // checked, then the path is passed to MyRxFFmpegSubscriber.
                        if (isActivityDestroy()) {
                            return;
                        }
                        cancelProgressDialog();
                        File outputFile = new File(videoOutPath);
                        if (outputFile.exists() && outputFile.length() > 0) {
                            MyRxFFmpegSubscriber mySubscriber = new MyRxFFmpegSubscriber(
                                videoOutPath,
                                "视频已保存到相册",
                                true
                            );
                            mySubscriber.onFinish();
                        } else {
                            DeviceUtil.showCustomToast(RemoveSubtitleActivity.this, "处理失败，输出文件无效！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        cancelProgressDialog();
                        DeviceUtil.showCustomToast(RemoveSubtitleActivity.this, "保存失败：" + e.getMessage());
                    }
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    try {
                        if (isActivityDestroy()) {
                            return;
                        }
                        setProgressDialog(progress, progressTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    try {
                        cancelProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    try {
                        DeviceUtil.writeCrashLogFile(RemoveSubtitleActivity.this, "startRemoveSubtitleWithoutAudio onError=" + message);
                        cancelProgressDialog();
                        DeviceUtil.showCustomToast(RemoveSubtitleActivity.this, "去除字幕失败：" + (message != null ? message : "未知错误"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        cancelProgressDialog();
                        DeviceUtil.showCustomToast(RemoveSubtitleActivity.this, "处理失败，请重试！");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            DeviceUtil.writeCrashLogFile(this, "startRemoveSubtitleWithoutAudio异常: " + e.getMessage());
            cancelProgressDialog();
            DeviceUtil.showCustomToast(this, "处理失败：" + e.getMessage());
        }
    }
}
