// Stand-in for QuadFlask's colour picker view: a hue/brightness wheel; a touch picks the colour under the finger and tells the listeners on release.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one continuous gradient wheel and computes the colour from the touch position. The library
 * builds its wheel from discrete colour circles and picks the nearest one. This stub also lacks
 * the library's lightness and alpha sliders.
 */
public class ColorPickerView extends View {
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showBorder;
    private float markX = -1, markY = -1;
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    private float radius() {
        return Math.max(1, Math.min(getWidth(), getHeight()) / 2f - linePaint.getStrokeWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f, cy = h / 2f;
        Shader hue = new SweepGradient(cx, cy, new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null);
        Shader light = new RadialGradient(cx, cy, radius(), new int[]{Color.WHITE, 0x00FFFFFF, 0x00000000, Color.BLACK},
                new float[]{0f, 0.5f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(hue, light, PorterDuff.Mode.SRC_OVER));
    }

    /** Angle gives the hue; the inner half of the radius goes from white to the full hue, the outer half from it to black. */
    private int colorAt(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        float r = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        return r <= 0.5f ? Color.HSVToColor(new float[]{hue, r * 2, 1f}) : Color.HSVToColor(new float[]{hue, 1f, 2 - r * 2});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        canvas.drawCircle(cx, cy, r, wheelPaint);
        if (showBorder) {
            linePaint.setColor(Color.LTGRAY);
            canvas.drawCircle(cx, cy, r, linePaint);
        }
        if (markX >= 0) {
            linePaint.setColor(Color.WHITE);
            canvas.drawCircle(markX, markY, r / 12, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                selectedColor = colorAt(event.getX(), event.getY());
                markX = event.getX();
                markY = event.getY();
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    for (OnColorSelectedListener listener : listeners) listener.onColorSelected(selectedColor);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
