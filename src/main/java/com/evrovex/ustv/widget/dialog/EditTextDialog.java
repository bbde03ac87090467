/*
 * The constructor does all the work: it inflates the layout, presets the text, wires both buttons
 * and shows the dialog, so dismiss() is the only other entry point. Each button calls its
 * listener, when one was given, before closing, so a listener still sees the dialog showing.
 */
package com.evrovex.ustv.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evrovex.ustv.R;
import com.evrovex.ustv.utils.ToastUtil;

/**
 * Edits one short text (the nickname, at most 10 characters). Shown as soon as it is built, like
 * DialogHint; confirm hands over the trimmed text and closes, an empty text keeps it open.
 */
public class EditTextDialog {

    private Dialog mDialog;

    public EditTextDialog(Activity activity, String text, final CancelListener cancelListener, final ConfirmListener confirmListener) {
        mDialog = new Dialog(activity, R.style.myDialogNoAnimation);

        View view = View.inflate(activity, R.layout.dialog_edit_text, null);
        final EditText etContent = (EditText) view.findViewById(R.id.et_content);
        if (text != null) {
            etContent.setText(text);
            // Puts the cursor after the preset text, so typing extends it instead of starting at
            // position 0.
            etContent.setSelection(etContent.length());
        }

        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.cancel();
            }
            dismiss();
        });

        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            String content = etContent.getText().toString().trim();
            // The text is trimmed before this check, so a text of only spaces counts as empty and
            // gets the hint toast.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast(activity.getString(R.string.nickname_hint));
                return;
            }
            if (confirmListener != null) {
                confirmListener.confirm(content);
            }
            dismiss();
        });

        mDialog.setContentView(view);
        mDialog.show();
    }

    public void dismiss() {
        // The isShowing check means that calling dismiss() from a listener and then again from the
        // button handler does nothing the second time.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public interface CancelListener {
        void cancel();
    }

    public interface ConfirmListener {
        void confirm(String text);
    }
}
