/*
 * Window helpers for the status bar: drawing content under a transparent bar, reading the bar's
 * height, and setting a bar color darkened by a given alpha.
 */
package com.lanmelia.autozhtoword.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * 内容延伸到状态栏下方，状态栏透明
     */
    public static void fullScreen(Activity activity) {
        // Clearing the translucent flag and enabling bar backgrounds are both needed for
        // setStatusBarColor to take effect.
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // OR-ing into the current flags keeps any flags already set on the decor view.
        int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Reads the platform dimension, or falls back to 24dp when the resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return DeviceUtil.dip2px(context, 24);
    }

    /**
     * 设置状态栏颜色，alpha（0~255）为叠加在颜色上的黑色透明度
     */
    public static boolean setColor(Activity activity, int color, int alpha) {
        // Returns whether the color was applied; a null activity or any window error gives false.
        if (activity == null) {
            return false;
        }
        try {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(calculateStatusColor(color, alpha));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scales each RGB channel by 1 - alpha/255, with rounding, and returns the color fully opaque.
     * With alpha 51 the factor is 0.8, so red 51 becomes 41, green 153 becomes 122 and blue 255
     * becomes 204. The input's own alpha byte is dropped, except when alpha <= 0, where the color
     * is returned unchanged.
     */
    private static int calculateStatusColor(int color, int alpha) {
        if (alpha <= 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = (int) (((color >> 16) & 0xff) * a + 0.5);
        int green = (int) (((color >> 8) & 0xff) * a + 0.5);
        int blue = (int) ((color & 0xff) * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}
