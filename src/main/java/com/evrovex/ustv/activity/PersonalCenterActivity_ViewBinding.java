/*
 * Connects PersonalCenterActivity to its layout. Ten views go into the activity's fields, and
 * eight views get a debounced click listener that calls onViewClicked with the tapped view, so
 * that one method has to branch on the view's id. Three of the clickable views (mUserLL,
 * mJoinQQGroupRL and mExitLoginTV) are also fields; the other five are held only by this binding.
 * unbind clears the fields, detaches all eight listeners, and may run only once.
 */
package com.evrovex.ustv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.evrovex.ustv.R;

/**
 * Binds PersonalCenterActivity's views by id and routes clicks on mBackIV, mUserLL, mPlayRecordRL, mJoinQQGroupRL, mFavourableCommentRL, mDisclaimerRL, mErrorReportRL, mExitLoginTV to onViewClicked.
 */
public class PersonalCenterActivity_ViewBinding<T extends PersonalCenterActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; the check in unbind relies on this.
   */
  protected T target;

  /**
   * These eight View fields exist only so unbind can reach each clickable view again; five of them
   * have no matching activity field.
   */
  private View mBackIVView;

  private View mUserLLView;

  private View mPlayRecordRLView;

  private View mJoinQQGroupRLView;

  private View mFavourableCommentRLView;

  private View mDisclaimerRLView;

  private View mErrorReportRLView;

  private View mExitLoginTVView;

  /**
   * Runs on the main thread with source already holding the layout. A missing id, or a view of a
   * different class, throws an exception that names the field in its message.
   */
  @UiThread
  public PersonalCenterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    target.mHeadIV = Utils.findRequiredViewAsType(source, R.id.mHeadIV, "field 'mHeadIV'", ImageView.class);
    target.mNameTV = Utils.findRequiredViewAsType(source, R.id.mNameTV, "field 'mNameTV'", TextView.class);
    target.mAttentionTV = Utils.findRequiredViewAsType(source, R.id.mAttentionTV, "field 'mAttentionTV'", TextView.class);
    // Looked up once as a plain View, so the same object becomes both mUserLL and the listener
    // holder kept in mUserLLView.
    view = Utils.findRequiredView(source, R.id.mUserLL, "field 'mUserLL' and method 'onViewClicked'");
    target.mUserLL = Utils.castView(view, R.id.mUserLL, "field 'mUserLL'", LinearLayout.class);
    mUserLLView = view;
    // Each listener is debounced: a tap is dropped if it arrives before the re-enable posted after
    // an earlier tap has run on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mVersionNameTV = Utils.findRequiredViewAsType(source, R.id.mVersionNameTV, "field 'mVersionNameTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mJoinQQGroupRL, "field 'mJoinQQGroupRL' and method 'onViewClicked'");
    target.mJoinQQGroupRL = Utils.castView(view, R.id.mJoinQQGroupRL, "field 'mJoinQQGroupRL'", RelativeLayout.class);
    mJoinQQGroupRLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The field is named mMemDesTV but the view id is memdes, so renaming either side means
    // changing this line as well.
    target.mMemDesTV = Utils.findRequiredViewAsType(source, R.id.memdes, "field 'mMemDesTV'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", LRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.mExitLoginTV, "field 'mExitLoginTV' and method 'onViewClicked'");
    target.mExitLoginTV = Utils.castView(view, R.id.mExitLoginTV, "field 'mExitLoginTV'", TextView.class);
    mExitLoginTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The remaining five views are bound only for clicks. The activity has no field for them and
    // sees them only as the view passed to onViewClicked.
    view = Utils.findRequiredView(source, R.id.mBackIV, "method 'onViewClicked'");
    mBackIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mPlayRecordRL, "method 'onViewClicked'");
    mPlayRecordRLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mFavourableCommentRL, "method 'onViewClicked'");
    mFavourableCommentRLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mDisclaimerRL, "method 'onViewClicked'");
    mDisclaimerRLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mErrorReportRL, "method 'onViewClicked'");
    mErrorReportRLView = view;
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
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing all ten fields stops the activity object from keeping the view tree alive.
    target.mTitleTV = null;
    target.mHeadIV = null;
    target.mNameTV = null;
    target.mAttentionTV = null;
    target.mUserLL = null;
    target.mVersionNameTV = null;
    target.mJoinQQGroupRL = null;
    target.mMemDesTV = null;
    target.mRecyclerView = null;
    target.mExitLoginTV = null;

    // Detaching each listener removes the view's hold on the target through the anonymous
    // listener, before the binding drops its own reference.
    mBackIVView.setOnClickListener(null);
    mBackIVView = null;
    mUserLLView.setOnClickListener(null);
    mUserLLView = null;
    mPlayRecordRLView.setOnClickListener(null);
    mPlayRecordRLView = null;
    mJoinQQGroupRLView.setOnClickListener(null);
    mJoinQQGroupRLView = null;
    mFavourableCommentRLView.setOnClickListener(null);
    mFavourableCommentRLView = null;
    mDisclaimerRLView.setOnClickListener(null);
    mDisclaimerRLView = null;
    mErrorReportRLView.setOnClickListener(null);
    mErrorReportRLView = null;
    mExitLoginTVView.setOnClickListener(null);
    mExitLoginTVView = null;

    // Cleared last, so the guard above fires on any later call.
    this.target = null;
  }
}
