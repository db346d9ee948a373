/*
 * Static helpers shared across the app: page tracking, toasts and logs, sizes, version and device
 * data, time and text, files and gallery, media probing, view rendering, fonts and text styles,
 * clipboard and sharing, jumps to other apps, and dialogs. A lifecycle callback keeps a weak list
 * of activities so getTopicActivity returns the newest live page without keeping any page alive.
 * Every dialog comes from the one layout in createDialog, and setButtonListener swaps in the
 * button actions. Many helpers catch their own errors and return "", 0, false or null, so callers
 * test results rather than catch.
 */
package com.lanmelia.autozhtoword.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.composer.Mp4Composer;
import com.lanmelia.autozhtoword.BuildConfig;
import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.LoginActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.ProgressBaseActivity;
import com.lanmelia.autozhtoword.activity.VideoPlayActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.activity.VipCreditsActivity;
import com.lanmelia.autozhtoword.activity.WebViewActivity;
import com.lanmelia.autozhtoword.model.BannerModel;
import com.lanmelia.autozhtoword.model.ConfigModel;
import com.lanmelia.autozhtoword.model.Download;
import com.lanmelia.autozhtoword.view.dialog.CompanyWechatDialog;
import com.lanmelia.autozhtoword.view.dialog.LayoutRatioDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtil {

    private static final String TAG_LOG_DIR = "log";
    private static final String CRASH_LOG_NAME = "crash_log.txt";
    /**
     * 2 MiB: when the log file is already larger than this, the next write truncates it instead of
     * appending.
     */
    private static final long MAX_LOG_SIZE = 2 * 1024 * 1024;
    private static final String ALBUM_DIR = "yituiwen";

    /**
     * Bound to the main looper so that toasts requested from worker threads are shown on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak references, so the list never keeps a closed activity alive. The last entry is the
     * activity most recently created or resumed; all access is synchronized on the list.
     */
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * The application the callbacks were registered on, so registration happens once per
     * application object.
     */
    private static Application lifecycleApplication;
    /**
     * The last toast shown; it is cancelled before the next one so messages replace each other
     * instead of queueing.
     */
    private static Toast toast;

    static {
        // Runs on first use of the class. If MyApplication.myApplication is still null then,
        // nothing registers here, and getTopicActivity retries later.
        registerLifecycle();
    }

    /**
     * 记录打开的页面，供 getTopicActivity 取最上层页面
     */
    private static synchronized void registerLifecycle() {
        // Skips when already registered on this application, or when no application exists yet; a
        // later call then registers once it does.
        if (lifecycleApplication == MyApplication.myApplication || MyApplication.myApplication == null) {
            return;
        }
        lifecycleApplication = MyApplication.myApplication;
        MyApplication.myApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Both creation and resume move the activity to the end, so coming back to an
                // older page makes it the top again.
                moveToTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                moveToTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    // Scans backwards so removing an entry does not shift the indices still to be
                    // visited; cleared references are pruned in the same pass.
                    for (int i = activities.size() - 1; i >= 0; i--) {
                        Activity a = activities.get(i).get();
                        if (a == null || a == activity) {
                            activities.remove(i);
                        }
                    }
                }
            }
        });
    }

    private static void moveToTop(Activity activity) {
        synchronized (activities) {
            // Removes any earlier entry for this activity and every dead reference before
            // appending, so each live activity appears at most once.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i).get();
                if (a == null || a == activity) {
                    activities.remove(i);
                }
            }
            activities.add(new WeakReference<>(activity));
        }
    }

    /**
     * 当前最上层的页面
     */
    public static Activity getTopicActivity() {
        // Retried here because the static block may have run before the application object was
        // set.
        registerLifecycle();
        synchronized (activities) {
            // Scans from the top down and skips pages that are finishing or destroyed but not yet
            // removed. Returns the first usable one, or null when there is none.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i).get();
                if (a != null && !a.isFinishing() && !a.isDestroyed()) {
                    return a;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 提示、日志

    public static void showCustomToast(Context context, @StringRes int resId) {
        // A null context is ignored before getString could throw.
        if (context == null) {
            return;
        }
        showCustomToast(context, context.getString(resId));
    }

    public static void showCustomToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Uses the application context so that a toast still shown after the activity closes does
        // not hold it.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable runnable = () -> {
            try {
                if (toast != null) {
                    toast.cancel();
                }
                TextView textView = (TextView) LayoutInflater.from(appContext).inflate(R.layout.toast_device_util_custom, null);
                GradientDrawable background = new GradientDrawable();
                background.setColor(appContext.getResources().getColor(R.color.util_core_toast_bg));
                background.setCornerRadius(dip2px(appContext, 8));
                textView.setBackground(background);
                textView.setText(msg);
                toast = new Toast(appContext);
                toast.setView(textView);
                // More than 15 characters gets the long duration, e.g. a 16-character message
                // shows with LENGTH_LONG.
                toast.setDuration(msg.length() > 15 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } catch (Exception e) {
                // If the custom layout cannot be inflated or styled, a plain system toast shows
                // the same text.
                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // Runs directly on the main thread and is posted to it from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void Log(String tag, String msg) {
        // Logs only in debug builds; String.valueOf turns a null message into "null".
        if (BuildConfig.DEBUG) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * 追加一行带时间的日志到应用目录下的 log/crash_log.txt，文件超过 2M 时重新开始
     */
    public static void writeCrashLogFile(Context context, String msg) {
        if (context == null) {
            return;
        }
        Log("yxhasdfasdf", msg);
        try {
            // Under the app's external files dir, or the internal files dir when external storage
            // is not available (see getAppBaseDir).
            File dir = new File(getAppBaseDir(context), TAG_LOG_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, CRASH_LOG_NAME);
            // append is false only when the file already exceeds 2 MiB, so that write truncates
            // the file and starts a fresh log beginning with this line.
            boolean append = !(file.exists() && file.length() > MAX_LOG_SIZE);
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, append))) {
                writer.write(getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS") + " " + msg);
                writer.newLine();
            }
        } catch (Exception ignored) {
        }
    }

    // ---------------------------------------------------------------- 尺寸

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // No rounding: returns the float quotient, e.g. 5 px at density 2 gives 2.5.
        return pxValue / scale;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 全屏比例（含状态栏、导航栏的真实屏幕宽高比）下，以屏幕宽度为宽的尺寸
     */
    public static Pair<Integer, Integer> getFullScreenSize(Activity activity) {
        int realWidth;
        int realHeight;
        // The real size includes the system bars: window metrics bounds on Android 11 and later,
        // getRealMetrics before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            android.graphics.Rect bounds = activity.getWindowManager().getMaximumWindowMetrics().getBounds();
            realWidth = bounds.width();
            realHeight = bounds.height();
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            realWidth = metrics.widthPixels;
            realHeight = metrics.heightPixels;
        }
        int width = getScreenWidth(activity);
        // A zero or negative real size falls back to the app's own display metrics.
        if (realWidth <= 0 || realHeight <= 0) {
            return new Pair<>(width, getScreenHeight(activity));
        }
        // Keeps the real screen ratio at the app's width. The long multiplication avoids int
        // overflow. Example: width 720 on a 1080 by 2400 panel gives 720 × 2400 / 1080 = 1600.
        int height = (int) ((long) width * realHeight / realWidth);
        return new Pair<>(width, height);
    }

    // ---------------------------------------------------------------- 版本、设备

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Android 9 and later read the long version code and narrow it to int; older releases
            // use the int field. On failure the build constant is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (Exception e) {
            return BuildConfig.VERSION_CODE;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // An empty or missing name falls back to BuildConfig.VERSION_NAME.
            if (!TextUtils.isEmpty(info.versionName)) {
                return info.versionName;
            }
        } catch (Exception ignored) {
        }
        return BuildConfig.VERSION_NAME;
    }

    public static String getVersionNameAndLoginType(Context context) {
        // Example: version name 2.3 gives "V2.3_" followed by the login type.
        return String.format("V%s_%s", getVersionName(context), LoginActivity.LOGIN_TYPE);
    }

    public static String getDeviceInfo() {
        return String.format(Locale.getDefault(), "brand=%s model=%s manufacturer=%s sdk=%d release=%s",
                Build.BRAND, Build.MODEL, Build.MANUFACTURER, Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
    }

    /**
     * 由 Build 字段拼出的设备 ID（不需要任何权限），同一台设备上保持不变
     */
    public static String getUniquePsuedoID(Context context) {
        // The short part is "35" followed by twelve digits, each a field's length mod 10, with
        // TAGS counting 0 when null. A 7-character BOARD adds 7 and a 12-character MODEL adds 2.
        // The full result is that part, "_" and 32 hex characters.
        String devIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
                + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS == null ? 0 : Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return devIDShort + "_" + getContentMD5(fields);
    }

    /**
     * 字符串的 MD5（32 位小写）
     */
    public static String getContentMD5(String content) {
        // null input gives "", and so does a digest failure, so the two cases cannot be told apart
        // from the result.
        if (content == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(content.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 已安装 APK 文件的 MD5（32 位小写），读不到时返回 ""
     */
    public static String getApkMD5(Context context) {
        String apkPath = "";
        try {
            // Prefers getPackageCodePath and falls back to sourceDir when that is empty or not a
            // regular file.
            apkPath = context.getPackageCodePath();
            if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
                apkPath = context.getApplicationInfo().sourceDir;
            }
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(apkPath)) {
            return "";
        }
        File file = new File(apkPath);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads the APK in 8 KiB chunks so the whole file is never held in memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff"; %02x
            // pads 10 to "0a", so each byte gives two characters.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    // ---------------------------------------------------------------- 时间、文本

    public static String getCurrentTime(String pattern) {
        return getCurrentTime(pattern, System.currentTimeMillis());
    }

    public static String getCurrentTime(String pattern, long millis) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe and this may run on
        // any thread.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 毫秒转为 "分:秒"，超过一小时为 "时:分:秒"
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Negative input is clamped to 0. Example: 3 725 000 ms is 3725 s, i.e. 1 h 2 min 5 s,
        // shown as "1:02:05"; 65 000 ms shows as "01:05".
        if (milliseconds < 0) {
            milliseconds = 0;
        }
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    public static String convertToSize(long size) {
        // Binary units with two decimals in the default locale: 1536 gives "1.50KB" and 1023 gives
        // "1023B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.getDefault(), "%.2fGB", size / 1024f / 1024f / 1024f);
    }

    /**
     * 透明度 0~1 的黑色蒙层颜色
     */
    public static int getGrayColor(float alpha) {
        // Clamped to 0..1 before scaling: alpha 0.5 gives 127.5, truncated to 127.
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }
        return Color.argb((int) (alpha * 255), 0, 0, 0);
    }

    /**
     * 取出文本中的第一个链接，没有时返回 ""
     */
    public static String extractFirstLink(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        Matcher matcher = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+").matcher(content);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    public static boolean containsChinese(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Only the basic CJK ideograph range U+4E00 to U+9FA5 counts; Chinese punctuation alone
        // returns false.
        return Pattern.compile("[\\u4e00-\\u9fa5]").matcher(content).find();
    }

    /**
     * 配音文本按标点断行，每一行生成一条字幕；空行去掉
     */
    public static String insertLineBreaks(String content) {
        // A period breaks a line only when it is not between two digits: "价格3.5元，很好" becomes
        // "价格3.5元，" and "很好", while "完了." still breaks after the dot.
        return breakLines(content, "[，。！？；：、,!?;…]+|(?<!\\d)\\.+|\\.+(?!\\d)");
    }

    /**
     * 营销文案只在句末标点处断行
     */
    public static String insertLineBreaksForMarket(String content) {
        // Commas, enumeration commas and colons are left out, so "你好，世界。再见" gives "你好，世界。" and
        // "再见", where insertLineBreaks would give three lines.
        return breakLines(content, "[。！？；!?;…]+|(?<!\\d)\\.+|\\.+(?!\\d)");
    }

    private static String breakLines(String content, String punctuation) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // $0 followed by a newline keeps each run of marks at the end of its own line; the + keeps
        // a run such as "！！" together.
        String text = content.replaceAll(punctuation, "$0\n");
        StringBuilder builder = new StringBuilder();
        // Each piece is trimmed and whitespace-only pieces are dropped, so no line in the result
        // is blank and there is no trailing newline.
        for (String line : text.split("\n")) {
            String trim = line.trim();
            if (!TextUtils.isEmpty(trim)) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(trim);
            }
        }
        return builder.toString();
    }

    /**
     * 去掉字幕中的全部标点符号
     */
    public static String replaceAllSymbol(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // Every Unicode punctuation mark or symbol becomes a space, runs of spaces collapse to one
        // and the ends are trimmed: "你好，世界！" becomes "你好 世界".
        return content.replaceAll("[\\p{P}\\p{S}]", " ").replaceAll(" +", " ").trim();
    }

    // ---------------------------------------------------------------- 文件

    private static File getAppBaseDir(Context context) {
        // External app files dir when available, otherwise the internal files dir; both need no
        // storage permission.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    /**
     * 应用目录下的工作目录 <base>/<dirName>/<type>，不存在时创建
     */
    public static File getVoiceFile(Context context, String dirName, String type) {
        // An empty dirName or type skips that level: ("", "Movies") gives <base>/Movies. The path
        // is returned whether or not mkdirs succeeded.
        File file = getAppBaseDir(context);
        if (!TextUtils.isEmpty(dirName)) {
            file = new File(file, dirName);
        }
        if (!TextUtils.isEmpty(type)) {
            file = new File(file, type);
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static void renameFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        if (!oldFile.exists()) {
            return;
        }
        File newFile = new File(newPath);
        if (newFile.getParentFile() != null && !newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs();
        }
        // The target is deleted first, so neither the rename nor the copy runs into an existing
        // file.
        if (newFile.exists()) {
            newFile.delete();
        }
        // When renameTo fails, e.g. across file systems, the file is copied, and the source is
        // deleted only if the copy succeeded, so a failed copy keeps the original.
        if (!oldFile.renameTo(newFile)) {
            if (copyFile(oldPath, newPath)) {
                oldFile.delete();
            }
        }
    }

    private static boolean copyFile(String fromPath, String toPath) {
        // Returns false on any error.
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(toPath)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 往 ffmpeg concat 列表文件追加一行 file '<mediaPath>'
     */
    public static void writeFile(String mediaPath, String listPath) {
        // Each call appends one line, so a concat list is built by calling once per clip in play
        // order. Nothing here clears the file, so an old list keeps its lines unless deleted
        // first.
        appendLine("file '" + mediaPath + "'", listPath);
    }

    /**
     * 往文件追加一行原样内容（不加 file 前缀）
     */
    public static void writeFileNoFile(String content, String path) {
        appendLine(content, path);
    }

    private static void appendLine(String content, String path) {
        try {
            File file = new File(path);
            // Creates missing parent directories; failures are only logged, so callers get no
            // signal.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
                writer.write(content);
                writer.newLine();
            }
        } catch (Exception e) {
            Log("yxhasdfasdf", "appendLine e=" + e);
        }
    }

    /**
     * 图片以 jpg 写到 outPath，返回写入的文件大小，失败返回 0
     */
    public static long compressFile2(Bitmap bitmap, String outPath) {
        // Quality is fixed at 90. The written file's length is returned, so 0 covers both bad
        // input and a failed write.
        if (bitmap == null || TextUtils.isEmpty(outPath)) {
            return 0;
        }
        File file = new File(outPath);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e) {
            return 0;
        }
        return file.length();
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // file: and scheme-less URIs are already paths. Others are queried for the DATA column,
        // and a missing row, column or value gives "".
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    return path == null ? "" : path;
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- 相册

    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        // Quality 100; the returned path is discarded.
        saveImageToGalleryWithQualityAndReturnPath(context, bitmap, 100);
    }

    public static void saveImageToGalleryWithQuality(Context context, Bitmap bitmap, int quality) {
        saveImageToGalleryWithQualityAndReturnPath(context, bitmap, quality);
    }

    /**
     * 图片以 jpg 存入相册 Pictures/yituiwen，返回文件路径，失败返回 null
     */
    public static String saveImageToGalleryWithQualityAndReturnPath(Context context, Bitmap bitmap, int quality) {
        if (context == null || bitmap == null) {
            return null;
        }
        // A millisecond timestamp keeps names apart for saves made in different milliseconds.
        String fileName = "IMG_" + getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".jpg";
        // Android 10 and later insert a MediaStore row marked pending, write the bytes, then clear
        // the mark so the image becomes visible only once complete.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = null;
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ALBUM_DIR);
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (OutputStream out = resolver.openOutputStream(uri)) {
                        if (out != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                            out.flush();
                        }
                    }
                    ContentValues done = new ContentValues();
                    done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, done, null, null);
                    // The path is returned only when it resolves to a non-empty file. Otherwise
                    // the row is deleted below and the direct-file route runs, so a failed attempt
                    // leaves no empty entry.
                    String path = getRealPathFromURI(context, uri);
                    if (!TextUtils.isEmpty(path) && new File(path).length() > 0) {
                        return path;
                    }
                }
            } catch (Exception e) {
                Log("yxhasdfasdf", "saveImageToGallery e=" + e);
            }
            // 媒体库没有给出可用的文件时，直接写到公共图片目录
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
        }
        // Below Android 10, or when the MediaStore route gave no usable file, writes into
        // Pictures/yituiwen/picture and then asks the media scanner to index it.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_DIR + "/picture");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (Exception e) {
            return null;
        }
        saveMediaToGallery(context, file.getPath());
        return file.getPath();
    }

    /**
     * 通知媒体库扫描已写入公共目录的文件
     */
    public static void saveMediaToGallery(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        try {
            // Starts a scan and returns at once; no completion callback is passed.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        } catch (Exception ignored) {
        }
    }

    // ---------------------------------------------------------------- 媒体

    private static MediaMetadataRetriever openRetriever(String path) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Addresses starting with http use the overload taking a header map, as network sources
        // require; anything else is treated as a local path.
        if (path.startsWith("http")) {
            retriever.setDataSource(path, new HashMap<>());
        } else {
            retriever.setDataSource(path);
        }
        return retriever;
    }

    private static void release(MediaMetadataRetriever retriever) {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 媒体时长（毫秒），读不到为 0
     */
    public static long getMediaDurationLong(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = null;
        try {
            retriever = openRetriever(path);
            // Retriever metadata is tried first. When it is missing or throws, a MediaPlayer is
            // prepared synchronously, which blocks the calling thread (for a network path, until
            // the stream is reachable), so call this off the main thread.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                return Long.parseLong(duration);
            }
        } catch (Exception ignored) {
        } finally {
            release(retriever);
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            // getDuration can be negative when the length is unknown; that is clamped to 0.
            return Math.max(player.getDuration(), 0);
        } catch (Exception e) {
            return 0;
        } finally {
            player.release();
        }
    }

    /**
     * 媒体时长（秒）
     */
    public static double getMediaDuration(String path) {
        // Milliseconds divided by 1000.0, e.g. 2500 ms gives 2.5.
        return getMediaDurationLong(path) / 1000.0;
    }

    public static boolean hasAudioTrack(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        MediaMetadataRetriever retriever = null;
        try {
            retriever = openRetriever(path);
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            // When the metadata key is present, "yes" decides the answer. When it is absent or
            // reading throws, the tracks are scanned for an audio MIME type.
            if (hasAudio != null) {
                return "yes".equals(hasAudio);
            }
        } catch (Exception ignored) {
        } finally {
            release(retriever);
        }
        return !TextUtils.isEmpty(getAudioMime(path));
    }

    private static String getAudioMime(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    return mime;
                }
            }
        } catch (Exception ignored) {
        } finally {
            extractor.release();
        }
        return "";
    }

    /**
     * 音轨可直接拷贝成文件的格式（aac/mp3/flac/wav），不认识时返回 "" 由调用方转码
     */
    public static String getAudioFormat(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String mime = getAudioMime(path);
        // getAudioMime never returns null ("" when there is no audio track), so the String switch
        // cannot throw and "" falls to default.
        switch (mime) {
            case MediaFormat.MIMETYPE_AUDIO_AAC:
                return "aac";
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
                return "mp3";
            case MediaFormat.MIMETYPE_AUDIO_FLAC:
                return "flac";
            case MediaFormat.MIMETYPE_AUDIO_RAW:
                return "wav";
            default:
                return "";
        }
    }

    public static boolean isVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        // Lower-cases the path and cuts off any query string before checking extensions, so
        // "clip.MP4?t=1" counts as video. Only the name is checked, not the content.
        int query = lower.indexOf('?');
        if (query >= 0) {
            lower = lower.substring(0, query);
        }
        String[] videoTypes = {".mp4", ".mov", ".m4v", ".3gp", ".avi", ".mkv", ".flv", ".wmv", ".webm", ".ts", ".mpeg", ".mpg"};
        for (String type : videoTypes) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap getFrameAtTime(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        MediaMetadataRetriever retriever = null;
        try {
            retriever = openRetriever(videoPath);
            // Time 0 with OPTION_CLOSEST_SYNC gives the sync frame nearest the start; any failure
            // gives null.
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 视频编码尺寸：短边不超过 1080、长边不超过 1920（等比缩小），宽高再向下对齐到 16 的倍数
     */
    public static Size limitAndAlignSize(int width, int height) {
        // Non-positive input gives 16 by 16.
        if (width <= 0 || height <= 0) {
            return new Size(16, 16);
        }
        // Example: 1440 by 3200 gives 0.75 from the short side and 0.6 from the long side. The
        // smaller wins, giving 864 by 1920. A 1000 by 1000 input needs no scaling but aligns down
        // to 992 by 992.
        float scale = 1f;
        int shortSide = Math.min(width, height);
        int longSide = Math.max(width, height);
        if (shortSide > 1080) {
            scale = Math.min(scale, 1080f / shortSide);
        }
        if (longSide > 1920) {
            scale = Math.min(scale, 1920f / longSide);
        }
        // Integer division floors to a multiple of 16 with a floor of 16; the two sides are
        // floored separately, so the aspect ratio can shift slightly.
        int w = Math.max(16, ((int) (width * scale)) / 16 * 16);
        int h = Math.max(16, ((int) (height * scale)) / 16 * 16);
        return new Size(w, h);
    }

    /**
     * 配置打开且作品有比例设置时，导出的录屏需按所选比例裁剪
     */
    public static boolean needCropVideo(Activity activity, String prefix) {
        // Requires the config flag, a BaseActivity and a non-empty prefix; all three must hold.
        return Constants.configModel != null && Constants.configModel.isNeedCropSizeWithRatioVideo()
                && activity instanceof BaseActivity && !TextUtils.isEmpty(prefix);
    }

    private static int getDefaultLayoutType(String prefix) {
        // Defaults when nothing is saved: MARKET_TEXT uses 4:3, SCROLL_TEXT uses 9:16, every other
        // prefix 3:4.
        if (TextUtils.equals(prefix, "MARKET_TEXT")) {
            return LayoutRatioDialog.RATIO_4_3_TYPE;
        } else if (TextUtils.equals(prefix, "SCROLL_TEXT")) {
            return LayoutRatioDialog.RATIO_9_16_TYPE;
        }
        return LayoutRatioDialog.RATIO_3_4_TYPE;
    }

    /**
     * 按作品保存的画面比例（prefix + "_layout_type"）居中裁剪视频，完成后存入相册
     */
    public static void cropVideoWithRatio(ProgressBaseActivity activity, String videoPath, String prefix) {
        if (activity == null || activity.isActivityDestroy()) {
            return;
        }
        // A missing file closes the current dialog and shows a toast; nothing else runs.
        if (!FileUtils.hasExistsAndFile(videoPath)) {
            activity.runOnUiThread(activity::cancelProgressDialog);
            showCustomToast(activity, "视频文件不存在");
            return;
        }
        int layoutType = activity.sharedPreferences.getInt(prefix + "_layout_type", getDefaultLayoutType(prefix));
        int width = getScreenWidth(activity);
        int height;
        // Height from the screen width, e.g. width 1080: 4:3 gives 810, 9:16 gives 1920, 16:9
        // gives ceil(607.5) = 608, 2:3 gives 1620, and an unknown type gets 3:4, i.e. 1440.
        switch (layoutType) {
            case LayoutRatioDialog.RATIO_4_3_TYPE:
                height = (int) Math.ceil(width * 3f / 4f);
                break;
            case LayoutRatioDialog.RATIO_9_16_TYPE:
                height = (int) Math.ceil(width * 16f / 9f);
                break;
            case LayoutRatioDialog.RATIO_16_9_TYPE:
                height = (int) Math.ceil(width * 9f / 16f);
                break;
            case LayoutRatioDialog.RATIO_1_1_TYPE:
                height = width;
                break;
            case LayoutRatioDialog.RATIO_2_3_TYPE:
                height = (int) Math.ceil(width * 3f / 2f);
                break;
            case LayoutRatioDialog.RATIO_FULL_TYPE:
                height = getFullScreenSize(activity).second;
                break;
            default:
                height = (int) Math.ceil(width * 4f / 3f);
                break;
        }
        // The ratio size is then limited and aligned, e.g. 1080 by 608 becomes 1072 by 608, and
        // PRESERVE_ASPECT_CROP fills that frame by cutting the centre of the source.
        Size size = limitAndAlignSize(width, height);
        String outPath = getVoiceFile(activity, "", Environment.DIRECTORY_MOVIES).getPath() + "/"
                + getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + "_crop.mp4";
        // Any dialog left from an earlier step is closed before the crop dialog opens.
        activity.runOnUiThread(() -> {
            activity.cancelProgressDialog();
            activity.openProgressDialog("视频正在裁剪，请稍后...");
        });
        try {
            new Mp4Composer(videoPath, outPath)
                    .size(size.width, size.height)
                    .fillMode(FillMode.PRESERVE_ASPECT_CROP)
                    .listener(new Mp4Composer.Listener() {
                        @Override
                        public void onProgress(double progress) {
                            // Each listener callback returns once the activity is destroyed and
                            // otherwise posts its UI work with runOnUiThread.
                            if (activity.isActivityDestroy()) return;
                            activity.runOnUiThread(() -> activity.setProgressDialog((float) progress));
                        }

                        @Override
                        public void onCompleted() {
                            if (activity.isActivityDestroy()) return;
                            activity.runOnUiThread(() -> {
                                activity.cancelProgressDialog();
                                // The crop file is deleted in saveToAlbum's callback, i.e. only
                                // after that step reports back.
                                activity.saveToAlbum(outPath, o -> FileUtils.deleteFile(outPath));
                            });
                        }

                        @Override
                        public void onCanceled() {
                            if (activity.isActivityDestroy()) return;
                            activity.runOnUiThread(activity::cancelProgressDialog);
                        }

                        @Override
                        public void onFailed(Exception exception) {
                            if (activity.isActivityDestroy()) return;
                            activity.runOnUiThread(() -> {
                                activity.cancelProgressDialog();
                                showCustomToast(activity, "视频裁剪失败：" + (exception != null ? exception.getMessage() : "未知错误"));
                            });
                        }

                        @Override
                        public void onCurrentWrittenVideoTime(long timeUs) {
                        }
                    })
                    .start();
        } catch (Exception e) {
            // A composer that throws while starting gets the same cleanup and toast as a failure
            // reported through onFailed.
            activity.runOnUiThread(activity::cancelProgressDialog);
            showCustomToast(activity, "视频裁剪失败：" + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- 视图、图片

    public static Bitmap convertViewToBitmap(View view) {
        if (view == null) {
            return null;
        }
        // A view not yet laid out is measured with unspecified specs and laid out at its wanted
        // size, which changes its layout. A size still zero after that returns null.
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes a pixel, so a 1080 by 5000 view needs about 21.6 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 按目标宽高放大绘制视图，得到高分辨率图片
     */
    public static Bitmap convertViewToHighResBitmap(View view, int targetWidth, int targetHeight) {
        // Falls back to the plain bitmap when any size is non-positive.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0 || targetWidth <= 0 || targetHeight <= 0) {
            return convertViewToBitmap(view);
        }
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scales each axis separately: a 540 by 960 view drawn to 1080 by 1920 is scaled 2× both
        // ways, but unequal factors stretch the content.
        canvas.scale(targetWidth / (float) view.getWidth(), targetHeight / (float) view.getHeight());
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable hands back its own bitmap directly, so recycling the result affects the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables reporting no intrinsic size (a negative value) are drawn at 1 by 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // ---------------------------------------------------------------- 字体、文字样式

    /**
     * 字体文件为 <Fonts 目录>/<id>.ttf，id 为 0 或文件不存在时用系统默认字体
     */
    public static Typeface getTextFont(Context context, int fontId) {
        // The typeface is created from file again on every call; nothing here caches it.
        if (fontId == 0 || context == null) {
            return Typeface.DEFAULT;
        }
        try {
            // Example: fontId 12 loads <base>/Fonts/12.ttf; an empty or missing file gives the
            // default typeface.
            File fontFile = new File(getVoiceFile(context, "", "Fonts"), fontId + ".ttf");
            if (fontFile.isFile() && fontFile.length() > 0) {
                return Typeface.createFromFile(fontFile);
            }
        } catch (Exception ignored) {
        }
        return Typeface.DEFAULT;
    }

    /**
     * style：1 粗体，2 斜体，其他为常规
     */
    public static Typeface getTextFont(Context context, int fontId, int style) {
        // Builds a styled variant of the chosen family, falling back to the default typeface as
        // the family.
        return Typeface.create(getTextFont(context, fontId), toTypefaceStyle(style));
    }

    private static int toTypefaceStyle(int style) {
        if (style == 1) {
            return Typeface.BOLD;
        } else if (style == 2) {
            return Typeface.ITALIC;
        }
        return Typeface.NORMAL;
    }

    public static void setTextFont(Context context, TextView textView, int fontId) {
        if (textView == null) {
            return;
        }
        Typeface current = textView.getTypeface();
        // Keeps the view's current bold or italic style while swapping the family.
        int style = current == null ? Typeface.NORMAL : current.getStyle();
        textView.setTypeface(getTextFont(context, fontId), style);
    }

    public static void setTextFont(Context context, Paint paint, int fontId) {
        if (paint == null) {
            return;
        }
        Typeface current = paint.getTypeface();
        // Same as the TextView version, but the style is baked into the typeface because Paint has
        // no separate style argument.
        int style = current == null ? Typeface.NORMAL : current.getStyle();
        paint.setTypeface(Typeface.create(getTextFont(context, fontId), style));
    }

    /**
     * textStyle：1 粗体，2 斜体，0 常规
     */
    public static void setTextBold(TextView textView, int textStyle) {
        if (textView == null) {
            return;
        }
        Typeface current = textView.getTypeface();
        // The base typeface is reset to normal and fake bold and skew are cleared before the new
        // style is applied, so switching from bold to italic does not give bold italic.
        Typeface base = current == null ? Typeface.DEFAULT : Typeface.create(current, Typeface.NORMAL);
        textView.getPaint().setFakeBoldText(false);
        textView.getPaint().setTextSkewX(0);
        textView.setTypeface(base, toTypefaceStyle(textStyle));
    }

    /**
     * textLine：1 下划线，2 删除线，0 无
     */
    public static void setTextLine(TextView textView, int textLine) {
        if (textView == null) {
            return;
        }
        // Both line flags are cleared first so they never combine: textLine 2 after 1 gives
        // strike-through only. Anti-aliasing is always turned on.
        int flags = textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG & ~Paint.STRIKE_THRU_TEXT_FLAG;
        if (textLine == 1) {
            flags |= Paint.UNDERLINE_TEXT_FLAG;
        } else if (textLine == 2) {
            flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        }
        textView.setPaintFlags(flags | Paint.ANTI_ALIAS_FLAG);
        textView.invalidate();
    }

    /**
     * direction：0 居左，1 居中，2 居右（保留原来的竖直对齐）
     */
    public static void setTextDirection(TextView textView, int direction) {
        if (textView == null) {
            return;
        }
        // Keeps the vertical bits: CENTER with direction 2 becomes CENTER_VERTICAL with END.
        int vertical = textView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal;
        if (direction == 1) {
            horizontal = Gravity.CENTER_HORIZONTAL;
        } else if (direction == 2) {
            horizontal = Gravity.END;
        } else {
            horizontal = Gravity.START;
        }
        textView.setGravity(vertical | horizontal);
    }

    /**
     * style 1~4 对应 NORMAL、SOLID、OUTER、INNER 模糊，size 为模糊半径；0 或 size<=0 取消
     */
    public static void setTextBlurMark(TextView textView, int style, int size) {
        if (textView == null) {
            return;
        }
        android.graphics.BlurMaskFilter.Blur blur = null;
        if (style == 1) {
            blur = android.graphics.BlurMaskFilter.Blur.NORMAL;
        } else if (style == 2) {
            blur = android.graphics.BlurMaskFilter.Blur.SOLID;
        } else if (style == 3) {
            blur = android.graphics.BlurMaskFilter.Blur.OUTER;
        } else if (style == 4) {
            blur = android.graphics.BlurMaskFilter.Blur.INNER;
        }
        if (blur == null || size <= 0) {
            textView.getPaint().setMaskFilter(null);
        } else {
            // BlurMaskFilter is not drawn under hardware acceleration, so the view moves to a
            // software layer; clearing the filter leaves the layer type unchanged.
            textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            textView.getPaint().setMaskFilter(new android.graphics.BlurMaskFilter(size, blur));
        }
        textView.invalidate();
    }

    // ---------------------------------------------------------------- 剪贴板、键盘、分享

    public static void copyText(Context context, String text, String toast) {
        if (context == null) {
            return;
        }
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // A null text copies "". An empty toast text shows nothing, since showCustomToast
            // ignores empty messages.
            manager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
            showCustomToast(context, toast);
        } catch (Exception e) {
            showCustomToast(context, "复制失败");
        }
    }

    public static String getClipboardContent(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager != null && manager.hasPrimaryClip()) {
                ClipData clipData = manager.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    // coerceToText also turns URI or intent clip items into text.
                    CharSequence text = clipData.getItemAt(0).coerceToText(context);
                    return text == null ? "" : text.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Uses the given field, or the focused view when none is given; with neither, nothing
        // happens.
        View view = editText != null ? editText : activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Moves the cursor to the end of the existing text before the keyboard opens.
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static String getMimeType(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".mp3") || lower.endsWith(".wav") || lower.endsWith(".aac") || lower.endsWith(".m4a") || lower.endsWith(".flac")) {
            return "audio/*";
        } else if (isVideo(lower)) {
            return "video/*";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif") || lower.endsWith(".webp")) {
            return "image/*";
        } else if (lower.endsWith(".srt") || lower.endsWith(".txt")) {
            return "text/plain";
        }
        return "*/*";
    }

    /**
     * 用系统分享发送文件
     */
    public static void shareVoice(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.isFile()) {
            showCustomToast(context, "文件不存在");
            return;
        }
        Uri uri;
        try {
            // The FileProvider authority is the package name plus ".fileprovider". If
            // getUriForFile throws, a file Uri is used instead.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享");
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            showCustomToast(context, "没有可分享的应用");
        }
    }

    // ---------------------------------------------------------------- 跳转

    private static boolean startView(Context context, String url) {
        // Returns false when no app handles the address or the start throws; callers use that to
        // choose a fallback.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static void startWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开抖音作品，未安装抖音时用网页打开
     */
    public static void jumpDouyinVideo(Context context, String id) {
        if (context == null || TextUtils.isEmpty(id)) {
            return;
        }
        // Tries the app scheme first; when startView reports false, the web page opens in
        // WebViewActivity instead.
        if (!startView(context, "snssdk1128://aweme/detail/" + id)) {
            startWebView(context, "https://www.douyin.com/video/" + id, "抖音作品");
        }
    }

    public static void jumpDouyinMusic(Context context, String id) {
        if (context == null || TextUtils.isEmpty(id)) {
            return;
        }
        // Same pattern as jumpDouyinVideo, with the music path.
        if (!startView(context, "snssdk1128://music/detail/" + id)) {
            startWebView(context, "https://www.douyin.com/music/" + id, "抖音音乐");
        }
    }

    /**
     * 打开微信小程序（originId 为小程序原始 ID）
     */
    public static void openWechatMini(Activity activity, String originId, String path) {
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(originId)) {
            showCustomToast(activity, "小程序暂未开放");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        if (api == null || !api.isWXAppInstalled()) {
            showCustomToast(activity, "请安装微信！");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originId;
        req.path = path == null ? "" : path;
        // Always opens the released version of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    public static void jumpToMiniWechatQr(Context context, boolean isGroup) {
        jumpToMiniWechatQr(context, isGroup, false);
    }

    /**
     * 加群 / 联系客服：配置打开小程序时进小程序，否则弹出对应的二维码
     */
    public static void jumpToMiniWechatQr(Context context, boolean isGroup, boolean isKefu) {
        if (context == null) {
            return;
        }
        ConfigModel config = Constants.configModel;
        Activity activity = context instanceof Activity ? (Activity) context : getTopicActivity();
        if (activity == null) {
            return;
        }
        // Order of choice: the mini program when an origin id is configured and the flag for this
        // path is on (the kefu flag for customer service, the QR flag otherwise). Then, for
        // customer service only, the company WeChat dialog. Otherwise a QR dialog with the
        // configured image or the fixed media address.
        if (config != null && !TextUtils.isEmpty(config.getMiniWechatOriginId())
                && (isKefu ? config.isKefuUseWechatMini() : config.isOpenWechatMiniQR())) {
            openWechatMini(activity, config.getMiniWechatOriginId(), "");
            return;
        }
        if (isKefu && config != null && config.isKefuUseWechat()) {
            new CompanyWechatDialog(activity);
            return;
        }
        String qrUrl;
        String title;
        if (isGroup) {
            qrUrl = config != null && !TextUtils.isEmpty(config.getWechatGroupQr()) ? config.getWechatGroupQr() : Constants.GROUP_WECHAT_QR;
            title = "扫码加入官方群";
        } else {
            qrUrl = config != null && !TextUtils.isEmpty(config.getWechatCustomerQr()) ? config.getWechatCustomerQr() : Constants.COMPANY_WECHAT_QR;
            title = "扫码添加客服";
        }
        // The empty sure text hides that button, leaving only the close button.
        Dialog dialog = createDialog(activity, title, "长按二维码保存到相册，用微信扫一扫识别", qrUrl, "", "关闭");
        ImageView imageView = dialog.findViewById(R.id.iv_device_util_image);
        // Returns true so the long press is consumed. Nothing is saved until the image has loaded
        // into the view.
        imageView.setOnLongClickListener(v -> {
            Bitmap bitmap = drawableToBitmap(imageView.getDrawable());
            if (bitmap != null) {
                saveImageToGallery(activity, bitmap);
                showCustomToast(activity, "二维码已保存到相册");
            }
            return true;
        });
        dialog.show();
    }

    /**
     * 通过 key 加入 QQ 群，未安装 QQ 时返回 false
     */
    public static boolean joinQQGroup(Context context, String key) {
        if (context == null) {
            return false;
        }
        // The key is appended as is to an address whose inner part is already URL-encoded.
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key;
        if (startView(context, url)) {
            return true;
        }
        showCustomToast(context, "未安装手机QQ或安装的版本不支持");
        return false;
    }

    /**
     * 轮播图点击：type 1 网页，2 开通会员，3 微信小程序（url 为页面路径），4 抖音作品（url 为作品 id），
     * 5 应用内页面（url 为 activity 包下的类名），6 联系客服，7 官方群；其他 http 链接按网页打开
     */
    public static void clickBanner(Context context, BannerModel bannerModel) {
        if (context == null || bannerModel == null) {
            return;
        }
        // The VIP check comes before the type switch, so a VIP-only banner of any type sends
        // non-members to VipActivity.
        if (bannerModel.isNeedVip() && !MainActivity.isVip) {
            startActivity(context, VipActivity.class);
            return;
        }
        String url = bannerModel.getUrl() == null ? "" : bannerModel.getUrl();
        String title = bannerModel.getTitle() == null ? "" : bannerModel.getTitle();
        try {
            switch (bannerModel.getType()) {
                case 1:
                    startWebView(context, url, title);
                    break;
                case 2:
                    startActivity(context, VipActivity.class);
                    break;
                case 3: {
                    // A non-activity context with no live page gives null, which openWechatMini
                    // ignores.
                    Activity activity = context instanceof Activity ? (Activity) context : getTopicActivity();
                    String originId = Constants.configModel != null ? Constants.configModel.getMiniWechatOriginId() : "";
                    openWechatMini(activity, originId, url);
                    break;
                }
                case 4:
                    jumpDouyinVideo(context, url);
                    break;
                case 5:
                    // Looks up a class by simple name inside the activity package; an unknown name
                    // throws ClassNotFoundException, which the catch below logs.
                    startActivity(context, Class.forName("com.lanmelia.autozhtoword.activity." + url));
                    break;
                case 6:
                    jumpToMiniWechatQr(context, false, true);
                    break;
                case 7:
                    jumpToMiniWechatQr(context, true);
                    break;
                default:
                    // Unknown types open the link only when it starts with http; anything else
                    // does nothing.
                    if (url.startsWith("http")) {
                        startWebView(context, url, title);
                    }
                    break;
            }
        } catch (Exception e) {
            Log("yxhasdfasdf", "clickBanner e=" + e);
        }
    }

    // ---------------------------------------------------------------- 弹窗

    /**
     * 通用弹窗：标题、图片（可空）、内容、两个按钮（文字为空时隐藏），点按钮后关闭
     */
    private static Dialog createDialog(Activity activity, String title, String content, String imageUrl, String sureText, String cancelText) {
        Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_device_util_common);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);
        }
        // The rounded white background goes on the container holding the title, while the window
        // and the root view are transparent, so only the rounded card shows.
        View root = dialog.findViewById(R.id.tv_device_util_title).getRootView();
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dip2px(activity, 12));
        ((ViewGroup) dialog.findViewById(R.id.tv_device_util_title).getParent()).setBackground(background);
        root.setBackgroundColor(Color.TRANSPARENT);

        TextView tvTitle = dialog.findViewById(R.id.tv_device_util_title);
        TextView tvContent = dialog.findViewById(R.id.tv_device_util_content);
        ImageView ivImage = dialog.findViewById(R.id.iv_device_util_image);
        TextView tvSure = dialog.findViewById(R.id.tv_device_util_sure);
        TextView tvCancel = dialog.findViewById(R.id.tv_device_util_cancel);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvContent.setText(content);
        tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        // The image view is made visible only when an address is given.
        if (!TextUtils.isEmpty(imageUrl)) {
            ivImage.setVisibility(View.VISIBLE);
            Glide.with(activity).load(imageUrl).into(ivImage);
        }
        tvSure.setText(sureText);
        tvSure.setVisibility(TextUtils.isEmpty(sureText) ? View.GONE : View.VISIBLE);
        tvCancel.setText(cancelText);
        tvCancel.setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
        // Both buttons only dismiss by default; setButtonListener replaces these listeners when an
        // action is needed.
        tvSure.setOnClickListener(v -> dialog.dismiss());
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    private static void setButtonListener(Dialog dialog, int id, Runnable runnable) {
        // Dismisses before running the action, so the action can open another page or dialog on a
        // clean screen.
        dialog.findViewById(id).setOnClickListener(v -> {
            dialog.dismiss();
            if (runnable != null) {
                runnable.run();
            }
        });
    }

    private static boolean isInvalid(Activity activity) {
        // true for null, finishing or destroyed activities; every dialog method checks it before
        // building a window.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 检查更新：hasNewVersion 收到是否有新版本；需要提示时弹出更新弹窗，
     * 弹窗关闭（或无需弹窗）后 afterCheck 收到 false
     */
    public static void checkUpdate(Activity activity, ICallBack afterCheck, ICallBack hasNewVersion) {
        if (isInvalid(activity)) {
            return;
        }
        ConfigModel config = Constants.configModel;
        int versionCode = getVersionCode(activity);
        // Example: server version code 120 against installed 118 gives hasNew true; a missing
        // config gives false.
        boolean hasNew = config != null && config.getNewVersionCode() > versionCode;
        if (hasNewVersion != null) {
            hasNewVersion.callBack(hasNew);
        }
        // Forced only when the config forces updates and its force code is also above the
        // installed code.
        boolean isForce = hasNew && config.isForceUpdate() && config.getAndroidForceUpdateCode() > versionCode;
        // 手动检查（afterCheck 为空）时有新版本就提示，自动检查只在配置要求提示时弹出
        boolean needShow = hasNew && (afterCheck == null || isForce || config.getUpdateVersionCode() > versionCode);
        if (!needShow) {
            if (afterCheck != null) {
                // afterCheck gets false here too, so callers continue the same way whether or not
                // there was a new version.
                afterCheck.callBack(false);
            }
            return;
        }
        String content = TextUtils.isEmpty(config.getUpdateContent()) ? "发现新版本，更新后体验更多功能" : config.getUpdateContent();
        Dialog dialog = createDialog(activity, "发现新版本", content, "", "立即更新", isForce ? "" : "以后再说");
        // A forced dialog cannot be cancelled by back, has no cancel button and stays open after
        // update is pressed, so it is never dismissed here and afterCheck is not called.
        dialog.setCancelable(!isForce);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.tv_device_util_sure).setOnClickListener(v -> {
            String updateUrl = config.getAndroidUpdateUrl();
            if (TextUtils.isEmpty(updateUrl) || !startView(activity, updateUrl)) {
                showCustomToast(activity, "请到应用市场下载最新版本");
            }
            if (!isForce) {
                dialog.dismiss();
            }
        });
        // For a non-forced dialog, every way of closing it reaches this listener, so afterCheck is
        // called once.
        dialog.setOnDismissListener(d -> {
            if (afterCheck != null) {
                afterCheck.callBack(false);
            }
        });
        dialog.show();
    }

    /**
     * 首页弹窗：fromVip 为 true 时（离开会员页）弹出添加客服；
     * 否则非会员每个首页只弹一次活动图或邀请开通会员弹窗
     */
    public static void showHomeDialog(BaseActivity activity, boolean fromVip) {
        if (isInvalid(activity)) {
            return;
        }
        ConfigModel config = Constants.configModel;
        // fromVip skips the VIP, already-shown and config checks.
        if (fromVip) {
            new CompanyWechatDialog(activity);
            return;
        }
        // The flag is set only when a dialog is actually shown below, so a call that finds nothing
        // to show lets a later call try again.
        if (MainActivity.isVip || MainActivity.isAlreadyShowInviteVipDialog || config == null) {
            return;
        }
        Dialog dialog;
        // The entrance image wins over the invite text; tapping the image also opens VipActivity.
        if (config.isShowEntranceDialog() && !TextUtils.isEmpty(config.getEntranceDialogUrl())) {
            dialog = createDialog(activity, "", "", config.getEntranceDialogUrl(), "立即开通", "关闭");
            dialog.findViewById(R.id.iv_device_util_image).setOnClickListener(v -> {
                dialog.dismiss();
                activity.startActivity(new Intent(activity, VipActivity.class));
            });
        } else if (config.isShowInviteDialog() && !TextUtils.isEmpty(config.getInviteTipContent())) {
            dialog = createDialog(activity, config.getInviteTipTitle(), config.getInviteTipContent(), "", "立即开通", "以后再说");
        } else {
            return;
        }
        MainActivity.isAlreadyShowInviteVipDialog = true;
        setButtonListener(dialog, R.id.tv_device_util_sure, () -> activity.startActivity(new Intent(activity, VipActivity.class)));
        dialog.show();
    }

    /**
     * 会员页挽留弹窗：右边按钮继续开通（sure），左边按钮离开（cancel 后关闭页面）
     */
    public static void showVipQuitDialog(Activity activity, ICallBack sureCallBack, ICallBack cancelCallBack) {
        if (isInvalid(activity)) {
            return;
        }
        ConfigModel config = Constants.configModel;
        // With no config, or the dialog turned off, cancelCallBack runs and the page finishes at
        // once.
        if (config == null || !config.isShowVipQuitDialog()) {
            if (cancelCallBack != null) {
                cancelCallBack.callBack(false);
            }
            activity.finish();
            return;
        }
        String leftText = TextUtils.isEmpty(config.getVipQuitDialogLeftContent()) ? "残忍离开" : config.getVipQuitDialogLeftContent();
        String rightText = TextUtils.isEmpty(config.getVipQuitDialogRightContent()) ? "立即开通" : config.getVipQuitDialogRightContent();
        // The first image address falls back to the second, and the default text is shown only
        // when neither is set.
        String imageUrl = !TextUtils.isEmpty(config.getVipQuitDialogUrl()) ? config.getVipQuitDialogUrl() : config.getVipQuitDialogUrl2();
        Dialog dialog = createDialog(activity, "确定要离开吗？", TextUtils.isEmpty(imageUrl) ? "开通会员即可解锁全部功能，无限次使用" : "", imageUrl, rightText, leftText);
        dialog.setCanceledOnTouchOutside(false);
        // The sure button shows rightText and the cancel button leftText, matching the order
        // createDialog takes them.
        setButtonListener(dialog, R.id.tv_device_util_sure, () -> {
            if (sureCallBack != null) {
                sureCallBack.callBack(true);
            }
        });
        setButtonListener(dialog, R.id.tv_device_util_cancel, () -> {
            if (cancelCallBack != null) {
                cancelCallBack.callBack(false);
            }
            activity.finish();
        });
        dialog.show();
    }

    /**
     * 是否继续上次未完成的内容：继续为 true，重新开始为 false
     */
    public static void showWechatCacheDialog(BaseActivity activity, ICallBack callBack) {
        if (isInvalid(activity)) {
            return;
        }
        // Neither back nor an outside tap closes it, so exactly one of the two callbacks runs;
        // callBack must be non-null.
        Dialog dialog = createDialog(activity, "提示", "检测到上次未完成的内容，是否继续编辑？", "", "继续编辑", "重新开始");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setButtonListener(dialog, R.id.tv_device_util_sure, () -> callBack.callBack(true));
        setButtonListener(dialog, R.id.tv_device_util_cancel, () -> callBack.callBack(false));
        dialog.show();
    }

    public static void showCreditsDialog(Activity activity, String voiceName, int credits, int needCredits) {
        if (isInvalid(activity)) {
            return;
        }
        // Example: voice "A", need 50, have 20 gives 「A」为积分音色，本次需要 50 积分，当前剩余 20 积分，请购买积分后使用.
        String content = String.format(Locale.getDefault(), "「%s」为积分音色，本次需要 %d 积分，当前剩余 %d 积分，请购买积分后使用",
                voiceName == null ? "" : voiceName, needCredits, credits);
        Dialog dialog = createDialog(activity, "积分不足", content, "", "购买积分", "取消");
        setButtonListener(dialog, R.id.tv_device_util_sure, () -> activity.startActivity(new Intent(activity, VipCreditsActivity.class)));
        dialog.show();
    }

    public static void showFileInfoDialog(BaseActivity activity, Download download) {
        if (isInvalid(activity) || download == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("名称：").append(download.name).append("\n");
        builder.append("大小：").append(convertToSize(download.size)).append("\n");
        // The duration line appears only for video extensions or .mp3 and is read synchronously
        // through getMediaDurationLong.
        if (isVideo(download.path) || download.path.endsWith(".mp3")) {
            builder.append("时长：").append(milliSecondsToTimer(getMediaDurationLong(download.path))).append("\n");
        }
        builder.append("路径：").append(download.path);
        if (!TextUtils.isEmpty(download.url)) {
            builder.append("\n链接：").append(download.url);
        }
        Dialog dialog = createDialog(activity, "文件信息", builder.toString(), "", "复制路径", "关闭");
        setButtonListener(dialog, R.id.tv_device_util_sure, () -> copyText(activity, download.path, "路径已复制"));
        dialog.show();
    }

    /**
     * 功能教程弹窗，每个功能（prefix）只自动弹出一次
     */
    public static void showTeachVideoDialog(BaseActivity activity, String coverUrl, String videoUrl, String prefix) {
        if (isInvalid(activity) || TextUtils.isEmpty(videoUrl) || activity.sharedPreferences == null) {
            return;
        }
        // One key per prefix, e.g. "SCROLL_TEXT_teach_video_dialog_show".
        String key = prefix + "_teach_video_dialog_show";
        if (activity.sharedPreferences.getBoolean(key, false)) {
            return;
        }
        // Stored before showing, so the dialog never appears again for this prefix, even if it is
        // closed without watching.
        activity.sharedPreferences.putBoolean(key, true);
        Dialog dialog = createDialog(activity, "使用教程", TextUtils.isEmpty(coverUrl) ? "第一次使用？先看看教程视频吧" : "", coverUrl, "观看教程", "我知道了");
        Runnable play = () -> {
            Intent intent = new Intent(activity, VideoPlayActivity.class);
            intent.putExtra("url", videoUrl);
            intent.putExtra("defaultUrl", videoUrl);
            intent.putExtra("title", "使用教程");
            activity.startActivity(intent);
        };
        setButtonListener(dialog, R.id.tv_device_util_sure, play);
        // Tapping the cover plays the video too, and dismisses like the button.
        setButtonListener(dialog, R.id.iv_device_util_image, play);
        dialog.show();
    }

    public static void showResultDialog(BaseActivity activity, String msg, String path, String title) {
        if (isInvalid(activity)) {
            return;
        }
        Dialog dialog = createDialog(activity, title, msg, "", "分享", "确定");
        // The sure button shares the file at path through the system share sheet.
        setButtonListener(dialog, R.id.tv_device_util_sure, () -> shareVoice(activity, path));
        dialog.show();
    }

    public static void showRecordScreenNoVideo(Activity activity, ICallBack callBack) {
        if (isInvalid(activity)) {
            return;
        }
        Dialog dialog = createDialog(activity, "未获取到录屏视频",
                "Android 14 及以上系统开始录屏时，请在授权弹窗中选择「共享整个屏幕」，不要选择「共享一个应用」，然后重新导出。", "", "我知道了", "");
        // The only button runs the callback with true, then closes.
        setButtonListener(dialog, R.id.tv_device_util_sure, () -> {
            if (callBack != null) {
                callBack.callBack(true);
            }
        });
        dialog.show();
    }
}
