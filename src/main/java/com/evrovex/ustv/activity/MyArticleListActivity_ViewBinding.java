/*
 * Connects MyArticleListActivity to its title, list and empty-state views, and to a back button
 * whose tap calls onViewClicked with no arguments. unbind clears the three fields and the
 * listener, and may run only once.
 */
package com.evrovex.ustv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.evrovex.ustv.R;
import com.evrovex.ustv.widget.EmptyLayout;

/**
 * Binds MyArticleListActivity's views by id and routes clicks on mBackIV to onViewClicked.
 */
public class MyArticleListActivity_ViewBinding<T extends MyArticleListActivity> implements Unbinder {
  protected T target;

  private View mBackIVView;

  @UiThread
  public MyArticleListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", LRecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.mEmptyLayout, "field 'mEmptyLayout'", EmptyLayout.class);
    // The back button has no activity field, so the binding keeps mBackIVView only to detach its
    // listener in unbind.
    view = Utils.findRequiredView(source, R.id.mBackIV, "method 'onViewClicked'");
    mBackIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This onViewClicked takes no view, which works here because mBackIV is the only view that
        // leads to it.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws if unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleTV = null;
    target.mRecyclerView = null;
    target.mEmptyLayout = null;

    mBackIVView.setOnClickListener(null);
    mBackIVView = null;

    this.target = null;
  }
}
