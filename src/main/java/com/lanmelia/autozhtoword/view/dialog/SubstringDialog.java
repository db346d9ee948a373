/*
 * Builds a centered, full-width dialog that shows the article's total length and the current
 * cursor position, then reads a length the user types in. The constructor stores its arguments and
 * calls initView, which shows the dialog itself, so callers do not call show(). The confirm button
 * parses the input and passes the number to the callback. The dialog closes only when parsing and
 * the callback both finish without throwing.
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

public class SubstringDialog  extends Dialog {

    private final ICallBack callBack;
    private final BaseActivity mActivity;
    private final int currentSize;
    private final int totalSize;
    public SubstringDialog(BaseActivity activity, int currentSize,int totalSize,ICallBack callBack) {
        super(activity);
        this.callBack = callBack;
        this.mActivity = activity;
        this.totalSize = totalSize;
        // Every field is assigned before initView runs, because initView reads totalSize and
        // currentSize to fill the labels.
        this.currentSize = currentSize;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_substring);
        Window window = this.getWindow();
        // 获取和mActivity关联的当前屏幕管理器
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        //  获取当前对话框的布局参数
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        //设置窗口在Gravity中显示的位置。
        window.setGravity(Gravity.CENTER);
        //给当前对话框设置布局参数
        this.getWindow().setAttributes(lp);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 点击空白处不关闭弹窗
        this.setCanceledOnTouchOutside(false);
        // The dialog is shown from inside the constructor; the view lookups below only need the
        // content view set above.
        this.show();
        ImageView iv_close = this.findViewById(R.id.iv_close);
        EditText et_size = this.findViewById(R.id.et_size);
        TextView tv_total_size = this.findViewById(R.id.tv_total_size);
        TextView tv_cureent_size = this.findViewById(R.id.tv_cureent_size);
        tv_total_size.setText(String.format("文章总长度：%s",totalSize));
        tv_cureent_size.setText(String.format("当前光标所在位置：%s",currentSize));
        TextView tv_sure = this.findViewById(R.id.tv_sure);
        iv_close.setOnClickListener(v->dismiss());
        tv_sure.setOnClickListener(v -> {

            try {
                // Empty input shows a toast and returns, so the dialog stays open for another try.
                if (TextUtils.isEmpty(et_size.getText().toString())) {
                    DeviceUtil.showCustomToast(mActivity,"请输入需要截取的长度");
                    return;
                }
                // Integer.valueOf throws on input such as "12a" or "3000000000", which is beyond
                // int range. The catch below then shows a format toast and skips dismiss(). A
                // negative value such as "-5" parses and is passed on unchanged.
                callBack.callBack(Integer.valueOf(et_size.getText().toString()));
                dismiss();
            }catch (Exception e) {
                DeviceUtil.showCustomToast(mActivity,"输入格式不正确");
            }

        });

    }
}
