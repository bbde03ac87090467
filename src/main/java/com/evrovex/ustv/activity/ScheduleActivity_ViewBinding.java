/*
 * Fills the activity's title, two grid views, tab indicator and pager fields from the layout. The
 * back arrow is the only click, and it calls the no-argument onViewClicked because there is just
 * one view to handle. unbind nulls all five fields, drops the listener and then target, so it may
 * run only once.
 */
package com.evrovex.ustv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrovex.ustv.R;
import com.shizhefei.view.indicator.ScrollIndicatorView;

/**
 * Binds ScheduleActivity's views by id and routes clicks on mBackIV to onViewClicked.
 */
public class ScheduleActivity_ViewBinding<T extends ScheduleActivity> implements Unbinder {
  protected T target;

  private View mBackIVView;

  @UiThread
  public ScheduleActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    target.mWeekGV = Utils.findRequiredViewAsType(source, R.id.mWeekGV, "field 'mWeekGV'", GridView.class);
    target.mDayGV = Utils.findRequiredViewAsType(source, R.id.mDayGV, "field 'mDayGV'", GridView.class);
    // The field and id names differ here; the layout must declare indicator as a
    // ScrollIndicatorView or binding throws.
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", ScrollIndicatorView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.mBackIV, "method 'onViewClicked'");
    mBackIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is not passed on.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleTV = null;
    target.mWeekGV = null;
    target.mDayGV = null;
    target.mIndicator = null;
    target.mViewPager = null;

    mBackIVView.setOnClickListener(null);
    mBackIVView = null;

    this.target = null;
  }
}
