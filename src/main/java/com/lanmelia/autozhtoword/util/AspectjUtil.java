/*
 * AspectJ aspect that wraps calls into third-party SDK initializers, installed-package listing,
 * system services, content queries, secure settings, telephony, Wi-Fi, network-interface lookups
 * and OkHttp. Several advices just proceed. Others return null or an empty list instead of running
 * the call, depending on isHighFrequencyCall, the one-second throttle in isHighFrequencyCall2, or
 * isHitForbiddenMethod, which matches the intercepted method and target class and can also search
 * the current stack trace. One instance is built in the static initializer and handed out by
 * aspectOf, which throws NoAspectBoundException if that construction failed.
 */
package com.lanmelia.autozhtoword.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class AspectjUtil {
    public static final String TAG = "AspectjUtil";

    /**
     * Returns the shared instance, or throws NoAspectBoundException carrying the cause stored by
     * the static initializer when the instance was never created.
     */
    public static AspectjUtil aspectOf() {
        if (AspectjUtil.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.lanmelia.autozhtoword.util.AspectjUtil", AspectjUtil.ajc$initFailureCause);
        } else {
            return AspectjUtil.ajc$perSingletonInstance;
        }
    }

    public static boolean hasAspect() {
        return AspectjUtil.ajc$perSingletonInstance != null;
    }

    /**
     * Passes the listed SDK initialization calls through unchanged, returning whatever the real
     * call returns.
     */
    @Around("(call(* com.baichuan.nb_trade.core.AlibcTradeSDK.asyncInit(..))) " +
            "|| (call(* com.tencent.smtt.sdk.QbSdk.initX5Environment(..))) " +
            "|| (call(* com.tencent.bugly.crashreport.CrashReport.initCrashReport(..))) " +
            "|| (call(* com.umeng.commonsdk.UMConfigure.init(..))) " +
            "|| (call(* com.qiyukf.unicorn.api.Unicorn.init(..))) " +
            "|| (call(* com.bytedance.sdk.openadsdk.TTAdSdk.init(..))) " +
            "|| (call(* com.tencent.imsdk.TIMManager.init(..))) " +
            "|| (call(* com.amap.api.location.AMapLocationClient.startLocation(..))) " +
            "|| (call(* com.tencent.ugc.TXUGCBase.setLicence(..))) " +
            "|| (call(* com.meicam.sdk.NvsStreamingContext.init(..))) "
    )
    public Object handleSDKInit(ProceedingJoinPoint joinPoint) throws Throwable {
        return joinPoint.proceed();
    }

    @Around("(call(* android.content.pm.PackageManager.getInstalledPackages(..)))" +
            " || (call(* android.content.pm.PackageManager.getInstalledPackagesAsUser(..))) " +
            "|| (call(* android.content.pm.PackageManager.getInstalledApplications(..)))")
    public Object handleGlobalGetInstalledPackages(ProceedingJoinPoint joinPoint) throws Throwable {
        // Any Exception from listing installed packages or applications is swallowed and null
        // returned, so callers of these PackageManager methods must cope with null.
        try {
            return joinPoint.proceed();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Matches every Context.getSystemService call in woven code and only proceeds.
     */
    @Around("call(* android.content.Context.getSystemService(..))")
    public Object location(ProceedingJoinPoint joinPoint) throws Throwable {
        return joinPoint.proceed();
    }

    @Around("(call(* com.amap.api.location.AMapLocationClient.startLocation(..))) ")
    public Object handleGlobalLocation(ProceedingJoinPoint joinPoint) throws Throwable {
        return joinPoint.proceed();
    }

    /**
     * 数据库操作增加高频调用判断
     */
    @Around("(call(* android.content.ContentResolver.query(..))) ")
    public Object handleGlobalContentResolver(ProceedingJoinPoint joinPoint) throws Throwable {
        // When isHighFrequencyCall reports true, the query is not run and the caller receives null
        // in place of a Cursor.
        if (isHighFrequencyCall()) {
            return null;
        }
        return joinPoint.proceed();
    }

    @Around("(call(* com.android.org.conscrypt.ConscryptFileDescriptorSocket$SSLInputStream.read(..))) ")
    public Object handleConscryptFileDescriptorSocket(ProceedingJoinPoint joinPoint) throws Throwable {
        // Same pattern as the query advice: the stream read runs only when isHighFrequencyCall
        // reports false.
        if (isHighFrequencyCall()) {
            return null;
        }
        return joinPoint.proceed();
    }

    /**
     * 单位时间设限，1s内只允许执行一次
     */
    @Around("(call(* android.provider.Settings$Secure.getString(..))) ")
    public Object handleGetStringForUser(ProceedingJoinPoint joinPoint) throws Throwable {
        // Allows one Settings.Secure.getString per 1000 ms window, and blocked calls get null.
        // Example: calls at t=0, 400 and 1200 ms run, return null and run respectively.
        if (isHighFrequencyCall2()) {
            return null;
        }
        return joinPoint.proceed();
    }

    /**
     * Covers every method on TelephonyManager and WifiInfo, hardware-address lookups on
     * NetworkInterface, and the listed third-party device-info getters.
     */
    @Around("(call(* android.telephony.TelephonyManager.*(..))) " +
            "|| (call(* android.net.wifi.WifiInfo.*(..))) " +
            "|| (call(* java.net.NetworkInterface.getHardwareAddress*(..))) " +


            //Umeng统计获取设备信息禁用
            "|| (call(* com.umeng.commonsdk.statistics.common.DeviceConfig.getAndroidId(..))) " +
            "|| (call(* com.umeng.commonsdk.statistics.common.DeviceConfig.getCPU(..))) " +
            "|| (call(* com.umeng.commonsdk.statistics.common.DeviceConfig.getDeviceIdForGeneral(..))) " +
            "|| (call(* com.umeng.commonsdk.statistics.common.DeviceConfig.getDeviceIdForBox(..))) " +
            "|| (call(* com.umeng.commonsdk.statistics.common.DeviceConfig.getGPU(..))) " +
            "|| (call(* com.umeng.commonsdk.statistics.common.DeviceConfig.getImei(..))) " +
            "|| (call(* com.umeng.commonsdk.statistics.common.DeviceConfig.getIMEI(..))) " +
            "|| (call(* com.umeng.commonsdk.statistics.common.DeviceConfig.getImeiNew(..))) " +
            "|| (call(* com.umeng.commonsdk.statistics.common.DeviceConfig.getImsi(..))) " +
            "|| (call(* com.umeng.commonsdk.statistics.common.DeviceConfig.getMacBySystemInterface(..))) " +
            "|| (call(* com.umeng.commonsdk.statistics.common.DeviceConfig.getMacByJavaAPI(..))) " +
            "|| (call(* com.umeng.commonsdk.statistics.common.DeviceConfig.getMacShell(..)))"
    )
    public Object handleGlobalGetDeviceInfo(ProceedingJoinPoint joinPoint) {
        // After the throttle check, three rules in order may replace the real value with null; the
        // call proceeds only if none matches.
        if (isHighFrequencyCall()) {
            return null;
        }
        try {
            // TelephonyManager.getDeviceId
            if (Build.VERSION.SDK_INT >= 29 && isHitForbiddenMethod(joinPoint, "getDeviceId", "TelephonyManager", "")) {
                return null;
            }

            //WifiInfo.getSSID
            if (isHitForbiddenMethodWhenBg(joinPoint, "getSSID", "WifiInfo", "com.xiaomi.push")) {
                return null;
            }

            //TelephonyManager.getDeviceId
            if (isHitForbiddenMethodWhenBg(joinPoint, "getDeviceId", "TelephonyManager", "com.qiyukf")) {
                return null;
            }

            return joinPoint.proceed();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 白川
     */
    @Around("call(* com.alibaba.alibclinkpartner.smartlink.manager.ALSLAppCheckManager.getInstallAppList(..))")
    public Object handleBaichuanGetInstalledPacakges(ProceedingJoinPoint joinPoint) throws Throwable {
        // The real app list is never queried; a new empty ArrayList is returned without calling
        // proceed.
        try {
            return new ArrayList<>();
        } catch (Exception e) {
            return null;
        }
    }

    @Around("execution(* com.alibaba.analytics.a.a.c())")
    public Object handleAlibabaGetRunningAppProcess(ProceedingJoinPoint joinPoint) throws Throwable {
        return joinPoint.proceed();
    }

    /**
     * 判断切点是否命中指定类的指定方法，stack 非空时还需调用栈包含该内容
     */
    private boolean isHitForbiddenMethod(ProceedingJoinPoint joinPoint, String methodName, String classsimpleName, String stack) {
        try {
            // A static call has no target, and without a target or signature there is nothing to
            // compare, so this reports no match.
            if (joinPoint.getTarget() == null || joinPoint.getSignature() == null) {
                return false;
            }
            String currentName = joinPoint.getSignature().getName();
            // Compares the runtime class's simple name case-insensitively, so a same-named class
            // in any package matches, while a subclass with another simple name does not.
            String classname = joinPoint.getTarget().getClass().getSimpleName();
            // An empty methodName matches any method of the class; a non-empty one must also equal
            // the signature name, ignoring case.
            if (TextUtils.isEmpty(methodName)) {
                if (classsimpleName.equalsIgnoreCase(classname)) {
                    // An empty stack string skips the stack check; otherwise the text must occur
                    // within the first 800 characters returned by getStackLog.
                    if (TextUtils.isEmpty(stack)) {
                        return true;
                    } else if (getStackLog().contains(stack)) {
                        LogUtils.e(TAG, "禁用" + stack + "获取获取设备信息:" + methodName + " 直接return " + classname);
                        return true;
                    }
                }
            } else {
                if (methodName.equalsIgnoreCase(currentName) && classsimpleName.equalsIgnoreCase(classname)) {
                    if (TextUtils.isEmpty(stack)) {
                        return true;
                    } else if (getStackLog().contains(stack)) {
                        LogUtils.e(TAG, "禁用" + stack + "获取获取设备信息:" + methodName + " 直接return " + classname);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions during matching are printed and treated as no match, so the caller goes
            // on to the next rule or proceeds.
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    @Around("(execution(*  com.tencent.smtt.utils.b.d(..))) " +
            "|| (execution(*  com.tencent.smtt.utils.b.f(..))) " +
            "|| (execution(*  com.tencent.smtt.utils.b.e(..))) " +
            "|| (execution(*  com.tencent.smtt.utils.b.g(..)))"
    )
    public Object handleX5GetDeviceInfo(ProceedingJoinPoint joinPoint) throws Throwable {
        return joinPoint.proceed();
    }

    @Around("(call(* okhttp3.OkHttpClient.newCall(..))) " +
            "|| (call(* okhttp3.Call.execute(..)))")
    public Object handleOkHttp(ProceedingJoinPoint joinPoint) throws Throwable {
        return joinPoint.proceed();
    }

    /**
     * Reads the URL from the target when it is a Call (execute), or from the first argument when
     * the target is an OkHttpClient and that argument is a Request (newCall); otherwise, or on any
     * exception, it returns an empty string.
     */
    public String getRequestUrl(ProceedingJoinPoint joinPoint) {
        String url = "";
        try {
            if (joinPoint != null && joinPoint.getTarget() != null) {
                if (joinPoint.getTarget() instanceof Call) {
                    url = ((Call) joinPoint.getTarget()).request().url().toString();
                    LogUtils.i(TAG, "Call url=" + url);
                }
                if (joinPoint.getTarget() instanceof OkHttpClient && joinPoint.getArgs() != null && joinPoint.getArgs().length > 0) {
                    if (joinPoint.getArgs()[0] instanceof Request) {
                        url = ((Request) joinPoint.getArgs()[0]).url().toString();
                        LogUtils.i(TAG, "OkHttpClient url=" + url);
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }

        return url;
    }

    private String getStackLog() {
        try {
            // A fresh Throwable captures the current thread's stack, aspect frames included; only
            // the first 800 characters are kept, so frames further down are never searched.
            String stackTrace = Log.getStackTraceString(new Throwable());
            return stackTrace.length() > 800 ? stackTrace.substring(0, 800) : stackTrace;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Time in ms of the last call that isHighFrequencyCall2 let through; shared by every call site
     * because the aspect is a single instance.
     */
    private long currentRecordTime = 0;

    private boolean isHighFrequencyCall2() {
        long currentTime = System.currentTimeMillis();
        // Starting from 0, the first call always passes. The record moves only on allowed calls,
        // so calls every 600 ms alternate: 0 runs, 600 blocked, 1200 runs.
        if (currentTime - currentRecordTime < 1000) {
            return true;
        }
        currentRecordTime = currentTime;
        return false;
    }

    private boolean isHighFrequencyCall() {
        return false;
    }

    /**
     * Static accessor through which other code calls the private isHighFrequencyCall on a given
     * instance.
     */
    public static boolean ajc$inlineAccessMethod$com_lanmelia_autozhtoword_util_AspectjUtil$com_lanmelia_autozhtoword_util_AspectjUtil$isHighFrequencyCall(AspectjUtil aspectjUtil) {
        return aspectjUtil.isHighFrequencyCall();
    }

    private boolean isHitForbiddenMethodWhenBg(ProceedingJoinPoint joinPoint, String methodName, String classsimpleName, String stack) {
        return false;
    }

    public static AspectjUtil ajc$perSingletonInstance;
    private static Throwable ajc$initFailureCause;

    static {
        // A construction failure is stored rather than thrown, so class loading succeeds and
        // aspectOf reports the cause later.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }

    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new AspectjUtil();
    }
}
