/*
 * Bottom-anchored dialog that edits the avatar settings held in the static WechatView.wechatModel:
 * size via a seek bar, a square or round shape, and a reset. Each change writes to the model first
 * and then posts a WechatChangeEvent on the default EventBus so subscribers can redraw from the
 * model. The constructor builds the views, wires the listeners and shows the dialog, so callers
 * only need to construct it with an activity.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.view.WechatView;

import org.greenrobot.eventbus.EventBus;

public class ChangeAvatarStyleDialog extends Dialog {

    /**
     * Used only for the activity's window manager when sizing the window to the display width.
     */
    private final BaseActivity mActivity;

    public ChangeAvatarStyleDialog(BaseActivity activity) {
        super(activity);
        mActivity = activity;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_change_avatar_style);

        Window window = getWindow();
        Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = defaultDisplay.getWidth();//设置宽度

        window.setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        LinearLayout ll_reset = findViewById(R.id.ll_reset);
        LinearLayout ll_square = findViewById(R.id.ll_square);
        LinearLayout ll_round = findViewById(R.id.ll_round);
        ImageView iv_normal = findViewById(R.id.iv_normal);
        ImageView iv_dark = findViewById(R.id.iv_dark);
        SeekBar sb_text_size = findViewById(R.id.sb_text_size);
        TextView tv_text_size = findViewById(R.id.tv_text_size);

        // The seek bar is seeded before its listener is attached, so this initial setProgress
        // posts no change event.
        sb_text_size.setProgress(WechatView.wechatModel.getAvatarSize());
        tv_text_size.setText(String.valueOf(WechatView.wechatModel.getAvatarSize()));

        // One LayoutParams instance is given to both preview images, so they always share a size.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_normal.getLayoutParams();
        // Two previews sit side by side in the space left after 150dp. For example, a 1080px-wide
        // screen at density 3 gives (1080 - 450) / 2 = 315px wide, and 315 * 257 / 285 = 284px
        // high in integer math, keeping a 285:257 aspect.
        layoutParams.width = (DeviceUtil.getScreenWidth(getContext()) - DeviceUtil.dip2px(getContext(), 150)) / 2;
        layoutParams.height = layoutParams.width * 257 / 285;
        iv_normal.setLayoutParams(layoutParams);
        iv_dark.setLayoutParams(layoutParams);

        // Reset sets size 0 and the square shape, then refreshes the controls to match the model.
        ll_reset.setOnClickListener(v -> {
            WechatView.wechatModel.setAvatarSize(0);
            WechatView.wechatModel.setAvatarRound(false);
            // The listener is attached by the time this runs, so if the progress was not already
            // 0, this call fires onProgressChanged, which sets the size again and posts a second
            // event.
            sb_text_size.setProgress(WechatView.wechatModel.getAvatarSize());
            tv_text_size.setText(String.valueOf(WechatView.wechatModel.getAvatarSize()));
            ll_square.setForeground(getContext().getResources().getDrawable(R.drawable.shape_change_select_bg));
            ll_round.setForeground(null);
            EventBus.getDefault().post(new WechatChangeEvent());
        });

        sb_text_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The raw progress value is stored as the avatar size, so the seek bar's range in
                // the layout sets the allowed sizes.
                WechatView.wechatModel.setAvatarSize(i);
                tv_text_size.setText(String.valueOf(i));
                EventBus.getDefault().post(new WechatChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The initial highlight follows the model's round flag, so exactly one of the two shape
        // options starts with the selection foreground.
        if (WechatView.wechatModel.isAvatarRound()) {
            ll_square.setForeground(null);
            ll_round.setForeground(getContext().getResources().getDrawable(R.drawable.shape_change_select_bg));
        } else {
            ll_square.setForeground(getContext().getResources().getDrawable(R.drawable.shape_change_select_bg));
            ll_round.setForeground(null);
        }

        // Square and round keep the highlight on only the tapped option before updating the model
        // and posting the event.
        ll_square.setOnClickListener(v -> {
            ll_square.setForeground(getContext().getResources().getDrawable(R.drawable.shape_change_select_bg));
            ll_round.setForeground(null);
            WechatView.wechatModel.setAvatarRound(false);
            EventBus.getDefault().post(new WechatChangeEvent());
        });

        ll_round.setOnClickListener(v -> {
            ll_square.setForeground(null);
            ll_round.setForeground(getContext().getResources().getDrawable(R.drawable.shape_change_select_bg));
            WechatView.wechatModel.setAvatarRound(true);
            EventBus.getDefault().post(new WechatChangeEvent());
        });

        // Shown at the end of construction, so creating the object is enough to display it.
        show();
    }
}
