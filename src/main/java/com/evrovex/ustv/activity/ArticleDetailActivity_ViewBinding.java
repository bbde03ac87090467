/*
 * Binds the views of an ArticleDetailActivity to its fields and sends clicks on the send and back
 * views to onViewClicked; unbind undoes all of this. The constructor expects an inflated layout:
 * each required lookup throws if its id is missing or has the wrong type. unbind clears the target
 * and may be called once, since a second call throws.
 */
package com.evrovex.ustv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrovex.ustv.R;
import com.evrovex.ustv.widget.EmptyLayout;

public class ArticleDetailActivity_ViewBinding<T extends ArticleDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the listener; the back view has no field on the target, so
   * mBackIVView is its only reference.
   */
  private View mSendTVView;

  private View mBackIVView;

  @UiThread
  public ArticleDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    target.mTitleRightIV = Utils.findRequiredViewAsType(source, R.id.mTitleRightIV, "field 'mTitleRightIV'", ImageView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", ListView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.mEmptyLayout, "field 'mEmptyLayout'", EmptyLayout.class);
    target.mCommentET = Utils.findRequiredViewAsType(source, R.id.mCommentET, "field 'mCommentET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.mSendTV, "field 'mSendTV' and method 'onViewClicked'");
    target.mSendTV = Utils.castView(view, R.id.mSendTV, "field 'mSendTV'", TextView.class);
    mSendTVView = view;
    // ButterKnife's debouncing listener drops a click that comes before the previous one's reset
    // has run, which stops rapid double taps.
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
    target.mTitleRightIV = null;
    target.mListView = null;
    target.mEmptyLayout = null;
    target.mCommentET = null;
    target.mSendTV = null;

    mSendTVView.setOnClickListener(null);
    mSendTVView = null;
    mBackIVView.setOnClickListener(null);
    mBackIVView = null;

    // A null target is the marker that the bindings have been cleared.
    this.target = null;
  }
}
