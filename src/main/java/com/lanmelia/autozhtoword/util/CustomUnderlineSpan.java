/*
 * Underline span that sets the paint's underline colour to the given value and the thickness to
 * one twelfth of the text size, never below 2 px: 36 px text draws a 3 px line and 18 px text a 2
 * px line.
 */
package com.lanmelia.autozhtoword.util;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 指定颜色的下划线
 */
public class CustomUnderlineSpan extends UnderlineSpan {

    private final int mColor;

    public CustomUnderlineSpan(int color) {
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        try {
            ds.underlineColor = mColor;
            ds.underlineThickness = Math.max(2f, ds.getTextSize() / 12f);
        } catch (Throwable ignored) {
            // Platforms without the underline fields still get the plain underline.
        }
    }
}
