/*
 * Lets the user pick two audio files and joins them, in order, into one new MP3 with FFmpeg. Each
 * pick is stored twice: in voicePath1 or voicePath2, which the merge button checks and the screen
 * shows, and in mPathList, whose order becomes the order of FFmpeg's inputs. Merging starts only
 * inside the reward ad callback. It then builds the argument list and hands it to RxFFmpeg, whose
 * subscriber receives the output path.
 */
package com.lanmelia.autozhtoword.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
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
import java.util.Arrays;
import java.util.List;

/**
 * 音频拼接
 */
public class VoiceMergeActivity extends ProgressBaseActivity {
    /**
     * Show the chosen path of each slot; they stay hidden until a file has been picked for that
     * slot.
     */
    private TextView tv_voice_path1, tv_voice_path2;
    private String voicePath1, voicePath2;
    /**
     * Ordered inputs for the concat filter: index 0 plays first. It is changed only in the picker
     * callback, so a slot can be replaced without changing its position.
     */
    private final List<String> mPathList = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_voice_merge;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setText("音频拼接");
        tv_voice_path1 = findViewById(R.id.tv_voice_path1);
        tv_voice_path2 = findViewById(R.id.tv_voice_path2);
        RelativeLayout rl_video_layout1 = findViewById(R.id.rl_video_layout1);
        RelativeLayout rl_video_layout2 = findViewById(R.id.rl_video_layout2);
        TextView tv_merge = findViewById(R.id.tv_merge);

        rl_video_layout1.setOnClickListener(v -> selectVoice(0));
        rl_video_layout2.setOnClickListener(v -> selectVoice(1));
        tv_merge.setOnClickListener(v -> {
            if (TextUtils.isEmpty(voicePath1)) {
                DeviceUtil.showCustomToast(this, "请选择第一个音频！");
                return;
            }
            if (TextUtils.isEmpty(voicePath2)) {
                DeviceUtil.showCustomToast(this, "请选择第二个音频！");
                return;
            }
            // Everything below runs in the ad callback, so nothing is generated until AdHelper
            // calls back.
            AdHelper.loadRewardAd(this, result -> {
                UMEventHelper.INSTANCE.onEventObject(this, "merge_voice_merge_start");
                openProgressDialog("音频正在生成，请稍后...");
                // The timestamp goes down to milliseconds, so each merge writes a new file instead
                // of overwriting an earlier one.
                String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp3";
                String folder = DeviceUtil.getVoiceFile(this, "", "Voice").getPath();
                String savePath = folder + "/" + fileName;
                // This string copy of the command is only written to the crash log file; cmdList
                // is what actually runs.
                StringBuilder cmdBuilder = new StringBuilder();
                cmdBuilder.append("ffmpeg -v debug");
                List<String> cmdList = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "debug"));
                // Each path adds a pair of arguments, "-i" and the path, in list order, so the
                // second pick becomes FFmpeg input 1.
                int size = mPathList.size();
                for (int i = 0; i < size; i++) {
                    String path = mPathList.get(i);
                    cmdBuilder.append(" ");
                    cmdBuilder.append("-i");
                    cmdBuilder.append(" ");
                    cmdBuilder.append(path);
                    cmdList.add("-i");
                    cmdList.add(path);
                }
                // n is the number of inputs (2 once both slots are filled); v=0:a=1 asks concat
                // for no video and one audio stream, labelled [out], which -map sends to savePath.
                cmdBuilder.append(String.format(" -filter_complex [0:0]concat=n=%s:v=0:a=1[out] -map [out] %s", mPathList.size(), savePath));
                cmdList.addAll(Arrays.asList("-filter_complex", String.format("[0:0]concat=n=%s:v=0:a=1[out]", mPathList.size()), "-map", "[out]", savePath));
                DeviceUtil.writeCrashLogFile(this, "initView cmdBuilder=" + cmdBuilder);
                // Each list entry becomes one ffmpeg argument, so paths with spaces stay whole.
                String[] commond = cmdList.toArray(new String[0]);
                RxFFmpegInvoke.getInstance().runCommandRxJava(commond).subscribe(new MyRxFFmpegSubscriber(savePath, "生成的音视频已保", true));
            });
        });
        // Logged once, when the view is set up, not on each merge.
        UMEventHelper.INSTANCE.onEventObject(this, "click_merge_voice_merge");
    }

    private void selectVoice(int type) {
        // The picker opens only through the permission dialog's callback, in single-select,
        // audio-only mode with no camera entry.
        WordHelper.showPermissionDialog(this, "用于获取音频文件", hasPermission -> PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAudio())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDisplayCamera(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Example: picking slot 0 on an empty list adds the path, then the size-1
                        // branch clears and re-adds it, leaving one entry; a later slot-1 pick
                        // appends a second entry.
                        if (!result.isEmpty()) {
                            if (mPathList.isEmpty()) {
                                mPathList.add(result.get(0).getRealPath());
                            }
                            if (mPathList.size() == 1) {
                                if (type == 0) {
                                    mPathList.clear();
                                }
                                mPathList.add(result.get(0).getRealPath());
                            } else if (mPathList.size() == 2) {
                                if (type == 0) {
                                    mPathList.remove(0);
                                    mPathList.add(0, result.get(0).getRealPath());
                                } else if (type == 1) {
                                    mPathList.remove(1);
                                    mPathList.add(result.get(0).getRealPath());
                                }
                            }
                        }
                        // The displayed path is updated separately from mPathList and always comes
                        // from the first picked item.
                        if (type == 0) {
                            voicePath1 = result.get(0).getRealPath();
                            tv_voice_path1.setVisibility(View.VISIBLE);
                            tv_voice_path1.setText(voicePath1);
                        } else {
                            voicePath2 = result.get(0).getRealPath();
                            tv_voice_path2.setVisibility(View.VISIBLE);
                            tv_voice_path2.setText(voicePath2);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }));
    }
}
