/*
 * Keeps login and membership state helpers behind one lazily created instance: quitLogin wipes the
 * stored account keys and restarts at the login screen, and refreshVipStatus decides membership by
 * comparing the stored expiry with network time. refreshVipStatus first sets MainActivity.isVip
 * from the device clock. It then replaces that value on a background thread using an NTP server's
 * transmit timestamp, asks the server for user info and posts a RefreshEvent when the status
 * changed. lastRefreshVipTime, currentIsVip and isFirstEntrance are shared by all callers, and
 * onDestroy resets isFirstEntrance.
 */
package com.lanmelia.autozhtoword.util;

import android.content.Intent;
import android.text.TextUtils;

import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.LoginActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.model.RefreshEvent;

import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class TimeSingleton {
    /**
     * One hour in milliseconds (3,600,000); a refresh without a callback runs at most once per
     * this interval.
     */
    private static final int VALID_TIME = 1000 * 3600;
    private static final long EXPIRED_TIME_MAX = 1000L * 3600 * 24 * 15;

    /**
     * Returns the instance held by SingletonHelper, whose class is initialized on the first call,
     * so creation is lazy and happens once.
     */
    public static TimeSingleton getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private TimeSingleton() {
    }

    public void checkTimeValid(BaseActivity baseActivity) {
    }

    public void quitLogin(BaseActivity baseActivity) {
        // Removes the stored account and expiry keys, and the two wx_ keys through a separate
        // BaseActivity helper, so no part of the old session is left.
        baseActivity.sharedPreferences.remove("userName");
        baseActivity.sharedPreferences.remove("vipDate");
        baseActivity.sharedPreferences.remove("userId");
        baseActivity.sharedPreferences.remove("validTime");
        baseActivity.clearSharedPreferencesWithKey("wx_user_name");
        baseActivity.clearSharedPreferencesWithKey("wx_header_image");

        Intent i = new Intent(baseActivity, LoginActivity.class);
        i.putExtra("isLoginOut", true);
        i.putExtra("userName", MainActivity.userName);
        // NEW_TASK with CLEAR_TASK discards the back stack so Back cannot return to a logged-in
        // screen; finishAffinity then closes the calling activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        baseActivity.startActivity(i);
        baseActivity.finishAffinity();
    }

    /**
     * Time of the last refresh that ran; starting at 0 makes the first call pass the one-hour
     * check.
     */
    private long lastRefreshVipTime = 0;

    /**
     * Membership value last announced through EventBus; it starts false, so a first result of true
     * posts a RefreshEvent.
     */
    private boolean currentIsVip = false;

    public void refreshVipStatus(BaseActivity baseActivity, ICallBack callBack) {
        long currentTimeMillis = System.currentTimeMillis();
        // A callback forces a refresh; otherwise a call within an hour of the last run does
        // nothing, e.g. a call 30 minutes later with a null callback.
        if (callBack != null || currentTimeMillis - lastRefreshVipTime > VALID_TIME) {
            lastRefreshVipTime = currentTimeMillis;
            long vipDate = baseActivity.sharedPreferences.getLong("vipDate", 0);
            // Provisional answer from the device clock, set before the network answer arrives; a
            // missing vipDate reads as 0 and gives false.
            MainActivity.isVip = vipDate >= System.currentTimeMillis();
            new Thread(() -> {
                try {
                    NTPUDPClient client = new NTPUDPClient();
                    InetAddress timeServerAddress = InetAddress.getByName("time.windows.com");
                    TimeInfo timeInfo = client.getTime(timeServerAddress);
                    // The comparison below uses the server's timestamp instead of the device
                    // clock.
                    long returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();
                    MainActivity.isVip = vipDate >= returnTime;
                    client.close();
                    refreshUserInfo(baseActivity);
                    baseActivity.runOnUiThread(() -> {
                        if (callBack != null)
                            callBack.callBack(null);
                    });
                    if (currentIsVip != MainActivity.isVip){
                        currentIsVip = MainActivity.isVip;
                        EventBus.getDefault().post(new RefreshEvent());
                    }
                } catch (Exception e) {
                    // Any exception from the lookup or request falls back to the device clock and
                    // still notifies the callback.
                    MainActivity.isVip = vipDate >= System.currentTimeMillis();
                    if (callBack != null)
                        callBack.callBack(null);
                }
            }).start();
        }
    }

    /**
     * The first refreshUserInfo call that passes its checks only clears this flag, so it sends no
     * request after start or after onDestroy.
     */
    public boolean isFirstEntrance = true;
    private void refreshUserInfo(BaseActivity baseActivity) {
        try {
            if (TextUtils.isEmpty(MainActivity.userName)) {
                return;
            }
            if (baseActivity == null || baseActivity.isFinishing()){
                return;
            }
            if (baseActivity.isDestroyed()){
                return;
            }
            if (isFirstEntrance){
                isFirstEntrance = false;
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userName", MainActivity.userName);
                String uniCode = DeviceUtil.getUniquePsuedoID(baseActivity);
                jsonObject.put("uniCode",uniCode);
            } catch (Exception ignore) {
            }
            // The response is not used here.
            HttpUtils.getInstance().requestHttp(baseActivity, "api/getUserInfo", jsonObject, sb -> {
            });
        } catch (Exception ignore) {

        }
    }

    public void onDestroy(){
        isFirstEntrance = true;
    }

    private static class SingletonHelper {
        private static final TimeSingleton INSTANCE = new TimeSingleton();
    }
}
