/*
 * A ViewPager whose swipe paging can be switched off with setNoScroll, while page changes made
 * from code still work. When the flag is set, both touch hooks report the event as not handled.
 * The pager then neither steals gestures from its pages nor reacts to drags itself.
 */
package com.lanmelia.autozhtoword.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁止左右滑动的 ViewPager，禁止时只能通过 setCurrentItem 切换页面
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * Off by default, so the pager swipes like a plain ViewPager until told otherwise.
     */
    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            // Returning false leaves the touch with the child page, so its own clicks and scrolls
            // keep working.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
