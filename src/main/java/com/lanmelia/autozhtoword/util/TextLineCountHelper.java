/*
 * Counts how many lines a TextView's current text would fill at a given outer width, without
 * changing the view, by building a StaticLayout with the view's paint, line spacing, font padding,
 * break strategy and hyphenation settings.
 */
package com.lanmelia.autozhtoword.util;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.widget.TextView;

public class TextLineCountHelper {

    /**
     * 文字以 TextView 当前的字号、字体、字间距、行距排版在 width（含 TextView 左右内边距）宽度内时的行数
     */
    public static int getTextViewLines(TextView textView, int width) {
        if (textView == null || TextUtils.isEmpty(textView.getText())) {
            return 0;
        }
        // Compound padding covers the padding plus any compound drawables, so only the rest of the
        // width wraps text; e.g. width 300 with 16 on each side leaves 268.
        int contentWidth = width - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        if (contentWidth <= 0) {
            return 0;
        }
        CharSequence text = textView.getText();
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textView.getPaint(), contentWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .setBreakStrategy(textView.getBreakStrategy())
                .setHyphenationFrequency(textView.getHyphenationFrequency())
                .build();
        return layout.getLineCount();
    }
}
