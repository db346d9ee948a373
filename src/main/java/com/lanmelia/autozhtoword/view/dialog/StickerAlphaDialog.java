/*
 * Presents a bottom sheet with three sliders that adjust a sticker's alpha, rotation and scale,
 * reporting each user-driven change to an optional listener. Starting values travel in the
 * fragment's arguments bundle and are read back in onCreate, while the listeners are plain fields
 * set by newInstance. Each slider converts between its progress units and the listener's units:
 * alpha maps 0-255 to percent, rotation is normalized into 0-359 whole degrees, and scale is
 * multiplied by 100. Only changes with fromUser true reach a listener, so setting the initial
 * positions never fires one.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmelia.autozhtoword.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * 贴图透明度、旋转角度和缩放调节对话框（BottomSheetDialogFragment形式）
 */
public class StickerAlphaDialog extends BottomSheetDialogFragment {
    private static final String ARG_ALPHA = "alpha";
    private static final String ARG_ROTATION = "rotation";
    private static final String ARG_SCALE = "scale";
    
    /**
     * Defaults used when no arguments are present: fully transparent, no rotation, scale 1.
     */
    private int currentAlpha = 0;
    private float currentRotation = 0f;
    private float currentScale = 1.0f;
    private OnAlphaChangeListener listener;
    private OnRotationChangeListener rotationListener;
    private OnScaleChangeListener scaleListener;
    
    public interface OnAlphaChangeListener {
        void onAlphaChanged(int alpha);
    }
    
    public interface OnRotationChangeListener {
        void onRotationChanged(float rotation);
    }
    
    public interface OnScaleChangeListener {
        void onScaleChanged(float scale);
    }
    
    /**
     * Alpha-only form: rotation 0, scale 1, and no rotation or scale listener.
     */
    public static StickerAlphaDialog newInstance(int currentAlpha, OnAlphaChangeListener listener) {
        return newInstance(currentAlpha, 0f, 1.0f, listener, null, null);
    }
    
    public static StickerAlphaDialog newInstance(int currentAlpha, float currentRotation, float currentScale, 
                                                  OnAlphaChangeListener alphaListener, 
                                                  OnRotationChangeListener rotationListener,
                                                  OnScaleChangeListener scaleListener) {
        StickerAlphaDialog dialog = new StickerAlphaDialog();
        Bundle args = new Bundle();
        // Starting values go into the arguments so onCreate can read them; the listeners are
        // assigned straight to the instance.
        args.putInt(ARG_ALPHA, currentAlpha);
        args.putFloat(ARG_ROTATION, currentRotation);
        args.putFloat(ARG_SCALE, currentScale);
        dialog.setArguments(args);
        dialog.listener = alphaListener;
        dialog.rotationListener = rotationListener;
        dialog.scaleListener = scaleListener;
        return dialog;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created to apply the bottom-sheet theme.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        if (getArguments() != null) {
            currentAlpha = getArguments().getInt(ARG_ALPHA, 0);
            currentRotation = getArguments().getFloat(ARG_ROTATION, 0f);
            currentScale = getArguments().getFloat(ARG_SCALE, 1.0f);
        }
    }
    
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A transparent window background lets the layout's own background show.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sticker_alpha, container, false);
        return view;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Dims the content behind the sheet at half strength.
            getDialog().getWindow().setDimAmount(0.5f);
            // 确保背景透明，不遮挡视图
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // 确保根视图也是透明的
            if (getDialog().getWindow().getDecorView() != null) {
                getDialog().getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
            }
        }
        initView(view);
    }
    
    private void initView(View view) {
        // 初始化透明度SeekBar
        SeekBar sbAlpha = view.findViewById(R.id.sb_alpha);
        TextView tvAlpha = view.findViewById(R.id.tv_alpha);
        // Converts 0-255 to a truncated percent, e.g. 128 * 100 / 255 = 50.19, giving 50.
        int alphaProgress = (int) (currentAlpha * 100f / 255f);
        sbAlpha.setProgress(alphaProgress);
        tvAlpha.setText(alphaProgress + "%");
        
        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The reverse mapping also truncates: 50% gives 127.5, so 127, meaning a start
                    // value of 128 reports 127 after dragging back to the same spot.
                    int alpha = (int) (progress * 255f / 100f);
                    tvAlpha.setText(progress + "%");
                    if (listener != null) {
                        listener.onAlphaChanged(alpha);
                    }
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        
        // 初始化旋转角度SeekBar
        SeekBar sbRotation = view.findViewById(R.id.sb_rotation);
        TextView tvRotation = view.findViewById(R.id.tv_rotation);
        // Java's % keeps the sign, so adding 360 and taking % again folds any angle into 0-360:
        // -90 becomes 270 and 450 becomes 90; the cast then drops fractions, e.g. 45.7 gives 45.
        int rotationProgress = (int) ((currentRotation % 360 + 360) % 360);
        sbRotation.setProgress(rotationProgress);
        tvRotation.setText(rotationProgress + "°");
        
        sbRotation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is taken as degrees directly.
                    float rotation = progress;
                    tvRotation.setText(progress + "°");
                    if (rotationListener != null) {
                        rotationListener.onRotationChanged(rotation);
                    }
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        
        // 初始化缩放SeekBar
        SeekBar sbScale = view.findViewById(R.id.sb_scale);
        TextView tvScale = view.findViewById(R.id.tv_scale);
        // 将缩放值（0.1-2.0）转换为进度（10-200）
        int scaleProgress = (int) (currentScale * 100);
        if (scaleProgress < 10) scaleProgress = 10; // 最小10%
        if (scaleProgress > 200) scaleProgress = 200; // 最大200%
        sbScale.setProgress(scaleProgress);
        tvScale.setText(scaleProgress + "%");
        
        sbScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // 将进度（10-200）转换为缩放值（0.1-2.0）
                    float scale = progress / 100f;
                    tvScale.setText(progress + "%");
                    if (scaleListener != null) {
                        scaleListener.onScaleChanged(scale);
                    }
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
