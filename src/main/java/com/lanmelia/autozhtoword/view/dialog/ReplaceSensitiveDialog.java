/*
 * Collects a text to find and a replacement text, and once the rewarded-ad helper reports back,
 * hands both to the callback as a Pair of (find, replace). The find text must contain
 * non-whitespace characters; the replacement may be empty, and neither value is trimmed. Touching
 * outside does not close the dialog, and the close icon dismisses it without calling back.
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
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;

import kotlin.Pair;

public class ReplaceSensitiveDialog extends Dialog {
    private final BaseActivity mActivity;
    private final ICallBack callBack;

    public ReplaceSensitiveDialog(BaseActivity activity, ICallBack callBack) {
        super(activity);
        this.callBack = callBack;
        this.mActivity = activity;
        initView();

    }

    private void initView() {

        setContentView(R.layout.dialog_replace_sensitive);
        final Window window = getWindow();
        final Display d = mActivity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        final WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();    //宽度设置为屏幕的
        window.setGravity(Gravity.CENTER);
        getWindow().setAttributes(p);     //设置生效
        window.setBackgroundDrawableResource(android.R.color.transparent);//设置的是透明
        // Outside touches are ignored, so only the close icon or a completed confirmation closes
        // it.
        setCanceledOnTouchOutside(false);
        // show() runs before the views are looked up; the listeners are attached to the content
        // set above.
        show();
        ImageView iv_close = findViewById(R.id.iv_close);
        EditText et_replace1 = findViewById(R.id.tv_replace1);
        EditText et_replace2 = findViewById(R.id.tv_replace2);
        TextView tv_sure = findViewById(R.id.tv_sure);
        iv_close.setOnClickListener(v -> dismiss());
        tv_sure.setOnClickListener(v -> {
            // Only the trimmed find text is checked, but the raw strings are sent, e.g. " ab "
            // keeps its spaces.
            String text1 = et_replace1.getText().toString();
            String text2 = et_replace2.getText().toString();
            if (TextUtils.isEmpty(text1.trim())) {
                DeviceUtil.showCustomToast(mActivity, "请输入要替换的文字");
                return;
            }
            // The callback and dismissal run only inside AdHelper's completion callback, whose
            // result argument is not inspected here.
            AdHelper.loadRewardAd(mActivity, result -> {
                callBack.callBack(new Pair<>(text1, text2));
                dismiss();
            });

        });
    }
}
