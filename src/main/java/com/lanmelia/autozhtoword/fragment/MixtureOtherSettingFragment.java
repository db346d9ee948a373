/*
 * Bottom dialog whose seek bar edits one per-prefix speed preference. It restores the saved value
 * when the view is created, saves on every move, and has a reset row that writes the default back.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;

/**
 * 混剪其他设置：素材视频的播放速度，按十分之一倍保存在 prefix + "_voice_speed"（0.5 到 2 倍，默认 10 即 1 倍），
 * 预览和录屏的 MixtureVideoView 读取同一个值
 */
public class MixtureOtherSettingFragment extends DialogFragment {
    /**
     * Seek-bar progress 0 maps to this value, so a stored value equals progress + 5.
     */
    private static final int MIN_SPEED = 5;
    private static final int DEFAULT_SPEED = 10;

    private BaseActivity baseActivity;
    private String prefix;
    private SeekBar sb_video_speed;
    private TextView tv_video_speed;

    public static MixtureOtherSettingFragment newInstance(String prefix) {
        Bundle args = new Bundle();
        args.putString("prefix", prefix);
        MixtureOtherSettingFragment fragment = new MixtureOtherSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, so the dialog shows only the inflated layout.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_mixture_other_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments exist only when the fragment is built through newInstance.
        prefix = getArguments().getString("prefix");
        // The host must be a BaseActivity; any other activity makes this cast throw.
        baseActivity = (BaseActivity) getActivity();

        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(p);
        // The window is full width and pinned to the bottom; the transparent window background
        // leaves only the layout's own drawing visible.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        sb_video_speed = view.findViewById(R.id.sb_video_speed);
        tv_video_speed = view.findViewById(R.id.tv_video_speed);

        int speed = baseActivity.sharedPreferences.getInt(prefix + "_voice_speed", DEFAULT_SPEED);
        // The saved value is restored before the listener is attached, so restoring does not write
        // it back.
        sb_video_speed.setProgress(speed - MIN_SPEED);
        showSpeed(speed);
        sb_video_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                showSpeed(i + MIN_SPEED);
                // The value is saved on every change while dragging, not only when the thumb is
                // released. For example, progress 10 stores 15 and shows "1.5x".
                baseActivity.saveSharedPreferences("voice_speed", prefix, i + MIN_SPEED);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        view.findViewById(R.id.ll_reset).setOnClickListener(v -> {
            baseActivity.saveSharedPreferences("voice_speed", prefix, DEFAULT_SPEED);
            // setProgress also fires the listener when the position moves, which writes the
            // default a second time.
            sb_video_speed.setProgress(DEFAULT_SPEED - MIN_SPEED);
            showSpeed(DEFAULT_SPEED);
        });
    }

    private void showSpeed(int speed) {
        // Stored tenths are shown as a float: 10 shows as "1.0x" and 5 as "0.5x".
        tv_video_speed.setText(String.format("%sx", speed / 10f));
    }
}
