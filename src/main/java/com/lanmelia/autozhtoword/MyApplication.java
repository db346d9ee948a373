/*
 * Sets up process-wide state at startup: it keeps the instance in a static field and initializes
 * the sticker library and MMKV storage. The FontScaleUtil adjustment is reapplied at each point
 * where resources or configuration reach the app: the wrapped base context, every getResources
 * call and each configuration change.
 */
package com.lanmelia.autozhtoword;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.multidex.MultiDex;

import com.lanmelia.autozhtoword.util.FontScaleUtil;
import com.tencent.mmkv.MMKV;
import com.xiaopo.flying.sticker.StickerUtils;

public class MyApplication extends Application {

    public static MyApplication myApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        resetFontScale();
        StickerUtils.initApplication(this);
        MMKV.initialize(this);
    }


    /**
     * 在 Application 的 onCreate 或者 在需要改变字体大小逻辑处 调用
     */
    private void resetFontScale() {
        FontScaleUtil.fixFontScale(getResources());
    }


    @Override
    public Resources getResources() {
        return FontScaleUtil.fixFontScale(super.getResources());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped context goes both to the superclass and to MultiDex.install, so both work
        // with the font-scale-adjusted context.
        final Context context = FontScaleUtil.wrapContext(base);
        super.attachBaseContext(context);
        MultiDex.install(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FontScaleUtil.fixFontScaleInConfiguration(newConfig);
    }


}
