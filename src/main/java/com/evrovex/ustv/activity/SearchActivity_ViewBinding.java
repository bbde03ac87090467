/*
 * Connects SearchActivity's annotated fields and click handler to the views of a layout. The
 * constructor looks up each id in the source view, stores the view in the matching target field,
 * and attaches debounced click listeners that call onViewClicked. unbind reverses this: it nulls
 * every field, removes both listeners and drops the target, so a second call throws.
 */
package com.evrovex.ustv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.evrovex.ustv.R;
import com.evrovex.ustv.widget.EmptyLayout;
import com.evrovex.ustv.widget.GridViewOnScrollView;

public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
  protected T target;

  /**
   * Views are kept only so unbind can remove their listeners.
   */
  private View mSearchTVView;

  private View mClearTVView;

  @UiThread
  public SearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the text
    // in quotes names the field in that error.
    target.mSearchET = Utils.findRequiredViewAsType(source, R.id.mSearchET, "field 'mSearchET'", EditText.class);
    View view;
    // One lookup serves both the mSearchTV field and its click binding, which is why the message
    // names both.
    view = Utils.findRequiredView(source, R.id.mSearchTV, "field 'mSearchTV' and method 'onViewClicked'");
    target.mSearchTV = Utils.castView(view, R.id.mSearchTV, "field 'mSearchTV'", TextView.class);
    mSearchTVView = view;
    // Both clickable views route to the same onViewClicked, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mDataRecyclerView = Utils.findRequiredViewAsType(source, R.id.mDataRecyclerView, "field 'mDataRecyclerView'", LRecyclerView.class);
    target.mSearchRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSearchRecyclerView, "field 'mSearchRecyclerView'", LRecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.mEmptyLayout, "field 'mEmptyLayout'", EmptyLayout.class);
    target.mGridViewSearchRecord = Utils.findRequiredViewAsType(source, R.id.mGridViewSearchRecord, "field 'mGridViewSearchRecord'", GridViewOnScrollView.class);
    target.mSearchRecordLL = Utils.findRequiredViewAsType(source, R.id.mSearchRecordLL, "field 'mSearchRecordLL'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.mScrollView, "field 'mScrollView'", ScrollView.class);
    target.mAdHotContainer = Utils.findRequiredViewAsType(source, R.id.ad_hot_container, "field 'mAdHotContainer'", ViewGroup.class);
    target.mAdHisContainer = Utils.findRequiredViewAsType(source, R.id.ad_history_container, "field 'mAdHisContainer'", ViewGroup.class);
    // mClearTV has no field in the activity, so it is looked up only to attach the click listener.
    view = Utils.findRequiredView(source, R.id.mClearTV, "method 'onViewClicked'");
    mClearTVView = view;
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
    // A null target means unbind already ran, and a second call is rejected instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSearchET = null;
    target.mSearchTV = null;
    target.mDataRecyclerView = null;
    target.mSearchRecyclerView = null;
    target.mEmptyLayout = null;
    target.mGridViewSearchRecord = null;
    target.mSearchRecordLL = null;
    target.mScrollView = null;
    target.mAdHotContainer = null;
    target.mAdHisContainer = null;

    mSearchTVView.setOnClickListener(null);
    mSearchTVView = null;
    mClearTVView.setOnClickListener(null);
    mClearTVView = null;

    this.target = null;
  }
}
