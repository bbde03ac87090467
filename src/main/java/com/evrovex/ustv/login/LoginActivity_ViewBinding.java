/*
 * Wires LoginActivity to its layout. The constructor looks up ten views by id into the activity's
 * fields and gives seven views a click listener that passes the clicked view to the activity's
 * onViewClicked. unbind reverses both steps: it nulls the fields, removes the listeners and drops
 * its own view references, then clears target so that a second call throws.
 */
package com.evrovex.ustv.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrovex.ustv.R;

/**
 * Binds LoginActivity's views by id and routes clicks on mBackIV, mLoginTV, mRegisterTV, mForgotPasswordTV, mQQIV, mEyeIV, mRulesTV to onViewClicked.
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * Each of these keeps a clicked view so unbind can take its listener off, even for views the
   * activity has no field for.
   */
  private View mBackIVView;

  private View mLoginTVView;

  private View mRegisterTVView;

  private View mForgotPasswordTVView;

  private View mQQIVView;

  private View mEyeIVView;

  private View mRulesTVView;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks the id or the view is not an EditText, so a layout change fails
    // as soon as the screen binds.
    target.mPhoneET = Utils.findRequiredViewAsType(source, R.id.mPhoneET, "field 'mPhoneET'", EditText.class);
    target.mPassWordET = Utils.findRequiredViewAsType(source, R.id.mPassWordET, "field 'mPassWordET'", EditText.class);
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    target.mLastLoginWeiXinLL = Utils.findRequiredViewAsType(source, R.id.mLastLoginWeiXinLL, "field 'mLastLoginWeiXinLL'", LinearLayout.class);
    target.mLastLoginWeiXinIV = Utils.findRequiredViewAsType(source, R.id.mLastLoginWeiXinIV, "field 'mLastLoginWeiXinIV'", ImageView.class);
    target.mLastLoginQQLL = Utils.findRequiredViewAsType(source, R.id.mLastLoginQQLL, "field 'mLastLoginQQLL'", LinearLayout.class);
    target.mLastLoginQQIV = Utils.findRequiredViewAsType(source, R.id.mLastLoginQQIV, "field 'mLastLoginQQIV'", ImageView.class);
    target.mLastLoginSinaLL = Utils.findRequiredViewAsType(source, R.id.mLastLoginSinaLL, "field 'mLastLoginSinaLL'", LinearLayout.class);
    target.mLastLoginSinaIV = Utils.findRequiredViewAsType(source, R.id.mLastLoginSinaIV, "field 'mLastLoginSinaIV'", ImageView.class);
    // mEyeIV is both a field and a click source, so the view is found once, cast into the field
    // and then given its listener.
    view = Utils.findRequiredView(source, R.id.mEyeIV, "field 'mEyeIV' and method 'onViewClicked'");
    target.mEyeIV = Utils.castView(view, R.id.mEyeIV, "field 'mEyeIV'", ImageView.class);
    mEyeIVView = view;
    // ButterKnife's debouncing listener drops further clicks until a re-enable it posts to the
    // main thread has run, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Back has only a click binding; the activity gets no field, so the error text for a missing
    // id names just the method.
    view = Utils.findRequiredView(source, R.id.mBackIV, "method 'onViewClicked'");
    mBackIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mLoginTV, "method 'onViewClicked'");
    mLoginTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mRegisterTV, "method 'onViewClicked'");
    mRegisterTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mForgotPasswordTV, "method 'onViewClicked'");
    mForgotPasswordTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mQQIV, "method 'onViewClicked'");
    mQQIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mRulesTV, "method 'onViewClicked'");
    mRulesTVView = view;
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

    target.mPhoneET = null;
    target.mPassWordET = null;
    target.mTitleTV = null;
    target.mLastLoginWeiXinLL = null;
    target.mLastLoginWeiXinIV = null;
    target.mLastLoginQQLL = null;
    target.mLastLoginQQIV = null;
    target.mLastLoginSinaLL = null;
    target.mLastLoginSinaIV = null;
    target.mEyeIV = null;

    // Clearing each listener drops the anonymous class that holds target, so the views no longer
    // reach the activity.
    mBackIVView.setOnClickListener(null);
    mBackIVView = null;
    mLoginTVView.setOnClickListener(null);
    mLoginTVView = null;
    mRegisterTVView.setOnClickListener(null);
    mRegisterTVView = null;
    mForgotPasswordTVView.setOnClickListener(null);
    mForgotPasswordTVView = null;
    mQQIVView.setOnClickListener(null);
    mQQIVView = null;
    mEyeIVView.setOnClickListener(null);
    mEyeIVView = null;
    mRulesTVView.setOnClickListener(null);
    mRulesTVView = null;

    // Cleared last; this is what makes the check at the top reject a repeat call.
    this.target = null;
  }
}
