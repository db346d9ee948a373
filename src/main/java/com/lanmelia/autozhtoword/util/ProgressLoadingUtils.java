/*
 * Manages one app-wide ProgressDialog held in static state. Every public call is moved to the main
 * thread, where it resolves an Activity from the context, replaces or updates the dialog, and
 * tracks whether the message shows a percentage. Showing a new dialog always dismisses the old one
 * first. A later setProgress or changeProgressTip acts on whatever dialog is current.
 */
package com.lanmelia.autozhtoword.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.lanmelia.autozhtoword.R;

/**
 * 全局唯一的加载弹窗；显示新的会先关闭旧的。可在任意线程调用
 */
public class ProgressLoadingUtils {

    /**
     * Used to move calls made on background threads onto the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The single current dialog, or null when none is showing. It is only read or written on the
     * main thread.
     */
    private static ProgressDialog progressDialog;
    /**
     * Tip text kept separately so that percentage updates can rebuild the message around it.
     */
    private static String mTip = "";
    /**
     * True while the message carries a percentage. changeProgressTip then only stores the tip and
     * does not overwrite the message.
     */
    private static boolean isShowPercent;

    /**
     * Not cancelable, with the percentage shown starting at 0%.
     */
    public static void showProgress(Context context) {
        showProgress(context, "下载中，请稍后...", false, true);
    }

    /**
     * Cancelable, with no percentage shown.
     */
    public static void showProgress(Context context, String tip) {
        showProgress(context, tip, true, false);
    }

    public static void showProgress(Context context, String tip, boolean cancelable) {
        showProgress(context, tip, cancelable, false);
    }

    /**
     * showPercent 为 true 时在提示后显示 setProgress 给出的百分比
     */
    public static void showProgress(Context context, String tip, boolean cancelable, boolean showPercent) {
        runOnMain(() -> {
            Activity activity = findActivity(context);
            // Showing a dialog on a finishing or destroyed activity would fail, so nothing is
            // shown.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            dismiss();
            mTip = tip == null ? "" : tip;
            isShowPercent = showPercent;
            progressDialog = new ProgressDialog(activity, R.style.mAlertDialog);
            // In percent mode the message starts as the tip followed by " 0%".
            progressDialog.setMessage(showPercent ? mTip + " 0%" : mTip);
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(false);
            try {
                progressDialog.show();
            } catch (Exception e) {
                // If show() throws, the field is cleared so that later calls do not act on a
                // dialog that never appeared.
                progressDialog = null;
            }
        });
    }

    /**
     * Clamps to 0..100, so 130 shows 100% and -5 shows 0%. It also switches on percent mode, so
     * later tip changes do not replace the percentage. With no dialog showing, nothing happens.
     */
    public static void setProgress(Context context, int progress) {
        runOnMain(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                int value = Math.max(0, Math.min(100, progress));
                isShowPercent = true;
                progressDialog.setMessage(mTip + " " + value + "%");
            }
        });
    }

    /**
     * The tip is stored even in percent mode, so the next setProgress shows the new tip.
     */
    public static void changeProgressTip(String tip) {
        runOnMain(() -> {
            mTip = tip == null ? "" : tip;
            if (progressDialog != null && progressDialog.isShowing() && !isShowPercent) {
                progressDialog.setMessage(mTip);
            }
        });
    }

    public static void hideProgress(Context context) {
        runOnMain(ProgressLoadingUtils::dismiss);
    }

    /**
     * Dismiss errors are ignored, and the state is reset either way so that a new dialog can start
     * cleanly.
     */
    private static void dismiss() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            progressDialog = null;
        }
        isShowPercent = false;
    }

    /**
     * Walks the ContextWrapper chain down to an Activity. For contexts that wrap none, such as the
     * application context, it falls back to DeviceUtil.getTopicActivity.
     */
    private static Activity findActivity(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return DeviceUtil.getTopicActivity();
    }

    /**
     * Runs inline on the main thread. From other threads the runnable is posted, so it runs later
     * but in the order the calls were posted.
     */
    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
