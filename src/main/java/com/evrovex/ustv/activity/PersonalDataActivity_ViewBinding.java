/*
 * Connects PersonalDataActivity to its layout. Five views become activity fields, and four other
 * views, all click-only, get a debounced listener that calls onViewClicked with the tapped view.
 * None of the clickable views is also a field, so the activity sees them only as the argument to
 * onViewClicked. For the same reason, unbind has to detach them through the references kept here.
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

import com.evrovex.ustv.R;

/**
 * Binds PersonalDataActivity's views by id and routes clicks on mBackIV, mHeadRL, mNameRL, mSexRL to onViewClicked.
 */
public class PersonalDataActivity_ViewBinding<T extends PersonalDataActivity> implements Unbinder {
  protected T target;

  private View mBackIVView;

  private View mHeadRLView;

  private View mNameRLView;

  private View mSexRLView;

  @UiThread
  public PersonalDataActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // mBackGroundV is looked up as a plain View with no cast, so a view of any class with this id
    // is accepted.
    target.mBackGroundV = Utils.findRequiredView(source, R.id.mBackGroundV, "field 'mBackGroundV'");
    target.mHeadIV = Utils.findRequiredViewAsType(source, R.id.mHeadIV, "field 'mHeadIV'", ImageView.class);
    target.mNameTV = Utils.findRequiredViewAsType(source, R.id.mNameTV, "field 'mNameTV'", TextView.class);
    target.mSexTV = Utils.findRequiredViewAsType(source, R.id.mSexTV, "field 'mSexTV'", TextView.class);
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    // The four click targets follow; each lookup throws if its id is missing from source.
    view = Utils.findRequiredView(source, R.id.mBackIV, "method 'onViewClicked'");
    mBackIVView = view;
    // Debounced, so a tap is ignored if it comes before the re-enable from the previous tap has
    // run on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mHeadRL, "method 'onViewClicked'");
    mHeadRLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mNameRL, "method 'onViewClicked'");
    mNameRLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mSexRL, "method 'onViewClicked'");
    mSexRLView = view;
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
    // unbind is single-use; a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBackGroundV = null;
    target.mHeadIV = null;
    target.mNameTV = null;
    target.mSexTV = null;
    target.mTitleTV = null;

    // Removing each listener before dropping the reference ends the view's hold on the activity
    // through that listener.
    mBackIVView.setOnClickListener(null);
    mBackIVView = null;
    mHeadRLView.setOnClickListener(null);
    mHeadRLView = null;
    mNameRLView.setOnClickListener(null);
    mNameRLView = null;
    mSexRLView.setOnClickListener(null);
    mSexRLView = null;

    this.target = null;
  }
}
