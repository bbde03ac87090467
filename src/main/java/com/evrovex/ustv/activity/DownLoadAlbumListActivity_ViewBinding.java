/*
 * Connects DownLoadAlbumListActivity to its layout. The constructor looks up nine views by id into
 * the activity's fields and puts a debounced click listener on five views. Every one of those
 * listeners calls the same onViewClicked with the tapped view, so the activity has to tell them
 * apart by id. The binding keeps its own reference to each clickable view so that unbind can
 * detach the listeners later. unbind may run only once, and afterwards the activity's view fields
 * are null.
 */
package com.evrovex.ustv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.evrovex.ustv.R;

/**
 * Binds DownLoadAlbumListActivity's views by id and routes clicks on mBackIV, mTitleRightTV, mMoreDownRL, mCheckAllTV, mDeleteTV to onViewClicked.
 */
public class DownLoadAlbumListActivity_ViewBinding<T extends DownLoadAlbumListActivity> implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, and that is how a second unbind is detected.
   */
  protected T target;

  /**
   * Held only so unbind can remove the listener; mBackIV has no field on the activity, so the
   * binding is the only place that keeps it.
   */
  private View mBackIVView;

  private View mTitleRightTVView;

  private View mMoreDownRLView;

  private View mCheckAllTVView;

  private View mDeleteTVView;

  /**
   * Must run on the main thread with the layout already in source. An id that is not found, or a
   * view of another class, throws with the quoted field description, so the ids here must match
   * the layout.
   */
  @UiThread
  public DownLoadAlbumListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    // A view that is both a field and a click target is fetched once and then cast, so the field
    // and the listener holder are the same object.
    view = Utils.findRequiredView(source, R.id.mTitleRightTV, "field 'mTitleRightTV' and method 'onViewClicked'");
    target.mTitleRightTV = Utils.castView(view, R.id.mTitleRightTV, "field 'mTitleRightTV'", TextView.class);
    mTitleRightTVView = view;
    // The debouncing listener drops a tap that arrives before the main thread has run the
    // re-enable posted after the previous tap, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mStorageProgress = Utils.findRequiredViewAsType(source, R.id.mStorageProgress, "field 'mStorageProgress'", ProgressBar.class);
    target.mStorageStateTV = Utils.findRequiredViewAsType(source, R.id.mStorageStateTV, "field 'mStorageStateTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mMoreDownRL, "field 'mMoreDownRL' and method 'onViewClicked'");
    target.mMoreDownRL = Utils.castView(view, R.id.mMoreDownRL, "field 'mMoreDownRL'", RelativeLayout.class);
    mMoreDownRLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", LRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.mCheckAllTV, "field 'mCheckAllTV' and method 'onViewClicked'");
    target.mCheckAllTV = Utils.castView(view, R.id.mCheckAllTV, "field 'mCheckAllTV'", TextView.class);
    mCheckAllTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mDeleteTV, "field 'mDeleteTV' and method 'onViewClicked'");
    target.mDeleteTV = Utils.castView(view, R.id.mDeleteTV, "field 'mDeleteTV'", TextView.class);
    mDeleteTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mBottomRL = Utils.findRequiredViewAsType(source, R.id.mBottomRL, "field 'mBottomRL'", RelativeLayout.class);
    // mBackIV is bound only for its click, so nothing is stored on the activity for it.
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
    // Stops a second unbind, because the steps below assume the bindings are still live.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields means the activity object no longer keeps the views reachable.
    target.mTitleTV = null;
    target.mTitleRightTV = null;
    target.mStorageProgress = null;
    target.mStorageStateTV = null;
    target.mMoreDownRL = null;
    target.mRecyclerView = null;
    target.mCheckAllTV = null;
    target.mDeleteTV = null;
    target.mBottomRL = null;

    // Removing each listener breaks the path from the view back to the target through the
    // anonymous listener, before the binding drops its own reference.
    mBackIVView.setOnClickListener(null);
    mBackIVView = null;
    mTitleRightTVView.setOnClickListener(null);
    mTitleRightTVView = null;
    mMoreDownRLView.setOnClickListener(null);
    mMoreDownRLView = null;
    mCheckAllTVView.setOnClickListener(null);
    mCheckAllTVView = null;
    mDeleteTVView.setOnClickListener(null);
    mDeleteTVView = null;

    this.target = null;
  }
}
