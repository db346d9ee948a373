/*
 * Process-wide uncaught-exception handler. init keeps the application context and installs this
 * handler as the default, remembering the one it replaced. On a crash it builds the stack text and
 * a device summary, appends them to the local crash log and posts a crash report through
 * HttpUtils. It then sleeps one second and hands the exception on to the previous handler, or
 * kills the process when there was none.
 */
package com.lanmelia.autozhtoword.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanmelia.autozhtoword.activity.MainActivity;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常：写入崩溃日志并上报（api/postMessage，type=crash），再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 最近创建的页面（BaseActivity 写入），随崩溃信息一起上报
     */
    public String TOP_ACTIVITY = "";

    private Context mContext;
    /**
     * The handler that was the default before init; null when there was none, which is what makes
     * uncaughtException kill the process itself.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    private static class SingletonHolder {
        private static final CrashHandler INSTANCE = new CrashHandler();
    }

    public static CrashHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept so a crash handler living for the whole process does not
        // hold an activity; the given context is used only when it has no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init call must not record this handler as its own predecessor, or
        // uncaughtException would call itself endlessly.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while recording is swallowed so the exception always reaches the previous
        // handler or the kill below.
        try {
            saveCrashInfo(ex);
        } catch (Exception ignored) {
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // Without a previous handler nothing else would end the crashed process, so it kills
            // itself and exits with status 1.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.close();
        String stack = writer.toString();
        String error = DeviceUtil.getDeviceInfo() + " topActivity=" + TOP_ACTIVITY;
        // When init never ran, mContext is null: the report is still sent, but without version
        // fields and without the file write.
        if (mContext != null) {
            error += " version=" + DeviceUtil.getVersionNameAndLoginType(mContext);
            DeviceUtil.writeCrashLogFile(mContext, "crash " + error + "\n" + stack);
        }
        DeviceUtil.Log("yxhasdfasdf", "saveCrashInfo2File " + stack);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "crash");
            jsonObject.put("stack", stack);
            jsonObject.put("error", error);
            if (mContext != null) {
                jsonObject.put("version_code", DeviceUtil.getVersionCode(mContext));
            }
            // A missing user name is sent as "" rather than null.
            jsonObject.put("user_name", TextUtils.isEmpty(MainActivity.userName) ? "" : MainActivity.userName);
            // The request is asynchronous, so the one-second sleep below gives it time before the
            // process is ended.
            HttpUtils.getInstance().requestHttp(jsonObject);
            // 上报是异步的，稍等片刻再结束进程
            Thread.sleep(1000);
        } catch (Exception ignored) {
        }
    }
}
