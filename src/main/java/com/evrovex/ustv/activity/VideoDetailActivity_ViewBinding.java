/*
 * Fills seventeen fields of the activity, from the app bar and title bar down to the score,
 * rating, date and genre texts and the root containers, then wires three clicks to
 * onViewClicked(View). Two field names differ from their ids: mAppBarLayout comes from
 * video_applayout and mRootView from root_view. Any missing or wrongly typed view makes the
 * constructor throw IllegalStateException. unbind clears the fields, the three listeners and
 * target, and a second call throws.
 */
package com.evrovex.ustv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrovex.ustv.R;

/**
 * Binds VideoDetailActivity's views by id and routes clicks on mGoScoreTV, mBackIV, 2131689775 to onViewClicked.
 */
public class VideoDetailActivity_ViewBinding<T extends VideoDetailActivity> implements Unbinder {
  protected T target;

  private View mGoScoreTVView;

  private View mBackIVView;

  /**
   * Holds the view found by the literal id 2131689775, which has no R constant and no field in the
   * activity; it exists only so unbind can remove its listener.
   */
  private View view2131689775;

  @UiThread
  public VideoDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.video_applayout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mTitleBarLayout = Utils.findRequiredViewAsType(source, R.id.mTitleBarLayout, "field 'mTitleBarLayout'", RelativeLayout.class);
    // mBackIV is both a field and a click source here, so it is cast into the field and also kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.mBackIV, "field 'mBackIV' and method 'onViewClicked'");
    target.mBackIV = Utils.castView(view, R.id.mBackIV, "field 'mBackIV'", ImageView.class);
    mBackIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mCoverIV = Utils.findRequiredViewAsType(source, R.id.mCoverIV, "field 'mCoverIV'", ImageView.class);
    target.mBGIV = Utils.findRequiredViewAsType(source, R.id.mBGIV, "field 'mBGIV'", ImageView.class);
    target.mUpdateTipsTV = Utils.findRequiredViewAsType(source, R.id.mUpdateTipsTV, "field 'mUpdateTipsTV'", TextView.class);
    target.mScoreTV = Utils.findRequiredViewAsType(source, R.id.mScoreTV, "field 'mScoreTV'", TextView.class);
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.mRatingBar, "field 'mRatingBar'", RatingBar.class);
    target.mDouBanScoreTV = Utils.findRequiredViewAsType(source, R.id.mDouBanScoreTV, "field 'mDouBanScoreTV'", TextView.class);
    target.mImdbTV = Utils.findRequiredViewAsType(source, R.id.mImdbTV, "field 'mImdbTV'", TextView.class);
    target.mReleaseTimeTV = Utils.findRequiredViewAsType(source, R.id.mReleaseTimeTV, "field 'mReleaseTimeTV'", TextView.class);
    target.mGenreTV = Utils.findRequiredViewAsType(source, R.id.mGenreTV, "field 'mGenreTV'", TextView.class);
    // mGoScoreTV gets the same treatment: a field plus a click, sharing the one handler.
    view = Utils.findRequiredView(source, R.id.mGoScoreTV, "field 'mGoScoreTV' and method 'onViewClicked'");
    target.mGoScoreTV = Utils.castView(view, R.id.mGoScoreTV, "field 'mGoScoreTV'", TextView.class);
    mGoScoreTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTitleRightIV = Utils.findRequiredViewAsType(source, R.id.mTitleRightIV, "field 'mTitleRightIV'", ImageView.class);
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", ViewGroup.class);
    target.mRootViewFL = Utils.findRequiredViewAsType(source, R.id.mRootViewFL, "field 'mRootViewFL'", FrameLayout.class);
    // Found by the literal id; if the layout has no view with that id, binding throws with a
    // message naming only the method onViewClicked.
    view = Utils.findRequiredView(source, 2131689775, "method 'onViewClicked'");
    view2131689775 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three clicks reach one method, which must branch on the view it receives.
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAppBarLayout = null;
    target.mTitleBarLayout = null;
    target.mBackIV = null;
    target.mCoverIV = null;
    target.mBGIV = null;
    target.mUpdateTipsTV = null;
    target.mScoreTV = null;
    target.mRatingBar = null;
    target.mDouBanScoreTV = null;
    target.mImdbTV = null;
    target.mReleaseTimeTV = null;
    target.mGenreTV = null;
    target.mGoScoreTV = null;
    target.mTitleRightIV = null;
    target.mTitleTV = null;
    target.mRootView = null;
    target.mRootViewFL = null;

    // Each listener is removed and each reference nulled, so none of them keeps target reachable.
    mGoScoreTVView.setOnClickListener(null);
    mGoScoreTVView = null;
    mBackIVView.setOnClickListener(null);
    mBackIVView = null;
    view2131689775.setOnClickListener(null);
    view2131689775 = null;

    this.target = null;
  }
}
