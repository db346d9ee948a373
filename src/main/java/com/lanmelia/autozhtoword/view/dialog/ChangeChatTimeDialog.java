/*
 * Sets the two timing settings, scroll speed and stay time, with seek bars that write straight
 * into WechatView.wechatModel. It shows an estimated total video length that is worked out again
 * after each change. The dialog registers itself on the default EventBus once it is shown. Its
 * onWechatTimeEvent handler refreshes the estimate on the main thread, and dismiss unregisters it
 * so events stop once the dialog is closed.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.WechatTimeEvent;
import com.lanmelia.autozhtoword.util.CreatePictureHelper;
import com.lanmelia.autozhtoword.view.WechatView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeChatTimeDialog extends Dialog {

    private final BaseActivity mActivity;

    /**
     * The estimate label is a field because showTotalTime runs from seek bar listeners and from
     * EventBus events, not only from initView.
     */
    private TextView tv_time;

    public ChangeChatTimeDialog(BaseActivity context) {
        super(context);
        mActivity = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_chat_time_setting);
        Window window = getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams lp = getWindow().getAttributes(); //获取对话框当前的参数值
        lp.width = d.getWidth(); //宽度设置为屏幕
        window.setGravity(Gravity.BOTTOM);
        this.getWindow().setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        tv_time = findViewById(R.id.tv_time);
        final TextView tv_scroll_speed = findViewById(R.id.tv_scroll_speed);
        final SeekBar sb_scroll_speed = findViewById(R.id.sb_scroll_speed);
        tv_scroll_speed.setText(String.valueOf(WechatView.wechatModel.getScrollSpeed()));
        sb_scroll_speed.setProgress(WechatView.wechatModel.getScrollSpeed());
        // The listener is attached after the initial setProgress, so seeding the bar does not
        // write to the model.
        sb_scroll_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tv_scroll_speed.setText(String.valueOf(i));
                WechatView.wechatModel.setScrollSpeed(i);
                showTotalTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Works like the speed bar, for the stay time.
        final TextView tv_stay_time = findViewById(R.id.tv_stay_time);
        final SeekBar sb_stay_time = findViewById(R.id.sb_stay_time);
        tv_stay_time.setText(String.valueOf(WechatView.wechatModel.getStayTime()));
        sb_stay_time.setProgress(WechatView.wechatModel.getStayTime());
        sb_stay_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tv_stay_time.setText(String.valueOf(i));
                WechatView.wechatModel.setStayTime(i);
                showTotalTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The estimate is first computed after show(). Registration follows, and the isRegistered
        // guard avoids the exception EventBus throws when the same subscriber registers twice.
        show();
        showTotalTime();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The estimate combines scroll time, derived from the scroll range, frame and speed constants
     * in CreatePictureHelper, with the stay time. The result is cast to whole seconds.
     */
    private void showTotalTime() {
        try {
            // A speed of 0 or less skips the formula and shows 0s, even when a stay time is set.
            if (WechatView.wechatModel.getScrollSpeed() > 0) {
                int time = (int) (CreatePictureHelper.VERTICAL_SCROLL_RANGE / CreatePictureHelper.FRAME_PER_PIXEL / 120 * (WechatView.wechatModel.getScrollSpeed() / CreatePictureHelper.SPEED_PER) + WechatView.wechatModel.getStayTime());
                // A negative result leaves the previous text in place.
                if (time < 0) return;
                // For example, 3725 s gives h=1, remainder 125, m=2, s=5, which shows as 1:02:05;
                // 125 s shows as 02:05, and 45 s as 45s.
                int h = time / 3600;
                int remaining_second = time % 3600;
                int m = remaining_second / 60;
                int s = remaining_second % 60;
                if (h > 0) {
                    tv_time.setText(String.format("视频预估总时长：%s:%02d:%02d", h, m, s));
                } else {
                    if (m > 0) {
                        tv_time.setText(String.format("视频预估总时长：%02d:%02d", m, s));
                    } else {
                        tv_time.setText(String.format("视频预估总时长：%02ds", s));
                    }
                }
            } else {
                tv_time.setText("视频预估总时长：0s");
            }
        } catch (Exception ignored) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatTimeEvent(WechatTimeEvent onWechatTimeEvent) {
        showTotalTime();
    }

    /**
     * Unregistering after super.dismiss() keeps the closed dialog from getting further time
     * events.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
