package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.ArrayList;

/**
 *
 *  Video header and tail add image
 *
 * */
public class VideoPictureMergeActivity extends ProgressBaseActivity {

    private ImageView iv_cover1;
    private ImageView iv_picture;
    private String videoPath;
    private String picturePath;
    /**
     * Used as the "-s" output size of the generated video.
     */
    private int videoWidth;
    private int videoHeight;

    @Override
    protected int getLayout() {
        return R.layout.activity_video_picture_merge;
    }

    @Override
    protected void initView() {
        tv_title.setText("视频头尾添加图片");
        iv_cover1 = findViewById(R.id.iv_cover1);
        iv_picture = findViewById(R.id.iv_picture);
        RelativeLayout rl_video_layout1 = findViewById(R.id.rl_video_layout1);
        RelativeLayout rl_video_layout2 = findViewById(R.id.rl_video_layout2);
        TextView tv_merge = findViewById(R.id.tv_merge);

        rl_video_layout1.setOnClickListener(view
                -> selectPicture(0));

        // The image slot is blocked until a video has been chosen.
        rl_video_layout2.setOnClickListener(view -> {
            if (TextUtils.isEmpty(videoPath)) {
                DeviceUtil.showCustomToast(this, "请先选择视频！");
                return;
            }
            selectPicture(1);
        });

        tv_merge.setOnClickListener(view -> {
            if (TextUtils.isEmpty(videoPath)) {
                DeviceUtil.showCustomToast(this, "请选择视频！");
                return;
            }
            if (TextUtils.isEmpty(picturePath)) {
                DeviceUtil.showCustomToast(this, "请选择图片！");
                return;
            }
            AdHelper.loadRewardAd(this, rewarded -> {
                String newVideoPath =  DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
                String newPath = DeviceUtil.getVoiceFile(this, "", Environment.DIRECTORY_MOVIES).getPath() + "/" + newVideoPath;
                openProgressDialog("视频正在生成，请稍后...");
                StringBuilder cmdBuilder = new StringBuilder();
                // Input 0 is the picture, looped at 1 fps for 3 s. Input 1 is the video. Input 2
                // is 3 s of silent stereo audio at 44.1 kHz, which pairs with the picture segment
                // so the video concat and the audio concat each have two parts. "unsafe=1" lets
                // concat join segments whose sizes differ. "[1:a]" exists only when the video has
                // an audio stream; without one the output has no audio. The output is re-encoded
                // to H.264/AAC at 15 fps, 1 Mb/s and yuv420p.
                boolean hasAudio = DeviceUtil.hasAudioTrack(videoPath);
                cmdBuilder.append("ffmpeg ")
                        .append("-y -loop 1 -framerate 1 -t 3 ")
                        .append(String.format("-i %s ", picturePath.replace(' ', '\u0000')))
                        .append(String.format("-i %s ", videoPath.replace(' ', '\u0000')))
                        .append("-f lavfi -t 3.0 -i anullsrc=channel_layout=stereo:sample_rate=44100 ")
                        .append("-filter_complex ")
                        .append("[0:v]scale=iw:ih[outv0];")// 或者自己缩放
                        .append("[1:v]scale=iw:ih[outv1];")// 或者自己缩放
                        .append("[outv0][outv1]concat=n=2:v=1:a=0:unsafe=1[outv]") // 拼接 第一段 和 第二段 的视频；无音频
                        .append(hasAudio ? ";[2:a][1:a]concat=n=2:v=0:a=1[outa] -map [outv] -map [outa] " : " -map [outv] ") // 拼接 第一段 和 第二段 的音频；无视频
                        .append("-r 15 -b 1M -f mp4 -vcodec libx264 -c:a aac -pix_fmt yuv420p ")
                        .append("-s ").append(videoWidth).append("x").append(videoHeight).append(" -preset superfast ") // 设置输出 size
                        .append("-max_muxing_queue_size 400 ")
                        .append(newPath.replace(' ', '\u0000'));

                // The command is passed to RxFFmpegInvoke as an argument array, one element per
                // space-separated token. Spaces inside paths are restored after the split.
                String[] commands = cmdBuilder.toString().split(" ");
                for (int i = 0; i < commands.length; i++) {
                    commands[i] = commands[i].replace('\u0000', ' ');
                }
                boolean hasExists = FileUtils.hasExistsAndFileWithToast(videoPath);
                if (!hasExists) {
                    cancelProgressDialog();
                    return;
                }

                RxFFmpegInvoke.getInstance()
                        .runCommandRxJava(commands)
                        .subscribe(new MyRxFFmpegSubscriber(newPath, "生成的视频已保存", true));
            });
        });
    }

    /**
     * selectIndex 0 opens the video gallery; any other value opens images. Either way at most one
     * item is picked.
     */
    private void selectPicture(int selectIndex) {
        WordHelper.showPermissionDialog(this, selectIndex == 0 ? "用于获取视频文件" : "用于获取相册图片", isGranted -> PictureSelector.create(VideoPictureMergeActivity.this)
                .openGallery(selectIndex == 0 ? SelectMimeType.ofVideo() : SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (selectIndex == 0) {
                            videoPath = result.get(0).getRealPath();
                            Bitmap frameAtTime = DeviceUtil.getFrameAtTime(result.get(0).getRealPath());
                            videoWidth = frameAtTime != null ? frameAtTime.getWidth() : 0;
                            videoHeight = frameAtTime != null ? frameAtTime.getHeight() : 0;
                            if (frameAtTime != null){
                                iv_cover1.setImageBitmap(frameAtTime);
                            }
                        } else {
                            picturePath = result.get(0).getRealPath();
                            Glide.with(VideoPictureMergeActivity.this).load(picturePath).into(iv_picture);
                            iv_picture.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A UCrop crop result replaces picturePath and the image preview.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            picturePath = DeviceUtil.getRealPathFromURI(this, resultUri);
            Glide.with(this).load(picturePath).into(iv_picture);
            iv_picture.setVisibility(View.VISIBLE);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
    }

    @Override
    protected void initData() {
    }
}
