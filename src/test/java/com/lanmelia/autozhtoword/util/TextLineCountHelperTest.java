/*
 * Checks that getTextViewLines lays the text out at the given width minus the view's horizontal
 * padding. Three newlines give three lines at 2000 px, and 200 characters wrap onto more lines
 * once 500 px of padding narrows 1000 px to 500. Native graphics mode gives real glyph widths, so
 * the wrapping is measured.
 */
package com.lanmelia.autozhtoword.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLineCountHelperTest {

    @Test
    public void linesAreCountedForTheGivenWidthMinusPadding() {
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        textView.setTextSize(16);
        textView.setText("第一行\n第二行\n第三行");
        assertEquals(3, TextLineCountHelper.getTextViewLines(textView, 2000));

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            longText.append("字");
        }
        textView.setText(longText);
        int wide = TextLineCountHelper.getTextViewLines(textView, 1000);
        textView.setPadding(250, 0, 250, 0);
        int narrow = TextLineCountHelper.getTextViewLines(textView, 1000);
        assertTrue(wide > 1);
        assertTrue(narrow > wide);
    }
}
