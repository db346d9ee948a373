/*
 * Vertical layout that swaps between the soft keyboard and a bottom panel. A global layout
 * listener, added on attach and removed on detach, compares the window's visible frame with the
 * screen height to detect the keyboard. Each change records its height as the panel height, hides
 * the panel and notifies the listener. showEmojiLayout closes the keyboard and shows the panel at
 * the last recorded height.
 */
package com.lanmelia.autozhtoword.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

/**
 * 键盘与面板（表情、字体、样式等）切换的布局。The last child is the panel: it is hidden while the
 * soft keyboard is up and shown, at the keyboard's last height, by showEmojiLayout, so the
 * content above does not jump when switching.
 */
public class SoftInputLayout extends LinearLayout {

    /**
     * visible says whether the keyboard is up. Both heights are in pixels, and after a hide they
     * hold the last values seen.
     */
    public interface OnSoftInputChangeListener {
        void onChange(boolean visible, int softHeight, int emojiHeight);
    }

    private OnSoftInputChangeListener mListener;
    private boolean softInputVisible;
    /**
     * Last measured keyboard height; 0 until the keyboard has been seen.
     */
    private int softHeight;
    /**
     * Height given to the panel. It starts at 260dp and then follows each keyboard height
     * measured.
     */
    private int emojiHeight;
    /**
     * Reused on every layout pass to avoid allocating a new Rect.
     */
    private final Rect visibleRect = new Rect();

    /**
     * Kept in a field so that the same instance can be removed on detach.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::checkSoftInput;

    public SoftInputLayout(Context context) {
        this(context, null);
    }

    public SoftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 键盘高度未知时面板的默认高度
        emojiHeight = Math.round(260 * getResources().getDisplayMetrics().density);
    }

    public void setOnSoftInputChangeListener(OnSoftInputChangeListener listener) {
        mListener = listener;
    }

    /**
     * 收起键盘，显示面板
     */
    public void showEmojiLayout() {
        // Without a window token the keyboard cannot be hidden, but the panel is still shown.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        View panel = getPanel();
        if (panel != null) {
            ViewGroup.LayoutParams lp = panel.getLayoutParams();
            // The layout params are only reassigned when the height differs, avoiding a needless
            // relayout.
            if (lp != null && lp.height != emojiHeight) {
                lp.height = emojiHeight;
                panel.setLayoutParams(lp);
            }
            panel.setVisibility(VISIBLE);
        }
    }

    /**
     * At least two children are needed, so the content is never taken as the panel.
     */
    private View getPanel() {
        return getChildCount() >= 2 ? getChildAt(getChildCount() - 1) : null;
    }

    /**
     * The keyboard counts as up when it covers more than a fifth of the screen below the
     * window's visible frame.
     */
    private void checkSoftInput() {
        // Example: on a 2400px screen with the visible bottom at 1500, covered is 900, which is
        // over 2400/5 = 480, so the keyboard counts as up.
        getWindowVisibleDisplayFrame(visibleRect);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int covered = Math.max(0, screenHeight - visibleRect.bottom);
        boolean visible = visibleRect.bottom > 0 && covered > screenHeight / 5;
        // Does nothing when the state has not changed: still hidden, or still visible at the same
        // height. A resized keyboard therefore still triggers an update.
        if (visible == softInputVisible && (!visible || covered == softHeight)) {
            return;
        }
        softInputVisible = visible;
        if (visible) {
            // The panel takes the keyboard's height so that switching between them does not move
            // the content above.
            softHeight = covered;
            emojiHeight = covered;
            View panel = getPanel();
            if (panel != null) {
                panel.setVisibility(GONE);
            }
        }
        // Also called when the keyboard hides, with the last heights.
        if (mListener != null) {
            mListener.onChange(visible, softHeight, emojiHeight);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached and removed on detach, so the tree observer does not keep this
        // view after it leaves the window.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }
}
