// Stand-in for the StickerView library's (fork's) TextSticker: text with size fitting, colour, background, stroke, font, alignment, style, corner radius and alpha.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int maxWidth;
    private String text = "";
    private float textSize = 16, minTextSize = 10, maxTextSize = 16;
    private int textColor = Color.WHITE, strokeColor, strokeWidth, bgColor, cornerRadius;
    private Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;
    private int width = 1, height = 1, padding;

    public TextSticker(Context context) {
        density = context.getResources().getDisplayMetrics().scaledDensity;
        maxWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
    }

    public String getText() {
        return text;
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        layout = null;
        return this;
    }

    /**
     * Takes the largest size between the minimum and the maximum at which the longest line fits the
     * width limit (80% of the screen), wraps what still does not fit, and sizes the sticker to the text.
     */
    public TextSticker resizeText() {
        float size = Math.max(maxTextSize, minTextSize);
        String[] lines = text.split("\n", -1);
        float widest;
        while (true) {
            paint.setTextSize(size * density);
            widest = 0;
            for (String line : lines) widest = Math.max(widest, paint.measureText(line));
            if (widest <= maxWidth || size <= minTextSize) break;
            size--;
        }
        textSize = size;
        int layoutWidth = Math.max(1, (int) Math.ceil(Math.min(widest, maxWidth)));
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, layoutWidth).setAlignment(align).build();
        padding = (int) (6 * density) + strokeWidth;
        width = layoutWidth + 2 * padding;
        height = layout.getHeight() + 2 * padding;
        return this;
    }

    @Override
    public int getWidth() {
        if (layout == null) resizeText();
        return width;
    }

    @Override
    public int getHeight() {
        if (layout == null) resizeText();
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) resizeText();
        canvas.save();
        canvas.concat(getMatrix());
        if (getAlpha() < 255) canvas.saveLayerAlpha(0, 0, width, height, getAlpha());
        if (Color.alpha(bgColor) != 0) {
            bgPaint.setColor(bgColor);
            canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, bgPaint);
        }
        canvas.translate(padding, padding);
        paint.setTextSize(textSize * density);
        if (strokeWidth > 0 && Color.alpha(strokeColor) != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            layout.draw(canvas);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        layout.draw(canvas);
        canvas.restore();
    }

    public TextSticker setTextSize(int size) {
        textSize = size;
        layout = null;
        return this;
    }

    public TextSticker setMinTextSize(int size) {
        minTextSize = size;
        return this;
    }

    public TextSticker setMaxTextSize(int size) {
        maxTextSize = size;
        layout = null;
        return this;
    }

    public TextSticker setTextColor(int color) {
        textColor = color;
        return this;
    }

    public TextSticker setTextBackgroundColor(int color) {
        bgColor = color;
        return this;
    }

    public TextSticker setTextStrokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public TextSticker setTextStrokeWidth(int width) {
        strokeWidth = Math.max(0, width);
        layout = null;
        return this;
    }

    public TextSticker setTextFont(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        align = alignment;
        layout = null;
        return this;
    }

    public TextSticker setFakeBoldText(boolean bold) {
        paint.setFakeBoldText(bold);
        layout = null;
        return this;
    }

    public TextSticker setTextSkewX(boolean skew) {
        paint.setTextSkewX(skew ? -0.25f : 0);
        layout = null;
        return this;
    }

    /** Takes the underline and strike-through bits of the given paint flags. */
    public TextSticker setPaintFlags(int flags) {
        paint.setUnderlineText((flags & Paint.UNDERLINE_TEXT_FLAG) != 0);
        paint.setStrikeThruText((flags & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        return this;
    }

    public TextSticker setCornerRadius(int radiusPx) {
        cornerRadius = radiusPx;
        return this;
    }
}
