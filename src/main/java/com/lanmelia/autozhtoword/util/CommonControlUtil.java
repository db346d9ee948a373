/*
 * Fetches the server configuration and spreads it into Constants. doGetConfig posts the login type
 * and, when a user is given, the user name and login type to api/getConfig. A reply with code 1
 * has its data turned into a ConfigModel, whether it arrives as a JSON string or an object, and
 * applyConfig copies that model into Constants. The callback then receives Constants.configModel,
 * which is still the earlier or default model when the request or the parsing failed.
 */
package com.lanmelia.autozhtoword.util;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanmelia.autozhtoword.activity.LoginActivity;
import com.lanmelia.autozhtoword.model.ConfigModel;
import com.lanmelia.autozhtoword.model.UserInfoModel;

public class CommonControlUtil {

    /**
     * 拉取后台配置（api/getConfig）存入 Constants.configModel，并更新由配置决定的开关；
     * 成功或失败都只回调一次，回调参数为当前配置
     */
    public static void doGetConfig(Activity activity, UserInfoModel userInfoModel, ICallBack callBack) {
        // A null activity returns at once and the callback is never called.
        if (activity == null) {
            return;
        }
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("loginType", LoginActivity.LOGIN_TYPE);
            if (userInfoModel != null) {
                jsonObject.put("userName", userInfoModel.getUser_name());
                jsonObject.put("login_type", userInfoModel.getLogin_type());
            }
        } catch (Exception ignored) {
        }
        // A one-element array so the anonymous listener can flip the flag; doCallBack tests it so
        // the callback runs at most once even if both result methods fire.
        final boolean[] isCallBack = {false};
        HttpUtils.getInstance().requestHttp(activity, "api/getConfig", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = JSON.parseObject(result);
                    if (response != null && response.getIntValue("code") == 1) {
                        Object data = response.get("data");
                        ConfigModel configModel = null;
                        // data may come as an escaped JSON string or an embedded object. An empty
                        // string or any other type leaves configModel null, so nothing is applied
                        // and the old settings stay.
                        if (data instanceof String) {
                            if (!TextUtils.isEmpty((String) data)) {
                                configModel = JSON.parseObject((String) data, ConfigModel.class);
                            }
                        } else if (data instanceof JSONObject) {
                            configModel = ((JSONObject) data).toJavaObject(ConfigModel.class);
                        }
                        if (configModel != null) {
                            applyConfig(configModel);
                        }
                    }
                } catch (Exception e) {
                    DeviceUtil.Log("yxhasdfasdf", "doGetConfig e=" + e);
                }
                // Called after the try so that a parse exception still reaches the callback.
                doCallBack();
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request changes nothing in Constants; the callback gets the model
                // already stored there.
                doCallBack();
            }

            private void doCallBack() {
                if (isCallBack[0]) {
                    return;
                }
                isCallBack[0] = true;
                if (callBack != null) {
                    callBack.callBack(Constants.configModel);
                }
            }
        });
    }

    /**
     * 配置生效：保存配置并覆盖广告、支付样式、会员价格、积分套餐、提取提示这些开关
     */
    private static void applyConfig(ConfigModel configModel) {
        // The four booleans are copied unconditionally, so they take whatever values the parsed
        // model holds. The three strings replace the built-in VIP list, credits list and tip only
        // when non-empty, so a blank field keeps the defaults.
        Constants.configModel = configModel;
        Constants.isOpenAd = configModel.isOpenAd();
        Constants.isOpenScreenAd = configModel.isOpenScreenAd();
        Constants.isOpenVideoAwardAd = configModel.isOpenVideoAward();
        Constants.IS_USE_NEW_PAY_STYLE = configModel.isUseNewPayStyle();
        if (!TextUtils.isEmpty(configModel.getAndroidVipStr())) {
            Constants.defaultVipStr = configModel.getAndroidVipStr();
        }
        if (!TextUtils.isEmpty(configModel.getAndroidVipCreditsStr())) {
            Constants.vipCreditsStr = configModel.getAndroidVipCreditsStr();
        }
        if (!TextUtils.isEmpty(configModel.getPraseTip())) {
            Constants.praseTip = configModel.getPraseTip();
        }
    }
}
