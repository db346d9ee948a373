/*
 * Mutable carrier of eight int style values passed as one object. Setters store any int without
 * range checks, and each value is 0 until set.
 */
package com.lanmelia.autozhtoword.model;

public class TextStyleChangeEvent {
    private int type;
    /**
     * Holds whatever int it is given. This class does not split it into channels or relate it to
     * alpha, which is a separate field.
     */
    private int color;
    /**
     * Also unbounded here: a value such as 300 or -1 is stored unchanged.
     */
    private int alpha;
    private int cornerRadius;
    private int strokeWidth;
    private int direction;
    private int line;
    private int style;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
