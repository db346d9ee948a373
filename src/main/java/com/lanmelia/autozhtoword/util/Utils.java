/*
 * Static helpers that extract URL query parameters, format microsecond durations, show dialogs,
 * fetch and tidy page text, and look up an image's content URI by file name. Two of them route
 * system calls through wrapper methods that take AspectJ join points. Those join points are built
 * from static parts created once in the static initializer, so initJoinPoints must run before
 * either helper is used. mUsDurationText is a single builder shared by every convertUsToTime call
 * and is cleared at the start of each.
 */
package com.lanmelia.autozhtoword.util;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.jsoup.Jsoup;

public class Utils {
    static {
        // Runs at class load, before any static method, so both join-point static parts are set
        // before they are read; their declarations have no initializer, so these values are not
        // overwritten.
        initJoinPoints();
    }

    static StringBuilder mUsDurationText = new StringBuilder();

    /**
     * The pattern matches a key after a ? or one or more &, taken lazily up to the first =, with
     * the value running up to the next &.
     */
    public static String getParmas(String url, String name) {
        String params = "";
        try {
            Pattern pattern = Pattern.compile("(\\?|&+)(.+?)=([^&]*)");  //表单提交默认是&串联参数
            Matcher matcher = pattern.matcher(url);
            Map<String, String> map = new LinkedHashMap<>();
            while (matcher.find()) {
                // Duplicate keys overwrite the earlier value, so the last one wins: for
                // a?x=1&y=2&x=3 and name x the result is 3.
                map.put(matcher.group(2), matcher.group(3));
            }
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getKey().equals(name)) {
                    params = entry.getValue();
                    return params;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty string when the name is absent or the matching throws.
        return params;
    }

    public static String convertUsToTime(long us, boolean autoEllipsis) {
        mUsDurationText.delete(0, mUsDurationText.length());
        // Input is microseconds; integer division drops the sub-millisecond part.
        long duration = us / 1000L;
        long ss = 1000L;
        long mi = ss * 60L;
        long hh = mi * 60L;
        long dd = hh * 24L;
        // Days are split off and never printed, so the hour field shows only the remainder: 25
        // hours prints as 01.
        long day = duration / dd;
        long hour = (duration - day * dd) / hh;
        long minute = (duration - day * dd - hour * hh) / mi;
        long second = (duration - day * dd - hour * hh - minute * mi) / ss;
        long milliSecond = duration - day * dd - hour * hh - minute * mi - second * ss;
        String strHour = hour < 10 ? "0" + hour : "" + hour;
        String strMinute = minute < 10 ? "0" + minute : "" + minute;
        String strSecond = second < 10 ? "0" + second : "" + second;
        // Pads milliseconds to three digits in two steps: 4 becomes 04 then 004, 50 becomes 050,
        // 123 stays.
        String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : "" + milliSecond;
        strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : "" + strMilliSecond;
        // With autoEllipsis the hour field appears only when nonzero: 3,723,004,000 µs gives
        // 01:02:03.004, and 123,004,000 µs gives 02:03.004, or 00:02:03.004 without autoEllipsis.
        if (autoEllipsis) {
            if (hour > 0) {
                mUsDurationText.append(strHour).append(":");
            }
        } else {
            mUsDurationText.append(strHour).append(":");
        }

        mUsDurationText.append(strMinute).append(":").append(strSecond).append(".").append(strMilliSecond);
        return mUsDurationText.toString();
    }

    public static void showDialog(Context context, String msg, String durationText) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context, R.style.mAlertDialog);
        builder.setTitle("提示");
        builder.setMessage(msg + "\n\n耗时时间：" + durationText);
        // The empty listener still adds a close button; pressing it dismisses the dialog.
        builder.setPositiveButton("关闭", (dialog, which) -> {
        });
        builder.create().show();
    }

    public static String getBodyTxt(String url) {
        String giselleNewsTxt = "";
        try {
            // Makes a blocking network fetch, takes the page's plain text, parses that text again
            // as HTML and returns its body text; any failure leaves the empty string.
            org.jsoup.nodes.Document document = Jsoup.parse(Jsoup.connect(url).get().text());
            String abstractDetail = document.body().text();
            giselleNewsTxt = abstractDetail;
        } catch (Exception e) {
            System.out.println(String.format("getBodyTxt=========================e=%s=========================", e));
        }
        return giselleNewsTxt;
    }

    public static ProgressDialog openProgressDialog(Context context, String msg) {
        try {
            ProgressDialog progressDialog = new ProgressDialog(context, R.style.mAlertDialog);
            progressDialog.setMessage(msg);
            progressDialog.setButton("取消", (dialogInterface, i) -> {
                // The cancel button stops the running FFmpeg task and, for a BaseActivity context,
                // finishes that screen.
                RxFFmpegInvoke.getInstance().exit();
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).finish();
                }
            });
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // An empty format hides the x/y count; progress is measured against a maximum of 100.
            progressDialog.setProgressNumberFormat("");
            // Back presses and outside touches do not dismiss the dialog.
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();
            return progressDialog;
        } catch (Exception e) {
            // Returns null when creating or showing the dialog throws, so callers must check for
            // null.
            return null;
        }
    }

    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        Context applicationContext = destContext.getApplicationContext();
        // Builds a join point for the getSystemService call and hands it to the wrapper, which
        // ignores it and asks the application context for the input method service.
        JoinPoint joinPoint = Factory.makeJP(getSystemServiceJoinPoint, null, applicationContext, Context.INPUT_METHOD_SERVICE);
        InputMethodManager imm = (InputMethodManager) getSystemServiceAdvice(applicationContext, Context.INPUT_METHOD_SERVICE, joinPoint, AspectjUtil.aspectOf(), (ProceedingJoinPoint) joinPoint);
        if (imm == null) {
            return;
        }
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        // the candidate field names are only iterated; nothing is cleared
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("Utils.java", Utils.class);
        // Each static part records the signature of the wrapped call (declaring type, parameter
        // types and names, return type) so join points can be built at the call sites.
        getSystemServiceJoinPoint = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("401", "getSystemService", "android.content.Context", "java.lang.String", "arg0", "", "java.lang.Object"), 132);
        queryJoinPoint = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("11", "query", "android.content.ContentResolver", "android.net.Uri:[Ljava.lang.String;:java.lang.String:[Ljava.lang.String;:java.lang.String", "uri:projection:selection:selectionArgs:sortOrder", "", "android.database.Cursor"), 239);
    }

    private static JoinPoint.StaticPart getSystemServiceJoinPoint;

    /**
     * First turns lines holding only a no-break space or a single space into blank lines, then
     * collapses newline runs from longest to shortest: eight newlines become three after the first
     * pass and two after the last; trim removes outer whitespace.
     */
    public static String getFilterSpace(String webText) {
        return webText
                .replaceAll("\n\u00A0\n", "\n\n")
                .replaceAll("\n \n", "\n\n")
                .replaceAll("\n\n\n\n\n\n\n", "\n\n")
                .replaceAll("\n\n\n\n\n\n", "\n\n")
                .replaceAll("\n\n\n\n\n", "\n\n")
                .replaceAll("\n\n\n\n", "\n\n")
                .replaceAll("\n\n\n", "\n\n")
                .trim();
    }

    /**
     * Ignores the join point and aspect arguments and forwards to getSystemServiceOriginal.
     */
    private static final Object getSystemServiceAdvice(Context context, String name, JoinPoint joinPoint, AspectjUtil aspectjUtil, ProceedingJoinPoint proceedingJoinPoint) {
        return getSystemServiceOriginal(context, name, proceedingJoinPoint);
    }

    private static final Object getSystemServiceOriginal(Context context, String name, JoinPoint joinPoint) {
        return context.getSystemService(name);
    }

    public static String parseUrl(String appLink) {
        String mst = getParmas(appLink, "mst");
        // The mst value goes into a fixed URL template; without an mst parameter the path ends in
        // an empty segment.
        String cc = String.format("https://story.zhihu.com/blogger/next-manuscript/paid_column/%s", mst);
        System.out.println("targetUrl: " + cc);
        return cc;
    }

    public static boolean isSerialNumber(final String code) {
        return false;
    }

    public static Uri getMediaUriFromPath(Context context, String path) {
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        // Keeps the text after the last slash; a path with no slash is used whole, since
        // lastIndexOf returns -1.
        String imageName = path.substring(path.lastIndexOf("/") + 1);
        String[] paths = new String[]{imageName};
        JoinPoint joinPoint = Factory.makeJP(queryJoinPoint, null, cr, new Object[]{mediaUri, null, "_display_name= ?", paths, null});
        Cursor cursor = queryAdvice(cr, mediaUri, null, "_display_name= ?", paths, null, joinPoint, AspectjUtil.aspectOf(), (ProceedingJoinPoint) joinPoint);
        // A null cursor covers both a failed query and one suppressed by queryAdvice.
        if (cursor == null) {
            return null;
        }
        // Only the first matching row is used, and the cursor is closed on both the found and the
        // not-found path.
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            Uri uri = ContentUris.withAppendedId(mediaUri, id);
            cursor.close();
            return uri;
        }
        cursor.close();
        return null;
    }

    private static JoinPoint.StaticPart queryJoinPoint;

    /**
     * Returns null without querying when AspectjUtil reports a high-frequency call; otherwise runs
     * ContentResolver.query through queryOriginal.
     */
    private static final Cursor queryAdvice(ContentResolver cr, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, JoinPoint joinPoint, AspectjUtil aspectjUtil, ProceedingJoinPoint proceedingJoinPoint) {
        if (AspectjUtil.ajc$inlineAccessMethod$com_lanmelia_autozhtoword_util_AspectjUtil$com_lanmelia_autozhtoword_util_AspectjUtil$isHighFrequencyCall(aspectjUtil)) return null;
        return queryOriginal(cr, uri, projection, selection, selectionArgs, sortOrder, proceedingJoinPoint);
    }

    private static final Cursor queryOriginal(ContentResolver cr, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, JoinPoint joinPoint) {
        return cr.query(uri, projection, selection, selectionArgs, sortOrder);
    }

}
