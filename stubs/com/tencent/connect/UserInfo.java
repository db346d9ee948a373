// Stand-in for the QQ SDK's UserInfo: the profile request fails here, as QQ's service can't be reached.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        UiError error = mToken == null || !mToken.isSessionValid()
                ? new UiError(-1, "未登录", "no valid QQ session")
                : new UiError(-2, "网络错误", "QQ service not reachable");
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(error));
    }
}
