/*
 * Draws a chat-bubble TextView: a rounded rectangle in the background colour, starting arrowWidth
 * left of the left padding, with a triangle filling the gap to x=0 and pointing left. The text is
 * drawn on top of both. Sizes come from XML attributes, and setters change them at runtime. onDraw
 * replaces zero sizes with dp defaults and stores them in the fields.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;

public class ArrowTextView extends TextView {

    private float arrowWidth;// 箭头宽度,单位是px
    private float arrowInHeight;// 箭头所在区域的最大高度,箭头位于其一半处
    private float radius;// 圆角矩形的圆角半径
    private int color;// 背景色

    public ArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini(context, attrs);
    }

    private void ini(Context context, AttributeSet attrs) {
        // Reads three dimensions by index, each defaulting to 0. The colour always comes from the
        // colour resource, not from the attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArrowTextView);
        radius = a.getDimension(3, 0);
        arrowWidth = a.getDimension(1, 0);
        arrowInHeight = a.getDimension(0, 0);
        a.recycle();
        color = ContextCompat.getColor(getContext(), R.color.chat_item_back);
    }

    public ArrowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ini(context, attrs);
    }

    /**
     * Skips ini, so all sizes fall back to the onDraw defaults and colour 0 paints red.
     */
    public ArrowTextView(Context context) {
        super(context);
    }

    public void setArrowWidth(float arrowLength) {
        this.arrowWidth = arrowLength;
        invalidate();
    }

    public void setArrowInHeight(float arrowInLength) {
        this.arrowInHeight = arrowInLength;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setBgColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();// 创建画笔
        paint.setColor(color == 0 ? Color.RED : color);// 给画笔颜色
        paint.setAntiAlias(true);//消除锯齿
        // The defaults of 5dp, 10dp and 50dp are written back to the fields, so setting 0 later
        // also restores them.
        if (radius == 0)
            radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        if (arrowWidth == 0)
            arrowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // With paddingLeft 30px and arrowWidth 10px, left is 20. The bubble starts at x=20, and
        // the arrow's base spans y=h/2±5 at that x.
        int left = (int) (getPaddingLeft() - arrowWidth);//圆角矩形到左边终点
        RectF r = new RectF(left, 0, getWidth(), getHeight());// 圆角矩形区域
        canvas.drawRoundRect(r, radius, radius, paint);// 绘制圆角矩形

        int height = getHeight();
        if (arrowInHeight == 0)
            arrowInHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        // The arrow is centred in the top band, never below arrowInHeight/2. In a 200px view with
        // a 150px band, the tip sits at y=75.
        height = (int) (height > arrowInHeight ? arrowInHeight : height);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);// 设置填充方式为奇偶规则

        //绘制小箭头
        path.moveTo(0, height / 2);               // 此点为多边形的起点
        path.lineTo(left, height / 2 - arrowWidth / 2);//底边
        path.lineTo(left, height / 2 + arrowWidth / 2);//斜边
        path.lineTo(0, height / 2);               // 此点为多边形的起点
        path.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path, paint);// 绘制这个三角形
        // Called last so the text paints over the bubble.
        super.onDraw(canvas);
    }
}
