/*
 * Shows a bottom-anchored, screen-wide panel of six checkboxes, each bound to one display flag of
 * the shared static WechatView.wechatModel. When the panel opens, every box and its label are
 * filled from the model's current flags. After that, each toggle writes its flag back to the
 * model, rewrites the on/off suffix of its label and posts a new WechatChangeEvent on the default
 * EventBus, so subscribers can redraw from the changed model. The dialog shows itself from the
 * constructor, so callers only need to construct it.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.view.WechatView;

import org.greenrobot.eventbus.EventBus;

public class ChangeSwitchDialog extends Dialog {

    /**
     * Host activity, used only for its window manager so the dialog can read the default display's
     * width.
     */
    private final BaseActivity mActivity;

    public ChangeSwitchDialog(BaseActivity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_change_switch);
        Window window = getWindow();
        // Stretches the dialog window to the full width of the default display, and anchors it to
        // the bottom edge below.
        Display d = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = d.getWidth();
        window.setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(params);
        // A transparent window background leaves the layout's own background as the visible frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        show();

        CheckBox cbLeftNickName = findViewById(R.id.cb_left);
        CheckBox cbRightNickName = findViewById(R.id.cb_right);
        CheckBox cbTitle = findViewById(R.id.cb_title);
        CheckBox cbTitleLayout = findViewById(R.id.cb_title_layout);
        CheckBox cbBottomLayout = findViewById(R.id.cb_bottom_layout);
        CheckBox cbFullChatLayout = findViewById(R.id.cb_fullbg_layout);

        TextView tvLeftNickName = findViewById(R.id.tv_left);
        TextView tvRightNickName = findViewById(R.id.tv_right);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvTitleLayout = findViewById(R.id.tv_title_layout);
        TextView tvBottomLayout = findViewById(R.id.tv_bottom_layout);
        TextView tvFullChatLayout = findViewById(R.id.tv_fullbg_layout);

        // Initial states are set before any listener is attached, so these calls do not write the
        // model a second time or post change events.
        cbLeftNickName.setChecked(WechatView.wechatModel.isShowLeftNickName());
        cbRightNickName.setChecked(WechatView.wechatModel.isShowRightNickName());
        cbTitle.setChecked(WechatView.wechatModel.isShowTitle());
        cbTitleLayout.setChecked(WechatView.wechatModel.isShowTitleLayout());
        cbBottomLayout.setChecked(WechatView.wechatModel.isShowBottomLayout());
        cbFullChatLayout.setChecked(WechatView.wechatModel.isFullChatBgLayout());

        // Each label's suffix is chosen by the same getter that set its checkbox, so label and box
        // agree when the panel opens.
        tvLeftNickName.setText(String.format("对方昵称(%s)", WechatView.wechatModel.isShowLeftNickName() ? "已开启" : "已关闭"));
        tvRightNickName.setText(String.format("我方昵称(%s)", WechatView.wechatModel.isShowRightNickName() ? "已开启" : "已关闭"));
        tvTitle.setText(String.format("顶部标题(%s)", WechatView.wechatModel.isShowTitle() ? "已开启" : "已关闭"));
        tvTitleLayout.setText(String.format("保留顶部标题栏(%s)", WechatView.wechatModel.isShowTitleLayout() ? "已开启" : "已关闭"));
        tvBottomLayout.setText(String.format("保留底部输入框(%s)", WechatView.wechatModel.isShowBottomLayout() ? "已开启" : "已关闭"));
        tvFullChatLayout.setText(String.format("聊天背景全屏显示(%s)", WechatView.wechatModel.isFullChatBgLayout() ? "已开启" : "已关闭"));

        // All six listeners follow the same order: store the value in the shared model, update the
        // label, then post the event. The write comes before the post so a subscriber that reads
        // the model on the event sees the new value.
        cbLeftNickName.setOnCheckedChangeListener((buttonView, isChecked) -> {
            WechatView.wechatModel.setShowLeftNickName(isChecked);
            tvLeftNickName.setText(String.format("对方昵称(%s)", isChecked ? "已开启" : "已关闭"));
            EventBus.getDefault().post(new WechatChangeEvent());
        });

        cbRightNickName.setOnCheckedChangeListener((buttonView, isChecked) -> {
            WechatView.wechatModel.setShowRightNickName(isChecked);
            tvRightNickName.setText(String.format("我方昵称(%s)", isChecked ? "已开启" : "已关闭"));
            EventBus.getDefault().post(new WechatChangeEvent());
        });

        cbTitle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            WechatView.wechatModel.setShowTitle(isChecked);
            tvTitle.setText(String.format("顶部标题(%s)", isChecked ? "已开启" : "已关闭"));
            EventBus.getDefault().post(new WechatChangeEvent());
        });

        cbTitleLayout.setOnCheckedChangeListener((buttonView, isChecked) -> {
            WechatView.wechatModel.setShowTitleLayout(isChecked);
            tvTitleLayout.setText(String.format("保留顶部标题栏(%s)", isChecked ? "已开启" : "已关闭"));
            EventBus.getDefault().post(new WechatChangeEvent());
        });

        cbBottomLayout.setOnCheckedChangeListener((buttonView, isChecked) -> {
            WechatView.wechatModel.setShowBottomLayout(isChecked);
            tvBottomLayout.setText(String.format("保留底部输入框(%s)", isChecked ? "已开启" : "已关闭"));
            EventBus.getDefault().post(new WechatChangeEvent());
        });

        cbFullChatLayout.setOnCheckedChangeListener((buttonView, isChecked) -> {
            WechatView.wechatModel.setFullChatBgLayout(isChecked);
            tvFullChatLayout.setText(String.format("聊天背景全屏显示(%s)", isChecked ? "已开启" : "已关闭"));
            EventBus.getDefault().post(new WechatChangeEvent());
        });
    }
}
