/*
 * Gives beforeTextChanged and afterTextChanged empty bodies so subclasses write only
 * onTextChanged, which stays abstract.
 */
package com.evrovex.ustv.inface;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher for callers that only need onTextChanged.
 */
public abstract class MyTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
