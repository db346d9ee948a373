/*
 * Screen that turns a source into a voice track and subtitles, then builds a mixed video from
 * them. The source is a link pasted as text, a picked local video or a picked local audio file,
 * chosen by mCurrentType. checkCanCreateMixtureVideo checks permission and the reward ad, then
 * validates the chosen source. It sends the source to VoiceToTextHelper, which returns an mp3 path
 * and an srt path. previewMixtureVideo then packs those paths, the clips or video URL and the
 * stored speed and pitch into a MixtureCacheModel. It hands the finished model to either the
 * preview screen or the auto-record screen.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.MixtureCacheModel;
import com.lanmelia.autozhtoword.model.ResultVoiceModel;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.MixtureVideoHelper;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.VoiceToTextHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

/**
 * 混剪二创推文
 */
public class MixtureVideoAgainActivity extends MixtureVideoActivity {

    private EditText et_content;
    private TextView tv_video_path;
    private TextView tv_voice_path;
    private RelativeLayout rl_video_layout;
    private RelativeLayout rl_voice_layout;
    private TextView tv_fetch_url;
    private TextView tv_fetch_video;
    private TextView tv_fetch_voice;
    private View cv_url_layout;
    /**
     * Real path of the picked video; only shown in tv_video_path, since validation reads the path
     * back from that view.
     */
    private String videoPath;
    /**
     * Set by the audio picker, then overwritten with the mp3 path from voice-to-text, so
     * previewMixtureVideo uses the converted file.
     */
    private String voicePath;
    private final Handler handler = new Handler();
    private int mCurrentType = VoiceToTextHelper.TYPE_URL; //0:口令 1:视频 2:音频

    /**
     * Source sent to voice-to-text: the first link in the text box, or the path text of the picked
     * video or audio file, depending on mCurrentType.
     */
    private String mOriginPath;
    /**
     * Subtitle file path from voice-to-text; previewMixtureVideo stops with a toast while it is
     * empty.
     */
    private String srtPath;
    @Override
    protected int getLayout() {
        return R.layout.activity_mixture_video_again;
    }

    @Override
    protected void initView() {
        tv_title.setText("混剪二创推文");
        tv_right.setText("预览");
        tv_right.setVisibility(View.VISIBLE);
        et_content = findViewById(R.id.et_content);
        tv_video_path = findViewById(R.id.tv_video_path);
        tv_voice_path = findViewById(R.id.tv_voice_path);
        tv_fetch_url = findViewById(R.id.tv_fetch_url);
        tv_fetch_video = findViewById(R.id.tv_fetch_video);
        tv_fetch_voice = findViewById(R.id.tv_fetch_voice);
        cv_url_layout = findViewById(R.id.cv_url_layout);

        TextView tv_copy = findViewById(R.id.tv_copy);
        TextView tv_clear = findViewById(R.id.tv_clear);

        tv_clear.setOnClickListener(v -> et_content.setText(""));
        // Replaces the box text with the clipboard text; the link is pulled out of it only when
        // generation starts.
        tv_copy.setOnClickListener(v -> et_content.setText(DeviceUtil.getClipboardContent(this)));

        rl_video_layout = findViewById(R.id.rl_video_layout);
        rl_voice_layout = findViewById(R.id.rl_voice_layout);
        // One picker method serves both rows; the flag picks video or audio mode and which path
        // view gets the result.
        rl_voice_layout.setOnClickListener(v -> selectVoice(false));
        rl_video_layout.setOnClickListener(v -> selectVoice(true));

        // Tab clicks only switch mCurrentType and the visible input; nothing typed or picked is
        // cleared, so switching back keeps earlier input.
        tv_fetch_url.setOnClickListener(v -> changeFetchType(VoiceToTextHelper.TYPE_URL));
        tv_fetch_video.setOnClickListener(v -> changeFetchType(VoiceToTextHelper.TYPE_VIDEO));
        tv_fetch_voice.setOnClickListener(v -> changeFetchType(VoiceToTextHelper.TYPE_VOICE));

        // Runs after this class's own views are bound; the voice row it sets up is hidden on the
        // next lines.
        commonMixtureVideoView();
        //隐藏音色选择
        View view_voice_line = findViewById(R.id.view_voice_line);
        LinearLayout ll_voice_layout = findViewById(R.id.ll_voice_layout);
        view_voice_line.setVisibility(View.GONE);
        ll_voice_layout.setVisibility(View.GONE);

        //统计事件
        UMEventHelper.INSTANCE.onEventObject(this, "click_tweet_mixture_again");
    }

