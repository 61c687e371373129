/*
 * Base activity that screens extend for one shared progress dialog, short toasts and a one-button
 * alert. Only one progress dialog is tracked at a time. closeProgressDialog dismisses it and
 * clears the field, so calling it when nothing is open does nothing. Subclasses set errMsg before
 * they display it.
 */
package fensaro.tianshan.xg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * 所有页面的基类: 进度框、提示和错误框
 */
public class ActivityEx extends Activity {

	protected String errMsg;
	private ProgressDialog mProgressDialog;

	public void showProgressDialog(int resId) {
		// Dismisses any dialog still open, so a second call does not leave an earlier dialog on
		// screen with nothing left to close it.
		closeProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(resId));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	public void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showErrMsgAlert(String msg) {
		new AlertDialog.Builder(this).setTitle(R.string.Prompt).setMessage(msg)
				.setPositiveButton(R.string.OK, null).create().show();
	}
}
