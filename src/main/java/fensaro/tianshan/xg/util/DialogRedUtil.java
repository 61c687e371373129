/*
 * Builds and shows a red-styled alert dialog from an inflated layout, with a message and up to
 * three buttons. Whether a button appears depends on its text. show() inflates the view, creates
 * and stores the dialog, wires each button, then displays it. Every click first dismisses the
 * dialog and then forwards to the listener set through setOnClickLeftRightListener. That listener
 * is read at click time, so it may be set after show() returns.
 */
package fensaro.tianshan.xg.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fensaro.tianshan.xg.R;

/**
 * 红色提示对话框, 最多三个按钮, 文字为空的按钮不显示
 */
public class DialogRedUtil {

	public interface OnClickLeftRightListener {
		void clickLeft(View view, AlertDialog dialog);

		void clickMiddle(View view, AlertDialog dialog);

		void clickRight(View view, AlertDialog dialog);
	}

	/**
	 * Null until show() runs, and each show() replaces it, so getmDialog() and the click handlers
	 * refer to the latest dialog.
	 */
	private AlertDialog mDialog;
	private OnClickLeftRightListener mListener;

	public static DialogRedUtil create() {
		return new DialogRedUtil();
	}

	public DialogRedUtil show(Context context, String message, String left, String right, String middle) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_red, null);
		((TextView) view.findViewById(R.id.dialog_message)).setText(message);
		mDialog = new AlertDialog.Builder(context).setView(view).create();
		initButton((Button) view.findViewById(R.id.btn_left), left);
		initButton((Button) view.findViewById(R.id.btn_middle), middle);
		initButton((Button) view.findViewById(R.id.btn_right), right);
		mDialog.show();
		return this;
	}

	/**
	 * A null or empty label hides the button with GONE and attaches no click handler, so that
	 * button can never reach the listener.
	 */
	private void initButton(Button button, String text) {
		if (text == null || text.length() == 0) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (mListener == null)
					return;
				// Any id other than the left or middle button goes to clickRight, so the right
				// button reaches it through the default branch.
				switch (v.getId()) {
				case R.id.btn_left:
					mListener.clickLeft(v, mDialog);
					break;
				case R.id.btn_middle:
					mListener.clickMiddle(v, mDialog);
					break;
				default:
					mListener.clickRight(v, mDialog);
					break;
				}
			}
		});
	}

	public void setOnClickLeftRightListener(OnClickLeftRightListener listener) {
		mListener = listener;
	}

	public AlertDialog getmDialog() {
		return mDialog;
	}
}
