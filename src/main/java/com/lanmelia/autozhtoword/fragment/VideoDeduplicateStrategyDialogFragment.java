/*
 * Bottom-sheet dialog with five switches for video deduplication: zoom, mirror, MD5, frame drop
 * and frame interpolation. onCreate loads the saved states from QuickPreference into fields, and
 * onCreateView copies them onto the switches. Confirm writes the switch states back under the same
 * five keys, reports them to OnStrategyChangeListener and closes the dialog. Cancel closes without
 * saving or notifying. Each dismissal reaches OnDismissListener through onDismiss.
 */
package com.lanmelia.autozhtoword.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanmelia.autozhtoword.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.xiaopo.flying.sticker.QuickPreference;

public class VideoDeduplicateStrategyDialogFragment extends BottomSheetDialogFragment {

    /**
     * These fields hold the values loaded from preferences. They only seed the switches and are
     * not updated when the user confirms.
     */
    private boolean enableZoom = false;
    private boolean enableMirror = false;
    private boolean enableMd5 = false;
    private boolean enableFrameDrop = false;
    private boolean enableFrameInterpolation = false;
    private OnStrategyChangeListener listener;
    private OnDismissListener onDismissListener;
    /**
     * Created in onCreate, loadStrategyFromPreferences or the confirm handler, whichever first
     * runs with a Context.
     */
    private QuickPreference sharedPreferences;

    private Switch switchZoom;
    private Switch switchMirror;
    private Switch switchMd5;
    private Switch switchFrameDrop;
    private Switch switchFrameInterpolation;

    public static VideoDeduplicateStrategyDialogFragment newInstance() {
        return new VideoDeduplicateStrategyDialogFragment();
    }

    /**
     * 从SharedPreferences加载策略状态
     */
    private void loadStrategyFromPreferences() {
        // Guarded creation, so this method does not depend on onCreate having set the store. A
        // missing key reads as false.
        if (sharedPreferences == null && getContext() != null) {
            sharedPreferences = new QuickPreference(getContext());
        }

        if (sharedPreferences != null) {
            enableZoom = sharedPreferences.getBoolean("video_deduplicate_enable_zoom", false);
            enableMirror = sharedPreferences.getBoolean("video_deduplicate_enable_mirror", false);
            enableMd5 = sharedPreferences.getBoolean("video_deduplicate_enable_md5", false);
            enableFrameDrop = sharedPreferences.getBoolean("video_deduplicate_enable_frame_drop", false);
            enableFrameInterpolation = sharedPreferences.getBoolean("video_deduplicate_enable_frame_interpolation", false);
        }
    }

    public void setOnStrategyChangeListener(OnStrategyChangeListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the bottom-sheet style before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle);

        // 初始化SharedPreferences
        if (getContext() != null) {
            sharedPreferences = new QuickPreference(getContext());
            // Has to run before onCreateView, because the switches are seeded from the fields it
            // fills.
            loadStrategyFromPreferences();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background lets the layout's own background show through.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_video_deduplicate_strategy, container, false);

        // 初始化视图
        switchZoom = view.findViewById(R.id.switch_zoom);
        switchMirror = view.findViewById(R.id.switch_mirror);
        switchMd5 = view.findViewById(R.id.switch_md5);
        switchFrameDrop = view.findViewById(R.id.switch_frame_drop);
        switchFrameInterpolation = view.findViewById(R.id.switch_frame_interpolation);
        TextView btnConfirm = view.findViewById(R.id.tv_confirm);
        TextView btnCancel = view.findViewById(R.id.tv_cancel);

        // 设置初始状态
        switchZoom.setChecked(enableZoom);
        switchMirror.setChecked(enableMirror);
        switchMd5.setChecked(enableMd5);
        switchFrameDrop.setChecked(enableFrameDrop);
        switchFrameInterpolation.setChecked(enableFrameInterpolation);

        // 设置确认按钮点击事件
        btnConfirm.setOnClickListener(v -> {
            // 保存到SharedPreferences
            if (sharedPreferences == null && getContext() != null) {
                // Creates the store here if onCreate had no Context at the time.
                sharedPreferences = new QuickPreference(getContext());
            }

            if (sharedPreferences != null) {
                // These keys have to match the ones read in loadStrategyFromPreferences, or
                // confirmed choices are not restored the next time the dialog opens.
                sharedPreferences.putBoolean("video_deduplicate_enable_zoom", switchZoom.isChecked());
                sharedPreferences.putBoolean("video_deduplicate_enable_mirror", switchMirror.isChecked());
                sharedPreferences.putBoolean("video_deduplicate_enable_md5", switchMd5.isChecked());
                sharedPreferences.putBoolean("video_deduplicate_enable_frame_drop", switchFrameDrop.isChecked());
                sharedPreferences.putBoolean("video_deduplicate_enable_frame_interpolation", switchFrameInterpolation.isChecked());
            }

            if (listener != null) {
                // The listener receives the same live switch states that were just saved, in the
                // order zoom, mirror, md5, frameDrop, frameInterpolation.
                listener.onStrategyChanged(
                        switchZoom.isChecked(),
                        switchMirror.isChecked(),
                        switchMd5.isChecked(),
                        switchFrameDrop.isChecked(),
                        switchFrameInterpolation.isChecked()
                );
            }
            // dismiss() leads to onDismiss below, so on confirm OnDismissListener fires after
            // OnStrategyChangeListener.
            dismiss();
        });

        // 设置取消按钮点击事件
        btnCancel.setOnClickListener(v -> {
            // Leaves preferences untouched and drops any switch changes.
            dismiss();
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置对话框遮罩和透明背景
        if (getDialog() != null) {
            // Dims the content behind the sheet to half strength, then clears the window and decor
            // view backgrounds again now that the dialog's views exist.
            getDialog().getWindow().setDimAmount(0.5f);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            // Runs for every dismissal, whether by confirm, by cancel or otherwise.
            onDismissListener.onDismiss();
        }
    }

    /**
     * 策略变更监听器
     */
    public interface OnStrategyChangeListener {
        void onStrategyChanged(boolean zoom, boolean mirror, boolean md5, boolean frameDrop, boolean frameInterpolation);
    }

    /**
     * 对话框关闭监听器
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
