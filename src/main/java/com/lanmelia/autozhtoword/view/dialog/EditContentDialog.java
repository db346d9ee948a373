/*
 * A dialog anchored to the top edits the text of one picture page and shows itself from the
 * constructor. Its padding and text size come from PictureTextActivity's static fields so the
 * editor matches the page's layout. Confirming passes the edited text to the callback and then
 * dismisses. Cancel only dismisses, and touches outside do not close it.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.PictureTextActivity;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;

public class EditContentDialog extends Dialog {

    private final BaseActivity mActivity;
    /**
     * Zero-based page index; the title shows it plus one, so page 0 reads "图片1".
     */
    private int currentPage;
    private ICallBack callBack;
    private String content;

    public EditContentDialog(BaseActivity context, String content, int currentPage, ICallBack callBack) {
        super(context);
        this.content = content;
        this.callBack = callBack;
        mActivity = context;
        this.currentPage = currentPage;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_edit_content);
        Window window = getWindow();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        window.setGravity(Gravity.TOP);
        this.getWindow().setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        EditText et_content = findViewById(R.id.et_content);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        TextView tv_sure = findViewById(R.id.tv_sure);
        et_content.setText(content);
        setCanceledOnTouchOutside(false);
        tv_title.setText(String.format("图片%s", currentPage + 1));
        // The horizontal padding is half the gap between the screen width and the measured width
        // of PictureTextActivity.tv_content. For example, 1080 and 900 give 90 px on each side.
        // That view must already be measured.
        int padding = (DeviceUtil.getScreenWidth(mActivity) - PictureTextActivity.tv_content.getMeasuredWidth()) / 2;
        et_content.setPadding(padding, DeviceUtil.dip2px(mActivity, 10), padding, DeviceUtil.dip2px(mActivity, 10));
        // The first page uses mFirstTextSize and every other page uses mTextSize.
        // setTextSize(float) interprets the value in sp.
        if (currentPage == 0) {
            et_content.setTextSize(PictureTextActivity.mFirstTextSize);
        } else {
            et_content.setTextSize(PictureTextActivity.mTextSize);
        }
        tv_cancel.setOnClickListener(v -> dismiss());
        // The callback receives the text before the dialog closes.
        tv_sure.setOnClickListener(v -> {
            callBack.callBack(et_content.getText().toString());
            dismiss();
        });
        show();
    }
}
