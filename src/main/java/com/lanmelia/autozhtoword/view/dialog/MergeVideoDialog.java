/*
 * Shows a centred export-choice dialog as soon as it is constructed and routes each choice to one
 * of two callbacks supplied by the caller. Manual recording calls mCallBack with true. Fixed-rate
 * export stores a value in CreatePictureHelper.FRAME_RATE_NUMBER and calls mCallBack with null.
 * The two auto-record entries call mAutoRecordCallBack with false or true. For the paid entries,
 * non-VIP users are sent to VipActivity instead, and every handler stops both shared audio players
 * and dismisses the dialog, most of them after logging an analytics event through doPostExpose.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.util.AudioPlayBackMusicInstance;
import com.lanmelia.autozhtoword.util.AudioPlayInstance;
import com.lanmelia.autozhtoword.util.CreatePictureHelper;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.UMEventHelper;

import java.util.HashMap;
import java.util.Map;

public class MergeVideoDialog extends Dialog {
    /**
     * When true the original export row is hidden; the row is also hidden whenever
     * MainActivity.isOpenHeGuiStyle is set.
     */
    private final boolean isHideOriginExportView;
    private final ICallBack mCallBack;
    private final ICallBack mAutoRecordCallBack;

    /**
     * Prefix of the preference key for the crop checkbox and the style value reported in
     * analytics; the values "WECHAT_VIEW" and "SCROLL_TEXT" also reveal the crop row for VIP
     * users.
     */
    private final String mPrefixStr;

    private final BaseActivity mActivity;

    /**
     * initView runs here and calls show(), so creating the dialog displays it and callers need no
     * separate show().
     */
    public MergeVideoDialog(BaseActivity activity, boolean hideOriginExportView, String prefix, ICallBack callBack, ICallBack autoRecordCallBack) {
        super(activity);
        isHideOriginExportView = hideOriginExportView;
        mAutoRecordCallBack = autoRecordCallBack;
        mPrefixStr = prefix;
        this.mCallBack = callBack;
        this.mActivity = activity;
        initView();
    }


    private void initView() {
        setContentView(R.layout.dialog_merge_video);
        Window window = getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Width is five sixths of the display width, e.g. a 1080 px display gives 1080 * 5 / 6 =
        // 900 px.
        lp.width = d.getWidth() * 5 / 6;
        window.setGravity(Gravity.CENTER);//设置对话框居中显示

        getWindow().setAttributes(lp);//按照前面设置设置窗口
        window.setBackgroundDrawableResource(android.R.color.transparent);//设置对话框的背景为透明
        setCanceledOnTouchOutside(true);//设置点空白处取消对话框的显示

        // Shown before the view lookups below, so the listeners are attached to a dialog that is
        // already on screen.
        show();
        TextView tv_merge_video_30 = (TextView) findViewById(R.id.tv_merge_video_30);
        TextView tv_merge_video_60 = (TextView) findViewById(R.id.tv_merge_video_60);
        TextView tv_merge_video_120 = (TextView) findViewById(R.id.tv_merge_video_120);
        TextView tv_merge_video_record = (TextView) findViewById(R.id.tv_merge_video_record);
        TextView tv_merge_auto_record_normal = (TextView) findViewById(R.id.tv_auto_record_normal);
        TextView tv_merge_auto_record_high = (TextView) findViewById(R.id.tv_auto_record_high);
        LinearLayout ll_origin_export_view = (LinearLayout) findViewById(R.id.ll_origin_export_view);
        // 按需隐藏原始导出入口
        ll_origin_export_view.setVisibility(isHideOriginExportView || MainActivity.isOpenHeGuiStyle ? View.GONE : View.VISIBLE);
        CheckBox cb_crop = findViewById(R.id.cb_crop);
        // Reads the stored flag under prefix + "_is_crop_style", unchecked by default; changes are
        // written back through the activity's saveSharedPreferences with the key "is_crop_style"
        // and the prefix.
        cb_crop.setChecked(mActivity.sharedPreferences.getBoolean(mPrefixStr + "_is_crop_style", false));
        cb_crop.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mActivity.saveSharedPreferences("is_crop_style", mPrefixStr, isChecked);
        });
        LinearLayout ll_vip_layout = findViewById(R.id.ll_vip_layout);
        LinearLayout ll_crop_layout = findViewById(R.id.ll_crop_layout);
        if (MainActivity.isVip) {
            ll_vip_layout.setVisibility(View.GONE);
            // The crop row is only ever made visible here; for non-VIP users or other prefixes it
            // keeps the visibility from the layout.
            if (TextUtils.equals(mPrefixStr, "WECHAT_VIEW") || TextUtils.equals(mPrefixStr, "SCROLL_TEXT")) {
                ll_crop_layout.setVisibility(View.VISIBLE);
            }
        } else {
            ll_vip_layout.setVisibility(View.VISIBLE);
        }
        ll_vip_layout.setOnClickListener(v -> {
            mActivity.startActivity(new Intent(mActivity, VipActivity.class));
            AudioPlayInstance.getInstance().stopAudio();
            AudioPlayBackMusicInstance.getInstance().stopAudio();
            dismiss();
        });
        // Manual recording is open to every user, passes true to mCallBack and logs 0 as the rate
        // value.
        tv_merge_video_record.setOnClickListener(view -> {
            mCallBack.callBack(true);
            dismiss();
            doPostExpose(0);
            AudioPlayInstance.getInstance().stopAudio();
            AudioPlayBackMusicInstance.getInstance().stopAudio();
        });
        // Normal auto-record passes false to the auto-record callback and, unlike the high option,
        // logs no event.
        tv_merge_auto_record_normal.setOnClickListener(view -> {
            if (MainActivity.isVip) {
                mAutoRecordCallBack.callBack(false);
            } else {
                Intent intent = new Intent(getContext(), VipActivity.class);
                getContext().startActivity(intent);
            }
            AudioPlayInstance.getInstance().stopAudio();
            AudioPlayBackMusicInstance.getInstance().stopAudio();
            dismiss();
        });
        tv_merge_auto_record_high.setOnClickListener(view -> {
            if (MainActivity.isVip) {
                mAutoRecordCallBack.callBack(true);
            } else {
                Intent intent = new Intent(getContext(), VipActivity.class);
                getContext().startActivity(intent);
            }
            doPostExpose(3);
            AudioPlayInstance.getInstance().stopAudio();
            AudioPlayBackMusicInstance.getInstance().stopAudio();
            dismiss();
        });
        // The 30, 60 and 120 buttons pass 4, 2 and 1 respectively to startExportVideo.
        tv_merge_video_30.setOnClickListener(view -> {
            startExportVideo(4);
        });
        tv_merge_video_60.setOnClickListener(view -> {
            startExportVideo(2);
        });
        tv_merge_video_120.setOnClickListener(view -> {
            startExportVideo(1);
        });
    }

    /**
     * Only VIP users get the value stored in the shared static field before mCallBack receives
     * null; others are sent to VipActivity. The event is logged in both cases, then audio stops
     * and the dialog closes.
     */
    private void startExportVideo(int frameRateNumber) {
        if (MainActivity.isVip) {
            CreatePictureHelper.FRAME_RATE_NUMBER = frameRateNumber;
            mCallBack.callBack(null);
        } else {
            Intent intent = new Intent(getContext(), VipActivity.class);
            getContext().startActivity(intent);
        }
        doPostExpose(frameRateNumber);
        AudioPlayInstance.getInstance().stopAudio();
        AudioPlayBackMusicInstance.getInstance().stopAudio();
        dismiss();
    }

    /**
     * Sends "tweet_scroll_video_save" with the prefix and the given number, which is the rate
     * value, 0 for manual record or 3 for high auto-record.
     */
    private void doPostExpose(int frameRateNumber) {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("mergeVideoStyle", mPrefixStr);
        objectMap.put("frameRateNumber", frameRateNumber);
        UMEventHelper.INSTANCE.onEventObject(getContext(), "tweet_scroll_video_save", objectMap);
    }
}
