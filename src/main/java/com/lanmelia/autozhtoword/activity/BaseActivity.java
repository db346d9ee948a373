/*
 * Base for the app's screens. onCreate sets the layout from getLayout, hides the action bar and
 * styles the status bar, then runs commonView, initData, initView and setData in that order, and
 * registers with EventBus only on request. commonView creates sharedPreferences and finds the
 * shared header views, so subclasses can use them from initData onward. It also offers prefixed
 * preference helpers, a per-resume VIP refresh and a fixed font scale.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.CrashHandler;
import com.lanmelia.autozhtoword.util.FontScaleUtil;
import com.lanmelia.autozhtoword.util.StatusBarController;
import com.lanmelia.autozhtoword.util.TimeSingleton;
import com.xiaopo.flying.sticker.QuickPreference;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created in commonView, so it is null until onCreate reaches that step.
     */
    public QuickPreference sharedPreferences;

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * These views are looked up by id in commonView, and any of them is null when the layout lacks
     * that id.
     */
    protected ImageView iv_back;
    protected ImageView iv_right;
    protected TextView tv_title;
    protected View bottom_line_view;
    protected RelativeLayout tv_vip_mask_layout;
    protected TextView tv_right;
    protected TextView tv_history;
    protected RelativeLayout progress_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        StatusBarController.getInstance().setImmersiveStatusBar(this);
        StatusBarController.getInstance().setStatusBarMode(this, true);
        StatusBarController.getInstance().setStatusBarColor(this, ContextCompat.getColor(this,R.color.light));

        // The order matters: subclasses read sharedPreferences and the shared views in initData
        // and initView, and AutoRecordWechatActivity.initView, for example, reads the preference.
        commonView();
        initData();
        initView();
        setData();

        // Registration happens only when a subclass overrides isNeedRegister to return true; the
        // isRegistered check prevents EventBus from throwing on a second registration.
        if (isNeedRegister() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The simple class name is stored in CrashHandler's TOP_ACTIVITY field.
        CrashHandler.getInstance().TOP_ACTIVITY = this.getClass().getSimpleName();
    }

    public void setData() {

    }



    /**
     * The key is prefix + "_" + str; for example, prefix "WECHAT_VIEW" and str "content" give
     * "WECHAT_VIEW_content". A null value, or any type other than String, Boolean, Float or
     * Integer, stores nothing.
     */
    public void saveSharedPreferences(String str, String prefix, Object value) {
        if (value == null) {
            return;
        }
        str = String.format("%s_%s", prefix, str);

        if (value instanceof String) {
            sharedPreferences.putString(str, (String) value);
        }  else if (value instanceof Boolean) {
            sharedPreferences.putBoolean(str, (Boolean) value);
        } else if (value instanceof Float) {
            sharedPreferences.putFloat(str, (Float) value);
        } else if (value instanceof Integer) {
            sharedPreferences.putInt(str, (Integer) value);
        }
    }

    /**
     * Same as saveSharedPreferences but without the underscore, so prefix "A" and str "b" give the
     * key "Ab".
     */
    public void saveSharedPreferencesNoLine(String str, String prefix, Object value) {
        if (value == null) {
            return;
        }
        str = String.format("%s%s", prefix, str);

        if (value instanceof String) {
            sharedPreferences.putString(str, (String) value);
        }  else if (value instanceof Boolean) {
            sharedPreferences.putBoolean(str, (Boolean) value);
        } else if (value instanceof Float) {
            sharedPreferences.putFloat(str, (Float) value);
        } else if (value instanceof Integer) {
            sharedPreferences.putInt(str, (Integer) value);
        }
    }

    /**
     * Matches keys saved by saveSharedPreferences with an empty prefix, since "%s_%s" then yields
     * "_" + str. It returns "" when the key is absent.
     */
    public String getStringNoPrefixWithKey(String str) {
        return sharedPreferences.getString("_"+str, "");
    }

    public void clearSharedPreferencesWithKey(String str) {
        sharedPreferences.remove("_"+str);
    }

    protected boolean isNeedRegister() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters whenever the activity is registered, whatever isNeedRegister returns.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void commonView() {
        sharedPreferences = new QuickPreference(this);
        iv_back = findViewById(R.id.iv_back);
        if (iv_back != null) {
            iv_back.setOnClickListener(v -> {
                finish();
            });
        }

        tv_vip_mask_layout = findViewById(R.id.tv_vip_mask_layout);
        bottom_line_view = findViewById(R.id.bottom_line_view);
        progress_layout = findViewById(R.id.progress_layout);
        iv_right = findViewById(R.id.iv_right);
        tv_title = findViewById(R.id.tv_title);
        tv_right = findViewById(R.id.tv_right);
        if (tv_vip_mask_layout != null) {
            // Visibility follows the static MainActivity.isVip flag as it stands when the screen
            // is created.
            tv_vip_mask_layout.setVisibility(MainActivity.isVip? View.GONE : View.VISIBLE);
            tv_vip_mask_layout.setOnClickListener(btn->{
                startActivity(new Intent(BaseActivity.this,VipActivity.class));
            });
        }
        if (tv_title != null)
            tv_title.setOnClickListener(v -> {
                finish();
            });
        try {
            tv_history = findViewById(R.id.tv_history);
            if (tv_history!=null){
                // The label is set here for every layout that has this id.
                tv_history.setText("下载任务");
                tv_history.setOnClickListener(v->{
                    startActivity(new Intent(this, DownloadTaskActivity.class));
                });
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The VIP status is refreshed on every resume, with no callback.
        TimeSingleton.getInstance().refreshVipStatus(this,null);
    }

    @Override
    public Resources getResources() {
        // Every resource lookup goes through fixFontScale.
        return FontScaleUtil.fixFontScale(super.getResources());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FontScaleUtil.fixFontScaleInConfiguration(newConfig);
    }

    public boolean isActivityDestroy() {
        // True once finishing has begun or after destruction; delayed callbacks use it to skip UI
        // work.
        return isFinishing() || isDestroyed();
    }
}
