/*
 * Lets the user pick one video and one image, then runs ffmpeg to embed the image as the video's
 * cover picture in a new file under the movies directory. selectVideo stores the video path and
 * works out its displayed width and height. startAddCover later uses that size to scale and crop
 * the image. selectPicture stores the image path. The merge button needs both paths, waits for the
 * reward ad callback, opens the progress dialog and only then starts startAddCover, which checks
 * VIP status, size and files before invoking ffmpeg.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoCoverActivity extends ProgressBaseActivity {

    /**
     * iv_cover previews a frame of the chosen video and iv_picture previews the chosen image; each
     * is made visible only after a successful selection.
     */
    private ImageView iv_cover,iv_picture;

    /**
     * Real file paths returned by the picker and later passed to ffmpeg as inputs 0 and 1; the
     * click handlers test them with TextUtils.isEmpty before doing any work.
     */
    private String videoPath,picturePath;

    /**
     * Filled in by selectVideo. They stay 0 when neither metadata nor a frame bitmap is available,
     * and startAddCover refuses to run in that case.
     */
    private int videoWidth;//视频宽
    private int videoHeight;//视频高

    @Override
    protected int getLayout() {
        return R.layout.activity_video_cover;
    }

    @Override
    protected void initView() {
        tv_title.setText("视频添加封面");
        iv_cover=findViewById(R.id.iv_cover);
        iv_picture=findViewById(R.id.iv_picture);
        RelativeLayout rl_video_layout=findViewById(R.id.rl_video_layout);
        RelativeLayout rl_picture_layout=findViewById(R.id.rl_picture_layout);
        TextView tv_merge=findViewById(R.id.tv_merge);
        rl_video_layout.setOnClickListener(v -> selectVideo());
        // Picking the cover image is refused until a video has been chosen.
        rl_picture_layout.setOnClickListener(v -> {
            if(TextUtils.isEmpty(videoPath)){
                DeviceUtil.showCustomToast(this,"请先选择视频！");
            }else{
                selectPicture();
            }
        });
        // Checks run in order, video then image; only when both pass does the reward ad load, and
        // the dialog and encoding start inside its callback.
        tv_merge.setOnClickListener(v -> {
            if(TextUtils.isEmpty(videoPath)){
                DeviceUtil.showCustomToast(this,"请选择视频！");
            }else if(TextUtils.isEmpty(picturePath)){
                DeviceUtil.showCustomToast(this,"请选择封面图片！");
            }else{
                AdHelper.loadRewardAd(this,result -> {
                    openProgressDialog("视频正在生成，请稍后...");
                    startAddCover();
                });
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Shows the permission dialog, then a single-selection video gallery without a camera entry;
     * on a result it previews one frame and resolves the video's size.
     */
    private void selectVideo(){
        WordHelper.showPermissionDialog(this, "用于获取视频文件", result ->
                PictureSelector.create(VideoCoverActivity.this)
                        .openGallery(SelectMimeType.ofVideo()).setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.SINGLE).isDisplayCamera(false)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                if(!result.isEmpty()){
                                    // Only the first selected item is used; its real path is the
                                    // file ffmpeg reads later.
                                    videoPath=result.get(0).getRealPath();
                                    Bitmap bitmap=DeviceUtil.getFrameAtTime(videoPath);
                                    if(bitmap!=null){
                                        iv_cover.setImageBitmap(bitmap);
                                        iv_cover.setVisibility(View.VISIBLE);
                                    }

                                    // Metadata is preferred over the frame size. The frame
                                    // bitmap's width and height are the fallback when either
                                    // metadata value is missing or reading throws.
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    try {
                                        retriever.setDataSource(videoPath);
                                        String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                        String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                        if (widthStr != null && heightStr != null) {
                                            videoWidth = Integer.parseInt(widthStr);
                                            videoHeight = Integer.parseInt(heightStr);
                                            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                            // Rotation is compared as the strings "90" or "270".
                                            // For example, a 1920x1080 stream with rotation 90 is
                                            // stored as 1080x1920, the size as displayed, so the
                                            // cover is cropped to the upright shape.
                                            if ("90".equals(rotationStr) || "270".equals(rotationStr)) {
                                                int rotatedWidth = videoHeight;
                                                videoHeight = videoWidth;
                                                videoWidth = rotatedWidth;
                                            }
                                        } else if (bitmap != null) {
                                            videoWidth = bitmap.getWidth();
                                            videoHeight = bitmap.getHeight();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // 兜底逻辑也放在这里
                                        if (bitmap != null) {
                                            videoWidth = bitmap.getWidth();
                                            videoHeight = bitmap.getHeight();
                                        }
                                    } finally {
                                        // Release sits in finally so the retriever is freed
                                        // whether or not reading failed. It has its own catch so a
                                        // release error stays inside the picker callback.
                                        try {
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
                        }));
    }

    /**
     * Shows the permission dialog, then an image gallery limited to one item; the chosen path is
     * kept and previewed through Glide.
     */
    private void selectPicture(){
        WordHelper.showPermissionDialog(this, "用于获取相册图片", result ->
                PictureSelector.create(VideoCoverActivity.this)
                        .openGallery(SelectMimeType.ofImage()).setImageEngine(GlideEngine.createGlideEngine())
                        .setMaxSelectNum(1).forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                if(!result.isEmpty()){
                                    picturePath=result.get(0).getRealPath();
                                    Glide.with(VideoCoverActivity.this).load(picturePath).into(iv_picture);
                                    iv_picture.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        }));
    }

    /**
     * Called from the reward ad callback after the progress dialog was opened. It builds one
     * ffmpeg command that keeps all streams of the video as they are and adds the scaled, cropped
     * image as a second video stream marked as the attached picture.
     */
    private void startAddCover(){
        // Returns without touching the dialog when the activity is already destroyed.
        if (isActivityDestroy()) return;
        // Non-VIP users are sent to VipActivity instead of encoding; the dialog opened by the
        // merge click is closed first.
        if(!MainActivity.isVip){
            cancelProgressDialog();
            Intent intent=new Intent(VideoCoverActivity.this, VipActivity.class);
            startActivity(intent);
            return;
        }
        // The scale and crop filter needs positive sizes. A value of 0 means selectVideo could not
        // read the size.
        if (videoWidth <= 0 || videoHeight <= 0) {
            DeviceUtil.showCustomToast(this, "无法获取视频尺寸，请重新选择视频！");
            cancelProgressDialog();
            return; // 不满足条件直接返回，不开启渲染
        }
        // The timestamp name goes down to milliseconds, so runs started in different milliseconds
        // get different files.
        String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        File outDir = DeviceUtil.getVoiceFile(this, "", Environment.DIRECTORY_MOVIES);
        String videoOutPath = outDir.getPath() + "/" + fileName;
        List<String> cmdList = new ArrayList<>();
        cmdList.add("ffmpeg");
        cmdList.add("-y");
        cmdList.add("-i");
        cmdList.add(videoPath); // 第 0 个输入
        cmdList.add("-i");
        cmdList.add(picturePath); // 第 1 个输入

        // 先给图片强行扩增/缩小，保证其宽高比例能填满视频
        // 随后使用 crop（裁剪），把多出来的图片部分砍掉，完美贴合
        String filterGraph = String.format(
                "[1:v]scale=%d:%d:force_original_aspect_ratio=increase,crop=%d:%d[cover]",
                videoWidth, videoHeight, videoWidth, videoHeight
        );

        // For example, with a 1080x1920 video and a 1000x1000 image, scale with increase gives
        // 1920x1920 (both sides at least the target, aspect kept), then crop keeps the centred
        // 1080x1920 region, exactly the video's size.
        cmdList.add("-filter_complex");
        cmdList.add(filterGraph);

        // 1. 精确控制流：全量保留原视频流(0) 和 音频流
        cmdList.add("-map"); cmdList.add("0");
        // 2. 只提取处理好的 [cover] 输出
        cmdList.add("-map"); cmdList.add("[cover]");
        // 3. 原视频走极速透传通道 (0:0)
        cmdList.add("-c:v:0"); cmdList.add("copy");
        // 4. 图片流精确转 MJPEG (第 1 个视频通道)
        cmdList.add("-c:v:1"); cmdList.add("mjpeg");
        // 5. 音频透传
        cmdList.add("-c:a"); cmdList.add("copy");
        // 6. 给最后一路的视频流贴封面 Tag
        cmdList.add("-disposition:v:1"); cmdList.add("attached_pic");
        // The output path is added last, after every option it applies to.
        cmdList.add(videoOutPath);
        // The array is what actually runs; the space-joined string built from it is only written
        // to the log.
        String[] command = cmdList.toArray(new String[0]);
        StringBuilder cmdBuilder = new StringBuilder();
        for (String cmd : command) {
            cmdBuilder.append(cmd).append(" ");
        }
        DeviceUtil.writeCrashLogFile(this,"startAddCover cmdBuilder="+cmdBuilder.toString());
        DeviceUtil.writeCrashLogFile(this, "startAddCover videoWidth=" + videoWidth + " videoHeight=" + videoHeight);
        // Both inputs are checked on disk right before running; if either check fails, the dialog
        // is closed and nothing is started.
        if(!FileUtils.hasExistsAndFileWithToast(videoPath)) {
            cancelProgressDialog();
            return;
        }
        if(!FileUtils.hasExistsAndFileWithToast(picturePath)) {
            cancelProgressDialog();
            return;
        }
        // onFinish and onProgress do nothing once the activity is destroyed, while onCancel and
        // onError close the dialog in any case.
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                if (isActivityDestroy()){
                    return;
                }
                cancelProgressDialog();
                // On success the dialog is closed first, then MyRxFFmpegSubscriber is built with
                // the output path and the message, and its onFinish is called directly.
                new MyRxFFmpegSubscriber(videoOutPath, "视频已保存到相册",true).onFinish();
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (isActivityDestroy()){
                    return;
                }
                // Progress values from ffmpeg are forwarded to the dialog unchanged.
                setProgressDialog(progress,progressTime);
            }

            @Override
            public void onCancel() {
                cancelProgressDialog();
            }

            @Override
            public void onError(String message) {
                // The ffmpeg error message is written to the log file and also shown to the user
                // in the toast.
                DeviceUtil.writeCrashLogFile(VideoCoverActivity.this,"startAddCover onError="+message);
                cancelProgressDialog();
                DeviceUtil.showCustomToast(VideoCoverActivity.this,"视频生成失败："+message);
            }
        });
    }

}
