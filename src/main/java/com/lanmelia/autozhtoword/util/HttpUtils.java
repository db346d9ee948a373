/*
 * Sends JSON POST requests to the app's backend through one shared set of OkHttp clients and hands
 * the results back to an Activity on its UI thread. Every overload of requestHttp funnels into the
 * eight-argument version. That version adds device and user fields to the body, picks a client by
 * timeout, shows an optional loading view and enqueues the call. Its callback resends on a
 * service-timeout reply, then on the UI thread hides loading, calls onSuccess and handles the
 * logout and forbidden-words codes, while every failure goes through onFailureCallback. A blocking
 * variant and a fire-and-forget variant build similar bodies, and getUserCredits builds a credit
 * check on top of requestHttp.
 */
package com.lanmelia.autozhtoword.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.LoginActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.model.AudioModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.UserModel;
import com.xiaopo.flying.sticker.QuickPreference;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpUtils {

    /**
     * Callback for requestHttp results, run on the UI thread; onFailure has an empty default, so a
     * lambda can supply only onSuccess, as getUserCredits does.
     */
    public interface IHttpResult {
        public void onSuccess(String result);

        public default void onFailure(Exception e) {
        }
    }

    /**
     * The client is chosen per request in requestHttp; this one keeps OkHttp's default timeouts,
     * while the other two set the same value for connect, read and write.
     */
    private OkHttpClient normalClient;
    private OkHttpClient longTimeOutClient; // 两分钟
    private OkHttpClient shortTimeOutClient; // 5秒
    private HttpUtils() {
        try {
            normalClient = new OkHttpClient().newBuilder()
                    .build();

            longTimeOutClient = new OkHttpClient().newBuilder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .build();

            shortTimeOutClient = new OkHttpClient().newBuilder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
        }
    }

    /**
     * The holder class defers building the clients until the first getInstance call, and JVM class
     * initialisation runs the constructor only once even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final HttpUtils instance = new HttpUtils();
    }

    public static HttpUtils getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Shorthand with no loading view and an empty body; the remaining settings come from the
     * overloads below.
     */
    public void requestHttp(Activity activity, String requestUrl, IHttpResult iHttpResult) {
        requestHttp(activity, null, requestUrl, new JSONObject(), iHttpResult);
    }

    public void requestHttp(Activity activity, String requestUrl, JSONObject jsonObject, IHttpResult iHttpResult) {
        requestHttp(activity, null, requestUrl, jsonObject, iHttpResult);
    }

    public void requestHttp(Activity activity, View loadView, String path, IHttpResult iHttpResult) {
        requestHttp(activity, loadView, path, new JSONObject(), iHttpResult);
    }

    public void requestHttp(Activity activity, View loadView, String path, JSONObject jsonObject, IHttpResult iHttpResult) {
        requestHttp(activity, loadView, path, jsonObject, false, iHttpResult);
    }

    public void requestHttp(Activity activity, View loadView, String path, JSONObject jsonObject, boolean isLongTimeOut, IHttpResult iHttpResult) {
        requestHttp(activity, loadView, path, jsonObject, isLongTimeOut, false, iHttpResult);
    }

    public void requestHttp(Activity activity, View loadView, String path, JSONObject jsonObject, boolean isLongTimeOut, boolean isShortTimeOut, IHttpResult iHttpResult) {
        requestHttp(activity, loadView, path, jsonObject, isLongTimeOut, isShortTimeOut, true, iHttpResult);
    }

    /**
     * The shorter overloads default to a null loading view, a new empty JSONObject, the normal
     * client and isHideLoadDialog true. A null activity ends the call with no callback at all. The
     * passed jsonObject is filled in place and reused for resends, so a caller that keeps it will
     * see the added fields and any timeoutRetryTime.
     */
    public void requestHttp(Activity activity, View loadView, String path, JSONObject jsonObject, boolean isLongTimeOut, boolean isShortTimeOut, boolean isHideLoadDialog, IHttpResult iHttpResult) {
        if (activity == null) {
            return;
        }
        String requestUrl = path;
        try {
            // Absolute URLs pass through unchanged, while relative paths such as
            // "api/getUserCredits" are appended to SERVICE_API_URL. A null path throws here and is
            // reported with flag 8.
            if (!requestUrl.startsWith("http")) {
                requestUrl = Constants.SERVICE_API_URL + path;
            }
            final String finalRequestUrl = requestUrl;
            showLoadingView(loadView);
            // These fields are written on every send, so a resend overwrites them with the same
            // values instead of adding duplicates.
            jsonObject.put("versionCode", DeviceUtil.getVersionCode(activity));
            jsonObject.put("platform", "android");
            jsonObject.put("channel", LoginActivity.LOGIN_CHANNEL);
            jsonObject.put("device_token", DeviceUtil.getApkMD5(activity));
            // The static username wins; when it is empty, the value stored under "userName" is
            // used, falling back to an empty string.
            if (!TextUtils.isEmpty(MainActivity.userName)) {
                jsonObject.put("userName", MainActivity.userName);
            } else {
                QuickPreference preference = new QuickPreference(activity);
                jsonObject.put("userName", preference.getString("userName", ""));
            }

            // The long timeout takes precedence when both flags are true; with neither set, the
            // default client is used.
            OkHttpClient client = normalClient;
            if (isLongTimeOut) {
                client = longTimeOutClient;
            } else if (isShortTimeOut) {
                client = shortTimeOutClient;
            }
            RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json;charset=utf-8"));
            // The token header carries the same getApkMD5 value that is sent as device_token in
            // the body.
            Request request = new Request.Builder().url(finalRequestUrl).addHeader("token", DeviceUtil.getApkMD5(activity)).post(body).build();
            Call call = client.newCall(request);
            // OkHttp runs these callbacks on a background thread, so anything that touches views
            // or calls back the caller is posted with runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (activity == null) {
                        return;
                    }
                    onFailureCallback(activity, loadView, finalRequestUrl, e, 9, iHttpResult);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (activity == null) {
                        return;
                    }
                    String result;
                    try {
                        // A non-2xx response is closed here because its body is never read. It is
                        // then turned into an IOException, so it takes the same flag-4 failure
                        // path as a body read error.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("HTTP " + response.code());
                        }
                        result = response.body().string();
                    } catch (Exception e) {
                        onFailureCallback(activity, loadView, finalRequestUrl, e, 4, iHttpResult);
                        return;
                    }

                    try {
                        Log.i("yxhasdfasdf", "onResponse e=" + result + " openRetryHttpRequest=" + Constants.configModel.isOpenRetryHttpRequest());
                        // The retry count lives in the request body itself as timeoutRetryTime.
                        // With a configured limit of 3, the first timeout reply sets it to 1 and
                        // resends; 1 and 2 then pass the check and become 2 and 3, and at 3 the
                        // resending stops, giving four requests in all. Each resend returns early,
                        // so only the last reply falls through to the handling below.
                        if (Constants.configModel.isOpenRetryHttpRequest() && result.contains("SERVICE_TIMEOUT")) { // 后台返回超时, 会自动重试
                            if (!jsonObject.has("timeoutRetryTime")) {
                                Log.i("yxhasdfasdf", "timeout, 重试次数 timeoutRetryTime=1");
                                jsonObject.put("timeoutRetryTime", 1);
                                requestHttp(activity, loadView, finalRequestUrl, jsonObject, isLongTimeOut, isShortTimeOut, isHideLoadDialog, iHttpResult);
                                return;
                            } else {
                                int retryTime = jsonObject.getInt("timeoutRetryTime");
                                int nextRetryTime = retryTime + 1; // 次数加1
                                Log.i("yxhasdfasdf", "timeout, 重试次数 timeoutRetryTime=" + nextRetryTime);
                                if (retryTime < Constants.configModel.getRetryHttpRequestTimes()) {
                                    jsonObject.put("timeoutRetryTime", nextRetryTime);
                                    requestHttp(activity, loadView, finalRequestUrl, jsonObject, isLongTimeOut, isShortTimeOut, isHideLoadDialog, iHttpResult);
                                    return;
                                } else {
                                    Log.i("yxhasdfasdf", "timeout, 最大次数重试后还是失败");
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    final String finalResult = result;
                    activity.runOnUiThread(() -> {
                        try {
                            hideLoadingView(loadView, activity, isHideLoadDialog);
                            // A body that is not a JSON object throws here and is reported through
                            // onFailure with flag 6, as is any exception thrown from onSuccess.
                            JSONObject data = new JSONObject(finalResult);
                            int code = data.optInt("code");
                            String msg = data.optString("msg");
                            // Every code except FORBIDDEN_WORDS reaches onSuccess, including
                            // QUIT_CODE, whose logout below runs after the caller has seen the
                            // reply.
                            if (iHttpResult != null && code != Constants.FORBIDDEN_WORDS) {
                                iHttpResult.onSuccess(finalResult);
                            }
                            // For the quit code, the server message is shown if present, and
                            // logout runs only when the activity is a BaseActivity.
                            if (code == Constants.QUIT_CODE) {
                                if (!TextUtils.isEmpty(msg)) {
                                    DeviceUtil.showCustomToast(activity, msg);
                                }
                                if (activity instanceof BaseActivity) {
                                    BaseActivity baseActivity = (BaseActivity) activity;
                                    TimeSingleton.getInstance().quitLogin(baseActivity);
                                }
                            } else if (code == Constants.FORBIDDEN_WORDS) {
                                if (TextUtils.isEmpty(msg)) {
                                    DeviceUtil.showCustomToast(activity, "输入内容包含敏感字符，请重新输入");
                                } else {
                                    DeviceUtil.showCustomToast(activity, msg);
                                }
                                onFailureCallback(activity, loadView, finalRequestUrl, new Exception(msg), 5, iHttpResult);
                            }
                        } catch (Exception e) {
                            onFailureCallback(activity, loadView, finalRequestUrl, e, 6, iHttpResult);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Setup errors are not reported to an activity that is finishing or already destroyed,
            // since onFailureCallback would post to its UI thread.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (activity != null && activity.isDestroyed()) {
                return;
            }
            onFailureCallback(activity, loadView, requestUrl, e, 8, iHttpResult);
        }
    }

    /**
     * Blocks the caller's thread and uses the 5-second client. It returns the body text only for a
     * 2xx reply with a body, and an empty string for anything else, including exceptions. Unlike
     * requestHttp, the path is always appended to SERVICE_API_URL and no token header is sent.
     */
    public String requestSyncHttp(Activity activity, String path, JSONObject jsonObject) {
        String retResult = "";
        try {
            String finalRequestUrl = Constants.SERVICE_API_URL + path;
            jsonObject.put("versionCode", DeviceUtil.getVersionCode(activity));
            jsonObject.put("platform", "android");
            jsonObject.put("channel", LoginActivity.LOGIN_CHANNEL);
            jsonObject.put("device_token", DeviceUtil.getApkMD5(activity));
            // The body token is a digest of the current time in milliseconds, so it differs on
            // every call.
            String timeStr = String.valueOf(System.currentTimeMillis());
            jsonObject.put("token", DeviceUtil.getContentMD5(timeStr));
            if (!TextUtils.isEmpty(MainActivity.userName)) {
                jsonObject.put("userName", MainActivity.userName);
            } else {
                QuickPreference preference = new QuickPreference(activity);
                jsonObject.put("userName", preference.getString("userName", ""));
            }
            DeviceUtil.Log("yxhasdfasdf", "requestSyncHttp requestUrl=" + finalRequestUrl);

            RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json;charset=utf-8"));
            Request request = new Request.Builder().url(finalRequestUrl).post(body).build();
            Call call = shortTimeOutClient.newCall(request);
            // try-with-resources closes the response whether or not its body was read.
            try (Response response = call.execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    retResult = response.body().string();
                    DeviceUtil.Log("yxhasdfasdf", "requestSyncHttp result=" + retResult);
                }
            }
        } catch (Exception e) {
        }
        return retResult;
    }

    /**
     * Fire-and-forget POST to api/postMessage with the 5-second client. It needs no activity, adds
     * only platform and channel to the body, and ignores the outcome apart from log lines.
     */
    public void requestHttp(JSONObject jsonObject) {
        try {
            String finalRequestUrl = Constants.SERVICE_API_URL + "api/postMessage";

            jsonObject.put("platform", "android");
            jsonObject.put("channel", LoginActivity.LOGIN_CHANNEL);
            OkHttpClient client = shortTimeOutClient;
            RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json;charset=utf-8"));
            Request request = new Request.Builder().url(finalRequestUrl).post(body).build();
            DeviceUtil.Log("yxhasdfasdf", "saveCrashInfo2File requestHttp1");
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DeviceUtil.Log("yxhasdfasdf", "saveCrashInfo2File requestHttp2 onFailure");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    DeviceUtil.Log("yxhasdfasdf", "saveCrashInfo2File requestHttp3 onResponse");
                    // The response is closed unread so that its connection is released.
                    response.close();
                }
            });
        } catch (Exception e) {
            DeviceUtil.Log("yxhasdfasdf", "saveCrashInfo2File requestHttp4 e=" + e);
        }
    }

    /**
     * Posts to the UI thread, calls onFailure, then hides the loading view and the progress
     * dialog, passing true in place of the request's isHideLoadDialog. The flag only tags the log
     * line so failure sites can be told apart: 4 response read, 5 forbidden words, 6 reply
     * handling, 8 setup, 9 network.
     */
    private void onFailureCallback(Activity activity, View loadView, String finalRequestUrl, Exception e, int flag, IHttpResult iHttpResult) {
        DeviceUtil.Log("yxhasdfasdf", "finalRequestUrl=" + finalRequestUrl + " e=" + e + " flag=" + flag);
        activity.runOnUiThread(() -> {
            if (iHttpResult != null) {
                iHttpResult.onFailure(e);
            }
            hideLoadingView(loadView, activity, true);
        });
    }

    /**
     * Calls back only with true, when the user may proceed. Empty content shows a toast and stops,
     * and a failed reply, a code other than 1, null data or a shortage of credits never reach
     * iCallBack.
     */
    public void getUserCredits(Activity activity, AudioModel.ListBean listBean, boolean isTestListener, ICallBack iCallBack) {
        if (TextUtils.isEmpty(listBean.getContent())) {
            DeviceUtil.showCustomToast(activity, "请输入内容");
            return;
        } else if (listBean.getId() < 1000000) { // ID 小于 1000000 的声音不检查积分
            iCallBack.callBack(true);
            return;
        }
        requestHttp(activity, "api/getUserCredits", result -> {
            ResultResponseModel<UserModel> responseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<UserModel>>() {
            });
            if (responseModel != null && responseModel.code == 1) {
                UserModel data = responseModel.data;
                if (data != null) {
                    // The price is integer division by ten plus one: 35 characters cost 3+1 = 4
                    // credits, and 9 characters cost 0+1 = 1.
                    int needCredits = listBean.getContent().length() / 10 + 1; // 需要的积分总数
                    // A test listen is charged only for its first 20 characters, so a 35-character
                    // text costs 20/10+1 = 3; texts of 20 or fewer keep the full price.
                    if (isTestListener) {
                        if (listBean.getContent().length() > 20) {
                            String text = listBean.getContent().substring(0, 20);
                            needCredits = text.length() / 10 + 1; // 需要的积分总数
                        }
                    }
                    // With too few credits, VIP users see a dialog with the names, balance and
                    // price, and others are sent to VipActivity.
                    if (data.credits >= needCredits) {
                        iCallBack.callBack(true);
                    } else {
                        if (MainActivity.isVip) {
                            DeviceUtil.showCreditsDialog(activity, listBean.getNames(), data.credits, needCredits);
                        } else {
                            activity.startActivity(new Intent(activity, VipActivity.class));
                        }
                    }
                }
            }
        });
    }

    private void showLoadingView(View loadView) {
        if (loadView != null) {
            loadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing for a finishing or destroyed activity. Otherwise a non-null loading view is
     * always hidden, and the progress dialog only when isHideLoadDialog is true.
     */
    private void hideLoadingView(View loadView, Activity activity, boolean isHideLoadDialog) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
        if (isHideLoadDialog) {
            ProgressLoadingUtils.hideProgress(activity);
        }
    }
}
