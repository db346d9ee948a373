/*
 * Runs QR-code login through the WeChat SDK's other-device OAuth. create fetches an sdk_ticket
 * from the app's server, startAuth signs it with a fresh nonce and timestamp and asks
 * IDiffDevOAuth for a QR image, and the SDK's callbacks report the image, the scan and the final
 * auth code to OnMListener on the UI thread. One IDiffDevOAuth is kept per instance, and any auth
 * still running on it is stopped before a new one starts.
 */
package com.lanmelia.autozhtoword.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * 微信扫码登录：从服务器取 sdk_ticket 签名后，由微信 SDK 拉取二维码并等待手机微信扫码确认，
 * 确认后回调授权 code。
 */
public class WxQUtils {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String SCOPE = "snsapi_userinfo";

    /**
     * Called in login order: QR ready, QR scanned on the phone, then a code or an error; callbacks
     * from the SDK listener are posted to the UI thread, while the errors from create and a
     * refused start are not.
     */
    public interface OnMListener {
        void onQSuccess(Bitmap bitmap);

        void onQrcodeScanned();

        void onWxCodeSuccess(String wxCode);

        void onError(String msg);
    }

    private IDiffDevOAuth diffDevOAuth;

    public void create(Activity activity, OnMListener listener) {
        HttpUtils.getInstance().requestHttp(activity, "api/getWxSdkTicket", new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                try {
                    ResultResponseModel<String> model = JSON.parseObject(result, new TypeReference<ResultResponseModel<String>>() {
                    });
                    // Only code 1 with a non-empty ticket goes on; the server's msg is shown when
                    // present, a generic message otherwise.
                    if (model == null || model.code != 1 || TextUtils.isEmpty(model.data)) {
                        listener.onError(model == null || TextUtils.isEmpty(model.msg) ? "二维码获取失败" : model.msg);
                        return;
                    }
                    startAuth(activity, model.data, listener);
                } catch (Exception e) {
                    listener.onError("二维码获取失败");
                }
            }

            @Override
            public void onFailure(Exception e) {
                listener.onError("二维码获取失败");
            }
        });
    }

    private void startAuth(Activity activity, String sdkTicket, OnMListener listener) {
        // The nonce is the 32 hex characters of a random UUID; the timestamp is in seconds.
        String nonceStr = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String signature = getSignature(WX_APP_ID, nonceStr, sdkTicket, timestamp);
        if (diffDevOAuth == null) {
            diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        }
        // Stops any QR session still running on this instance before starting another.
        diffDevOAuth.stopAuth();
        boolean started = diffDevOAuth.auth(WX_APP_ID, SCOPE, nonceStr, timestamp, signature, new OAuthListener() {
            @Override
            public void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf) {
                // The image bytes are tried first and the file path second; if neither decodes,
                // the null bitmap is reported as an error.
                Bitmap bitmap = null;
                if (imgBuf != null && imgBuf.length > 0) {
                    bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
                } else if (!TextUtils.isEmpty(qrcodeImgPath)) {
                    bitmap = BitmapFactory.decodeFile(qrcodeImgPath);
                }
                Bitmap qr = bitmap;
                activity.runOnUiThread(() -> {
                    if (qr == null) {
                        listener.onError("二维码获取失败");
                    } else {
                        listener.onQSuccess(qr);
                    }
                });
            }

            @Override
            public void onQrcodeScanned() {
                activity.runOnUiThread(listener::onQrcodeScanned);
            }

            @Override
            public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                activity.runOnUiThread(() -> {
                    if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
                        listener.onWxCodeSuccess(authCode);
                    } else if (errCode == OAuthErrCode.WechatAuth_Err_Cancel) {
                        // 用户在手机上取消，回调空 code
                        listener.onWxCodeSuccess("");
                    } else {
                        // Any other result is reported by its enum name.
                        listener.onError(errCode == null ? "微信扫码登录失败" : errCode.toString());
                    }
                });
                // Runs on the SDK's thread right after posting the result, detaching this listener
                // from the kept IDiffDevOAuth.
                if (diffDevOAuth != null) {
                    diffDevOAuth.removeAllListeners();
                }
            }
        });
        // When auth returns false the error is reported directly on the calling thread.
        if (!started) {
            listener.onError("二维码获取失败");
        }
    }

    /**
     * sha1("appid=..&noncestr=..&sdk_ticket=..&timestamp=..")，十六进制小写
     */
    static String getSignature(String appId, String nonceStr, String sdkTicket, String timestamp) {
        // Keys go in fixed alphabetical order as a query string, e.g.
        // "appid=A&noncestr=N&sdk_ticket=T&timestamp=1"; the SHA-1 of its UTF-8 bytes is written
        // as 40 lowercase hex characters.
        String str = String.format(Locale.US, "appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s", appId, nonceStr, sdkTicket, timestamp);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0–255, so %02x prints two digits; e.g. -1
                // gives "ff".
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If hashing throws, "" is returned and auth goes ahead with that signature.
            return "";
        }
    }
}
