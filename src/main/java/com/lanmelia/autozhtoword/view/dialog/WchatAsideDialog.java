/*
 * Asks for a line of narration text in a centered, full-width dialog that opens as soon as it is
 * built and does not close on outside touches. Confirm rejects input that is empty after trimming
 * with a toast, and otherwise hands the untrimmed text to the callback, which must not be null,
 * then dismisses.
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

public class WchatAsideDialog extends Dialog {

    private final BaseActivity mActivity;
    private final ICallBack callBack;

    public WchatAsideDialog(BaseActivity baseActivity, ICallBack callBack) {
        super(baseActivity);
        this.callBack = callBack;
        mActivity = baseActivity;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_wechat_aside);
        final Window window = getWindow();
        final Display display = mActivity.getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = display.getWidth();
        window.setGravity(Gravity.CENTER);
        getWindow().setAttributes(attributes);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);

        // Views are looked up after show; setContentView above has already attached the layout, so
        // they are found.
        show();

        ImageView iv_close = findViewById(R.id.iv_close);
        EditText et_aside = findViewById(R.id.et_aside);
        TextView tv_sure = findViewById(R.id.tv_sure);
        iv_close.setOnClickListener(v -> {
            dismiss();
        });
        tv_sure.setOnClickListener(v -> {
            // Whitespace-only input counts as empty, while the text passed on keeps its spaces.
            if (TextUtils.isEmpty(et_aside.getText().toString().trim())) {
                DeviceUtil.showCustomToast(mActivity, "请输入旁白");
                return;
            }
            callBack.callBack(et_aside.getText().toString());
            dismiss();
        });
    }
}