    @Override
    protected void showTeachGuideDialog() {
        DeviceUtil.showTeachVideoDialog(this, Constants.configModel.getTeachGuideMixtureVideoAgainCover(), Constants.configModel.getTeachGuideMixtureVideoAgainVideo(), getPrefixStr());
    }

    @Override
    protected void checkCanCreateMixtureVideo(boolean isPreview) {
        WordHelper.showPermissionDialog(MixtureVideoAgainActivity.this, "用于获取、保存音频文件", isGranted -> {
            AdHelper.loadRewardAd(this, isLoadAD -> {

                // Each branch checks only the input for the current tab, e.g. with mCurrentType at
                // TYPE_VOICE an empty video path is ignored.
                if (mCurrentType == VoiceToTextHelper.TYPE_URL) {
                    if (TextUtils.isEmpty(et_content.getText().toString())) {
                        DeviceUtil.showCustomToast(MixtureVideoAgainActivity.this, "内容不能为空");
                        return;
                    }
                    // Only the first link is sent to conversion, so extra text or later links in
                    // the box are dropped.
                    mOriginPath = DeviceUtil.extractFirstLink(et_content.getText().toString());
                } else if (mCurrentType == VoiceToTextHelper.TYPE_VIDEO) {
                    String video_path = tv_video_path.getText().toString();
                    if (TextUtils.isEmpty(video_path)) {
                        DeviceUtil.showCustomToast(MixtureVideoAgainActivity.this, "请选择视频文件");
                        return;
                    }
                    mOriginPath = video_path;
                } else if (mCurrentType == VoiceToTextHelper.TYPE_VOICE) {
                    String voice_path = tv_voice_path.getText().toString();
                    if (TextUtils.isEmpty(voice_path)) {
                        DeviceUtil.showCustomToast(MixtureVideoAgainActivity.this, "请选择音频文件");
                        return;
                    }
                    mOriginPath = voice_path;
                }
                // mCurrentType is passed along so the helper can tell a link from a local video or
                // audio path.
                VoiceToTextHelper.getInstance().startVoiceToText(MixtureVideoAgainActivity.this , mOriginPath , mCurrentType , rs -> {
                    // Any result that is not a DataBean is ignored silently, and no preview
                    // starts.
                    if (rs instanceof ResultVoiceModel.DataBean bean) {
                        voicePath = bean.getMp3();
                        srtPath = bean.getSrt();
                        previewMixtureVideo(isPreview);
                    }
                });
            });
        });
    }

    /**
     * Resets all three tabs to unselected and hides all three inputs, then marks one tab; an
     * unknown type leaves every input hidden.
     */
    private void changeFetchType(int mType) {
        mCurrentType = mType;

        tv_fetch_url.setTextColor(ContextCompat.getColor(this, R.color.black));
        tv_fetch_video.setTextColor(ContextCompat.getColor(this, R.color.black));
        tv_fetch_voice.setTextColor(ContextCompat.getColor(this, R.color.black));
        tv_fetch_url.setBackgroundResource(R.drawable.fetch_text_button_unselect_shape);
        tv_fetch_video.setBackgroundResource(R.drawable.fetch_text_button_unselect_shape);
        tv_fetch_voice.setBackgroundResource(R.drawable.fetch_text_button_unselect_shape);
        cv_url_layout.setVisibility(View.GONE);
        rl_video_layout.setVisibility(View.GONE);
        rl_voice_layout.setVisibility(View.GONE);

        if (mType == VoiceToTextHelper.TYPE_URL) {
            cv_url_layout.setVisibility(View.VISIBLE);
            tv_fetch_url.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv_fetch_url.setBackgroundResource(R.drawable.fetch_text_button_select_shape);
        } else if (mType == VoiceToTextHelper.TYPE_VIDEO) {
            rl_video_layout.setVisibility(View.VISIBLE);
            tv_fetch_video.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv_fetch_video.setBackgroundResource(R.drawable.fetch_text_button_select_shape);
        } else if (mType == VoiceToTextHelper.TYPE_VOICE) {
            rl_voice_layout.setVisibility(View.VISIBLE);
            tv_fetch_voice.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv_fetch_voice.setBackgroundResource(R.drawable.fetch_text_button_select_shape);
        }
    }

