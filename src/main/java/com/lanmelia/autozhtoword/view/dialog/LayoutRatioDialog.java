/*
 * Shows a bottom sheet of seven aspect-ratio radio buttons and remembers the choice per prefix.
 * onCreate reads the prefix argument. initView relabels buttons and picks a default for that
 * prefix, then checks the button stored in the host BaseActivity's preferences under prefix +
 * "_layout_type". A shared click listener unchecks the other visible buttons, saves the new type
 * through the activity and passes it to the callback. The sheet stays open after a choice.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * 布局比例选择器 Dialog
 */
public class LayoutRatioDialog extends BottomSheetDialogFragment {

    // 定义布局类型常量
    public static final int RATIO_3_4_TYPE = 1;
    /**
     * The values 1 to 7 are what gets saved and sent to the callback, and they map in order onto
     * rb_type1 to rb_type7.
     */
    public static final int RATIO_4_3_TYPE = 2;
    public static final int RATIO_9_16_TYPE = 3;
    public static final int RATIO_16_9_TYPE = 4;
    public static final int RATIO_1_1_TYPE = 5;
    public static final int RATIO_2_3_TYPE = 6;
    public static final int RATIO_FULL_TYPE = 7;

    private static final String ARG_PREFIX = "prefix";
    /**
     * Selects the default ratio and prefixes the preference key. It stays null when the fragment
     * has no arguments.
     */
    private String mPrefix;
    private BaseActivity mActivity;


    /**
     * Set on the instance rather than in the arguments, so an instance the system recreates has no
     * callback. The listener checks for that case.
     */
    private ICallBack callBack;

    // 标记当前选择的类型，默认 3:4
    private int mCurrentRatioType = RATIO_3_4_TYPE;

    public static LayoutRatioDialog newInstance(String prefix, ICallBack callBack) {
        LayoutRatioDialog fragment = new LayoutRatioDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PREFIX, prefix);
        fragment.setArguments(args);
        fragment.callBack = callBack;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置底部弹窗样式
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        if (getArguments() != null) {
            mPrefix = getArguments().getString(ARG_PREFIX, "");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // 去除默认灰色背景
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_layout_ratio, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a BaseActivity host nothing is read or saved, and initView checks the 3:4
        // button.
        if (getActivity() instanceof BaseActivity) {
            mActivity = (BaseActivity) getActivity();
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            // 设置背景变暗的程度 (0.0f为全透明，1.0f为全黑，0.5f是常用透明灰影比例)
            getDialog().getWindow().setDimAmount(0.5f);
            // 设置背景透明以免黑边
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().getWindow().getDecorView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }

        initView(view);
    }

    private void initView(View view) {
        RadioButton rbType1 = view.findViewById(R.id.rb_type1);
        RadioButton rbType2 = view.findViewById(R.id.rb_type2);
        RadioButton rbType3 = view.findViewById(R.id.rb_type3);
        RadioButton rbType4 = view.findViewById(R.id.rb_type4);
        RadioButton rbType5 = view.findViewById(R.id.rb_type5);
        RadioButton rbType6 = view.findViewById(R.id.rb_type6);
        RadioButton rbType7 = view.findViewById(R.id.rb_type7);
        LinearLayout llFullscreenLayout = view.findViewById(R.id.ll_fullscreen_layout);

        // The array order matches type values 1 to 7.
        final RadioButton[] radioButtons = {rbType1, rbType2, rbType3, rbType4, rbType5, rbType6, rbType7};

        // Every button starts unchecked, so only the one restored below ends up checked.
        for (RadioButton rb : radioButtons) {
            if (rb != null) rb.setChecked(false);
        }

        // 根据不同前缀设置默认选中项与可视化状态
        int defaultType = RATIO_3_4_TYPE;
        // Example: prefix "SCROLL_TEXT" with nothing saved relabels buttons 1 and 3, shows the
        // full-screen row and reads "SCROLL_TEXT_layout_type" with default 3, so rb_type3 is
        // checked. Any prefix other than these two keeps default 1.
        if (TextUtils.equals(mPrefix, "MARKET_TEXT")) {
            rbType1.setText("3 : 4");
            rbType2.setText("4 : 3（默认）");
            defaultType = RATIO_4_3_TYPE;
        } else if (TextUtils.equals(mPrefix, "SCROLL_TEXT")) {
            rbType1.setText("3 : 4");
            rbType3.setText("9 : 16（默认）");
            llFullscreenLayout.setVisibility(View.VISIBLE);
            defaultType = RATIO_9_16_TYPE;
        }

        if (mActivity != null) {
            // A saved value outside 1 to 7 matches no branch and leaves every button unchecked.
            int savedType = mActivity.sharedPreferences.getInt(mPrefix + "_layout_type", defaultType);
            if (savedType == RATIO_3_4_TYPE) rbType1.setChecked(true);
            else if (savedType == RATIO_4_3_TYPE) rbType2.setChecked(true);
            else if (savedType == RATIO_9_16_TYPE) rbType3.setChecked(true);
            else if (savedType == RATIO_16_9_TYPE) rbType4.setChecked(true);
            else if (savedType == RATIO_1_1_TYPE) rbType5.setChecked(true);
            else if (savedType == RATIO_2_3_TYPE) rbType6.setChecked(true);
            else if (savedType == RATIO_FULL_TYPE) rbType7.setChecked(true);
        } else {
            rbType1.setChecked(true);
        }

        // Unchecks each button whose own visibility flag is VISIBLE, checks the clicked one and
        // maps it back to its type value.
        View.OnClickListener listener = v -> {
            RadioButton clickedButton = (RadioButton) v;
            for (RadioButton rb : radioButtons) {
                if (rb != null && rb.getVisibility() == View.VISIBLE) rb.setChecked(false);
            }
            clickedButton.setChecked(true);

            if (clickedButton == rbType1) mCurrentRatioType = RATIO_3_4_TYPE;
            else if (clickedButton == rbType2) mCurrentRatioType = RATIO_4_3_TYPE;
            else if (clickedButton == rbType3) mCurrentRatioType = RATIO_9_16_TYPE;
            else if (clickedButton == rbType4) mCurrentRatioType = RATIO_16_9_TYPE;
            else if (clickedButton == rbType5) mCurrentRatioType = RATIO_1_1_TYPE;
            else if (clickedButton == rbType6) mCurrentRatioType = RATIO_2_3_TYPE;
            else if (clickedButton == rbType7) mCurrentRatioType = RATIO_FULL_TYPE;

            // Each of the save and the callback is skipped when its target is null. The dialog is
            // not dismissed, so the user can keep switching.
            if (mActivity != null) mActivity.saveSharedPreferences("layout_type", mPrefix, mCurrentRatioType);
            if (callBack != null) callBack.callBack(mCurrentRatioType);
        };

        for (RadioButton rb : radioButtons) {
            if (rb != null) rb.setOnClickListener(listener);
        }
    }
}
