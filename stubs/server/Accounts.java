// Stand-in for the backend's accounts, sessions, orders (always unpaid), referrals, feedback and app config.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanmelia.autozhtoword.util.Constants;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class Accounts {
    static final int MAX_DEVICES = 3;
    static final String DEFAULT_LOGIN_TYPE = "50000";
    static final Map<String, User> users = new ConcurrentHashMap<>();
    static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    static final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger ids = new AtomicInteger(10000);

    static class User {
        int id = ids.incrementAndGet();
        String userName, loginType, wxNickname = "", wxAvatar = "";
        long createDate = System.currentTimeMillis(), beginTime = createDate, endTime = createDate;
        int vipType, credits;
        Set<String> devices = new LinkedHashSet<>();
        Set<String> sessions = ConcurrentHashMap.newKeySet();
    }

    static Object handle(String name, JSONObject req) throws Exception {
        String userName = req.getString("userName");
        User user = userName == null ? null : users.get(userName);
        switch (name) {
            case "wechatLoginRegister":
                return loginRegister(req);
            case "login":
                if (user == null) return BackendServer.fail(0, "用户不存在");
                return startSession(user, req.getString("uniCode"));
            case "quit":
                if (user != null) user.sessions.clear();
                return BackendServer.ok(null);
            case "getUserInfo":
                if (user == null || !user.sessions.contains(str(req, "uniCode"))) {
                    return BackendServer.fail(Constants.QUIT_CODE, "登录已失效，请重新登录");
                }
                return BackendServer.ok(userInfo(user));
            case "getUserCredits":
                if (user == null) return BackendServer.fail(Constants.QUIT_CODE, "登录已失效，请重新登录");
                JSONObject c = userModel(user);
                c.put("pay_status", lastPayStatus(user, true));
                return BackendServer.ok(c);
            case "getVipListNew":
                return BackendServer.ok(BackendServer.list("vipPlans"));
            case "getOrderInfo":
            case "getAlipayOrderInfoForCredits":
                return order(user, req, "alipay", name.contains("Credits"));
            case "wxPay":
            case "getWechatOrderInfoForCredits":
                return order(user, req, "wechat", name.contains("Credits"));
            case "activateCodePayment":
                return BackendServer.fail(0, "激活码无效或已被使用");
            case "getAgencyInfo":
                return user == null ? BackendServer.fail(0, "用户不存在") : BackendServer.ok(agency(user));
            case "findUserAllInviteCode":
            case "queryByInviteCode":
                return BackendServer.ok(invitees(name.startsWith("find") ? null : str(req, "loginType")));
            case "postMessage":
                JSONObject msg = new JSONObject(req);
                msg.put("time", System.currentTimeMillis());
                feedback.add(msg);
                return BackendServer.ok(null);
            case "getConfig":
                return BackendServer.ok(JSON.parseObject(BackendServer.data("config.json")));
            default:
                return null;
        }
    }

    static String str(JSONObject req, String key) {
        String v = req.getString(key);
        return v == null ? "" : v.trim();
    }

    // 微信 code / QQ unionid / 用户名 登录，没有就注册
    private static Object loginRegister(JSONObject req) {
        String code = str(req, "wxCode");
        if (code.isEmpty()) {
            return BackendServer.fail(0, "登录失败");
        }
        boolean byName = req.getBooleanValue("isUserNameLogin");
        String key = byName ? code : "wx_" + md5(code).substring(0, 12);
        User user = users.computeIfAbsent(key, k -> {
            User u = new User();
            u.userName = k;
            String lt = str(req, "loginType");
            u.loginType = lt.isEmpty() ? DEFAULT_LOGIN_TYPE : lt;
            if (!byName) {
                u.wxNickname = "微信用户" + u.id;
                u.wxAvatar = BackendServer.url("head_" + u.id % 8 + ".png");
            }
            return u;
        });
        return startSession(user, str(req, "uniCode"));
    }

    private static Object startSession(User user, String uniCode) {
        synchronized (user) {
            if (!user.devices.contains(uniCode) && user.devices.size() >= MAX_DEVICES) {
                return BackendServer.fail(0, "登录设备超上限，请联系客服");
            }
            user.devices.add(uniCode);
        }
        user.sessions.add(uniCode);
        return BackendServer.ok(userModel(user));
    }

    static JSONObject userModel(User u) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(u.id));
        o.put("userId", String.valueOf(u.id));
        o.put("userName", u.userName);
        o.put("user_name", u.userName);
        o.put("vipDate", u.endTime);
        o.put("vipType", u.vipType);
        o.put("vip_type", u.vipType);
        o.put("user_begin_time", String.valueOf(u.beginTime));
        o.put("user_end_time", String.valueOf(u.endTime));
        o.put("create_date", String.valueOf(u.createDate));
        o.put("login_type", u.loginType);
        o.put("credits", u.credits);
        o.put("wx_nickname", u.wxNickname);
        o.put("wx_avatar", u.wxAvatar);
        return o;
    }

    private static JSONObject userInfo(User u) {
        JSONObject o = new JSONObject(true);
        o.put("id", u.id);
        o.put("user_name", u.userName);
        o.put("user_begin_time", u.beginTime);
        o.put("user_end_time", u.endTime);
        o.put("create_date", u.createDate);
        o.put("vip_type", u.vipType);
        o.put("login_type", parseInt(u.loginType));
        o.put("pay_status", lastPayStatus(u, false));
        o.put("fanQieToken", token("fq", u));
        o.put("qingFengToken", token("qf", u));
        return o;
    }

    static String token(String kind, User u) {
        return kind + md5(kind + u.userName).substring(0, 24);
    }

    // 最近一笔订单的支付状态；订单从不会被支付
    private static int lastPayStatus(User u, boolean credits) {
        JSONObject last = null;
        for (JSONObject o : orders.values()) {
            if (o.getString("userName").equals(u.userName) && o.getBooleanValue("credits") == credits
                    && (last == null || o.getLongValue("createTime") > last.getLongValue("createTime"))) {
                last = o;
            }
        }
        return last == null ? 0 : last.getIntValue("pay_status");
    }

    private static Object order(User user, JSONObject req, String platform, boolean credits) throws Exception {
        if (user == null) {
            return BackendServer.fail(0, "用户不存在");
        }
        String orderInfo = str(req, "orderInfo");
        double price;
        try {
            price = Double.parseDouble(str(req, "orderPrice"));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (orderInfo.isEmpty() || orderInfo.length() > 32 && platform.equals("wechat") || price <= 0) {
            return BackendServer.fail(0, "订单参数错误");
        }
        if (orders.containsKey(orderInfo)) {
            return BackendServer.fail(0, "订单号重复");
        }
        String subject = str(req, "orderDesc").isEmpty() ? str(req, "orderType") : str(req, "orderDesc");
        JSONObject o = new JSONObject(true);
        o.put("orderInfo", orderInfo);
        o.put("userName", user.userName);
        o.put("orderPrice", price);
        o.put("orderType", str(req, "orderType"));
        o.put("subject", subject);
        o.put("payPlatform", platform);
        o.put("credits", credits);
        o.put("pay_status", 0);
        o.put("createTime", System.currentTimeMillis());
        orders.put(orderInfo, o);
        if (platform.equals("alipay")) {
            JSONObject biz = new JSONObject(true).fluentPut("out_trade_no", orderInfo).fluentPut("total_amount", String.format("%.2f", price))
                    .fluentPut("subject", subject).fluentPut("product_code", "QUICK_MSECURITY_PAY");
            String orderString = "app_id=YOUR_ALIPAY_APP_ID&biz_content=" + URLEncoder.encode(biz.toJSONString(), "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + o.getLongValue("createTime") + "&version=1.0";
            return BackendServer.ok(orderString);
        }
        JSONObject pay = new JSONObject(true);
        pay.put("appId", "YOUR_WECHAT_APP_ID");
        pay.put("partnerId", "YOUR_WECHAT_PARTNER_ID");
        pay.put("prepayId", "wx" + md5(orderInfo).substring(0, 28));
        pay.put("packageValue", "Sign=WXPay");
        pay.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timeStamp", String.valueOf(o.getLongValue("createTime") / 1000));
        pay.put("sign", md5(pay.toJSONString()).toUpperCase());
        return BackendServer.ok(pay);
    }

    // 推广收益：下级用户已支付订单的 30%
    private static JSONObject agency(User u) {
        long day = 24 * 3600 * 1000L, today = System.currentTimeMillis() / day * day;
        double total = 0, todayMoney = 0, yesterday = 0;
        for (JSONObject o : orders.values()) {
            User buyer = users.get(o.getString("userName"));
            if (o.getIntValue("pay_status") == 1 && buyer != null && buyer.loginType.equals(String.valueOf(u.id))) {
                double m = o.getDoubleValue("orderPrice") * 0.3;
                long t = o.getLongValue("createTime");
                total += m;
                if (t >= today) todayMoney += m;
                else if (t >= today - day) yesterday += m;
            }
        }
        return new JSONObject(true).fluentPut("userId", u.id).fluentPut("totalMoney", total).fluentPut("todayMoney", todayMoney)
                .fluentPut("yesterdayMoney", yesterday).fluentPut("balanceMoney", total);
    }

    // 邀请码 = 注册时带的 loginType；null 为全部邀请码
    private static JSONArray invitees(String code) {
        JSONArray a = new JSONArray();
        for (User u : users.values()) {
            if (code == null ? !u.loginType.equals(DEFAULT_LOGIN_TYPE) : u.loginType.equals(code)) {
                a.add(userModel(u));
            }
        }
        return a;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
