// Stand-in for the backend's accounts, sessions, orders (always unpaid), referrals, feedback and app config.
package server;

import static server.BackendServer.fail;
import static server.BackendServer.o;
import static server.BackendServer.ok;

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

    // 未开通会员的用户没有到期时间（0）
    static class User {
        int id = ids.incrementAndGet(), vipType, credits;
        String userName, loginType, wxNickname = "", wxAvatar = "";
        long createDate = System.currentTimeMillis(), beginTime = createDate, endTime;
        Set<String> devices = new LinkedHashSet<>(), sessions = ConcurrentHashMap.newKeySet();
    }

    static Object handle(String name, JSONObject req) throws Exception {
        User user = users.get(str(req, "userName"));
        JSONObject expired = fail(Constants.QUIT_CODE, "登录已失效，请重新登录");
        switch (name) {
            case "wechatLoginRegister":
                return loginRegister(req);
            case "login":
                return user == null ? fail(0, "用户不存在") : startSession(user, str(req, "uniCode"));
            case "quit":
                if (user != null) user.sessions.clear();
                return ok(null);
            case "getUserInfo":
                if (user == null || !user.sessions.contains(str(req, "uniCode"))) return expired;
                return ok(o("id", user.id, "user_name", user.userName, "user_begin_time", user.beginTime, "user_end_time", user.endTime,
                        "create_date", user.createDate, "vip_type", user.vipType, "login_type", user.loginType, "pay_status", payStatus(user, false),
                        "fanQieToken", token("fq", user), "qingFengToken", token("qf", user)));
            case "getUserCredits":
                return user == null ? expired : ok(userModel(user).fluentPut("pay_status", payStatus(user, true)));
            case "getVipListNew":
                return ok(BackendServer.list("vipPlans"));
            case "getOrderInfo":
            case "getAlipayOrderInfoForCredits":
            case "wxPay":
            case "getWechatOrderInfoForCredits":
                return order(user, req, name.contains("Alipay") || name.equals("getOrderInfo"), name.contains("Credits"));
            case "getWxSdkTicket":
                return ok(md5(UUID.randomUUID().toString()));
            case "activateCodePayment":
                return fail(0, "激活码无效或已被使用");
            case "getAgencyInfo":
                return user == null ? fail(0, "用户不存在") : ok(agency(user));
            case "findUserAllInviteCode":
            case "queryByInviteCode":
                // 邀请码 = 被邀请人注册时带的 loginType；find 为全部邀请码
                JSONArray a = new JSONArray();
                for (User u : users.values()) {
                    if (name.startsWith("find") ? !u.loginType.equals(DEFAULT_LOGIN_TYPE) : u.loginType.equals(str(req, "loginType"))) a.add(userModel(u));
                }
                return ok(a);
            case "postMessage":
                feedback.add(new JSONObject(req).fluentPut("time", System.currentTimeMillis()));
                return ok(null);
            case "getConfig":
                return ok(JSON.parseObject(BackendServer.data("config.json")));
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
        if (code.isEmpty()) return fail(0, "登录失败");
        boolean byName = req.getBooleanValue("isUserNameLogin");
        User user = users.computeIfAbsent(byName ? code : "wx_" + md5(code).substring(0, 12), k -> {
            User u = new User();
            u.userName = k;
            u.loginType = str(req, "loginType").isEmpty() ? DEFAULT_LOGIN_TYPE : str(req, "loginType");
            if (!byName) {
                u.wxNickname = "微信用户" + u.id;
                u.wxAvatar = BackendServer.url("head_" + u.id % 8 + ".png");
            }
            return u;
        });
        return startSession(user, str(req, "uniCode"));
    }

    private static synchronized Object startSession(User user, String uniCode) {
        if (!user.devices.contains(uniCode) && user.devices.size() >= MAX_DEVICES) return fail(0, "登录设备超上限，请联系客服");
        user.devices.add(uniCode);
        user.sessions.add(uniCode);
        return ok(userModel(user));
    }

    static JSONObject userModel(User u) {
        return o("id", "" + u.id, "userId", "" + u.id, "userName", u.userName, "user_name", u.userName, "vipDate", u.endTime, "vipType", u.vipType,
                "vip_type", u.vipType, "user_begin_time", "" + u.beginTime, "user_end_time", "" + u.endTime, "create_date", "" + u.createDate,
                "login_type", u.loginType, "credits", u.credits, "wx_nickname", u.wxNickname, "wx_avatar", u.wxAvatar);
    }

    static String token(String kind, User u) {
        return kind + md5(kind + u.userName).substring(0, 24);
    }

    // 最近一笔订单的支付状态；订单从不会被支付
    private static int payStatus(User u, boolean credits) {
        JSONObject last = null;
        for (JSONObject o : orders.values()) {
            if (o.getString("userName").equals(u.userName) && o.getBooleanValue("credits") == credits
                    && (last == null || o.getLongValue("createTime") > last.getLongValue("createTime"))) last = o;
        }
        return last == null ? 0 : last.getIntValue("pay_status");
    }

    private static Object order(User user, JSONObject req, boolean alipay, boolean credits) throws Exception {
        if (user == null) return fail(0, "用户不存在");
        String no = str(req, "orderInfo"), type = str(req, "orderType"), subject = str(req, "orderDesc").isEmpty() ? type : str(req, "orderDesc");
        double price = req.getDoubleValue("orderPrice");
        if (no.isEmpty() || no.length() > 32 && !alipay || price <= 0) return fail(0, "订单参数错误");
        if (orders.containsKey(no)) return fail(0, "订单号重复");
        long now = System.currentTimeMillis();
        orders.put(no, o("orderInfo", no, "userName", user.userName, "orderPrice", price, "orderType", type, "subject", subject,
                "payPlatform", alipay ? "alipay" : "wechat", "credits", credits, "pay_status", 0, "createTime", now));
        if (alipay) {
            String biz = o("out_trade_no", no, "total_amount", String.format("%.2f", price), "subject", subject, "product_code", "QUICK_MSECURITY_PAY").toJSONString();
            return ok("app_id=YOUR_ALIPAY_APP_ID&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + now + "&version=1.0");
        }
        JSONObject pay = o("appId", "YOUR_WECHAT_APP_ID", "partnerId", "YOUR_WECHAT_PARTNER_ID", "prepayId", "wx" + md5(no).substring(0, 28),
                "packageValue", "Sign=WXPay", "nonceStr", UUID.randomUUID().toString().replace("-", ""), "timeStamp", "" + now / 1000);
        return ok(pay.fluentPut("sign", md5(pay.toJSONString()).toUpperCase()));
    }

    // 推广收益：下级用户（loginType 为本人邀请码 id + 100000）已支付订单的 30%
    private static JSONObject agency(User u) {
        long day = 24 * 3600 * 1000L, today = System.currentTimeMillis() / day * day;
        double total = 0, todayMoney = 0, yesterday = 0;
        for (JSONObject o : orders.values()) {
            User buyer = users.get(o.getString("userName"));
            if (o.getIntValue("pay_status") == 1 && buyer != null && buyer.loginType.equals("" + (u.id + 100000))) {
                double m = o.getDoubleValue("orderPrice") * 0.3;
                long t = o.getLongValue("createTime");
                total += m;
                todayMoney += t >= today ? m : 0;
                yesterday += t >= today - day && t < today ? m : 0;
            }
        }
        return o("userId", u.id, "totalMoney", total, "todayMoney", todayMoney, "yesterdayMoney", yesterday, "balanceMoney", total);
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
