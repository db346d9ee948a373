/*
 * A TextView with rounded corners and an optional border, both handled by a RoundViewHelper that
 * stores four corner radii. Those radii are ordered top-left, top-right, bottom-left,
 * bottom-right. Each setter updates one or more of those slots and the helper redraws the view.
 * draw clips the background and text to the rounded outline, restores the canvas, then paints the
 * border over the result.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 圆角、描边的 TextView；OutlinedTextView 把描边改为文字描边
 */
public class RoundTextView extends AppCompatTextView implements RoundMethodInterface {

    private final RoundViewHelper roundHelper;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's default TextView styling, which a default of 0
        // would drop.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        roundHelper = new RoundViewHelper(this);
    }

    @Override
    public void setStrokeColor(int color) {
        roundHelper.setStrokeColor(color);
    }

    @Override
    public void setStrokeWidth(float width) {
        roundHelper.setStrokeWidth(width);
    }

    @Override
    public void setStrokeWidthColor(float width, int color) {
        // Width first and then colour; each setter redraws on its own.
        setStrokeWidth(width);
        setStrokeColor(color);
    }

    @Override
    public void setRadius(float radius) {
        roundHelper.setRadius(radius, radius, radius, radius);
    }

    @Override
    public void setRadiusTop(float radius) {
        roundHelper.setCorner(0, radius);
        roundHelper.setCorner(1, radius);
    }

    @Override
    public void setRadiusLeft(float radius) {
        roundHelper.setCorner(0, radius);
        roundHelper.setCorner(2, radius);
    }

    @Override
    public void setRadiusBottom(float radius) {
        // The bottom edge is slots 2 and 3.
        roundHelper.setCorner(2, radius);
        roundHelper.setCorner(3, radius);
    }

    @Override
    public void setRadiusRight(float radius) {
        roundHelper.setCorner(1, radius);
        roundHelper.setCorner(3, radius);
    }

    @Override
    public void setRadiusTopLeft(float radius) {
        roundHelper.setCorner(0, radius);
    }

    @Override
    public void setRadiusTopRight(float radius) {
        roundHelper.setCorner(1, radius);
    }

    @Override
    public void setRadiusBottomLeft(float radius) {
        roundHelper.setCorner(2, radius);
    }

    @Override
    public void setRadiusBottomRight(float radius) {
        roundHelper.setCorner(3, radius);
    }

    @Override
    public void setRadius(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        roundHelper.setRadius(topLeft, topRight, bottomLeft, bottomRight);
    }

    @Override
    public void draw(Canvas canvas) {
        // draw covers the background as well as the text, so both are rounded. The returned count
        // is -1 when there is nothing to clip.
        int save = roundHelper.clip(canvas);
        super.draw(canvas);
        roundHelper.restore(canvas, save);
        // The border comes after the restore so the clip cannot trim it.
        roundHelper.drawStroke(canvas);
    }
}
