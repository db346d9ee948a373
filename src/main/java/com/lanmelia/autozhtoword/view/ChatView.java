/*
 * Draws a chat bubble behind a FrameLayout's content: a rounded rectangle filled with bgColor plus
 * a triangular tail near the top. The constructor reserves the tail's width as padding on both
 * sides. onLayout then picks the tail's side by comparing the bubble's centre with the parent's
 * centre, and onDraw paints the body and tail according to that choice before the children are
 * drawn over it.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 聊天气泡：圆角矩形加一个指向头像的小三角，内容放在气泡里。The tail points to the side of the
 * parent the bubble sits on (right-hand bubbles are the user's own messages).
 */
public class ChatView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int bgColor = Color.WHITE;
    /**
     * Corner radius in pixels. Drawing further caps it at half the body's shorter side.
     */
    private float connerRadius;
    private final float tailWidth;
    private final float tailHeight;
    /**
     * Distance from the bubble top to the tail's top edge, used when the bubble is tall enough.
     */
    private final float tailTop;
    /**
     * True when the bubble's centre lies in the right half of its parent. It is set in onLayout
     * and read in onDraw.
     */
    private boolean tailOnRight;

    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and turned into pixels. At density 2 the tail is 12 by 24 px and
        // starts 24 px from the top.
        float density = getResources().getDisplayMetrics().density;
        tailWidth = 6 * density;
        tailHeight = 12 * density;
        tailTop = 12 * density;
        connerRadius = 4 * density;
        paint.setStyle(Paint.Style.FILL);
        // ViewGroups skip onDraw by default, so without this neither the body nor the tail would
        // be painted.
        setWillNotDraw(false);
        // 未设置内边距时给默认内边距；两侧都留出三角的宽度，三角在哪一侧由布局位置决定
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            left = right = Math.round(10 * density);
            top = bottom = Math.round(8 * density);
        }
        // Padding is widened on both sides because the tail's side is only known after layout. At
        // density 2 with no XML padding, the left and right padding become 20 + 12 = 32 px.
        int tail = Math.round(tailWidth);
        setPadding(left + tail, top, right + tail, bottom);
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    /**
     * 气泡圆角，单位像素
     */
    public void setConnerRadius(int radius) {
        connerRadius = Math.max(0, radius);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        boolean onRight = false;
        if (getParent() instanceof View) {
            View parent = (View) getParent();
            // left and right are in the parent's coordinates, so their midpoint is compared with
            // half the parent's width. A bubble that is exactly centred counts as left.
            onRight = (left + right) / 2 > parent.getWidth() / 2;
        }
        // Redraws only when the side changes, so repeated layouts cost no extra drawing.
        if (onRight != tailOnRight) {
            tailOnRight = onRight;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        paint.setColor(bgColor);
        // The body leaves a tailWidth strip free on the tail side, and the triangle reaches into
        // that strip.
        float bodyLeft = tailOnRight ? 0 : tailWidth;
        float bodyRight = tailOnRight ? width - tailWidth : width;
        rect.set(bodyLeft, 0, bodyRight, height);
        float radius = Math.min(connerRadius, Math.min(rect.width(), rect.height()) / 2f);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // 小三角，较矮的气泡里居中
        float top = Math.min(tailTop, Math.max(0, (height - tailHeight) / 2f));
        path.reset();
        if (tailOnRight) {
            path.moveTo(bodyRight, top);
            path.lineTo(width, top + tailHeight / 2f);
            path.lineTo(bodyRight, top + tailHeight);
        } else {
            path.moveTo(bodyLeft, top);
            path.lineTo(0, top + tailHeight / 2f);
            path.lineTo(bodyLeft, top + tailHeight);
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
