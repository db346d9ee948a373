/*
 * A top-anchored, full-width dialog for entering or editing the text of one chat content model;
 * the constructor shows it. On confirm, non-blank text is written back into the same model object,
 * which is then passed to the callback.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.WechatContentModel;
import com.lanmelia.autozhtoword.util.ICallBack;

@SuppressWarnings("all")
public class WechatInsertTxtDialog extends Dialog {
    private final ICallBack callBack;
    private final BaseActivity mActivity;
    /**
     * Changed in place on confirm, so the caller's model already holds the new text when the
     * callback runs.
     */
    private WechatContentModel mWechatContentModel;

    public WechatInsertTxtDialog(BaseActivity activity, WechatContentModel wechatContentModel, ICallBack callBack) {
        super(activity);
        this.callBack = callBack;
        mActivity = activity;
        mWechatContentModel = wechatContentModel;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_wechat_insert_txt);
        Window win = getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth();
        win.setGravity(Gravity.TOP);
        getWindow().setAttributes(p);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        EditText et_content = (EditText) findViewById(R.id.et_content);
        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) findViewById(R.id.tv_sure);

        // Type 2 gets the aside titles and every other type gets the dialog titles. Empty current
        // content means insert; otherwise the title reads as edit.
        if (mWechatContentModel.getType() == 2) {
            title.setText(TextUtils.isEmpty(mWechatContentModel.getContent()) ? "插入旁白" : "修改旁白");

        } else {
            title.setText(TextUtils.isEmpty(mWechatContentModel.getContent()) ? "插入对话" : "修改对话");
        }
        if (!TextUtils.isEmpty(mWechatContentModel.getContent())) {
            et_content.setText(mWechatContentModel.getContent());
        }
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        tv_cancel.setOnClickListener(v -> dismiss());
        tv_sure.setOnClickListener(v -> {
            // The blank check uses the trimmed text, but the untrimmed text is saved, so " hi " is
            // stored with its spaces. Whitespace-only input shows a toast and keeps the dialog
            // open.
            if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                ToastUtils.showShort("请输入内容");
                return;
            }
            mWechatContentModel.setContent(et_content.getText().toString());
            callBack.callBack(mWechatContentModel);
            dismiss();
        });
        show();
    }
}
