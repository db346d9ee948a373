package com.lanmelia.autozhtoword.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Corner radii and border shared by the Round* views. Corners are kept in the order top-left,
 * top-right, bottom-left, bottom-right, as in RoundMethodInterface.
 */
class RoundViewHelper {

    private final View view;
    private final float[] radii = new float[4];
    private float strokeWidth;
    private int strokeColor;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    RoundViewHelper(View view) {
        this.view = view;
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    void setRadius(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        radii[0] = topLeft;
        radii[1] = topRight;
        radii[2] = bottomLeft;
        radii[3] = bottomRight;
        view.invalidate();
    }

    void setCorner(int index, float radius) {
        radii[index] = radius;
        view.invalidate();
    }

    void setStrokeWidth(float width) {
        strokeWidth = width;
        view.invalidate();
    }

    void setStrokeColor(int color) {
        strokeColor = color;
        view.invalidate();
    }

    /**
     * Radii for Path.addRoundRect (x,y pairs clockwise from top-left). A radius larger than half
     * the shorter side is cut to that half, so a large radius turns a square into a circle and a
     * rectangle into a capsule.
     */
    static float[] getCornerRadii(float[] radii, float width, float height) {
        float max = Math.max(0f, Math.min(width, height) / 2f);
        float tl = Math.max(0f, Math.min(radii[0], max));
        float tr = Math.max(0f, Math.min(radii[1], max));
        float bl = Math.max(0f, Math.min(radii[2], max));
        float br = Math.max(0f, Math.min(radii[3], max));
        return new float[]{tl, tl, tr, tr, br, br, bl, bl};
    }

    private boolean hasRadius() {
        return radii[0] > 0 || radii[1] > 0 || radii[2] > 0 || radii[3] > 0;
    }

    /**
     * Clips the canvas to the rounded outline; returns the save count to restore, or -1 when
     * there is nothing to clip.
     */
    int clip(Canvas canvas) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (!hasRadius() || width <= 0 || height <= 0) {
            return -1;
        }
        int save = canvas.save();
        path.reset();
        rect.set(0, 0, width, height);
        path.addRoundRect(rect, getCornerRadii(radii, width, height), Path.Direction.CW);
        canvas.clipPath(path);
        return save;
    }

    void restore(Canvas canvas, int save) {
        if (save >= 0) {
            canvas.restoreToCount(save);
        }
    }

    /**
     * 描边画在视图内侧
     */
    void drawStroke(Canvas canvas) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (strokeWidth <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float half = strokeWidth / 2f;
        rect.set(half, half, width - half, height - half);
        float[] inner = new float[4];
        for (int i = 0; i < 4; i++) {
            inner[i] = Math.max(0f, radii[i] - half);
        }
        path.reset();
        path.addRoundRect(rect, getCornerRadii(inner, rect.width(), rect.height()), Path.Direction.CW);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        canvas.drawPath(path, strokePaint);
    }
}
