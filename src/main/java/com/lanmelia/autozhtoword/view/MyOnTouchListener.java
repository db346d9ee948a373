/*
 * Drag handler that moves a view inside its parent on each move event, keeps it within the
 * parent's bounds, and on release saves its position to the activity's preferences under the given
 * prefix. With canMoveHorizontal false, only the vertical position changes and it is saved as an
 * int; otherwise both coordinates are saved as a text pair. A release within 300 ms of the press
 * also counts as a tap and calls the click callback.
 */
package com.lanmelia.autozhtoword.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.util.ICallBack;

public class MyOnTouchListener implements View.OnTouchListener {
    private final View view;
    private float dX;
    private float dY;
    private final String prefix;
    private final BaseActivity baseActivity;
    private final ICallBack clickCallBack;
    private long actionDownTime;
    //true:可任意移动，false:只能上下移动
    private final boolean canMoveHorizontal;

    public MyOnTouchListener(BaseActivity baseActivity, View view, String prefix, boolean canMoveHorizontal, ICallBack clickCallBack) {
        this.view = view;
        this.prefix = prefix;
        this.baseActivity = baseActivity;
        this.clickCallBack = clickCallBack;
        this.canMoveHorizontal = canMoveHorizontal;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the offset between the view's position and the finger, so the view keeps
                // that offset instead of jumping to the touch point while dragged.
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();
                actionDownTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                float newX = event.getRawX() + dX;
                float newY = event.getRawY() + dY;
                ViewGroup viewParent = (ViewGroup) view.getParent();
                int containerWidth = viewParent.getWidth();
                int containerHeight = viewParent.getHeight();
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                // Check newX and newY against the bounds
                if (newX < 0) {
                    newX = 0;
                } else if (newX + viewWidth > containerWidth) {
                    newX = containerWidth - viewWidth;
                }
                if (newY < 0) {
                    newY = 0;
                } else if (newY + viewHeight > containerHeight) {
                    newY = containerHeight - viewHeight;
                }
                if (canMoveHorizontal) {
                    // Zero duration applies the position at once on every move event.
                    view.animate().x(newX).y(newY).setDuration(0).start();
                } else {
                    view.animate().y(newY).setDuration(0).start();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (canMoveHorizontal) {
                    // Saves x and y joined by a full-width comma, the separator MixtureVideoView
                    // splits on when reading a keyword position.
                    baseActivity.saveSharedPreferences("view_local_position", prefix, String.format("%s，%s", view.getX(), view.getY()));
                } else {
                    baseActivity.saveSharedPreferences("view_local_position", prefix, (int) view.getY());
                }
                // A quick press still saves the position before the callback fires. The callback
                // is invoked without a null check, so one has to be supplied.
                if(System.currentTimeMillis()-actionDownTime<=300){
                    clickCallBack.callBack(null);
                }
                break;

            default:
                // Other actions, such as cancel, are left unhandled and not consumed.
                return false;
        }
        return true;
    }
}
