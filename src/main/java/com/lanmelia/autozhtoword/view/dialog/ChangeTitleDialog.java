/*
 * Centered, screen-wide dialog for editing the chat title held in the shared
 * WechatView.wechatModel. The field starts with the current title. Confirming stores the trimmed
 * text and notifies the caller through its ICallBack with a null argument, and the dialog shows
 * itself from the constructor.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.view.WechatView;

public class ChangeTitleDialog extends Dialog {

    private final BaseActivity mActivity;
    private final ICallBack callBack;

    public ChangeTitleDialog(BaseActivity mActivity, ICallBack callBack) {
        super(mActivity);
        this.mActivity = mActivity;
        this.callBack = callBack;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_change_title);
        Window window = getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = d.getWidth();
        window.setGravity(Gravity.CENTER);
        getWindow().setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        show();

        EditText etTitle = findViewById(R.id.et_title);
        ImageView ivClose = findViewById(R.id.iv_close);
        TextView tvSure = findViewById(R.id.tv_sure);

        etTitle.setText(WechatView.wechatModel.getTitle());

        // Closing drops the edit and leaves both the model and the callback untouched.
        ivClose.setOnClickListener(v -> dismiss());

        tvSure.setOnClickListener(v -> {
            // Input is trimmed before the check, so text made only of spaces counts as empty. It
            // shows a toast and keeps the dialog open instead of storing a blank title.
            String newTitle = etTitle.getText().toString().trim();
            if (TextUtils.isEmpty(newTitle)) {
                DeviceUtil.showCustomToast(mActivity, "请输入有效内容");
            } else {
                WechatView.wechatModel.setTitle(newTitle);
                // The callback carries no data, so the caller has to read the new title from the
                // model.
                callBack.callBack(null);
                dismiss();
            }
        });
    }
}
