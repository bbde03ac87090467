package com.evrovex.ustv.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.evrovex.ustv.R;

/**
 * Shows a long text (the login agreement) in a scrollable box with one button that closes it.
 * Nothing is shown until show() is called.
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Activity activity, String text) {
        super(activity, R.style.myDialogNoAnimation);
        setContentView(R.layout.dialog_agreement);
        ((TextView) findViewById(R.id.tv_content)).setText(text);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> dismiss());
    }
}
