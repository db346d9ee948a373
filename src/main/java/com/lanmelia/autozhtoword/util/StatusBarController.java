/*
 * Manages an Activity's status bar through one lazily created shared instance: background color,
 * light or dark text, a transparent immersive layout and fullscreen toggling. The three-argument
 * setStatusBarColor is the main entry point. It picks a color by API level and passes it to the
 * two-argument overload, which either calls StatusBarUtil directly or first offers the color to an
 * optional listener. On API 23 and up it then sets or clears the light-status-bar flag to match
 * the color. The color and text methods do nothing on API 19 or lower, and every public method
 * swallows its exceptions. The listener lives on the instance, so one registration affects every
 * caller of getInstance.
 */
package com.lanmelia.autozhtoword.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanmelia.autozhtoword.R;

import java.lang.reflect.Field;

/**
 * <p>@className:     StatusBarController</p>
 * <p></p>
 * <p>@description:   状态栏管理类</p>
 *
 */
public class StatusBarController {

    private final static String TAG = "StatusBarController";



    /**
     * Created by the first getInstance call and never reset afterwards.
     */
    private static StatusBarController instance;


    /**
     * Takes the class lock on every call, so two threads making the first call at the same time
     * still share one instance.
     */
    public static StatusBarController getInstance(){
        synchronized (StatusBarController.class) {
            if (instance == null) {
                instance = new StatusBarController();
            }
            return instance;
        }
    }


