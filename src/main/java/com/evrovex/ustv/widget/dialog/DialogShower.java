/*
 * Shows a small loading dialog with a centred white message on a drawn background and returns it
 * for the caller to dismiss. The showPending overloads record in a static flag whether back can
 * cancel it, then createPending builds and shows the dialog. onCreate, which runs during that
 * show, builds the layout in code and reads the flag.
 */
package com.evrovex.ustv.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;

public class DialogShower {

	/**
	 * Shared between calls; it is read in PendingDialog.onCreate, which runs inside show(), so
	 * each dialog picks up the value its own showPending call just set.
	 */
	private static boolean mIsCancel;

	public static AlertDialog showPending(Activity activity) {
		mIsCancel = false;
		return createPending(activity, null);
	}

	public static AlertDialog showPending(Activity activity, boolean isCancel) {
		mIsCancel = isCancel;
		return createPending(activity, null);
	}

	public static AlertDialog showPending(Activity activity, String msg) {
		// A custom message makes the dialog cancelable; the first overload makes it not
		// cancelable, and the second takes the flag from the caller.
		mIsCancel = true;
		return createPending(activity, msg);
	}

	private static AlertDialog createPending(Activity activity, String msg) {
		String message;
		// A null or empty msg falls back to the loading string.
		if (TextUtils.isEmpty(msg)) {
			message = activity.getString(R.string.loading);
		} else {
			message = msg;
		}
		PendingDialog dialog = new PendingDialog(activity);
		// Shown before the message is set because the text view only exists once onCreate has run
		// during show().
		dialog.show();
		dialog.setPendingMsg(message);
		return dialog;
	}

	static class PendingDialog extends AlertDialog {

		Context context;
		private TextView tv;

		protected PendingDialog(Context context) {
			super(context, R.style.transparentDialog);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);

			// 10 dp of padding, converted to pixels for the current screen density.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
					.getDisplayMetrics());
			ll.setPadding(padding, padding, padding, padding);
			ll.setBackgroundResource(R.drawable.dialog_loading_bg);

			tv = new TextView(context);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);

			ll.addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(ll);
			// Outside taps never dismiss it; only the back key can, and only when mIsCancel is
			// set.
			setCanceledOnTouchOutside(false);
			setCancelable(mIsCancel);
		}

		public void setPendingMsg(String msg) {
			tv.setText(msg);
		}
	}
}
