/*
 * A bottom sheet dialog base whose constructors each run initView, which stretches the window to
 * the display width, pins it to the bottom and makes the window background transparent. The sheet
 * container's background is cleared in initView and again in onStart, because the container may
 * not be found at construction time, which is why both lookups are null-checked.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lanmelia.autozhtoword.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BaseDialog extends BottomSheetDialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    public BaseDialog(@NonNull Context context, int theme) {
        super(context, theme);
        initView();
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    /**
     * Needs getWindow() to be non-null, which holds for a dialog right after the super
     * constructor; each of the three constructors calls this once.
     */
    private void initView() {
        Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = defaultDisplay.getWidth();//设置宽度

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        FrameLayout navLayout = findViewById(R.id.design_bottom_sheet);
        if (navLayout != null) {
            navLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing here runs on every show, so the transparent container holds even if it was
        // missing or replaced when initView ran.
        FrameLayout sheet = findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
