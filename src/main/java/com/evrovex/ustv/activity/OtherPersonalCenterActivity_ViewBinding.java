/*
 * Looks up the activity's views by id inside a source view, assigns them to its fields, and routes
 * taps on the back and follow views to onViewClicked. unbind reverses every assignment and removes
 * both listeners, and it may be called only once.
 */
package com.evrovex.ustv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.evrovex.ustv.R;
import com.evrovex.ustv.widget.EmptyLayout;

public class OtherPersonalCenterActivity_ViewBinding<T extends OtherPersonalCenterActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the back view's click listener.
   */
  private View view2131689783;

  /**
   * Kept so unbind can remove the follow view's click listener.
   */
  private View view2131689728;

  @UiThread
  public OtherPersonalCenterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source. The description string names the
    // field and method it was wanted for.
    view = Utils.findRequiredView(source, R.id.mBackIV, "field 'mBackIV' and method 'onViewClicked'");
    target.mBackIV = Utils.castView(view, R.id.mBackIV, "field 'mBackIV'", ImageView.class);
    view2131689783 = view;
    // Taps pass through ButterKnife's DebouncingOnClickListener, which suppresses rapid repeated
    // clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    target.mHeadIV = Utils.findRequiredViewAsType(source, R.id.mHeadIV, "field 'mHeadIV'", ImageView.class);
    target.mNameTV = Utils.findRequiredViewAsType(source, R.id.mNameTV, "field 'mNameTV'", TextView.class);
    target.mCareCountTV = Utils.findRequiredViewAsType(source, R.id.mCareCountTV, "field 'mCareCountTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mCareTV, "field 'mCareTV' and method 'onViewClicked'");
    target.mCareTV = Utils.castView(view, R.id.mCareTV, "field 'mCareTV'", TextView.class);
    view2131689728 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", LRecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.mEmptyLayout, "field 'mEmptyLayout'", EmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBackIV = null;
    target.mTitleTV = null;
    target.mHeadIV = null;
    target.mNameTV = null;
    target.mCareCountTV = null;
    target.mCareTV = null;
    target.mRecyclerView = null;
    target.mEmptyLayout = null;

    // Removing the listeners stops the views from holding references back to the activity after
    // unbinding.
    view2131689783.setOnClickListener(null);
    view2131689783 = null;
    view2131689728.setOnClickListener(null);
    view2131689728 = null;

    this.target = null;
  }
}
