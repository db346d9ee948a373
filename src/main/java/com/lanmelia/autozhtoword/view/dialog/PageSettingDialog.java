/*
 * Shows a full-width dialog pinned to the bottom of the screen for page-number settings, and
 * applies each change both to stored preferences and to the page-number TextView. On construction
 * it reads four prefix-keyed preferences, fills the check boxes, seek bar and radio group from
 * them, attaches listeners and calls show() itself, so callers only need to construct it. Text
 * size and position live in static fields, so the latest values can be read without an instance.
 * The single-page toggle and the size slider also call the callback with true; the visibility
 * toggle and position choice do not.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.xiaopo.flying.sticker.QuickPreference;

public class PageSettingDialog extends Dialog {
    private final BaseActivity mActivity;
    private final TextView mPageTextView;
    private final ICallBack mCallBack;
    private final String mPrefix;
    /**
     * Static, and values run 0 (start), 1 (center) or 2 (end); each new dialog overwrites it from
     * preferences, and the radio group updates it.
     */
    public static int mPageTextPosition;
    /**
     * Text size used directly as the TextView size; reset from preferences on each construction
     * and updated on every slider step.
     */
    public static int mPageTextSize;


    /**
     * Building the dialog also shows it; mPageTextView may be null, in which case the show-page
     * row is hidden.
     */
    public PageSettingDialog(BaseActivity activity, TextView mPageTextView, String mPrefix, ICallBack mCallBack) {
        super(activity);
        this.mPrefix = mPrefix;
        this.mCallBack = mCallBack;
        this.mActivity = activity;
        this.mPageTextView = mPageTextView;
        initView();
    }

    private void initView() {
        QuickPreference sharedPreferences = mActivity.sharedPreferences;
        // Keys join the caller's prefix and a suffix, e.g. prefix "a" reads "a_is_show_page"; the
        // save calls below pass the suffix and the prefix separately.
        boolean isShowPage = sharedPreferences.getBoolean(mPrefix + "_is_show_page", true);
        boolean isSinglePage = sharedPreferences.getBoolean(mPrefix + "_is_single_page", true);
        // With nothing stored, position defaults to 1 (center) and size to 8.
        mPageTextPosition = sharedPreferences.getInt(mPrefix + "_page_text_position", 1);
        mPageTextSize = sharedPreferences.getInt(mPrefix + "_page_text_size", 8);

        setContentView(R.layout.dialog_page_setting);

        final Window window = getWindow();

        Display d = mActivity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高

        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值

        // Display width in pixels; together with bottom gravity the dialog spans the screen along
        // its lower edge.
        p.width = d.getWidth();    //宽度设置为屏幕的
        window.setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(p);     //设置生效
        window.setBackgroundDrawableResource(android.R.color.transparent);//设置的是透明
        LinearLayout ll_show_page = findViewById(R.id.ll_show_page);
        // INVISIBLE rather than GONE keeps the row's space in the layout while hiding it.
        ll_show_page.setVisibility(mPageTextView == null ? View.INVISIBLE : View.VISIBLE);
        if (mPageTextView != null) {
            // Applies the stored size at once, so the preview matches the slider before any
            // change.
            mPageTextView.setTextSize(mPageTextSize);
        }

        CheckBox cb_is_page = findViewById(R.id.cb_is_page);
        cb_is_page.setChecked(isShowPage);
        // Each toggle saves the flag and shows or removes the page text; no callback is made here.
        cb_is_page.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mActivity.saveSharedPreferences("is_show_page", mPrefix, isChecked);
            if (mPageTextView != null) {
                mPageTextView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        CheckBox cb_is_single = findViewById(R.id.cb_is_single);
        cb_is_single.setChecked(isSinglePage);
        // Saves the flag, then signals the callback with true when one was given.
        cb_is_single.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mActivity.saveSharedPreferences("is_single_page", mPrefix, isChecked);
            if (this.mCallBack != null) {
                mCallBack.callBack(true);
            }
        });
        SeekBar sb_page_text_size = findViewById(R.id.sb_page_text_size);
        TextView tv_page_text_size = findViewById(R.id.tv_page_text_size);
        // Progress is set before the listener is attached, so this initial value triggers no save
        // or callback.
        sb_page_text_size.setProgress(mPageTextSize);
        tv_page_text_size.setText(String.valueOf(mPageTextSize));
        sb_page_text_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every progress step, including each step of a drag, so saving and the
                // callback repeat while dragging; progress becomes the size as is, e.g. 12 gives
                // setTextSize(12).
                mActivity.saveSharedPreferences("page_text_size", mPrefix, progress);
                mPageTextSize = progress;
                mPageTextView.setTextSize(mPageTextSize);
                tv_page_text_size.setText(String.valueOf(mPageTextSize));
                if (mCallBack != null) {
                    mCallBack.callBack(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        RadioGroup rg_type_layout = findViewById(R.id.rg_type_layout);
        RadioButton rb_type1 = findViewById(R.id.rb_type1);
        RadioButton rb_type2 = findViewById(R.id.rb_type2);
        RadioButton rb_type3 = findViewById(R.id.rb_type3);
        // A stored value outside 0-2 leaves no button checked.
        if (mPageTextPosition == 0) {
            rb_type1.setChecked(true);
        } else if (mPageTextPosition == 1) {
            rb_type2.setChecked(true);
        } else if (mPageTextPosition == 2) {
            rb_type3.setChecked(true);
        }

        // The listener is attached after the initial check above, so restoring the stored choice
        // does not save it again; each pick sets the position and horizontal gravity, then saves.
        rg_type_layout.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rb_type1.getId()) {
                mPageTextPosition = 0;
                mPageTextView.setGravity(Gravity.START);
            } else if (checkedId == rb_type2.getId()) {
                mPageTextPosition = 1;
                mPageTextView.setGravity(Gravity.CENTER);
            } else if (checkedId == rb_type3.getId()) {
                mPageTextPosition = 2;
                mPageTextView.setGravity(Gravity.END);
            }
            mActivity.saveSharedPreferences("page_text_position", mPrefix, mPageTextPosition);
        });
        // Shown only after every view is bound.
        show();
    }
}
