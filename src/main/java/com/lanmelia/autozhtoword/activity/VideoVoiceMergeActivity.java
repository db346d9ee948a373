package com.lanmelia.autozhtoword.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;

/**
 * 音视频合并
 */
public class VideoVoiceMergeActivity extends ProgressBaseActivity {
    /**
     * isVoice false (the default) lets the video length decide the output length; true lets the
     * audio length decide it. Both volumes are slider progress divided by 100, so 1f means 100%.
     */
    private ImageView iv_cover1;
    private TextView tv_voice_path;
    private String videoPath;
    private String voicePath;
    private boolean isVoice;
    private float voiceVolume = 1f;
    private float originalVideoVolume = 1f;

    @Override
    protected void initView() {
        tv_title.setText("音视频合并");

        iv_cover1 = findViewById(R.id.iv_cover1);
        tv_voice_path = findViewById(R.id.tv_voice_path);

        RelativeLayout rlVideoLayout1 = findViewById(R.id.rl_video_layout1);
        RelativeLayout rlVideoLayout2 = findViewById(R.id.rl_video_layout2);
        TextView tvSave = findViewById(R.id.tv_merge);
        TextView tvTip = findViewById(R.id.tv_tip);
        // Position 0 picks a video and 1 picks an audio file; selectPicture treats any value other
        // than 0 as audio.
        rlVideoLayout1.setOnClickListener(v -> selectPicture(0, "用于获取视频文件"));
        rlVideoLayout2.setOnClickListener(v -> selectPicture(1, "用于获取音频文件"));
        tvSave.setOnClickListener(v -> {
            if (TextUtils.isEmpty(videoPath)) {
                DeviceUtil.showCustomToast(this, "请选择视频！");
                return;
            }
            if (TextUtils.isEmpty(voicePath)) {
                DeviceUtil.showCustomToast(this, "请选择音频！");
                return;
            }
            // The merge runs only inside the reward-ad callback, and only after both paths are
            // non-empty.
            AdHelper.loadRewardAd(VideoVoiceMergeActivity.this, is -> {
                UMEventHelper.INSTANCE.onEventObject(this, "media_voice_video_merge_start");

                openProgressDialog("音视频正在生成，请稍后...");
                // Most ffmpeg commands below are split on single spaces, so a path containing a
                // space would turn into several arguments. Such an audio file is copied first, and
                // the merge runs only once the copy callback hands back the new path. If the file
                // is missing or is not a regular file, no merge is started.
                if (voicePath.contains(" ")) {
                    File audioGroupFile = new File(voicePath);
                    if (audioGroupFile.exists() && audioGroupFile.isFile()) {
                        copyFile(voicePath, path -> {
                            voicePath = (String) path;
                            startMergeMusic();
                        });
                    } else {
                        cancelProgressDialog();
                        DeviceUtil.showCustomToast(this, "音频文件不存在！");
                    }
                } else {
                    startMergeMusic();
                }
            });
        });

        RadioGroup rgMerge = findViewById(R.id.rg_merge);
        RadioButton rbVideo = findViewById(R.id.rb_video);
        RadioButton rbVoice = findViewById(R.id.rb_voice);
        rgMerge.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rbVideo.getId()) {
                isVoice = false;
                tvTip.setText("1、视频时长大于音频时长，音频循环播放直至视频播放结束\n2、视频时长小于音频时长，裁剪音频时长和视频时长一致");
            } else if (checkedId == rbVoice.getId()) {
                isVoice = true;
                tvTip.setText("1、音频时长大于视频时长，视频循环播放直至音频播放结束\n2、音频时长小于视频时长，裁剪视频时长和音频时长一致");
            }
        });

        TextView tv_bg_volume = findViewById(R.id.tv_bg_volume);
        SeekBar sbBgVolume = findViewById(R.id.sb_bg_volume);
        sbBgVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_bg_volume.setText(String.format("%s%%", progress));
                // Progress 50 gives 0.5, which goes into the ffmpeg filter as "volume=0.5".
                voiceVolume = progress / 100f;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        TextView tv_original_volume = findViewById(R.id.tv_original_volume);
        SeekBar sbOriginalVolume = findViewById(R.id.sb_original_volume);
        sbOriginalVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_original_volume.setText(String.format("%s%%", progress));
                originalVideoVolume = progress / 100f;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        UMEventHelper.INSTANCE.onEventObject(this, "click_media_voice_video_merge");
    }

    private void startMergeMusic() {
        if (isVoice) {
            startMergeWithVoice(videoPath, voicePath);
        } else {
            startMergeWithVideo(videoPath, voicePath);
        }
    }

    /**
     * Only the first selected item is used.
     */
    private void selectPicture(int position, String permissionStr) {
        WordHelper.showPermissionDialog(this, permissionStr, is -> {
            PictureSelector.create(this)
                    .openGallery(position == 0 ? SelectMimeType.ofVideo() : SelectMimeType.ofAudio())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSelectionMode(1)
                    .isDisplayCamera(false)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        public void onResult(ArrayList<LocalMedia> result) {
                            if (position == 0) {
                                videoPath = result.get(0).getRealPath();
                                // A null frame leaves the previous cover in place, but videoPath
                                // has already been updated.
                                Bitmap bitmap = DeviceUtil.getFrameAtTime(result.get(0).getRealPath());
                                if (bitmap != null) {
                                    iv_cover1.setImageBitmap(bitmap);
                                }
                            } else {
                                voicePath = result.get(0).getRealPath();
                                tv_voice_path.setVisibility(View.VISIBLE);
                                tv_voice_path.setText(voicePath);
                            }
                        }

                        public void onCancel() {
                        }
                    });
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_video_voice_merge;
    }

    /**
     * 以视频时长为准：音频较长时裁剪音频，较短时循环音频
     */
    protected void startMergeWithVideo(String videoPath, String musicPath) {
        // Each step checks isActivityDestroy first because steps are chained from ffmpeg callbacks
        // that can arrive after the page is gone.
        if (isActivityDestroy()) {
            return;
        }
        openProgressDialog("视频正在生成，请稍后...");

        double videoTime = DeviceUtil.getMediaDuration(videoPath);
        double musicTime = DeviceUtil.getMediaDuration(musicPath);
        // Durations are compared exactly, so only equal values skip cropping and looping and go
        // straight to mergeMusicVideo.
        if (musicTime > videoTime) {
            cropMusic(videoPath, musicPath, videoTime, null);
        } else if (musicTime < videoTime) {
            mergeMusic(videoPath, musicPath, videoTime, musicTime);
        } else {
            mergeMusicVideo(videoPath, musicPath);
        }
    }

    /**
     * 以音频时长为准：音频较长时循环视频，较短时裁剪视频
     */
    protected void startMergeWithVoice(String videoPath, String musicPath) {
        if (isActivityDestroy()) {
            return;
        }
        openProgressDialog("视频正在生成，请稍后...");

        double videoTime = DeviceUtil.getMediaDuration(videoPath);
        double musicTime = DeviceUtil.getMediaDuration(musicPath);
        if (musicTime > videoTime) {
            mergeVideo(videoPath, musicPath, videoTime, musicTime);
        } else if (musicTime < videoTime) {
            cropVideo(videoPath, voicePath, musicTime);
        } else {
            mergeMusicVideo(videoPath, musicPath);
        }
    }

    /**
     * 合并视频
     */
    protected void mergeVideo(String videoPath, String musicPath, double videoTime, double musicTime) {
        if (isActivityDestroy()) {
            return;
        }
        // Enough copies of the video to cover the audio. With audio 25 s and video 10 s, (int) 2.5
        // + 1 gives 3 copies, 30 s in all, which cropVideo then trims to 25 s.
        int loopCount = (int) (musicTime / videoTime) + 1;
        String outputPath = DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath() + "/concat.txt";
        // A concat list left from an earlier run is removed before this run's entries are written.
        File file = new File(outputPath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        for (int i = 0; i < loopCount; i++) {
            DeviceUtil.writeFile(videoPath, outputPath);
        }
        StringBuilder cmdBuilder = new StringBuilder();
        // -safe 0 lets the concat demuxer accept the absolute paths in the list. -c copy joins the
        // streams without re-encoding.
        cmdBuilder.append("ffmpeg -y -f concat -safe 0 -i ").append(outputPath);

        // Millisecond timestamps keep outputs of chained steps made within the same second from
        // sharing a name.
        String filepath = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String mergeVideoPath = DeviceUtil.getVoiceFile(this, "", "Movies").getPath() + "/" + filepath;
        cmdBuilder.append(String.format(" -c copy %s", mergeVideoPath));
        DeviceUtil.writeCrashLogFile(this, "mergeVideo cmdBuilder=" + cmdBuilder);

        String[] command = cmdBuilder.toString().split(" ");
        // This checks the concat list, which must exist after the writes.
        if (!FileUtils.hasExistsAndFileWithToast(outputPath)) {
            cancelProgressDialog();
            return;
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                if (isActivityDestroy()) {
                    return;
                }
                //视频转换成功
                cropVideo(mergeVideoPath, musicPath, musicTime);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (isActivityDestroy()) {
                    return;
                }
                setProgressDialog(progress, "音视频正在合成，请稍后...");
            }

            @Override
            public void onError(String message) {
                cancelProgressDialog();
                //转换失败
                DeviceUtil.showCustomToast(VideoVoiceMergeActivity.this, "mergeMusic 音频合并失败 s=" + message);
                // Any ffmpeg failure shows the message and closes the page.
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 视频裁剪
     */
    protected void cropVideo(String videoPath, String musicPath, double musicTime) {
        if (isActivityDestroy()) {
            return;
        }
        String filepath = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String videoOutPath = DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath()
                + "/" + filepath;
        //裁剪视频
        String cropCmd = "ffmpeg -ss 0 -t " + musicTime + " -accurate_seek -i " + videoPath +
                " -codec copy -avoid_negative_ts 1 " + videoOutPath;
        // The cut keeps the first musicTime seconds of the video. -codec copy avoids re-encoding,
        // and -avoid_negative_ts 1 shifts timestamps so they do not start below zero.
        String[] command = {"ffmpeg", "-ss", "0", "-t", String.valueOf(musicTime), "-accurate_seek", "-i", videoPath,
                "-codec", "copy", "-avoid_negative_ts", "1", videoOutPath};
        DeviceUtil.writeCrashLogFile(this, "cropVideo cmdBuilder=" + cropCmd);
        if (!FileUtils.hasExistsAndFileWithToast(videoPath)) {
            cancelProgressDialog();
            return;
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                if (isActivityDestroy()) {
                    return;
                }
                // The audio is laid onto the trimmed copy, not onto the source video.
                mergeMusicVideo(videoOutPath, musicPath);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (isActivityDestroy()) {
                    return;
                }
                setProgressDialog(progress, "正在裁剪音频，请稍后...");
            }

            @Override
            public void onError(String message) {
                cancelProgressDialog();
                //转换失败
                DeviceUtil.showCustomToast(VideoVoiceMergeActivity.this, "cropMusic 音频裁剪失败 s=" + message);
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 合并视频和音频
     */
    @Override
    protected void mergeMusicVideo(String videoPath, String musicPath) {
        if (isActivityDestroy()) {
            return;
        }
        // Tail for the mixing branch: the video from input 0 is copied unchanged and the mixed
        // stream [a] is encoded as AAC. The trailing space makes the output path appended later
        // its own argument.
        String hasAudioStr = " -map 0:v -map [a] -c:v copy -c:a aac ";
        StringBuilder cmdBuilder = new StringBuilder();
        boolean isHasAudio = DeviceUtil.hasAudioTrack(videoPath);
        // Mixing happens only when the video has its own audio and its volume is above 0. At
        // volume 0 the original sound is dropped rather than mixed in silently, and without an
        // audio track [0:a] would not exist. amix with duration=longest makes the mix as long as
        // the longer input.
        if (isHasAudio && originalVideoVolume > 0) {
            cmdBuilder.append("ffmpeg -i ").append(videoPath)
                    .append(" -i ").append(musicPath)
                    .append(" -filter_complex ")
                    .append("[0:a]volume=").append(originalVideoVolume)
                    .append("[a0];")
                    .append("[1:a]volume=").append(voiceVolume)
                    .append("[a1];")
                    .append("[a0][a1]amix=inputs=2:duration=longest[a]").append(hasAudioStr);
        } else if (isHasAudio) {
            cmdBuilder.append("ffmpeg -i ").append(videoPath)
                    .append(" -i ").append(musicPath)
                    .append(" -filter_complex ")
                    .append("[1:a]volume=").append(voiceVolume)
                    .append("[a1]").append(" -map 0:v -map [a1] -c:v copy -c:a aac ");
        } else {
            cmdBuilder.append("ffmpeg -i ").append(videoPath)
                    .append(" -i ").append(musicPath)
                    .append(" -filter_complex ")
                    .append("[1:a]volume=").append(voiceVolume)
                    .append("[a1]").append(" -map 0:v -map [a1] -c:v copy -c:a aac ");
        }
        String filepath = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String mergeVideoPath = DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath() + "/" + filepath;
        cmdBuilder.append(mergeVideoPath);
        DeviceUtil.writeCrashLogFile(this, "mergeMusicVideo cmdBuilder=" + cmdBuilder);
        // The video path is kept as one argument even if it contains spaces.
        String[] command = cmdBuilder.toString().replace(videoPath, videoPath.replace(' ', '\u0000')).split(" ");
        for (int i = 0; i < command.length; i++) {
            command[i] = command[i].replace('\u0000', ' ');
        }
        // Both inputs are checked after the command is built. If either is missing, the dialog is
        // closed and nothing runs.
        if (!FileUtils.hasExistsAndFileWithToast(videoPath)) {
            cancelProgressDialog();
            return;
        }
        if (!FileUtils.hasExistsAndFileWithToast(musicPath)) {
            cancelProgressDialog();
            return;
        }
        // On success the subscriber gets the output path and the message that the video was saved
        // to the album.
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new MyRxFFmpegSubscriber(mergeVideoPath, "视频已保存到相册", true, null));
    }
}
