/*
 * Decides whether and how ads load, based on Constants switches, MainActivity's isVip and
 * isOpenHeGuiStyle, and whether the host Activity is still alive. loadSplashAd skips
 * initMediationAdSdk when adInitSuccess is already set. Otherwise it runs initMediationAdSdk first
 * and starts the splash load only if that reports true, passing false to the callback in every
 * other case. loadRewardAd grants the reward at once to VIP or isOpenHeGuiStyle users; otherwise
 * it shows a loading dialog or opens VipActivity. Both loaders return silently once the Activity
 * is finishing or destroyed.
 */
package com.lanmelia.autozhtoword.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;

public class AdHelper {
    private static final String adAppId = "YOUR_AD_APP_ID";
    /**
     * Reset to false at the start of each reward-ad load, so a value left by an earlier ad does
     * not carry over.
     */
    private static boolean isAdRewardArrived; //  激励视频广告是否达到激励条件
    private static boolean adInitSuccess;

    public static void loadSplashAd(final Activity act, final FrameLayout splashContainer, final ICallBack callBack) {
        if (isInterrupt(act)) {
            return;
        }
        // A splash ad needs both the global and splash switches on and isOpenHeGuiStyle off; any
        // other combination reaches the else branch, which reports false.
        if (Constants.isOpenAd && Constants.isOpenScreenAd && !MainActivity.isOpenHeGuiStyle) {
            if (adInitSuccess) {
                startLoadSplashAd(act, splashContainer, callBack);
            } else {
                initMediationAdSdk(act, o -> {
                    // Checked again because the init result arrives in a callback, possibly after
                    // the user has left the screen.
                    if (isInterrupt(act)) {
                        return;
                    }
                    // The init callback passes a Boolean as Object; true starts the splash load,
                    // false is reported to the caller as false.
                    if ((boolean) o) {
                        startLoadSplashAd(act, splashContainer, callBack);
                    } else {
                        if (isInterrupt(act)) {
                            return;
                        }
                        if (callBack != null) {
                            callBack.callBack(false);
                        }
                    }
                });
            }
        } else {
            if (isInterrupt(act)) {
                return;
            }
            if (callBack != null) {
                callBack.callBack(false);
            }
        }
    }

    public static void loadRewardAd(final Activity act, ICallBack callBack) {
        if (isInterrupt(act)) return;
        if (MainActivity.isVip || MainActivity.isOpenHeGuiStyle) {
            // callBack is called here without a null check, so callers of loadRewardAd must pass
            // one.
            callBack.callBack(true);
            return;
        }
        if (Constants.isOpenAd && Constants.isOpenVideoAwardAd) {
            isAdRewardArrived = false;
            ProgressLoadingUtils.showProgress(act, "加载中，请稍后...");
        } else {
            // With reward video ads off, the user is sent to VipActivity and callBack is not
            // invoked.
            act.startActivity(new Intent(act, VipActivity.class));
        }
    }


    /**
     * True once the Activity is finishing or destroyed; the loaders then skip all UI work and
     * callbacks.
     */
    private static boolean isInterrupt(final Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }


    public static void initMediationAdSdk(Activity mainActivity, ICallBack callBack) {

    }

    private static void startLoadSplashAd(Activity act, FrameLayout splashContainer, ICallBack callBack) {

    }

}
