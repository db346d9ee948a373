/*
 * Replaces every URLSpan in a TextView's spannable text with a span that is drawn without
 * underline. A click on it passes the URL and its visible text to a listener instead of using the
 * default open action. Call noUnderline after the linked text is set; it also installs
 * LinkMovementMethod so the spans receive clicks.
 */
package com.lanmelia.autozhtoword.util;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class NolineUrlSpanUtils extends URLSpan {
    private final String url;
    private final String title;
    private final IClickUrlListener click;

    public NolineUrlSpanUtils(String url, String title, IClickUrlListener click) {
        super(url);
        this.url = url;
        this.title = title;
        this.click = click;
    }

    public static void noUnderline(TextView textView, IClickUrlListener click) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (textView.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                // The visible text between the old span's bounds becomes the title; flags 0 is the
                // default span mode.
                spannable.setSpan(new NolineUrlSpanUtils(span.getURL(), textView.getText().toString().substring(start, end), click), start,
                        end, 0);
            }
            // Clears auto-linking so setText does not add default underlined spans again.
            textView.setAutoLinkMask(0);
            textView.setText(spannable);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // With a null listener, a click does nothing.
        if (click != null) {
            click.onClick(url, title);
        }
    }

    public static interface IClickUrlListener {
        void onClick(String url, String title);
    }
}
