// Stand-in for the QQ SDK's Tencent: sign-in answers as on a phone without QQ (the listener gets an error).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static boolean sPermissionGranted;
    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        sPermissionGranted = granted;
    }

    /**
     * QQ isn't installed here, so the sign-in can't start: the listener gets onError, as the SDK reports it.
     */
    public int loginWithOEM(Activity activity, String scope, IUiListener listener, boolean qrcode, String registerChannel, String installChannel, String businessId) {
        UiError error = sPermissionGranted
                ? new UiError(ERROR_QQ_NOT_INSTALLED, "QQ未安装", "com.tencent.mobileqq not installed")
                : new UiError(-1, "未授权", "setIsPermissionGranted(true) not called");
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(error));
        return -1;
    }

    /**
     * Hands a QQ sign-in activity result to the listener; with no sign-in page ever opened there is none to hand on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
