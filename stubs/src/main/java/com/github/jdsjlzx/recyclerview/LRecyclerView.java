// Stand-in for the LRecyclerView library (com.github.jdsjlzx), which no registry serves: a RecyclerView with refresh/load-more callbacks and an empty view.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

/**
 * No pull header or loading footer is drawn: refresh() starts a refresh, and coming to rest with
 * the last row visible starts a load-more. Either lasts until refreshComplete.
 */
public class LRecyclerView extends RecyclerView {

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private boolean mNoMore;
    private boolean mLoading;
    private View mEmptyView;

    private final AdapterDataObserver mEmptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            updateEmptyView();
        }
    };

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mEmptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mEmptyObserver);
        }
        updateEmptyView();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /** No progress header is drawn, so the style is not used. */
    public void setRefreshProgressStyle(int style) {
    }

    /** No progress footer is drawn, so the style is not used. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /** No footer is drawn, so its colours are not used. */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
    }

    /** Shown in place of the list while the adapter has no rows of its own (headers do not count). */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
    }

    /** Reloads from the start: clears the no-more state and calls onRefresh. */
    public void refresh() {
        if (mPullRefreshEnabled && mRefreshListener != null) {
            mLoading = true;
            mNoMore = false;
            mRefreshListener.onRefresh();
        }
    }

    /** Ends a refresh or a load-more. */
    public void refreshComplete(int pageSize) {
        mLoading = false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadMoreListener == null || !mLoadMoreEnabled || mNoMore || mLoading
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (count > 0 && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == count - 1) {
            mLoading = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    private void updateEmptyView() {
        Adapter adapter = getAdapter();
        if (mEmptyView == null || adapter == null) {
            return;
        }
        int rows = adapter instanceof LRecyclerViewAdapter
                ? ((LRecyclerViewAdapter) adapter).mInnerAdapter.getItemCount() : adapter.getItemCount();
        mEmptyView.setVisibility(rows == 0 ? VISIBLE : GONE);
        setVisibility(rows == 0 ? GONE : VISIBLE);
    }
}
