package com.lanmelia.autozhtoword.jobs.account;

import static com.lanmelia.autozhtoword.AppTestSupport.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanmelia.autozhtoword.activity.LoginActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.xiaopo.flying.sticker.QuickPreference;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Account steps of the account job tests: log in as UsernameLoginActivity does, make the user VIP by test code. */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** Registers (or signs in) a user name with the given login type / invite code, as UsernameLoginActivity posts it. */
    static JSONObject register(String userName, Object loginType) throws Exception {
        JSONObject body = new JSONObject();
        body.put("isUserNameLogin", true);
        body.put("loginType", loginType);
        body.put("uniCode", DeviceUtil.getUniquePsuedoID(RuntimeEnvironment.getApplication()));
        body.put("wxCode", userName);
        return post("api/wechatLoginRegister", body).getJSONObject("data");
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(Constants.SERVICE_API_URL + path)
                .post(RequestBody.create(body.toJSONString(), MediaType.parse("application/json;charset=utf-8"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** A VIP order as VipView posts it (api/getOrderInfo), then marked paid by test code: the stand-in's orders stay unpaid. */
    @SuppressWarnings("unchecked")
    static void paidOrder(String userName, double price) throws Exception {
        String orderInfo = String.valueOf(System.nanoTime());
        JSONObject body = new JSONObject();
        body.put("orderInfo", orderInfo);
        body.put("orderPrice", price);
        body.put("userName", userName);
        body.put("orderType", "yituiwen_vip_type_1");
        body.put("payPlatform", "android");
        post("api/getOrderInfo", body);
        Field orders = Class.forName("server.Accounts").getDeclaredField("orders");
        orders.setAccessible(true);
        ((Map<String, JSONObject>) orders.get(null)).get(orderInfo).put("pay_status", 1);
    }

    /** Logs in and stores the prefs UsernameLoginActivity's success stores; MainActivity gets the name from its intent. */
    static JSONObject login(String userName) throws Exception {
        // In the app DeviceUtil is in use from the first screen on, so it follows every page; each test has a new application.
        com.lanmelia.autozhtoword.util.DeviceUtil.getTopicActivity();
        JSONObject data = register(userName, LoginActivity.LOGIN_TYPE);
        QuickPreference prefs = prefs();
        prefs.putString("userName", data.getString("userName"));
        prefs.putString("userId", data.getString("userId"));
        prefs.putLong("vipDate", data.getLongValue("vipDate"));
        prefs.putInt("vipType", data.getIntValue("vipType"));
        prefs.putLong("validTime", System.currentTimeMillis());
        MainActivity.userName = data.getString("userName");
        return data;
    }

    /** Test-only VIP: a vipDate one day ahead, and the flag the app derives from it. */
    static void makeVip() {
        prefs().putLong("vipDate", System.currentTimeMillis() + 86400000L);
        MainActivity.isVip = true;
    }

    /** A WeChat package on the device, so the app takes its WeChat pay and share routes. */
    static void installWechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
