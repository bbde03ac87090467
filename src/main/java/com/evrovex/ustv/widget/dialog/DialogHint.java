/*
 * Shows a message dialog with cancel and confirm buttons as soon as it is constructed. Each button
 * first calls its optional listener and then dismisses the dialog, so the listener runs while the
 * dialog is still showing. The text and colour setters change the buttons after the dialog is
 * already visible. show and dismiss act only when the dialog's showing state calls for it, so
 * repeated calls do nothing.
 */
package com.evrovex.ustv.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evrovex.ustv.R;

public class DialogHint {

    private CancelListener mCancelListener;
    private ConfirmListener mConfirmListener;
    private TextView mMsgTV;
    private TextView mCancelTV;
    private TextView mConfirmTV;
    private Dialog mDialog;

    public DialogHint(Activity activity, String message, CancelListener cancelListener, ConfirmListener confirmListener) {
        mCancelListener = cancelListener;
        mConfirmListener = confirmListener;
        mDialog = new Dialog(activity, R.style.myDialogNoAnimation);

        View dialogHint = View.inflate(activity, R.layout.dialog_hint, null);
        mMsgTV = (TextView) dialogHint.findViewById(R.id.tv_msg);
        mMsgTV.setText(message);
        mCancelTV = (TextView) dialogHint.findViewById(R.id.tv_cancel);
        mConfirmTV = (TextView) dialogHint.findViewById(R.id.tv_confirm);

        // A null listener is allowed; the button then only closes the dialog.
        mCancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.cancel();
                }
                dismiss();
            }
        });

        mConfirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmListener != null) {
                    mConfirmListener.confirm();
                }
                dismiss();
            }
        });

        mDialog.setContentView(dialogHint);
        mDialog.show();
    }

    public void setCancelText(String text) {
        mCancelTV.setText(text);
    }

    public void setCancelColor(int color) {
        mCancelTV.setTextColor(color);
    }

    public void setConfirmText(String text) {
        mConfirmTV.setText(text);
    }

    public void setConfirmColor(int color) {
        mConfirmTV.setTextColor(color);
    }

    /**
     * Controls both outside taps and the back key, since setCancelable gets the same value.
     */
    public void setCanceledOnTouchOutside(boolean cancelable) {
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancelable);
            mDialog.setCancelable(cancelable);
        }
    }

    public void show() {
        // Reshows only a dialog that is not already showing, such as one closed by dismiss.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public interface CancelListener {
        public void cancel();
    }

    public interface ConfirmListener {
        public void confirm();
    }
}
