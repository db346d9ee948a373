/*
 * Lets the user choose where scrolling starts: top (0), middle (1) or bottom (2), stored in
 * WechatView.wechatModel. Each option row writes its code and calls setSelectView, which moves the
 * highlight and posts a WechatChangeEvent. The dialog is a full-width bottom sheet and is shown by
 * its constructor.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.view.WechatView;

import org.greenrobot.eventbus.EventBus;

public class ChangeStartStyleDialog extends Dialog {

    private final BaseActivity mActivity;

    private LinearLayout ll_top_layout;

    private LinearLayout ll_middle_layout;

    private LinearLayout ll_bottom_layout;

    public ChangeStartStyleDialog(BaseActivity context) {
        super(context);
        mActivity = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_start_style);
        Window window = getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams lp = getWindow().getAttributes(); //获取对话框当前的参数值
        lp.width = d.getWidth(); //宽度设置为屏幕
        window.setGravity(Gravity.BOTTOM);
        this.getWindow().setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        ll_top_layout = findViewById(R.id.ll_top_layout);
        ll_middle_layout = findViewById(R.id.ll_middle_layout);
        ll_bottom_layout = findViewById(R.id.ll_bottom_layout);
        // Marks the current choice before any click. Because setSelectView also posts an event,
        // opening the dialog notifies subscribers even when nothing changed.
        setSelectView();
        ll_top_layout.setOnClickListener(view -> {
            WechatView.wechatModel.setStartScrollStyle(0);
            setSelectView();
        });
        ll_middle_layout.setOnClickListener(view -> {
            WechatView.wechatModel.setStartScrollStyle(1);
            setSelectView();
        });
        ll_bottom_layout.setOnClickListener(view -> {
            WechatView.wechatModel.setStartScrollStyle(2);
            setSelectView();
        });
        show();
    }

    /**
     * All three highlights are cleared first, so exactly one row carries the selection frame
     * afterwards.
     */
    private void setSelectView() {
        ll_top_layout.setForeground(null);
        ll_middle_layout.setForeground(null);
        ll_bottom_layout.setForeground(null);
        if (WechatView.wechatModel.getStartScrollStyle() == 1) {
            ll_middle_layout.setForeground(getContext().getResources().getDrawable(R.drawable.shape_change_select_bg));
        } else if (WechatView.wechatModel.getStartScrollStyle() == 2) {
            ll_bottom_layout.setForeground(getContext().getResources().getDrawable(R.drawable.shape_change_select_bg));
        } else {
            ll_top_layout.setForeground(getContext().getResources().getDrawable(R.drawable.shape_change_select_bg));
        }
        // Every highlight change posts an event, so the preview follows each tap.
        EventBus.getDefault().post(new WechatChangeEvent());
    }

}
