package com.evrovex.ustv.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The danmu input: tells its callbacks when BACK is pressed, before the soft keyboard takes the
 * key, so the edit bar can close together with the keyboard.
 */
public class EditTextPreIme extends EditText {

    public interface Callback {
        void onKeyDown();
    }

    private final List<Callback> mCallbacks = new ArrayList<>();

    public EditTextPreIme(Context context) {
        super(context);
    }

    public EditTextPreIme(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            for (Callback callback : mCallbacks) {
                callback.onKeyDown();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
