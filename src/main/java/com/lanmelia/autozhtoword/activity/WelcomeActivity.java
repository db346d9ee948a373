/*
 * Launch screen that sets up a full-screen window, loads the install channel and the stored login
 * type into LoginActivity's static fields, and then sends the user on. On create it either shows
 * the user-agreement dialog or starts SDK setup at once. Setup requests remote config and also
 * arms a five-second timer; whichever fires first loads the splash ad, and it loads only once.
 * When the ad flow reports back, the stored user name decides between MainActivity and
 * LoginActivity, and this screen finishes.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.CommonControlUtil;
import com.lanmelia.autozhtoword.util.CrashHandler;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.view.dialog.UserAggrementDialog;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.tauth.Tencent;

public class WelcomeActivity extends BaseActivity {

    /**
     * Set by the first checkNeedOpenAd call, so the config callback and the five-second timer
     * cannot both load the splash ad.
     */
    private boolean isInit = false;
    private FrameLayout ad_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this block runs ahead of
        // super.onCreate. Any exception is swallowed so startup goes on with a default window.
        try {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // Display cutout mode exists only from API 28. It lets the splash draw into the cutout
            // area along the short edges.
            if (Build.VERSION.SDK_INT >= 28) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(attributes);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //设置屏幕长亮
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);

        try {
            // Until the agreement flag is stored, SDK setup waits for the dialog's callback. The
            // result value the dialog passes is not checked here.
            if (!sharedPreferences.getBoolean("_user_agreement", false)) {
                new UserAggrementDialog(WelcomeActivity.this, result -> {
                    initSDK();
                }).show();
            } else {
                initSDK();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, so the bars are hidden again when the window comes back, for
        // example after the agreement dialog closes.
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(option);
        }
    }

    private void checkAppMd5() {
        // Compares the fixed digest with what DeviceUtil.getApkMD5 returns and ends the process on
        // any mismatch, which includes a null or empty result.
        if (!TextUtils.equals("4c7d44dee515cd024874eae5e5903aa0", DeviceUtil.getApkMD5(this))) {
            System.exit(0);
        }
    }

    private void checkNeedOpenAd() {
        if (isActivityDestroy()) {
            return;
        }
        if (isInit) {
            return;
        }
        isInit = true;
        // The ad result value is ignored; any callback from the splash flow moves on to the next
        // page.
        AdHelper.loadSplashAd(this, ad_layout, result -> {
            startJumpToNextPage();
        });
    }

    private void startJumpToNextPage() {
        if (isActivityDestroy()) {
            return;
        }

        try {
            String userName = sharedPreferences.getString("userName", "");
            // A non-empty stored user name goes straight home; an empty or missing one goes to
            // login.
            if (!TextUtils.isEmpty(userName)) {
                jumpToHomeActivity(userName);
            } else {
                jumpToLoginActivity();
            }
        } catch (Exception e) {
            // If reading preferences throws, home opens with the current epoch milliseconds as the
            // user name, and jumpToHomeActivity then stores that value.
            jumpToHomeActivity(String.valueOf(System.currentTimeMillis()));
        }
    }

    private void initSDK() {
        try {
            Tencent.setIsPermissionGranted(true, Build.MODEL);
            CommonControlUtil.doGetConfig(WelcomeActivity.this, null, result -> {
                checkNeedOpenAd();
            });
            // Fallback if the config callback is slow or never comes; the isInit guard makes the
            // later of the two calls a no-op.
            new Handler().postDelayed(this::checkNeedOpenAd, 5000);
            AdHelper.initMediationAdSdk(this, null);
            UMEventHelper.INSTANCE.initUmengSDK(this); //初始化友盟SDK
            CrashHandler.getInstance().init(getApplicationContext());  //初始化崩溃
            // Runs after both triggers are armed, so a digest mismatch exits even with the timer
            // pending.
            checkAppMd5();
        } catch (Exception e) {
            // If a setup step throws, the config callback may never arrive, so a timer is armed
            // here too; a second timer is harmless because of isInit.
            new Handler().postDelayed(this::checkNeedOpenAd, 5000);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView() {
        try {
            // The channel string is parsed as an int. A non-numeric value throws, and
            // LOGIN_CHANNEL keeps its earlier value.
            String channel = WalleChannelReader.getChannel(WelcomeActivity.this);
            if (!TextUtils.isEmpty(channel)) {
                LoginActivity.LOGIN_CHANNEL = Integer.parseInt(channel);
            }
        } catch (Exception e) {
        }
        try {
            int loginType = sharedPreferences.getInt("_login_type", 0);
            // Zero means no stored type, so the channel value becomes the login type and is saved.
            if (loginType != 0) {
                LoginActivity.LOGIN_TYPE = loginType;
            } else {
                LoginActivity.LOGIN_TYPE = LoginActivity.LOGIN_CHANNEL;
                saveSharedPreferences("login_type", "", LoginActivity.LOGIN_TYPE);
            }

            TextView tv_tip1 = findViewById(R.id.tv_tip1);
            TextView tv_tip2 = findViewById(R.id.tv_tip2);
            // This is the container that checkNeedOpenAd hands to AdHelper.loadSplashAd. It stays
            // null if an earlier line in this block throws.
            ad_layout = findViewById(R.id.ad_layout);

            DeviceUtil.setTextFont(this, tv_tip1, 2);
            DeviceUtil.setTextFont(this, tv_tip2, 2);
        } catch (Exception e) {
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so Activity's default handling for every key, back
        // included, is skipped here.
        return false;
    }

    /**
     * 跳转主页
     */
    private void jumpToHomeActivity(String userName) {
        if (isActivityDestroy()) {
            return;
        }
        try {
            // Storing the name lets the next launch skip login.
            if (sharedPreferences != null) {
                sharedPreferences.putString("userName", userName);
            }
            Intent homeIntent = new Intent(WelcomeActivity.this, MainActivity.class);
            homeIntent.putExtra("userName", userName);
            startActivity(homeIntent);
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * 跳转登录
     */
    private void jumpToLoginActivity() {
        if (isActivityDestroy()) {
            return;
        }
        try {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the whole process is ended 100 ms later, not only this
        // activity.
        new Handler().postDelayed(() -> {
            System.exit(0);
        }, 100);
    }
}
