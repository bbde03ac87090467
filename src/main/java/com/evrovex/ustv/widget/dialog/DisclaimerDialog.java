package com.evrovex.ustv.widget.dialog;

import android.app.Activity;

/**
 * The disclaimer in the personal centre: the same scrollable text box as the agreement.
 */
public class DisclaimerDialog extends AgreementDialog {

    public DisclaimerDialog(Activity activity, String text) {
        super(activity, text);
    }
}
