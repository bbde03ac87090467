/*
 * Fills JingxuanFragment's list and empty-state fields from the inflated view in the constructor,
 * and nulls them in unbind so the fragment holds no views after teardown.
 */
package com.evrovex.ustv.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.evrovex.ustv.R;
import com.evrovex.ustv.widget.EmptyLayout;

/**
 * Binds JingxuanFragment's views by id.
 */
public class JingxuanFragment_ViewBinding<T extends JingxuanFragment> implements Unbinder {
  protected T target;

  @UiThread
  public JingxuanFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view has another type, so a broken layout fails at
    // bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.jingxuan_recycler_view, "field 'mRecyclerView'", LRecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.jingxuan_empty_layout, "field 'mEmptyLayout'", EmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mEmptyLayout = null;

    this.target = null;
  }
}
