/*
 * Wires RegisterActivity to its layout. The constructor looks up seven views by id into the
 * activity's fields and gives four views a click listener that passes the clicked view to
 * onViewClicked. unbind nulls those fields, removes the listeners, drops its own view references
 * and clears target, so that a second call throws.
 */
package com.evrovex.ustv.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrovex.ustv.R;

/**
 * Binds RegisterActivity's views by id and routes clicks on mEyeIV, mCodeTV, mCompleteTV, mBackIV to onViewClicked.
 */
public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  protected T target;

  private View mEyeIVView;

  private View mCodeTVView;

  private View mCompleteTVView;

  private View mBackIVView;

  @UiThread
  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    target.mPhoneET = Utils.findRequiredViewAsType(source, R.id.mPhoneET, "field 'mPhoneET'", EditText.class);
    target.mPassWordET = Utils.findRequiredViewAsType(source, R.id.mPassWordET, "field 'mPassWordET'", EditText.class);
    // mCodeTV is both a field and a click source, so it is found once, cast into the field and
    // kept in mCodeTVView for unbind.
    view = Utils.findRequiredView(source, R.id.mCodeTV, "field 'mCodeTV' and method 'onViewClicked'");
    target.mCodeTV = Utils.castView(view, R.id.mCodeTV, "field 'mCodeTV'", TextView.class);
    mCodeTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // mCodeET is a plain field with no click binding.
    target.mCodeET = Utils.findRequiredViewAsType(source, R.id.mCodeET, "field 'mCodeET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.mEyeIV, "field 'mEyeIV' and method 'onViewClicked'");
    target.mEyeIV = Utils.castView(view, R.id.mEyeIV, "field 'mEyeIV'", ImageView.class);
    mEyeIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mCompleteTV, "field 'mCompleteTV' and method 'onViewClicked'");
    target.mCompleteTV = Utils.castView(view, R.id.mCompleteTV, "field 'mCompleteTV'", TextView.class);
    mCompleteTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Back has only a click binding; the activity gets no field for it.
    view = Utils.findRequiredView(source, R.id.mBackIV, "method 'onViewClicked'");
    mBackIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleTV = null;
    target.mPhoneET = null;
    target.mPassWordET = null;
    target.mCodeTV = null;
    target.mCodeET = null;
    target.mEyeIV = null;
    target.mCompleteTV = null;

    // Removing each listener drops the anonymous class holding target, so the views no longer
    // reach the activity.
    mEyeIVView.setOnClickListener(null);
    mEyeIVView = null;
    mCodeTVView.setOnClickListener(null);
    mCodeTVView = null;
    mCompleteTVView.setOnClickListener(null);
    mCompleteTVView = null;
    mBackIVView.setOnClickListener(null);
    mBackIVView = null;

    this.target = null;
  }
}
