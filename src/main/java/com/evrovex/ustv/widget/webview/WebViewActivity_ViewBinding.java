/*
 * Wires the activity's views at construction and clears them in unbind(), which may run only once:
 * a second call throws IllegalStateException because target is already null.
 */
package com.evrovex.ustv.widget.webview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrovex.ustv.R;

/**
 * Binds WebViewActivity's views by id and routes clicks on mBackIV to onViewClicked.
 */
public class WebViewActivity_ViewBinding<T extends WebViewActivity> implements Unbinder {
  protected T target;

  private View mBackIVView;

  @UiThread
  public WebViewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mWebLayout = Utils.findRequiredViewAsType(source, R.id.mWebLayout, "field 'mWebLayout'", WebLayout.class);
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mBackIV, "method 'onViewClicked'");
    mBackIVView = view;
    // Debounced, so clicks that land together, such as a double tap, reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWebLayout = null;
    target.mTitleTV = null;

    // The listener holds target, so it is removed here; otherwise the view would keep the activity
    // reachable.
    mBackIVView.setOnClickListener(null);
    mBackIVView = null;

    this.target = null;
  }
}
