/*
 * A bottom sheet that picks the export mode (scroll, voice or image) stored on the shared
 * WechatView.wechatModel. The radio button matching the saved mode is checked first. Each later
 * change writes the mode back and posts WechatChangeEvent and RefreshEvent on the default
 * EventBus. The constructor shows the dialog.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.view.WechatView;

import org.greenrobot.eventbus.EventBus;

public class WechatModeDialog extends Dialog {
    private final BaseActivity mActivity;

    public WechatModeDialog(BaseActivity activity) {
        super(activity);
        mActivity = activity;
        initView();
    }

    /**
     * Written to the model on every check change. If the checked id matches none of the three
     * buttons, the previous value is written again; that value starts at 1, which is
     * MODE_VOICE_TYPE.
     */
    private int mCurrentRatioType = 1;

    public static final int MODE_SCROLL_TYPE = 0;
    public static final int MODE_VOICE_TYPE = 1;
    public static final int MODE_IMAGE_TYPE = 2;

    private void initView() {

        setContentView(R.layout.dialog_layout_wechat_mode);
        Window win = getWindow();
        Display d = mActivity.getWindowManager()
                .getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth();
        win.setGravity(Gravity.BOTTOM);

        getWindow().setAttributes(p);
        win.setBackgroundDrawableResource(
                android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        show();
        RadioGroup mRg_ratio = (RadioGroup) findViewById(R.id.rg_type_layout);
        RadioButton mRb_type1 = (RadioButton) findViewById(R.id.rb_type1);
        RadioButton mRb_type2 = (RadioButton) findViewById(R.id.rb_type2);
        RadioButton mRb_type3 = (RadioButton) findViewById(R.id.rb_type3);

        // The saved mode is restored before the listener is attached, so opening the dialog posts
        // no events. A stored mode outside 0 to 2 leaves the layout's default check state.
        if (WechatView.wechatModel.getExportModeStyle() == MODE_SCROLL_TYPE) {
            mRb_type1.setChecked(true);
        } else if (WechatView.wechatModel.getExportModeStyle() == MODE_VOICE_TYPE) {
            mRb_type2.setChecked(true);
        } else if (WechatView.wechatModel.getExportModeStyle() == MODE_IMAGE_TYPE) {
            mRb_type3.setChecked(true);
        }


        mRg_ratio.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == mRb_type1.getId()) {    //滚屏
                mCurrentRatioType = MODE_SCROLL_TYPE;
            } else if (checkedId == mRb_type2.getId()) {   //语音
                mCurrentRatioType = MODE_VOICE_TYPE;
            } else if (checkedId == mRb_type3.getId()) {  //图片
                mCurrentRatioType = MODE_IMAGE_TYPE;
            }
            // The mode is stored on the shared model before either event is posted.
            WechatView.wechatModel.setExportModeStyle(mCurrentRatioType);
            EventBus.getDefault().post(new WechatChangeEvent());
            EventBus.getDefault().post(new RefreshEvent());
        });
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
        });

    }
}
