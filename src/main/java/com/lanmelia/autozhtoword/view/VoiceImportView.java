/*
 * Lets the user supply an audio file and an SRT subtitle, each either as a pasted download link or
 * as a local file. Nothing is inflated until fillView gives it the host activity, so fillView must
 * come before any other call. Tapping a source label sets isVoiceLocal or isSrtLocal and restyles
 * that row. Tapping the row's icon then either pastes the clipboard into the field or asks for
 * permission and opens a picker. Audio picks write their path straight into et_voice, while SRT
 * picks go through the host's startActivityForResult with SELECT_SRT_FILE and must come back via
 * setSrtPath.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class VoiceImportView extends LinearLayout {
    /**
     * Host used for the clipboard, the permission dialog, the pickers and colors; null until
     * fillView runs.
     */
    private BaseActivity mActivity;
    public static final int SELECT_VOICE_FILE = 84853684;
    public static final int SELECT_SRT_FILE = 94859684;
    private TextView tv_srt_local, tv_srt_url, tv_voice_local, tv_voice_url;//来源标签
    private EditText et_srt, et_voice;//输入框
    private ImageView iv_srt, iv_voice;//图标
    /**
     * Both flags start false, so an icon tap before any label tap pastes the clipboard.
     */
    private boolean isSrtLocal;//是否选择本地字幕
    private boolean isVoiceLocal;//是否选择本地配音

    public VoiceImportView(Context context) {
        this(context, null);
    }

    public VoiceImportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceImportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called once, before the setters and getters can return anything useful.
     */
    public void fillView(BaseActivity mBaseActivity) {
        mActivity = mBaseActivity;
        initView();
    }

    private void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.view_voice_import, this);
        setOrientation(LinearLayout.VERTICAL);

        tv_voice_url = findViewById(R.id.tv_voice_url);
        tv_voice_local = findViewById(R.id.tv_voice_local);

        tv_srt_url = findViewById(R.id.tv_srt_url);
        tv_srt_local = findViewById(R.id.tv_srt_local);

        et_voice = findViewById(R.id.et_voice);
        et_srt = findViewById(R.id.et_srt);

        iv_voice = findViewById(R.id.iv_voice);
        iv_srt = findViewById(R.id.iv_srt);

        tv_voice_url.setOnClickListener(v -> {
            isVoiceLocal = false;
            voiceSelect();
        });

        tv_voice_local.setOnClickListener(v -> {
            isVoiceLocal = true;
            voiceSelect();
        });

        tv_srt_url.setOnClickListener(v -> {
            isSrtLocal = false;
            srtSelect();
        });

        tv_srt_local.setOnClickListener(v -> {
            isSrtLocal = true;
            srtSelect();
        });

        // Local mode opens the picker after permission; link mode replaces the field with the
        // clipboard text.
        iv_voice.setOnClickListener(v -> {
            if (isVoiceLocal) {
                selectPicture(false);
            } else {
                String pasteData = DeviceUtil.getClipboardContent(mActivity);
                et_voice.setText(pasteData);
            }
        });

        iv_srt.setOnClickListener(v -> {
            if (isSrtLocal) {
                selectPicture(true);
            } else {
                String pasteData = DeviceUtil.getClipboardContent(mActivity);
                et_srt.setText(pasteData);
            }
        });

    }

    /**
     * isSelectSrt decides which picker opens once permission is granted; a denial does nothing.
     */
    private void selectPicture(boolean isSelectSrt) {
        String desc = "用于获取相册音视频文件";

        WordHelper.showPermissionDialog(mActivity,
                desc,
                grantedList -> {
                    if (isSelectSrt) {
                        selectSrt();
                    } else {
                        selectVoice();
                    }
                },
                deniedList -> {
                });
    }

    private void selectVoice() {
        PictureSelector.create(mActivity)
                .openGallery(SelectMimeType.ofAudio())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDisplayCamera(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // In single-selection mode the first item is the chosen file, and its real
                        // path is shown as it is.
                        et_voice.setText(result.get(0).getRealPath());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void selectSrt() {
        // The system chooser filters on the SRT MIME type, and the host's onActivityResult
        // receives the pick under SELECT_SRT_FILE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/x-subrip");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        mActivity.startActivityForResult(intent, SELECT_SRT_FILE);
    }

    /**
     * Resets both labels to unselected, then highlights the active one. Local mode disables the
     * field so a path can only come from the picker, and link mode enables typing or pasting.
     */
    private void voiceSelect() {
        tv_voice_url.setBackgroundResource(R.drawable.shape_market_title_unselect);
        tv_voice_local.setBackgroundResource(R.drawable.shape_market_title_unselect);

        tv_voice_url.setTextColor(ContextCompat.getColor(mActivity, R.color.black_b));
        tv_voice_local.setTextColor(ContextCompat.getColor(mActivity, R.color.black_b));

        if (isVoiceLocal) {
            tv_voice_local.setBackgroundResource(R.drawable.shape_market_title_select);

            tv_voice_local.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

            iv_voice.setImageResource(R.drawable.music_local_fetch);
            et_voice.setHint("请选择文件(支持MP3等常见媒体格式)");
            et_voice.setEnabled(false);
        } else {
            tv_voice_url.setBackgroundResource(R.drawable.shape_market_title_select);

            tv_voice_url.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

            iv_voice.setImageResource(R.drawable.hot_content_copy);
            et_voice.setHint("请粘贴配音文件下载链接");
            et_voice.setEnabled(true);
        }
    }

    /**
     * Applies the same styling rules as voiceSelect to the subtitle row.
     */
    private void srtSelect() {
        tv_srt_url.setBackgroundResource(R.drawable.shape_market_title_unselect);
        tv_srt_local.setBackgroundResource(R.drawable.shape_market_title_unselect);

        tv_srt_url.setTextColor(ContextCompat.getColor(mActivity, R.color.black_b));
        tv_srt_local.setTextColor(ContextCompat.getColor(mActivity, R.color.black_b));


        if (isSrtLocal) {
            tv_srt_local.setBackgroundResource(R.drawable.shape_market_title_select);
            tv_srt_local.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

            iv_srt.setImageResource(R.drawable.music_local_fetch);
            et_srt.setHint("请选择文件(仅支持标准SRT格式字幕)");
            et_srt.setEnabled(false);
        } else {
            tv_srt_url.setBackgroundResource(R.drawable.shape_market_title_select);
            tv_srt_url.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

            iv_srt.setImageResource(R.drawable.hot_content_copy);
            et_srt.setHint("请粘贴SRT文件下载链接");
            et_srt.setEnabled(true);
        }
    }

    /**
     * Ignored before fillView, when the field does not exist yet.
     */
    public void setSrtPath(String selectFile) {
        if (et_srt != null) {
            et_srt.setText(selectFile);
        }
    }

    public void setVoicePath(String selectFile) {
        if (et_voice != null) {
            et_voice.setText(selectFile);
        }
    }

    /**
     * Exposes the field so the host can read what the user entered.
     */
    public EditText getEt_voice() {
        return et_voice;
    }

    public EditText getEt_srt() {
        return et_srt;
    }
}
