/*
 * Shows a string one character at a time. start clears the view and schedules a runnable on the
 * view's message queue; each run appends one code point and reposts itself until the string is
 * used up. Restarting, or detaching from the window, removes any pending run first.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 打字机效果的 TextView：逐字显示文字
 */
public class TypeTextView extends TextView {

    private String mShowTextString = "";
    private int mTypeTimeDelay = 80;
    /**
     * Index in mShowTextString of the next character to show, always on a code point boundary.
     */
    private int textIndex = 0;

    private final Runnable typeRunnable = new Runnable() {
        @Override
        public void run() {
            if (textIndex >= mShowTextString.length()) {
                return;
            }
            // 一个码点一个码点地追加，表情等不会被拆开
            int next = mShowTextString.offsetByCodePoints(textIndex, 1);
            append(mShowTextString.substring(textIndex, next));
            textIndex = next;
            if (textIndex < mShowTextString.length()) {
                postDelayed(this, mTypeTimeDelay);
            }
        }
    };

    public TypeTextView(Context context) {
        super(context);
    }

    public TypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restarts typing of textString, one character every typeTimeDelay milliseconds. Empty text
     * or a negative delay is ignored.
     */
    public void start(final String textString, final int typeTimeDelay) {
        if (TextUtils.isEmpty(textString) || typeTimeDelay < 0) {
            return;
        }
        // Cancels a run still pending from an earlier start; otherwise both would append into the
        // same text.
        removeCallbacks(typeRunnable);
        mShowTextString = textString;
        mTypeTimeDelay = typeTimeDelay;
        textIndex = 0;
        setText("");
        // The first character also waits one delay, and a delay of 0 still goes through the queue.
        postDelayed(typeRunnable, mTypeTimeDelay);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops further appends once the view leaves its window.
        removeCallbacks(typeRunnable);
        super.onDetachedFromWindow();
    }
}
