/*
 * Displays a full-width, centered dialog whose edit field is prefilled with the current draft
 * name. Confirming passes the trimmed new name to the callback and closes the dialog, while an
 * empty or whitespace-only entry shows a toast and keeps it open. The constructor builds and shows
 * the dialog, and getTitle reads the field's trimmed text at any later time.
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

public class RenameDraftDialog extends Dialog {
    private final BaseActivity mActivity;
    private final ICallBack callBack;
    /**
     * Kept as a field so getTitle can read the field after construction.
     */
    private EditText et_title;

    public RenameDraftDialog(BaseActivity activity, String initText, ICallBack callBack) {
        super(activity);
        this.mActivity = activity;
        this.callBack = callBack;
        initView(initText);

    }

    private void initView(String initText) {

        setContentView(R.layout.dialog_rename_draft);
        final Window window = getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();    //宽度设置为屏幕的
        window.setGravity(Gravity.CENTER);
        getWindow().setAttributes(p);     //设置生效
        window.setBackgroundDrawableResource(android.R.color.transparent);//设置的是透明
        TextView tvTitle = findViewById(R.id.tv_title);
        et_title = findViewById(R.id.et_title);
        ImageView iv_close = findViewById(R.id.iv_close);
        TextView tv_sure = findViewById(R.id.tv_sure);
        if (tvTitle != null) {
            tvTitle.setText("重命名草稿");
        }

        if (et_title != null) {
            et_title.setText(initText);
            // Puts the cursor at the end of the prefilled text; initText must be non-null because
            // its length is read.
            et_title.setSelection(initText.length());
        }

        iv_close.setOnClickListener(v -> dismiss());
        // Trimming comes before the emptiness check, so "   " is rejected, and " Draft 1 " reaches
        // the callback as "Draft 1".
        tv_sure.setOnClickListener(v -> {
            String title = et_title.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                DeviceUtil.showCustomToast(mActivity, "请输入有效内容");
                return;
            }
            if (callBack != null) {
                callBack.callBack(title);
            }
            dismiss();
        });

        show();

    }

    /**
     * Returns "" only when the layout has no et_title view.
     */
    public String getTitle() {
        if (et_title != null) {
            return et_title.getText().toString().trim();
        }
        return "";
    }
}
