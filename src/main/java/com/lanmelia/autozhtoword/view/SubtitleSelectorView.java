/*
 * Draws a selection box with a translucent fill, a border and four corner handles, and lets the
 * user move it or resize it by an edge or a corner with touch. On touch-down, getMode classifies
 * the point against the box and fixes the mode for the gesture. Each move goes through handleMove,
 * which applies the finger delta according to that mode, then the view redraws and the listener
 * gets the new box. The box starts empty, and until setSelection gives it a size nothing is drawn
 * and touches pass through. The listener receives the box's left, top, width and height in this
 * view's own pixels.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字幕选择独立View
 */
public class SubtitleSelectorView extends View {

    // === 操作模式 ===
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;           // 拖动位置
    private static final int MODE_RESIZE_LEFT = 2;    // 左边缘
    private static final int MODE_RESIZE_RIGHT = 3;   // 右边缘
    private static final int MODE_RESIZE_TOP = 4;     // 上边缘
    private static final int MODE_RESIZE_BOTTOM = 5;  // 下边缘
    private static final int MODE_RESIZE_TOP_LEFT = 6; // 左上角
    private static final int MODE_RESIZE_TOP_RIGHT = 7; // 右上角
    private static final int MODE_RESIZE_BOTTOM_LEFT = 8; // 左下角
    private static final int MODE_RESIZE_BOTTOM_RIGHT = 9; // 右下角

    // === 选择框 ===
    private Rect selectionRect;

    // === 最小尺寸 ===
    private int minWidth = 100;
    /**
     * These floors, together with minWidth, are enforced only while resizing in handleMove.
     * setSelection takes any size, and the final clamp to the view bounds can still cut a resized
     * box below them.
     */
    private int minHeight = 50;

    // === 触摸处理 ===
    private int currentMode = MODE_NONE;
    /**
     * The finger position already applied to the box; handleMove measures each delta from here.
     */
    private float lastTouchX, lastTouchY;
    /**
     * Pixel tolerance around an edge for hit testing; getMode widens it to 35 for corners.
     */
    private int touchThreshold = 30;
    /**
     * Set only by a consumed ACTION_DOWN and cleared on UP or CANCEL, so move events outside a
     * gesture are ignored.
     */
    private boolean isDragging = false;

    // === 画笔 ===
    private Paint borderPaint;
    private Paint fillPaint;

    // === 回调 ===
    private OnSelectionChangeListener listener;

    /**
     * Called after every change that leaves the box with positive width and height, with values
     * taken straight from the rectangle in view coordinates.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(int videoX, int videoY, int videoWidth, int videoHeight);
    }

    /**
     * Every constructor runs init, so the paints and the empty rectangle exist before any draw or
     * touch can reach them.
     */
    public SubtitleSelectorView(Context context) {
        super(context);
        init();
    }

    public SubtitleSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubtitleSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * selectionRect starts as all zeros, which onDraw and onTouchEvent treat as no selection.
     */
    private void init() {
        // 初始化画笔
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#FF4081")); // 粉色边框
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#33FF4081")); // 半透明填充
        fillPaint.setStyle(Paint.Style.FILL);

        // 初始化选择框
        selectionRect = new Rect();
    }

