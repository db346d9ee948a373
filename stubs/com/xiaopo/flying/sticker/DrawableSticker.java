// Stand-in for the StickerView library's (fork's) DrawableSticker: an image sticker, animated when its Drawable is Animatable (GIF).
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private final Drawable drawable;
    private int stickType;
    private int stickResourceId;
    private Drawable.Callback callback;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
        }
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getWidth() {
        return Math.max(1, drawable.getBounds().width());
    }

    @Override
    public int getHeight() {
        return Math.max(1, drawable.getBounds().height());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setAlpha(getAlpha());
        drawable.draw(canvas);
        canvas.restore();
    }

    public boolean isAnimatable() {
        return drawable instanceof Animatable;
    }

    public void startAnimation() {
        if (isAnimatable()) ((Animatable) drawable).start();
    }

    public void stopAnimation() {
        if (isAnimatable()) ((Animatable) drawable).stop();
    }

    /** Redraws the view on each animation frame; the Drawable keeps only a weak reference to the callback. */
    public void setParentStickerView(StickerView view) {
        callback = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                view.invalidate();
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                view.postDelayed(what, Math.max(0, when - android.os.SystemClock.uptimeMillis()));
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                view.removeCallbacks(what);
            }
        };
        drawable.setCallback(callback);
    }

    public void setStickType(int stickType) {
        this.stickType = stickType;
    }

    public void setStickResourceId(int stickResourceId) {
        this.stickResourceId = stickResourceId;
    }
}
