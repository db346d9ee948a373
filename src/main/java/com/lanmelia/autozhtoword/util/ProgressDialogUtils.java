/*
 * Shows and hides one app-wide progress dialog, held in a static field so that hideProgressDialog
 * dismisses whichever dialog was shown last.
 */
package com.lanmelia.autozhtoword.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.lanmelia.autozhtoword.R;

public class ProgressDialogUtils {
	private static ProgressDialog progressDialog;
	public static void showProgressDialog(Context context, String msg){
		// Defaults to a dialog that the user cannot cancel.
		showProgressDialog(context, msg,false);
	}

	public static void showProgressDialog(Context context, String msg, boolean iscancel){
		// Each call creates a new dialog and replaces the stored reference, so only the most
		// recent dialog is reachable through hideProgressDialog.
		progressDialog = new ProgressDialog(context, R.style.mAlertDialog);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(iscancel);
		progressDialog.show();
	}

	public static void hideProgressDialog(){
		// Does nothing when no dialog has been created or the last one is already hidden.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
}
