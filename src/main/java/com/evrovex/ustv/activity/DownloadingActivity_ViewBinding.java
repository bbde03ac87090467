/*
 * Binds DownloadingActivity's annotated view fields to views found by ID in a source view, and
 * clears them again on unbind. Each lookup uses ButterKnife's findRequiredViewAsType, which fails
 * with an error naming the field when a required view is missing or has the wrong type.
 */
package com.evrovex.ustv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evrovex.ustv.R;

public class DownloadingActivity_ViewBinding<T extends DownloadingActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DownloadingActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mBack = Utils.findRequiredViewAsType(source, R.id.mBackIV, "field 'mBack'", ImageView.class);
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    target.mController = Utils.findRequiredViewAsType(source, R.id.mTitleRightTV, "field 'mController'", TextView.class);
    target.mDownloadingListView = Utils.findRequiredViewAsType(source, R.id.downloading_listview, "field 'mDownloadingListView'", ListView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mStorageData = Utils.findRequiredViewAsType(source, R.id.storage_data, "field 'mStorageData'", TextView.class);
    target.mChooseBtn = Utils.findRequiredViewAsType(source, R.id.choose_btn, "field 'mChooseBtn'", TextView.class);
    target.mDeleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_btn, "field 'mDeleteBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBack = null;
    target.mTitleTV = null;
    target.mController = null;
    target.mDownloadingListView = null;
    target.mProgressBar = null;
    target.mStorageData = null;
    target.mChooseBtn = null;
    target.mDeleteBtn = null;

    this.target = null;
  }
}