    /**
     * 状态栏管理
     * 单个界面设置的时候指定背景,
     * 6.0以下：defaultColor不为0且不是白色时使用defaultColor，
     * defaultColor为0时使用color（白色除外）
     *
     * @param activity
     * @param color
     * @param defaultColor
     */
    public void setStatusBarColor(Activity activity, int color, int defaultColor) {
        // Any exception, for example from a destroyed window, is swallowed and the bar is left
        // unchanged.
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                //不支持Android4.4；
                return;
            }
            // API 20–22: setStatusTextColor has no effect below 23, so a white background is never
            // applied here. defaultColor wins when it is non-zero and not white. For example,
            // color=red with defaultColor=0 applies red, color=white with defaultColor=0 applies
            // nothing, and color=red with defaultColor=white also applies nothing.
            if (Build.VERSION.SDK_INT < 23) {
                if (defaultColor != 0 && defaultColor != Color.parseColor("#ffffff")) {
                    setStatusBarColor(activity, defaultColor);
                } else {
                    if (defaultColor == 0 && color != Color.parseColor("#ffffff")) {
                        setStatusBarColor(activity, color);
                    }
                }
            } else {
                // API 23+: text color is only adjusted when the color was applied.
                // isWithPreFlag=true keeps the other system UI flags, such as those set by
                // setImmersiveStatusBar.
                if (!setStatusBarColor(activity, color)) {
                    //不支持；
                } else {
                    // White, or the second value listed in isLikeWhiteColorValue, gets dark status
                    // bar text. Any other color clears only the light-status-bar bit.
                    if (isLikeWhiteColorValue(activity, color)) {
                        //如果状态栏是白色的类型；
                        setStatusTextColor(activity, true, true);
                    } else {
                        setStatusTextColor(activity, false, true);
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * 沉浸式状态栏
     *
     * @param activity
     */
    public void setImmersiveStatusBar(Activity activity) {
        try {
            // Immersive mode is the one setting that also applies on API 19, which has no
            // setStatusBarColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    // LAYOUT_FULLSCREEN lets content draw under the bar without hiding it, and
                    // LAYOUT_STABLE keeps the reported insets constant when bars show or hide.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // The translucent flag is cleared because, while set, it overrides the color
                    // given to setStatusBarColor.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    // API 19–20: the translucent-status flag is merged into the existing attribute
                    // flags, so the other window flags are kept.
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    attributes.flags |= flagTranslucentStatus;
                    window.setAttributes(attributes);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * 状态栏固定文字的颜色修改；
     * 版本适配可以在里面内部逻辑进行处理；
     *
     * @param activity
     * @param darkmode
     */
    @Deprecated
    public boolean setStatusBarMode(Activity activity, boolean darkmode) {
        // Delegates with isWithPreFlag=false, so every other system UI visibility flag is
        // replaced.
        return setStatusTextColor(activity, darkmode);
    }


    /**
     * 是否是白色或黑色的背景色（资源值或资源id）；
     *
     * @param activity
     * @param color
     * @return
     */
    private boolean isLikeWhiteColor(Activity activity, int color) {
        // Matches either the resolved color value or the raw resource id, so callers may pass
        // either one. Black matches as well as white.
        return color == activity.getResources().getColor(R.color.white)
                || color == R.color.white
                || color == activity.getResources().getColor(R.color.black)
                || color == R.color.black;
    }


    /**
     * 是否是一个类似于把状态栏的字体显示成黑色的一个背景色；
     * 值类型的判断；
     *
     * @param activity
     * @param color
     * @return
     */
    private boolean isLikeWhiteColorValue(Activity activity, int color) {
        // Only exact ARGB values match: opaque white or the second listed value. Resource ids are
        // not resolved here.
        return color == Color.parseColor("#ffffff") || color == Color.parseColor("#f2f2f5");
    }


    /**
     * 状态栏背景根据自己指定的颜色的定义的颜色修改；
     *
     * @param activity
     * @param color
     * @return
     */
    @Deprecated
    public boolean setStatusBarColor(Activity activity, int color) {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                //不支持Android4.4；
                return false;
            }
            // 0, which is also fully transparent, is treated as "no color" and refused.
            if (color == 0) {
                return false;
            }
            boolean bool = false;
            // Without a listener the color is applied at once, and the API 21–22 white/black
            // filter below is skipped.
            if (null == statusBarChangeListener) {
                return StatusBarUtil.setColor(activity, color, 0);
            }
            // A listener that returns true has handled the change itself. bool then stays false,
            // so the three-argument caller skips the text-color step.
            if (!statusBarChangeListener.onStatusBarChange(activity, color)) {
                // On API 21–22, white and black (given as a value or as a resource id) are
                // refused, because the text color cannot be changed before API 23.
                if (Build.VERSION.SDK_INT< Build.VERSION_CODES.M) {
                    if (isLikeWhiteColor(activity, color)) {
                        //如果状态栏是白色的类型；
                        return false;
                    }

                    if (color == activity.getResources().getColor(R.color.black)
                            || color == R.color.black
                    ) {
                        //如果状态栏是黑色的类型；
                        return false;
                    }
                }
                bool = StatusBarUtil.setColor(activity, color, 0);
            }

            return bool;

        } catch (Exception e) {

        }
        return false;
    }


    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     *
     * @param activity 需要设置窗口的界面
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     *
     */
    private boolean setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
        // Reads a flag bit from a static field and toggles it inside an instance field of the
        // window attributes, both by reflection. If either field is absent, the lookup throws and
        // false is returned.
        boolean result = true;
        if (activity == null) return false;
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // getInt(null) is valid because the flag field is static.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }


    /**
     * 状态栏的字体颜色修改；
     *
     * @param activity
     * @param darkmode
     * @return
     */
    @Deprecated
    public boolean setStatusTextColor(Activity activity, boolean darkmode) {
        return setStatusTextColor(activity, darkmode, false);
    }


    /**
     * 状态栏的字体颜色修改，仅6.0以上生效；
     *
     * @param activity
     * @param darkmode
     * @return
     */

    @Deprecated
    public boolean setStatusTextColor(Activity activity, boolean darkmode, boolean isWithPreFlag) {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                //不支持Android4.4；
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isWithPreFlag) {
                    // For example, if preFlag holds LAYOUT_FULLSCREEN|LAYOUT_STABLE, darkmode=true
                    // keeps both and adds LIGHT_STATUS_BAR, while darkmode=false clears only that
                    // bit.
                    int preFlag = activity.getWindow().getDecorView().getSystemUiVisibility();
                    int afterFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    if (darkmode) {
                        afterFlag = preFlag | afterFlag;
                    } else {
                        afterFlag = preFlag & (~afterFlag);
                    }
                    activity.getWindow().getDecorView().setSystemUiVisibility(afterFlag);
                } else {
                    if (darkmode) {
                        // This path overwrites the whole visibility value, which drops any layout
                        // flags set by setImmersiveStatusBar.
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
                // Returns true only on API 23+; API 20–22 falls through to false.
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * 设置全屏或状态栏样式；
     *
     * @param activity
     * @param isFullScreen
     */
    public void fullScreen(Activity activity, boolean isFullScreen) {
        try {
            // Only the FULLSCREEN bit is toggled and the other visibility flags are kept. No API
            // level check is made here.
            int preFlag = activity.getWindow().getDecorView().getSystemUiVisibility();
            int afterFlag = preFlag;
            if (isFullScreen) {
                afterFlag = preFlag | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                afterFlag = preFlag & (~View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(afterFlag);
        } catch (Exception e) {

        }
    }


    /**
     * Lets a caller take over status bar coloring. Return true when the change has been handled.
     */
    public interface onStatusBarChangeListener {
        public boolean onStatusBarChange(Activity activity, int color);
    }


    /**
     * Shared by every user of the singleton; a later registration replaces an earlier one, and
     * null restores direct coloring.
     */
    private onStatusBarChangeListener statusBarChangeListener;


    public void setStatusBarChangeListener(onStatusBarChangeListener statusBarChangeListener) {
        this.statusBarChangeListener = statusBarChangeListener;
    }


}
