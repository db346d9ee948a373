// Stand-in for the StickerView library (fork): a FrameLayout that draws stickers; touch selects, drag moves, two fingers scale and rotate, the corner icon deletes.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StickerView extends FrameLayout {
    public final List<Sticker> stickers = new ArrayList<>();
    private final Set<Sticker> unplaced = new HashSet<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final PointF mid = new PointF();
    private final float iconRadius;
    private final int touchSlop;
    private Sticker handlingSticker;
    private Sticker lastUpSticker;
    private long lastUpTime;
    private boolean locked;
    private int mode; // 0 none, 1 drag, 2 zoom
    private boolean moved;
    private float downX, downY, oldDistance, oldAngle;
    private OnStickerOperationListener onStickerOperationListener;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        iconRadius = 10 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setShadowLayer(density, 0, 0, Color.GRAY);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        onStickerOperationListener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /** Adds the sticker centred in the view (scaled down to fit) and makes it the current one. */
    public StickerView addSticker(@NonNull Sticker sticker, int position) {
        // The position argument is ignored, so the sticker is always centred and shrunk to 80% of
        // the view when larger; the library offsets it by the given Sticker.Position flags.
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        } else {
            unplaced.add(sticker);
        }
        stickers.add(sticker);
        handlingSticker = sticker;
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerAdded(sticker);
        invalidate();
        return this;
    }

    /** Adds the sticker at a saved matrix, without selecting it. */
    public StickerView addSticker(@NonNull Sticker sticker, Matrix matrix) {
        sticker.setMatrix(matrix);
        stickers.add(sticker);
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerAdded(sticker);
        invalidate();
        return this;
    }

    private void place(Sticker sticker) {
        float w = sticker.getWidth(), h = sticker.getHeight();
        float scale = Math.min(1f, Math.min(getWidth() * 0.8f / w, getHeight() * 0.8f / h));
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
        sticker.setMatrix(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            for (Sticker sticker : unplaced) {
                if (stickers.contains(sticker)) place(sticker);
            }
            unplaced.clear();
        }
    }

    public boolean removeCurrentSticker() {
        Sticker sticker = handlingSticker;
        if (sticker == null || !stickers.remove(sticker)) return false;
        handlingSticker = null;
        unplaced.remove(sticker);
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerDeleted(sticker);
        invalidate();
        return true;
    }

    public void removeAllStickers() {
        stickers.clear();
        unplaced.clear();
        handlingSticker = null;
        invalidate();
    }

    /** Drops the selection, so no border is drawn. */
    @Override
    public void clearFocus() {
        super.clearFocus();
        handlingSticker = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker != null && !locked && stickers.contains(handlingSticker)) {
            float[] p = handlingSticker.getMappedCorners();
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], borderPaint);
            }
            iconPaint.setStyle(Paint.Style.FILL);
            iconPaint.setColor(0xFFE53935);
            // Only a delete mark is drawn: a red circle with a cross at the first mapped corner.
            // The library draws configurable bitmap icons, by default delete, zoom and flip at
            // three corners.
            canvas.drawCircle(p[0], p[1], iconRadius, iconPaint);
            iconPaint.setStyle(Paint.Style.STROKE);
            iconPaint.setStrokeWidth(iconRadius / 5);
            iconPaint.setColor(Color.WHITE);
            float d = iconRadius / 2.5f;
            canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, iconPaint);
            canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, iconPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return super.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = 0;
                moved = false;
                if (handlingSticker != null) {
                    float[] p = handlingSticker.getMappedCorners();
                    if (Math.hypot(x - p[0], y - p[1]) <= iconRadius * 1.5f) {
                        StickerCacheHelper.getInstance().removeTextCache(handlingSticker);
                        removeCurrentSticker();
                        return true;
                    }
                }
                handlingSticker = null;
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        handlingSticker = stickers.get(i);
                        break;
                    }
                }
                invalidate();
                if (handlingSticker == null) return false;
                if (onStickerOperationListener != null) onStickerOperationListener.onStickerTouchedDown(handlingSticker);
                downMatrix.set(handlingSticker.getMatrix());
                downX = x;
                downY = y;
                mode = 1;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (handlingSticker != null && event.getPointerCount() >= 2) {
                    oldDistance = distance(event);
                    oldAngle = angle(event);
                    // Scaling and rotation pivot on the sticker's centre here, and the second
                    // finger may land anywhere. The library pivots on the midpoint between the two
                    // fingers and needs the second finger inside the sticker.
                    handlingSticker.getMappedCenterPoint(mid, new float[2], new float[2]);
                    downMatrix.set(handlingSticker.getMatrix());
                    mode = 2;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handlingSticker == null) return true;
                if (mode == 1) {
                    if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) return true;
                    moved = true;
                    Matrix m = new Matrix(downMatrix);
                    m.postTranslate(x - downX, y - downY);
                    handlingSticker.setMatrix(m);
                    invalidate();
                } else if (mode == 2 && event.getPointerCount() >= 2 && oldDistance > 0) {
                    moved = true;
                    float scale = distance(event) / oldDistance;
                    Matrix m = new Matrix(downMatrix);
                    m.postScale(scale, scale, mid.x, mid.y);
                    m.postRotate(angle(event) - oldAngle, mid.x, mid.y);
                    handlingSticker.setMatrix(m);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == 2 && handlingSticker != null) {
                    StickerCacheHelper.getInstance().updateMatrixCache(handlingSticker);
                    if (onStickerOperationListener != null) onStickerOperationListener.onStickerZoomFinished(handlingSticker);
                }
                mode = 0;
                return true;
            case MotionEvent.ACTION_UP:
                Sticker sticker = handlingSticker;
                boolean dragging = mode == 1;
                mode = 0;
                if (sticker != null && dragging) {
                    if (moved) {
                        StickerCacheHelper.getInstance().updateMatrixCache(sticker);
                        if (onStickerOperationListener != null) onStickerOperationListener.onStickerDragFinished(sticker);
                    } else if (onStickerOperationListener != null) {
                        long now = SystemClock.uptimeMillis();
                        onStickerOperationListener.onStickerClicked(sticker);
                        if (sticker == lastUpSticker && now - lastUpTime <= ViewConfiguration.getDoubleTapTimeout()) {
                            lastUpSticker = null;
                            onStickerOperationListener.onStickerDoubleTapped(sticker);
                            return true;
                        }
                        lastUpSticker = sticker;
                        lastUpTime = now;
                        return true;
                    }
                }
                lastUpSticker = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = 0;
                return true;
        }
        return true;
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(0) - e.getY(1), e.getX(0) - e.getX(1)));
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        /**
         * This stub never calls it, since it has no flip icon; the library's flip icon fires it.
         */
        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
