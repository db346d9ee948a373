/*
 * Switches the chat look between normal and dark mode through WechatView.wechatModel.setDark. It
 * sizes two preview images to share the screen width, and highlights the active mode from the
 * model when the dialog opens. Each tap moves the highlight, updates the model and posts a
 * WechatChangeEvent. The dialog opens as a full-width bottom sheet and is shown by its
 * constructor.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.view.WechatView;

import org.greenrobot.eventbus.EventBus;

public class ChangeStyleDialog extends Dialog {

    private final BaseActivity mActivity;

    public ChangeStyleDialog(BaseActivity context) {
        super(context);
        mActivity = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_change_style);
        Window window = getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams lp = getWindow().getAttributes(); //获取对话框当前的参数值
        lp.width = d.getWidth(); //宽度设置为屏幕
        window.setGravity(Gravity.BOTTOM);
        this.getWindow().setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout ll_normal = (LinearLayout) findViewById(R.id.ll_normal);
        LinearLayout ll_dark = (LinearLayout) findViewById(R.id.ll_dark);
        ImageView iv_normal = findViewById(R.id.iv_normal);
        ImageView iv_dark = findViewById(R.id.iv_dark);
        // Each preview is half of the screen width less 150dp, and its height keeps a 285:257
        // ratio. For example, on a 1080px screen at density 3: (1080-450)/2 = 315 wide and
        // 315*257/285 = 284 high.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_normal.getLayoutParams();
        layoutParams.width = (DeviceUtil.getScreenWidth(getContext()) - DeviceUtil.dip2px(getContext(),
                150.0F)) / 2;
        layoutParams.height = (layoutParams.width * 257) / 285;
        iv_normal.setLayoutParams(layoutParams);
        // Both images receive the same LayoutParams object, so they always get identical sizes.
        iv_dark.setLayoutParams(layoutParams);
        // The opening highlight comes from the model, so it matches the mode currently in use.
        if (WechatView.wechatModel.isDark()) {
            ll_normal.setForeground(null);
            ll_dark.setForeground(getContext().getResources().getDrawable(R.drawable.shape_change_select_bg));
        } else {
            ll_normal.setForeground(getContext().getResources().getDrawable(R.drawable.shape_change_select_bg));
            ll_dark.setForeground(null);
        }
        // The highlight changes before the model is updated and the event is posted. Repeated taps
        // on the same mode post the event again.
        ll_normal.setOnClickListener(v -> {
            ll_normal.setForeground(getContext().getResources().getDrawable(R.drawable.shape_change_select_bg));
            ll_dark.setForeground(null);
            WechatView.wechatModel.setDark(false);
            EventBus.getDefault().post(new WechatChangeEvent());
        });
        ll_dark.setOnClickListener(v -> {
            ll_normal.setForeground(null);
            ll_dark.setForeground(getContext().getResources().getDrawable(R.drawable.shape_change_select_bg));
            WechatView.wechatModel.setDark(true);
            EventBus.getDefault().post(new WechatChangeEvent());
        });
        show();
    }

}
