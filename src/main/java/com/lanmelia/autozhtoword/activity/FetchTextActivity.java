/*
 * Lets the user pull text out of a web link, a video file or an audio file and then opens the
 * extracted text on a result screen. The three type buttons call changeFetchType, which sets
 * mCurrentType and shows only the matching input area. The fetch button goes through a permission
 * dialog and then a reward ad. Only after that does it check the input for the chosen type and
 * hand the path or text to VoiceToTextHelper. A data result carries an SRT reference, which
 * parseSRT turns into plain text and forwards to AiCreateResultActivity.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.ResultVoiceModel;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.VoiceToTextHelper;
import com.lanmelia.autozhtoword.util.VoiceToTextUtils;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class FetchTextActivity extends ProgressBaseActivity {

    private TextView tv_fetch_url;
    private TextView tv_fetch_video;
    private TextView tv_fetch_voice;
    private TextView tv_video_path;
    private TextView tv_voice_path;

    private EditText et_content;
    private CardView cv_url_layout;
    private RelativeLayout rl_video_layout, rl_voice_layout;
    /**
     * Set by extractFirstLink on a URL fetch and by the picker callbacks in selectVoice; the
     * picked paths stay set across type switches, so switching back keeps an earlier choice.
     */
    private String searchUrl, videoPath, voicePath;
    /**
     * Starts as URL fetching and changes only through changeFetchType; the fetch handler reads it
     * to decide which input to check and which source value to pass on.
     */
    private int mCurrentType = VoiceToTextHelper.TYPE_URL;

    private final Handler handler = new Handler();

    @Override
    protected int getLayout() {
        return R.layout.activity_fetch_text;
    }

    @Override
    protected void initView() {
        tv_title.setText("文案提取");
        final TextView tv_history = findViewById(R.id.tv_history);
        tv_history.setText("提取记录");
        tv_history.setOnClickListener(view -> startActivity(new Intent(FetchTextActivity.this, FetchTextHistoryActivity.class)));
        // The history entry is given a label and a click target but is hidden, so it cannot be
        // reached from this screen.
        tv_history.setVisibility(View.GONE);
        final TextView tv_fetch = findViewById(R.id.tv_fetch);
        et_content = findViewById(R.id.et_content);
        tv_video_path = findViewById(R.id.tv_video_path);
        tv_voice_path = findViewById(R.id.tv_voice_path);
        tv_fetch_url = findViewById(R.id.tv_fetch_url);
        tv_fetch_video = findViewById(R.id.tv_fetch_video);
        tv_fetch_voice = findViewById(R.id.tv_fetch_voice);
        cv_url_layout = findViewById(R.id.cv_url_layout);
        final TextView tv_copy = findViewById(R.id.tv_copy);
        final TextView tv_clear = findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(view -> et_content.setText(""));
        // Replaces the whole input with the clipboard text instead of inserting it at the cursor.
        tv_copy.setOnClickListener(view -> et_content.setText(DeviceUtil.getClipboardContent(FetchTextActivity.this)));
        rl_video_layout = findViewById(R.id.rl_video_layout);
        rl_voice_layout = findViewById(R.id.rl_voice_layout);
        // The two picker areas share selectVoice; the flag picks video or audio mime types and
        // which path field receives the result.
        rl_voice_layout.setOnClickListener(view -> selectVoice(false));
        rl_video_layout.setOnClickListener(view -> selectVoice(true));
        tv_fetch_url.setOnClickListener(view -> changeFetchType(VoiceToTextHelper.TYPE_URL));
        tv_fetch_video.setOnClickListener(view -> changeFetchType(VoiceToTextHelper.TYPE_VIDEO));
        tv_fetch_voice.setOnClickListener(view -> changeFetchType(VoiceToTextHelper.TYPE_VOICE));
        tv_fetch.setOnClickListener(view -> {
            // Input checks run inside the reward ad callback, so an empty or missing input is
            // reported only after the permission dialog and the ad step. An early return there
            // ends the fetch without starting conversion.
            WordHelper.showPermissionDialog(FetchTextActivity.this, "用于获取、保存音频文件", hasWritePermission -> {
                AdHelper.loadRewardAd(FetchTextActivity.this, instance -> {
                    String filePath = "";
                    if (mCurrentType == VoiceToTextHelper.TYPE_URL) {
                        String content = et_content.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            DeviceUtil.showCustomToast(FetchTextActivity.this, "内容不能为空");
                            return;
                        }
                        // The link extraction only confirms that the text contains a link;
                        // filePath below still receives the whole pasted text, not just the
                        // extracted link.
                        searchUrl = DeviceUtil.extractFirstLink(content);
                        if (TextUtils.isEmpty(searchUrl)) {
                            DeviceUtil.showCustomToast(FetchTextActivity.this, "内容获取不到任何链接");
                            return;
                        }
                        filePath = content;
                    } else if (mCurrentType == VoiceToTextHelper.TYPE_VIDEO) {
                        if (TextUtils.isEmpty(videoPath)) {
                            DeviceUtil.showCustomToast(FetchTextActivity.this, "请选择视频");
                            return;
                        }
                        filePath = videoPath;
                    } else if (mCurrentType == VoiceToTextHelper.TYPE_VOICE) {
                        if (TextUtils.isEmpty(voicePath)) {
                            DeviceUtil.showCustomToast(FetchTextActivity.this, "请选择音频");
                            return;
                        }
                        filePath = voicePath;
                    }
                    // mCurrentType goes along with filePath so the helper can tell a link from a
                    // local file. Only a ResultVoiceModel.DataBean result goes on to parseSRT, and
                    // any other result object is ignored here.
                    VoiceToTextHelper.getInstance().startVoiceToText(FetchTextActivity.this, filePath, mCurrentType,
                            result -> {
                                if (result instanceof ResultVoiceModel.DataBean) {
                                    parseSRT(((ResultVoiceModel.DataBean) result).getSrt());
                                }
                            });
                });
            });
        });
        UMEventHelper.INSTANCE.onEventObject(FetchTextActivity.this, "click_voice_to_text");
    }

    /**
     * Resets all three buttons to black text on the unselected shape and hides all three input
     * areas first, then highlights the chosen one. A type other than the three constants leaves
     * every input area hidden.
     */
    private void changeFetchType(int fetchType) {
        mCurrentType = fetchType;
        tv_fetch_url.setTextColor(ContextCompat.getColor(this, R.color.black));
        tv_fetch_video.setTextColor(ContextCompat.getColor(this, R.color.black));
        tv_fetch_voice.setTextColor(ContextCompat.getColor(this, R.color.black));
        tv_fetch_url.setBackgroundResource(R.drawable.fetch_text_button_unselect_shape);
        tv_fetch_video.setBackgroundResource(R.drawable.fetch_text_button_unselect_shape);
        tv_fetch_voice.setBackgroundResource(R.drawable.fetch_text_button_unselect_shape);
        cv_url_layout.setVisibility(View.GONE);
        rl_video_layout.setVisibility(View.GONE);
        rl_voice_layout.setVisibility(View.GONE);
        if (fetchType == VoiceToTextHelper.TYPE_URL) {
            cv_url_layout.setVisibility(View.VISIBLE);
            tv_fetch_url.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv_fetch_url.setBackgroundResource(R.drawable.fetch_text_button_select_shape);
        } else if (fetchType == VoiceToTextHelper.TYPE_VIDEO) {
            rl_video_layout.setVisibility(View.VISIBLE);
            tv_fetch_video.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv_fetch_video.setBackgroundResource(R.drawable.fetch_text_button_select_shape);
        } else if (fetchType == VoiceToTextHelper.TYPE_VOICE) {
            rl_voice_layout.setVisibility(View.VISIBLE);
            tv_fetch_voice.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv_fetch_voice.setBackgroundResource(R.drawable.fetch_text_button_select_shape);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * An empty SRT reference shows a failure toast and returns without calling parseSRT.
     */
    private void parseSRT(String url) {
        if (TextUtils.isEmpty(url)) {
            DeviceUtil.showCustomToast(FetchTextActivity.this, "文案提取失败");
            return;
        }
        // The callback value is cast to a list of Subtitle without a check. The subtitle texts are
        // joined with no separator, so for example the lines "Hello" and "world" become
        // "Helloworld".
        VoiceToTextUtils.parseSRT(url, subtitles -> {
            List<VoiceToTextUtils.Subtitle> mSubtitles = (List<VoiceToTextUtils.Subtitle>) subtitles;
            StringBuilder sb = new StringBuilder();
            for (VoiceToTextUtils.Subtitle subtitle : mSubtitles) {
                sb.append(subtitle.getText());
            }
            Intent intent = new Intent(FetchTextActivity.this, AiCreateResultActivity.class);
            intent.putExtra("title", "文案内容");
            intent.putExtra("resultContent", sb.toString());
            startActivity(intent);
            // Hiding the progress layout and the loading dialog is posted with runOnUiThread, so
            // these view changes run on the main thread after the result screen has been started.
            runOnUiThread(() -> {
                progress_layout.setVisibility(View.GONE);
                ProgressLoadingUtils.hideProgress(FetchTextActivity.this);
            });
        });
    }

    private void selectVoice(boolean isVideo) {
        WordHelper.showPermissionDialog(FetchTextActivity.this, isVideo ? "用于获取视频文件" : "用于获取音频文件", hasWritePermission -> {
            // Opens the picker in single-select mode with the camera entry off, showing only video
            // or only audio depending on the flag.
            PictureSelector.create(this)
                    .openGallery(isVideo ? SelectMimeType.ofVideo() : SelectMimeType.ofAudio())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .isDisplayCamera(false)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // Only the first selected item is used. An empty result list, or
                            // onCancel, leaves the earlier path and its label unchanged.
                            if (!result.isEmpty()) {
                                if (isVideo) {
                                    videoPath = result.get(0).getRealPath();
                                    tv_video_path.setVisibility(View.VISIBLE);
                                    tv_video_path.setText(videoPath);
                                } else {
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
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, so none can
            // run after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
