/*
 * Bottom-anchored dialog for choosing the chat text background colour for one of three targets
 * picked by type. It marks each palette entry whose resolved colour equals the model's current
 * value and passes the list to CommonColorView. When a colour is picked, it writes the choice into
 * WechatView.wechatModel and then calls the caller's ICallBack with null.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.ResourceHelper;
import com.lanmelia.autozhtoword.view.CommonColorView;
import com.lanmelia.autozhtoword.view.WechatView;

import java.util.ArrayList;

/**
 * 聊天文字背景颜色选择弹框
 */
public class ChangeChatBgColorDialog extends Dialog {

    private final ICallBack callBack;
    private final BaseActivity mActivity;
    /**
     * Any other value leaves every entry unselected, and a pick then changes no model field but
     * still fires the callback.
     */
    private int type;//当前的设置类型  0左侧背景 1右侧背景 2旁白背景

    public ChangeChatBgColorDialog(BaseActivity activity, int type, ICallBack callBack) {
        super(activity);
        this.mActivity = activity;
        this.callBack = callBack;
        this.type = type;

        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_change_chat_bg_color);

        Window window = getWindow();
        Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = defaultDisplay.getWidth();//设置宽度

        window.setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        show();

        ArrayList<ColorModel> colors = ResourceHelper.getColors();
        // Stays 0 when no palette entry matches the current model value. If several entries match,
        // the last one wins.
        int defaultColor = 0;
        for (int i = 0; i < colors.size(); i++) {
            //设置选中的
            if (type == 0) {
                // Each entry's colour field is resolved through ContextCompat.getColor before
                // comparing it with the model's stored int.
                colors.get(i).isSelect = WechatView.wechatModel.getLeftTextBgNew() == ContextCompat.getColor(mActivity, colors.get(i).color);
            } else if (type == 1) {
                colors.get(i).isSelect = WechatView.wechatModel.getRightTextBgNew() == ContextCompat.getColor(mActivity, colors.get(i).color);
            } else if (type == 2) {
                colors.get(i).isSelect = WechatView.wechatModel.getAsideTextBgNew() == ContextCompat.getColor(mActivity, colors.get(i).color);
            }
            if (colors.get(i).isSelect) {
                defaultColor = ContextCompat.getColor(mActivity, colors.get(i).color);
            }
        }
        CommonColorView commonColorView = findViewById(R.id.view_common_color);
        commonColorView.hideTitleTextView();
        commonColorView.fillView(mActivity, colors, defaultColor,false, data -> {
            ColorModel colorModel = (ColorModel) data;
            if (type == 0) {
                WechatView.wechatModel.setLeftTextBgNew(colorModel.color);
            } else if (type == 1) {
                WechatView.wechatModel.setRightTextBgNew(colorModel.color);
            } else if (type == 2) {
                WechatView.wechatModel.setAsideTextBgNew(colorModel.color);
            }
            // Null is passed, so the caller must read the new value back from
            // WechatView.wechatModel.
            callBack.callBack(null);
        });
    }

}
