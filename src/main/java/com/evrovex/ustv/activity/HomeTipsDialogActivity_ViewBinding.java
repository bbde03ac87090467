/*
 * Connects HomeTipsDialogActivity to its two image views. Each view is stored in the activity, and
 * a tap on either one calls onViewClicked with the tapped view. unbind undoes both steps and may
 * run only once.
 */
package com.evrovex.ustv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrovex.ustv.R;

/**
 * Binds HomeTipsDialogActivity's views by id and routes clicks on mImg, mCloseIV to onViewClicked.
 */
public class HomeTipsDialogActivity_ViewBinding<T extends HomeTipsDialogActivity> implements Unbinder {
  protected T target;

  private View mImgView;

  private View mCloseIVView;

  /**
   * Both ids must be present in source as ImageViews; otherwise the lookup throws an exception
   * whose message names the field.
   */
  @UiThread
  public HomeTipsDialogActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.mImg, "field 'mImg' and method 'onViewClicked'");
    target.mImg = Utils.castView(view, R.id.mImg, "field 'mImg'", ImageView.class);
    mImgView = view;
    // Debounced, so a second tap is ignored if it lands before the first tap's re-enable has run
    // on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mCloseIV, "field 'mCloseIV' and method 'onViewClicked'");
    target.mCloseIV = Utils.castView(view, R.id.mCloseIV, "field 'mCloseIV'", ImageView.class);
    mCloseIVView = view;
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
    // A second call throws here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImg = null;
    target.mCloseIV = null;

    mImgView.setOnClickListener(null);
    mImgView = null;
    mCloseIVView.setOnClickListener(null);
    mCloseIVView = null;

    this.target = null;
  }
}
