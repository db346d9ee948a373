/*
 * Measures a VideoView to a fixed width-to-height ratio set through setAspectRatio, which asks for
 * a new layout pass only when the ratio actually changes. With no positive ratio, or with neither
 * side constrained, measuring falls back to VideoView's own logic. Otherwise one side is taken
 * from the parent's spec and the other is derived from the ratio.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 按固定宽高比测量的 VideoView（宽 / 高），比例为 0 时按 VideoView 自身测量
 */
public class AspectRatioVideoView extends VideoView {

    /**
     * Width divided by height. It stays 0 until set, and any value of 0 or below means no fixed
     * ratio.
     */
    private float mAspectRatio;

    public AspectRatioVideoView(Context context) {
        super(context);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    /**
     * The largest size of the given ratio that fits the space offered. An exact side is kept and
     * the other follows the ratio, unless that would overflow its own limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            // Height is free, as inside a vertical scroller, so the width is taken as offered and
            // the height follows it.
            width = widthSize;
            height = Math.round(width / mAspectRatio);
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            height = heightSize;
            width = Math.round(height * mAspectRatio);
        } else {
            // Both sides are bounded, so the width is filled first and both are shrunk if the
            // derived height overflows. For example, ratio 2 offered 1000 by 400 gives height 500,
            // which is too tall, so the result is 800 by 400.
            width = widthSize;
            height = Math.round(width / mAspectRatio);
            if (height > heightSize) {
                height = heightSize;
                width = Math.round(height * mAspectRatio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
