/*
 * Fills the activity's comment box, send button, title and list fields from the layout and sends
 * clicks on the send button and the back arrow to onViewClicked(View). A missing or wrongly typed
 * view makes the constructor throw IllegalStateException. After unbind the fields are null and the
 * listeners are gone; calling it again throws.
 */
package com.evrovex.ustv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.evrovex.ustv.R;

/**
 * Binds ReplyListActivity's views by id and routes clicks on mBackIV, mSendTV to onViewClicked.
 */
public class ReplyListActivity_ViewBinding<T extends ReplyListActivity> implements Unbinder {
  protected T target;

  /**
   * mBackIV has no field in the activity; only this reference lets unbind detach its click.
   */
  private View mBackIVView;

  private View mSendTVView;

  @UiThread
  public ReplyListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mCommentET = Utils.findRequiredViewAsType(source, R.id.mCommentET, "field 'mCommentET'", EditText.class);
    // Found once, then both cast into mSendTV and given the click listener.
    view = Utils.findRequiredView(source, R.id.mSendTV, "field 'mSendTV' and method 'onViewClicked'");
    target.mSendTV = Utils.castView(view, R.id.mSendTV, "field 'mSendTV'", TextView.class);
    mSendTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", LRecyclerView.class);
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
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCommentET = null;
    target.mSendTV = null;
    target.mTitleTV = null;
    target.mRecyclerView = null;

    // Detaching the listeners releases their hold on target.
    mBackIVView.setOnClickListener(null);
    mBackIVView = null;
    mSendTVView.setOnClickListener(null);
    mSendTVView = null;

    this.target = null;
  }
}
