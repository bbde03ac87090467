/*
 * The constructor looks up every view in the activity's layout, stores it in the activity's field
 * and wires four clicks, all to the same onViewClicked(View), which must tell them apart by the
 * view it receives. Utils.findRequiredView and findRequiredViewAsType throw IllegalStateException
 * naming the field when the id is missing or the view has another type, so a layout change fails
 * at bind time. unbind must be called once; afterwards the activity's fields are null, and a
 * second call throws.
 */
package com.evrovex.ustv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.evrovex.ustv.R;
import com.evrovex.ustv.widget.EmptyLayout;

/**
 * Binds PlayRecordActivity's views by id and routes clicks on mBackIV, mTitleRightTV, mDeleteTV, mCheckAllTV to onViewClicked.
 */
public class PlayRecordActivity_ViewBinding<T extends PlayRecordActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener; mBackIV has no field in the activity, just a
   * click.
   */
  private View mBackIVView;

  private View mTitleRightTVView;

  private View mDeleteTVView;

  private View mCheckAllTVView;

  @UiThread
  public PlayRecordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    // The description names both the field and the method, so a failure message points at both.
    view = Utils.findRequiredView(source, R.id.mTitleRightTV, "field 'mTitleRightTV' and method 'onViewClicked'");
    target.mTitleRightTV = Utils.castView(view, R.id.mTitleRightTV, "field 'mTitleRightTV'", TextView.class);
    mTitleRightTVView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive before the main thread has
    // run the task that re-enables it, so a double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", LRecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.mEmptyLayout, "field 'mEmptyLayout'", EmptyLayout.class);
    target.mBottomLL = Utils.findRequiredViewAsType(source, R.id.mBottomLL, "field 'mBottomLL'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.mDeleteTV, "field 'mDeleteTV' and method 'onViewClicked'");
    target.mDeleteTV = Utils.castView(view, R.id.mDeleteTV, "field 'mDeleteTV'", TextView.class);
    mDeleteTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mCheckAllTV, "field 'mCheckAllTV' and method 'onViewClicked'");
    target.mCheckAllTV = Utils.castView(view, R.id.mCheckAllTV, "field 'mCheckAllTV'", TextView.class);
    mCheckAllTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleTV = null;
    target.mTitleRightTV = null;
    target.mRecyclerView = null;
    target.mEmptyLayout = null;
    target.mBottomLL = null;
    target.mDeleteTV = null;
    target.mCheckAllTV = null;

    // Removing the listeners drops the anonymous classes' reference to target, so the views no
    // longer keep the activity reachable.
    mBackIVView.setOnClickListener(null);
    mBackIVView = null;
    mTitleRightTVView.setOnClickListener(null);
    mTitleRightTVView = null;
    mDeleteTVView.setOnClickListener(null);
    mDeleteTVView = null;
    mCheckAllTVView.setOnClickListener(null);
    mCheckAllTVView = null;

    // Cleared last; it is what makes a second unbind throw.
    this.target = null;
  }
}
