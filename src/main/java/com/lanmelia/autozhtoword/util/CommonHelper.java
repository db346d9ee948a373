/*
 * Base for helpers that show one progress dialog on whichever activity is on top.
 * openProgressDialog records the current sequence number and posts to the UI thread.
 * cancelProgressDialog increments that number and cancels the dialog, so an open request still
 * queued at that moment is dropped rather than reopening a dialog after the job ended.
 * setProgressDialog updates or reopens the dialog on a given activity.
 */
package com.lanmelia.autozhtoword.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lanmelia.autozhtoword.activity.BaseActivity;

/**
 * Base of the singleton helpers that run ffmpeg jobs outside an activity. The progress dialog is
 * the same one ProgressBaseActivity shows (Utils.openProgressDialog), opened on the top activity.
 */
public class CommonHelper {

    protected ProgressDialog mProgressDialog;

    /**
     * volatile so the runnable reading it on the UI thread sees an increment made on another
     * thread.
     */
    private volatile int mDialogSeq;

    protected void openProgressDialog(String tip) {
        Activity activity = DeviceUtil.getTopicActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Captured before posting: a cancel that runs between here and the runnable changes
        // mDialogSeq, and the check below then skips the open.
        final int seq = mDialogSeq;
        activity.runOnUiThread(() -> {
            if (seq != mDialogSeq) {
                return;
            }
            // An already showing dialog only gets the new tip instead of a second dialog being
            // stacked on it.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.setMessage(tip);
                return;
            }
            mProgressDialog = Utils.openProgressDialog(activity, tip);
        });
    }

    protected void setProgressDialog(BaseActivity activity, int progress, String tip) {
        if (activity == null || activity.isActivityDestroy()) {
            return;
        }
        activity.runOnUiThread(() -> {
            // This path does not consult the sequence number: when no dialog is showing, a
            // progress update opens one.
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = Utils.openProgressDialog(activity, tip);
            }
            if (mProgressDialog != null) {
                mProgressDialog.setProgress(progress);
                mProgressDialog.setMessage(tip);
            }
        });
    }

    protected void cancelProgressDialog() {
        // Incremented first so that any open request already posted sees the new value and
        // returns.
        mDialogSeq++;
        ProgressDialog dialog = mProgressDialog;
        mProgressDialog = null;
        if (dialog != null) {
            try {
                dialog.cancel();
            } catch (Exception ignored) {
            }
        }
    }
}