    /**
     * Fill is drawn before the border so the stroke sits on top. Each corner handle is an outlined
     * 20-by-20 square centred on the corner, stroked with the border paint.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (selectionRect.width() <= 0 || selectionRect.height() <= 0) {
            return; // 没有选择框，不绘制
        }

        // 绘制填充
        canvas.drawRect(selectionRect, fillPaint);

        // 绘制边框
        canvas.drawRect(selectionRect, borderPaint);

        // 绘制四个角的把手
        int handleSize = 10;
        // 左上
        canvas.drawRect(selectionRect.left - handleSize, selectionRect.top - handleSize,
                selectionRect.left + handleSize, selectionRect.top + handleSize, borderPaint);
        // 右上
        canvas.drawRect(selectionRect.right - handleSize, selectionRect.top - handleSize,
                selectionRect.right + handleSize, selectionRect.top + handleSize, borderPaint);
        // 左下
        canvas.drawRect(selectionRect.left - handleSize, selectionRect.bottom - handleSize,
                selectionRect.left + handleSize, selectionRect.bottom + handleSize, borderPaint);
        // 右下
        canvas.drawRect(selectionRect.right - handleSize, selectionRect.bottom - handleSize,
                selectionRect.right + handleSize, selectionRect.bottom + handleSize, borderPaint);
    }

    /**
     * Returns true only for events it acts on, so a touch-down outside the box returns false and
     * the gesture goes to whatever lies beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zero width or height the view declines every event, so it takes no input until a
        // box is set.
        if (selectionRect.width() == 0 || selectionRect.height() == 0) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The mode is fixed here for the whole gesture, so a resize keeps going even after
                // the finger slides away from the edge.
                currentMode = getMode(x, y);
                if (currentMode == MODE_NONE) {
                    return false;
                }
                isDragging = true;
                lastTouchX = x;
                lastTouchY = y;
                // Keeps the parent from intercepting the rest of this gesture while the box is
                // being moved or resized. UP or CANCEL releases it again.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    return false;
                }
                if (currentMode == MODE_NONE) {
                    // 如果模式还是NONE，根据当前位置重新判断
                    int newMode = getMode(x, y);
                    if (newMode == MODE_NONE) {
                        // 如果在框内，就是拖动
                        if (x >= selectionRect.left - touchThreshold
                                && x <= selectionRect.right + touchThreshold
                                && y >= selectionRect.top - touchThreshold
                                && y <= selectionRect.bottom + touchThreshold) {
                            currentMode = MODE_DRAG;
                        } else {
                            return false;
                        }
                    } else {
                        currentMode = newMode;
                    }
                }
                // Applies the delta from the last point, then redraws, and reports the box on
                // every move event.
                handleMove(x, y);
                invalidate();
                notifyListener();
                return true;

            // Both end the gesture the same way: the mode is reset and the parent may intercept
            // touches again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    currentMode = MODE_NONE;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                return false;
        }

        return false;
    }

    /**
     * Checks in priority order: the four corners within 35 px, then edges within 30 px (left,
     * right, top, bottom), then anywhere inside the box grown by 30 px, which means drag. Example
     * with box (100,100,300,200): (110,120) is 10 and 20 px from the top-left corner, so TOP_LEFT.
     * (110,150) is 50 px from top and bottom, so LEFT. (200,150) is DRAG. (400,150) is outside the
     * grown box, so NONE.
     */
    private int getMode(float x, float y) {
        int left = selectionRect.left;
        int top = selectionRect.top;
        int right = selectionRect.right;
        int bottom = selectionRect.bottom;
        int threshold = touchThreshold + 5; // 角落判定范围稍大

        // 先判断四个角
        if (Math.abs(x - left) < threshold && Math.abs(y - top) < threshold) {
            return MODE_RESIZE_TOP_LEFT; // 左上角
        }
        if (Math.abs(x - right) < threshold && Math.abs(y - top) < threshold) {
            return MODE_RESIZE_TOP_RIGHT; // 右上角
        }
        if (Math.abs(x - left) < threshold && Math.abs(y - bottom) < threshold) {
            return MODE_RESIZE_BOTTOM_LEFT; // 左下角
        }
        if (Math.abs(x - right) < threshold && Math.abs(y - bottom) < threshold) {
            return MODE_RESIZE_BOTTOM_RIGHT; // 右下角
        }

        // 再判断边框
        boolean nearLeft = Math.abs(x - left) < touchThreshold
                && y >= top - touchThreshold && y <= bottom + touchThreshold;
        boolean nearRight = Math.abs(x - right) < touchThreshold
                && y >= top - touchThreshold && y <= bottom + touchThreshold;
        boolean nearTop = Math.abs(y - top) < touchThreshold
                && x >= left - touchThreshold && x <= right + touchThreshold;
        boolean nearBottom = Math.abs(y - bottom) < touchThreshold
                && x >= left - touchThreshold && x <= right + touchThreshold;

        // For a box narrower than 60 px, a point can match both left and right; left wins because
        // it is tested first.
        if (nearLeft) return MODE_RESIZE_LEFT;
        if (nearRight) return MODE_RESIZE_RIGHT;
        if (nearTop) return MODE_RESIZE_TOP;
        if (nearBottom) return MODE_RESIZE_BOTTOM;

        // 判断是否在框内（用于拖动）
        if (x >= left - touchThreshold && x <= right + touchThreshold
                && y >= top - touchThreshold && y <= bottom + touchThreshold) {
            return MODE_DRAG;
        }

        return MODE_NONE;
    }

