/*
 * Shows a full-width, bottom-anchored dialog around a VoiceImportView for an audio link and a
 * subtitle link, and displays itself as soon as it is constructed. Confirm requires both trimmed
 * fields to be non-empty. It then goes through WordHelper.showPermissionDialog before passing the
 * pair (voice path, subtitle path) to the callback and dismissing. setVoicePath and setSrtPath
 * fill the fields from outside.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.VoiceImportView;

import kotlin.Pair;

public class MarketVoiceChooseDialog extends Dialog {

    private VoiceImportView voiceImportView;
    private final BaseActivity mActivity;
    private final ICallBack mCallBack;

    /**
     * initView ends with show(), so constructing the dialog displays it, and the path setters act
     * on the visible dialog.
     */
    public MarketVoiceChooseDialog(BaseActivity context, ICallBack callBack) {
        super(context);
        mActivity = context;
        mCallBack = callBack;
        initView();
    }

    /**
     * 初始化控件样式
     */
    private void initView() {
        setContentView(R.layout.dialog_layout_market_local_import);
        TextView tv_cancel;
        TextView tv_sure;

        //选择对话框的宽度为屏幕宽度
        Window dialogWindow = this.getWindow();
        Display display = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = this.getWindow().getAttributes(); // 获取对话框当前的参数值
        lp.width = display.getWidth(); // 设置dialog宽度为屏幕的宽度
        dialogWindow.setGravity(Gravity.BOTTOM); // 选择对话框位于底部
        //设置对话框参数
        this.getWindow().setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent); // 设置对话框背景为透明
        this.setCanceledOnTouchOutside(true);

        //控件初始化
        voiceImportView = findViewById(R.id.view_voice_import);
        voiceImportView.fillView(mActivity);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_sure = findViewById(R.id.tv_sure);
        //确定
        tv_sure.setOnClickListener(v -> {
            // Trimming makes whitespace-only input count as empty. The audio link is checked
            // first, so when both are empty only its toast appears.
            String voicePath = voiceImportView.getEt_voice().getText().toString().trim();
            String srtPath = voiceImportView.getEt_srt().getText().toString().trim();
            if (TextUtils.isEmpty(voicePath)){
                DeviceUtil.showCustomToast(mActivity, "请输入音频链接");
                return;
            }
            if (TextUtils.isEmpty(srtPath)){
                DeviceUtil.showCustomToast(mActivity, "请输入字幕链接");
                return;
            }
            // The callback and dismiss run only inside the permission helper's callback, and its
            // ready argument is not inspected.
            WordHelper.showPermissionDialog(mActivity, "用户保存音频到相册", ready -> {
                mCallBack.callBack(new Pair<>(voicePath, srtPath));
                dismiss();
            });
        });
        //取消
        tv_cancel.setOnClickListener(v -> {
            dismiss();
        });
        // 显示对话框
        show();
    }

    //设置字幕路径
    public void setSrtPath(String path) {
        // voiceImportView is assigned during the constructor, so these setters write into the
        // fields already on screen.
        if(voiceImportView != null){
            voiceImportView.setSrtPath(path);
        }
    }

    //设置音频路径
    public void setVoicePath(String path) {
        if(voiceImportView != null){
            voiceImportView.setVoicePath(path);
        }
    }

}
