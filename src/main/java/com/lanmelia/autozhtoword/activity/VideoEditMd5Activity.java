/*
 * Offers a video mode and a picture mode, each writing a re-encoded copy of a chosen file so its
 * bytes, and thus its MD5 hash, differ from the source. The user picks a file per mode from the
 * gallery and the tabs set mCurrentType. The action button runs a permission dialog, then a reward
 * ad, then dispatches on mCurrentType. Video mode runs an FFmpeg re-encode to a timestamped file
 * in the movies folder; picture mode decodes the image and saves it again to the gallery at
 * quality 95.
 */
package com.lanmelia.autozhtoword.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.ArrayList;

public class VideoEditMd5Activity extends ProgressBaseActivity {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_PICTURE = 1;

    private RelativeLayout rl_video_layout, rl_picture_layout;
    private TextView tv_video, tv_picture, tv_video_path, tv_picture_path, tv_edit_md5;
    private String videoPath, picturePath;
    /**
     * Each mode keeps its own path, so switching tabs does not clear the other selection; only
     * this field decides which one is processed.
     */
    private int mCurrentType = TYPE_VIDEO;
    private final Handler handler = new Handler();

    @Override
    protected int getLayout() {
        return R.layout.activity_video_edit_md5;
    }

    @Override
    protected void initData() {
        // TO DO NOTHING
    }

    @Override
    protected void initView() {
        tv_title.setText("MD5去重");
        tv_edit_md5 = findViewById(R.id.tv_edit_md5);
        tv_video_path = findViewById(R.id.tv_video_path);
        tv_picture_path = findViewById(R.id.tv_picture_path);
        tv_video = findViewById(R.id.tv_video);
        tv_picture = findViewById(R.id.tv_picture);

        rl_video_layout = findViewById(R.id.rl_video_layout);
        rl_picture_layout = findViewById(R.id.rl_picture_layout);

        // 选择图片
        rl_picture_layout.setOnClickListener(v -> selectVoice(false));
        // 选择视频
        rl_video_layout.setOnClickListener(v -> selectVoice(true));

        // 切换为视频去重
        tv_video.setOnClickListener(v -> changeFetchType(TYPE_VIDEO));

        // 切换为图片去重
        tv_picture.setOnClickListener(v -> changeFetchType(TYPE_PICTURE));

        // MD5去重
        tv_edit_md5.setOnClickListener(v -> WordHelper.showPermissionDialog(this, "用于获取、保存视频和图片", unused -> AdHelper.loadRewardAd(this, unused1 -> {
            // mCurrentType is read when the ad callback runs, after the permission and ad steps,
            // not when the button is pressed.
            if (mCurrentType == TYPE_VIDEO) {
                editVideoMd5();
            } else if (mCurrentType == TYPE_PICTURE) {
                editPictureMd5();
            }
        })));

    }

    /**
     * 编辑图片Md5
     */
    private void editPictureMd5() {
        if (TextUtils.isEmpty(picturePath)) {
            DeviceUtil.showCustomToast(this,"请选择图片！");
            return;
        }

        ProgressLoadingUtils.showProgress(this, "图片正在去重...");
        // Posted one second later on tv_edit_md5's queue, so decode and save run on the main
        // thread; the destroyed check covers an activity closed during the wait.
        tv_edit_md5.postDelayed(() -> {
            if (isActivityDestroy()) return;
            // Decoding and recompressing at quality 95 writes new file bytes even when the picture
            // looks the same.
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);

            // 重新压缩后保存到相册中
            DeviceUtil.saveImageToGalleryWithQuality(VideoEditMd5Activity.this, bitmap, 95);

            ProgressLoadingUtils.hideProgress(VideoEditMd5Activity.this);
            DeviceUtil.showCustomToast(this,"去重图片已保存到相册");
        }, 1000);

    }

    /**
     * 编辑视频Md5
     */
    private void editVideoMd5() {
        if (TextUtils.isEmpty(videoPath)) {
            DeviceUtil.showCustomToast(this,"请选择视频文件");
            return;
        }

        openProgressDialog("视频正在修改Md5值，请稍后...");

        // 生成输出文件名
        String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String finalPath = DeviceUtil.getVoiceFile(VideoEditMd5Activity.this, "", Environment.DIRECTORY_MOVIES).getPath() + "/" + fileName;

        // 编辑视频Md5命令（按参数传入，路径中含空格也不会被拆开）
        StringBuilder cmdBuilder = new StringBuilder("ffmpeg -i ").append(videoPath).append(" -r 30 -vcodec libx264 ").append(finalPath);
        // -r 30 forces 30 fps and -vcodec libx264 re-encodes the video stream, so the output
        // differs byte for byte from the input.
        String[] commands = {"ffmpeg", "-i", videoPath, "-r", "30", "-vcodec", "libx264", finalPath};
        DeviceUtil.writeCrashLogFile(this, "editVideoMd5 cmdBuilder=" + cmdBuilder);

        // The progress dialog is already open at this point, so it is cancelled here before
        // returning when the check fails.
        if (!FileUtils.hasExistsAndFileWithToast(videoPath)) {
            cancelProgressDialog();
            return;
        }

        // Completion, failure and the success message are handled by MyRxFFmpegSubscriber, which
        // receives the output path.
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(new MyRxFFmpegSubscriber(finalPath, "MD5修改后的视频已保存", true));
    }

    /**
     * 更换获取样式
     */
    private void changeFetchType(int type) {
        mCurrentType = type;

        // Both tabs and both pickers are reset first, then only the chosen one is highlighted and
        // shown; an unknown type leaves both pickers hidden.
        tv_video.setTextColor(ContextCompat.getColor(this, R.color.black));
        tv_picture.setTextColor(ContextCompat.getColor(this, R.color.black));

        tv_video.setBackgroundResource(R.drawable.fetch_text_button_unselect_shape);
        tv_picture.setBackgroundResource(R.drawable.fetch_text_button_unselect_shape);

        rl_video_layout.setVisibility(View.GONE);
        rl_picture_layout.setVisibility(View.GONE);

        if (type == TYPE_VIDEO) {
            rl_video_layout.setVisibility(View.VISIBLE);

            tv_video.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv_video.setBackgroundResource(R.drawable.fetch_text_button_select_shape);

        } else if (type == TYPE_PICTURE) {
            rl_picture_layout.setVisibility(View.VISIBLE);

            tv_picture.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv_picture.setBackgroundResource(R.drawable.fetch_text_button_select_shape);
        }

    }

    /**
     * 选择视频或图片
     */
    private void selectVoice(boolean isSelectVideo) {
        // The permission text and gallery mime type follow isSelectVideo, and the result goes to
        // the matching path and label.
        WordHelper.showPermissionDialog(this, isSelectVideo ? "用于获取相册视频" : "用于获取相册图片", unused -> PictureSelector.create(VideoEditMd5Activity.this)
                .openGallery(isSelectVideo ? SelectMimeType.ofVideo() : SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDisplayCamera(false)// 不显示拍照按钮
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // An empty result keeps the earlier path and label.
                        if (!result.isEmpty()) {
                            if (isSelectVideo) {
                                videoPath = result.get(0).getRealPath();
                                tv_video_path.setVisibility(View.VISIBLE);
                                tv_video_path.setText(videoPath);
                            } else {
                                picturePath = result.get(0).getRealPath();
                                tv_picture_path.setVisibility(View.VISIBLE);
                                tv_picture_path.setText(picturePath);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        // TO DO NOTHING
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }
}