    @Override
    protected void previewMixtureVideo(boolean isPreview) {

        if (TextUtils.isEmpty(voicePath)) {
            DeviceUtil.showCustomToast(MixtureVideoAgainActivity.this, "未找到音频文件");
            return;
        }
        if (TextUtils.isEmpty(srtPath)) {
            DeviceUtil.showCustomToast(MixtureVideoAgainActivity.this, "未找到字幕文件");
            return;
        }
        MixtureCacheModel mixtureCacheModel = new MixtureCacheModel();
        // videoList and videoUrl are inherited; a non-empty list means the URL is never set in the
        // model.
        if (videoList.isEmpty()) {
            if (TextUtils.isEmpty(videoUrl)) {
                mixtureCacheModel.setVideoUrl("https://v.douyin.com/iP4kWJaG/");
            } else {
                mixtureCacheModel.setVideoUrl(videoUrl);
            }
        } else {
            mixtureCacheModel.setVideoList(videoList);
        }
        // The voice selector is hidden here, so id and name come from whatever currentAudioModel
        // the superclass holds.
        mixtureCacheModel.setVoiceId(currentAudioModel.getId());
        mixtureCacheModel.setVoiceName(currentAudioModel.getEn_name());
        mixtureCacheModel.setVoicePath(voicePath);
        mixtureCacheModel.setSubtitlePath(srtPath);
        // Keys carry this screen's prefix, e.g. MIXTURE_VIDEO_AGAIN_mixture_voice_speed; both
        // default to 50 when never saved.
        int voiceSpeed = sharedPreferences.getInt(getPrefixStr() + "_mixture_voice_speed", 50);
        int voicePitch = sharedPreferences.getInt(getPrefixStr() + "_mixture_voice_pitch", 50);
        mixtureCacheModel.setVoiceSpeed(voiceSpeed);
        mixtureCacheModel.setVoicePitch(voicePitch);
        // The callback gets back a prepared model, which is cast and forwarded; the next screen
        // works from that model, not the one built here.
        MixtureVideoHelper.getInstance().startPreview(MixtureVideoAgainActivity.this, mixtureCacheModel, true, rs -> {
            MixtureCacheModel mMixtureCacheModel = (MixtureCacheModel) rs;
            Intent intent = null;
            if (isPreview) {
                intent = new Intent(MixtureVideoAgainActivity.this, PreviewMixtureVideoActivity.class);
                intent.putExtra("prefix", getPrefixStr());
            } else {
                // The non-preview path opens auto recording with HD output turned on.
                intent = new Intent(MixtureVideoAgainActivity.this, AutoRecordMixtureVideoActivity.class);
                intent.putExtra("prefix", getPrefixStr());
                intent.putExtra("isAutoRecord", true);
                intent.putExtra("recordHDVideo", true);
            }
            intent.putExtra("mixtureCacheModel", mMixtureCacheModel);
            startActivity(intent);
        });
    }

    /**
     * Single selection, camera off; the real path of the first chosen item goes to the field and
     * view for the current mode.
     */
    private void selectVoice(boolean isSelectVideo) {
        WordHelper.showPermissionDialog(MixtureVideoAgainActivity.this, isSelectVideo ? "用于获取视频文件" : "用于获取音频文件", isGranted -> {
            PictureSelector.create(MixtureVideoAgainActivity.this)
                    .openGallery(isSelectVideo ? SelectMimeType.ofVideo() : SelectMimeType.ofAudio())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .isDisplayCamera(false)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // An empty result keeps the earlier choice and leaves the path views
                            // unchanged.
                            if (!result.isEmpty()) {
                                if (isSelectVideo) {
                                    videoPath = result.get(0).getRealPath();
                                    tv_video_path.setVisibility(View.VISIBLE);
                                    tv_video_path.setText(videoPath);
                                } else {
                                    // Shown in tv_voice_path, which is what validation reads for
                                    // the audio tab.
                                    voicePath = result.get(0).getRealPath();
                                    tv_voice_path.setVisibility(View.VISIBLE);
                                    tv_voice_path.setText(voicePath);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, so none run
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected String getPrefixStr() {
        return "MIXTURE_VIDEO_AGAIN";
    }
}