    /**
     * The finger delta is cut to whole pixels and applied to the sides chosen by currentMode. A
     * drag keeps the size and clamps the origin. A resize keeps the opposite side fixed and pushes
     * the moved side back to hold minWidth or minHeight. Example: box (100,100,300,200) with a
     * left-edge move of dx=+150 gives left 250, width 50, below 100, so left becomes 200.
     */
    private void handleMove(float x, float y) {
        int dx = (int) (x - lastTouchX);
        int dy = (int) (y - lastTouchY);

        int left = selectionRect.left;
        int top = selectionRect.top;
        int right = selectionRect.right;
        int bottom = selectionRect.bottom;
        int width = right - left;
        int height = bottom - top;

        switch (currentMode) {
            case MODE_DRAG:
                // 整体拖动
                left += dx;
                top += dy;
                // The upper bound getWidth()-width keeps the right edge inside the view. If the
                // box is wider than the view, that bound is negative and the outer max sets left
                // to 0.
                left = Math.max(0, Math.min(left, getWidth() - width));
                top = Math.max(0, Math.min(top, getHeight() - height));
                right = left + width;
                bottom = top + height;
                break;

            case MODE_RESIZE_LEFT:
                // 调整左边
                left += dx;
                if (right - left < minWidth) {
                    left = right - minWidth;
                }
                break;

            case MODE_RESIZE_RIGHT:
                // 调整右边
                right += dx;
                if (right - left < minWidth) {
                    right = left + minWidth;
                }
                break;

            case MODE_RESIZE_TOP:
                // 调整上边
                top += dy;
                if (bottom - top < minHeight) {
                    top = bottom - minHeight;
                }
                break;

            case MODE_RESIZE_BOTTOM:
                // 调整下边
                bottom += dy;
                if (bottom - top < minHeight) {
                    bottom = top + minHeight;
                }
                break;

            // 四个角的调整
            case MODE_RESIZE_TOP_LEFT:
                // 左上角：同时调整左边和上边
                left += dx;
                top += dy;
                if (right - left < minWidth) {
                    left = right - minWidth;
                }
                if (bottom - top < minHeight) {
                    top = bottom - minHeight;
                }
                break;

            case MODE_RESIZE_TOP_RIGHT:
                // 右上角：同时调整右边和上边
                right += dx;
                top += dy;
                if (right - left < minWidth) {
                    right = left + minWidth;
                }
                if (bottom - top < minHeight) {
                    top = bottom - minHeight;
                }
                break;

            case MODE_RESIZE_BOTTOM_LEFT:
                // 左下角：同时调整左边和下边
                left += dx;
                bottom += dy;
                if (right - left < minWidth) {
                    left = right - minWidth;
                }
                if (bottom - top < minHeight) {
                    bottom = top + minHeight;
                }
                break;

            case MODE_RESIZE_BOTTOM_RIGHT:
                // 右下角：同时调整右边和下边
                right += dx;
                bottom += dy;
                if (right - left < minWidth) {
                    right = left + minWidth;
                }
                if (bottom - top < minHeight) {
                    bottom = top + minHeight;
                }
                break;
        }

        // 边界检查
        left = Math.max(0, Math.min(left, getWidth()));
        top = Math.max(0, Math.min(top, getHeight()));
        right = Math.max(0, Math.min(right, getWidth()));
        bottom = Math.max(0, Math.min(bottom, getHeight()));

        selectionRect.set(left, top, right, bottom);
        // The last touch point is advanced by the whole pixels used only after the rect is set, so
        // the fractional remainder carries into the next move.
        lastTouchX += dx;
        lastTouchY += dy;
    }

    /**
     * 设置选择框位置和大小
     */
    public void setSelection(int x, int y, int width, int height) {
        // Values are stored as given, with no clamping or minimum size. A width or height of zero
        // hides the box and makes the view ignore touches.
        selectionRect.set(x, y, x + width, y + height);
        invalidate();
        // Fires only if the new box has positive size; see notifyListener.
        notifyListener();
    }

    /**
     * 获取选择框
     */
    public Rect getSelection() {
        // Returns a copy, so editing the result does not move the box.
        return new Rect(selectionRect);
    }

    /**
     * 设置回调
     */
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        // Passing null stops callbacks, since notifyListener checks for it.
        this.listener = listener;
    }

    private void notifyListener() {
        // Empty or inverted boxes are not reported, so listeners never see a width or height of
        // zero or less.
        if (listener != null && selectionRect.width() > 0 && selectionRect.height() > 0) {
            listener.onSelectionChanged(
                    selectionRect.left,
                    selectionRect.top,
                    selectionRect.width(),
                    selectionRect.height()
            );
        }
    }
}
