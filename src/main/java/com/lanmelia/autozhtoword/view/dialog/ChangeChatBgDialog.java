/*
 * Lets the user restyle the chat bubbles: background colours for the left, right and aside
 * bubbles, vertical and horizontal item spacing, and popup corner size. The dialog opens as a
 * full-width sheet at the bottom of the screen. Every edit is written straight into the shared
 * static WechatView.wechatModel, and a WechatChangeEvent is then posted so subscribers can redraw
 * from the model. Colour previews are filled by reading the model inside try/catch, and a fixed
 * resource colour stands in when the read throws. Picking a colour is handed to
 * ChangeChatBgColorDialog, whose callback repaints all three previews.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.view.WechatView;

import org.greenrobot.eventbus.EventBus;

public class ChangeChatBgDialog extends Dialog {

    /**
     * The owning activity supplies the display size, the context for resource colours and the host
     * for the colour picker dialog.
     */
    private final BaseActivity mActivity;

    /**
     * The three bubble previews are kept as fields because showColorDialog's callback repaints
     * them after the local setup code has finished.
     */
    private TextView tv_aside;

    private TextView tv_left;

    private TextView tv_right;

    public ChangeChatBgDialog(BaseActivity context) {
        super(context);
        mActivity = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_change_chat_bg);
        // Window setup happens after setContentView so the layout parameters apply to the inflated
        // content.
        Window window = getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams lp = getWindow().getAttributes(); //获取对话框当前的参数值
        lp.width = d.getWidth(); //宽度设置为屏幕
        window.setGravity(Gravity.BOTTOM);
        this.getWindow().setAttributes(lp);
        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        tv_right = findViewById(R.id.tv_right);
        tv_left = findViewById(R.id.tv_left);
        tv_aside = findViewById(R.id.tv_aside);
        LinearLayout ll_reset = findViewById(R.id.ll_reset);
        LinearLayout ll_right = findViewById(R.id.ll_right);
        LinearLayout ll_left = findViewById(R.id.ll_left);
        // The constructor calls initView, so constructing the dialog also shows it and callers
        // need no separate show().
        show();

        // If reading the stored right colour throws, the preview falls back to the fixed colour
        // color_B1E880.
        try {
            tv_right.setBackgroundColor(WechatView.wechatModel.getRightTextBgNew());
        } catch (Exception ignored) {
            tv_right.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_B1E880));
        }
        try {
            tv_left.setBackgroundColor(WechatView.wechatModel.getLeftTextBgNew());
        } catch (Exception ignored) {
            // The left fallback follows the theme: color_343434 in dark mode, otherwise white.
            tv_left.setBackgroundColor(ContextCompat.getColor(mActivity, WechatView.wechatModel.isDark() ? R.color.color_343434 : R.color.white));
        }
        // The aside preview has no fallback, so when the read throws it keeps its layout
        // background.
        try {
            tv_aside.setBackgroundColor(WechatView.wechatModel.getAsideTextBgNew());
        } catch (Exception ignored) {
        }

        // Tapping the right row stores 0 as the right colour, repaints its preview through the
        // same fallback path and notifies subscribers.
        ll_right.setOnClickListener(v -> {
            WechatView.wechatModel.setRightTextBgNew(0);
            try {
                tv_right.setBackgroundColor(WechatView.wechatModel.getRightTextBgNew());
            } catch (Exception ignored) {
                tv_right.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_B1E880));
            }
            EventBus.getDefault().post(new WechatChangeEvent());
        });

        // Does the same as the right row, for the left bubble colour.
        ll_left.setOnClickListener(v -> {
            WechatView.wechatModel.setLeftTextBgNew(0);
            try {
                tv_left.setBackgroundColor(WechatView.wechatModel.getLeftTextBgNew());
            } catch (Exception ignored) {
                tv_left.setBackgroundColor(ContextCompat.getColor(mActivity, WechatView.wechatModel.isDark() ? R.color.color_343434 : R.color.white));
            }
            EventBus.getDefault().post(new WechatChangeEvent());
        });

        // Each preview opens the picker with a type code: 0 for left, 1 for right, 2 for aside.
        tv_left.setOnClickListener(v -> {
            showColorDialog(0);
        });

        tv_right.setOnClickListener(v -> {
            showColorDialog(1);
        });

        tv_aside.setOnClickListener(v -> {
            showColorDialog(2);
        });

        // The labels and seek bars are final locals because the anonymous listeners and the reset
        // lambda below capture them.
        final TextView tv_vertical_space = findViewById(R.id.tv_vertical_space);
        SeekBar sb_vertical_space = findViewById(R.id.sb_vertical_space);
        tv_vertical_space.setText(String.valueOf(WechatView.wechatModel.getItemVerticalSpace()));
        sb_vertical_space.setProgress(WechatView.wechatModel.getItemVerticalSpace());
        // The listener is attached only after the initial setProgress, so seeding the bar from the
        // model neither writes back nor posts an event.
        sb_vertical_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is read back from the model after the write, so it shows the value the
                // model kept rather than the raw progress.
                WechatView.wechatModel.setItemVerticalSpace(progress);
                tv_vertical_space.setText(String.valueOf(WechatView.wechatModel.getItemVerticalSpace()));
                EventBus.getDefault().post(new WechatChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final TextView tv_horizontal_space = findViewById(R.id.tv_horizontal_space);
        SeekBar sb_horizontal_space = findViewById(R.id.sb_horizontal_space);
        tv_horizontal_space.setText(String.valueOf(WechatView.wechatModel.getItemHorizontalSpace()));
        sb_horizontal_space.setProgress(WechatView.wechatModel.getItemHorizontalSpace());
        // Works like the vertical spacing bar, for the horizontal spacing.
        sb_horizontal_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                WechatView.wechatModel.setItemHorizontalSpace(progress);
                tv_horizontal_space.setText(String.valueOf(WechatView.wechatModel.getItemHorizontalSpace()));
                EventBus.getDefault().post(new WechatChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final TextView tv_popup_round = findViewById(R.id.tv_popup_round);
        SeekBar sb_popup_round = findViewById(R.id.sb_popup_round);
        tv_popup_round.setText(String.valueOf(WechatView.wechatModel.getPopupRoundSize()));
        sb_popup_round.setProgress(WechatView.wechatModel.getPopupRoundSize());
        // Works like the spacing bars, for the popup corner size.
        sb_popup_round.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                WechatView.wechatModel.setPopupRoundSize(progress);
                tv_popup_round.setText(String.valueOf(WechatView.wechatModel.getPopupRoundSize()));
                EventBus.getDefault().post(new WechatChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Reset stores the defaults (colours 0, corner 30, both spacings 10) before refreshing any
        // view, so every repaint below reads the new values.
        ll_reset.setOnClickListener(v -> {
            WechatView.wechatModel.setLeftTextBgNew(0);
            WechatView.wechatModel.setRightTextBgNew(0);
            WechatView.wechatModel.setAsideTextBgNew(0);
            WechatView.wechatModel.setPopupRoundSize(30);
            WechatView.wechatModel.setItemVerticalSpace(10);
            WechatView.wechatModel.setItemHorizontalSpace(10);
            tv_vertical_space.setText(String.valueOf(WechatView.wechatModel.getItemVerticalSpace()));
            tv_horizontal_space.setText(String.valueOf(WechatView.wechatModel.getItemHorizontalSpace()));
            // setProgress calls a listener above only when the value actually changes; that
            // listener writes the same value back and posts its own event.
            sb_vertical_space.setProgress(WechatView.wechatModel.getItemVerticalSpace());
            sb_horizontal_space.setProgress(WechatView.wechatModel.getItemHorizontalSpace());
            // The corner label is not set here; when the bar moves, its listener updates it, and
            // when the bar is already at 30 the label already reads 30.
            sb_popup_round.setProgress(WechatView.wechatModel.getPopupRoundSize());
            try {
                tv_left.setBackgroundColor(WechatView.wechatModel.getLeftTextBgNew());
            } catch (Exception ignored) {
                tv_left.setBackgroundColor(ContextCompat.getColor(mActivity, WechatView.wechatModel.isDark() ? R.color.color_343434 : R.color.white));
            }
            try {
                tv_right.setBackgroundColor(WechatView.wechatModel.getRightTextBgNew());
            } catch (Exception ignored) {
                tv_right.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_B1E880));
            }
            try {
                tv_aside.setBackgroundColor(WechatView.wechatModel.getAsideTextBgNew());
            } catch (Exception ignored) {
            }
            // One final event covers the colour changes, which have no listener of their own.
            EventBus.getDefault().post(new WechatChangeEvent());
        });
    }

    /**
     * The picker's callback ignores its result and re-reads all three colours from the model, so
     * it does not need to know which one changed.
     */
    private void showColorDialog(int type) {
        new ChangeChatBgColorDialog(mActivity, type, result -> {
            try {
                tv_right.setBackgroundColor(WechatView.wechatModel.getRightTextBgNew());
            } catch (Exception ignored) {
                tv_right.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_B1E880));
            }
            try {
                tv_left.setBackgroundColor(WechatView.wechatModel.getLeftTextBgNew());
            } catch (Exception ignored) {
                tv_left.setBackgroundColor(ContextCompat.getColor(mActivity, WechatView.wechatModel.isDark() ? R.color.color_343434 : R.color.white));
            }
            try {
                tv_aside.setBackgroundColor(WechatView.wechatModel.getAsideTextBgNew());
            } catch (Exception ignored) {
            }
            EventBus.getDefault().post(new WechatChangeEvent());
        });
    }

}
