// Stand-in for the XRecyclerView library (com.jcodecraeer.xrecyclerview), which no registry serves: header rows and load-more on a RecyclerView.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Headers added before setAdapter come first (the adapter is wrapped in the LRecyclerView
 * stand-in's header adapter). No pull gesture: coming to rest with the last row visible calls
 * onLoadMore, once until refreshComplete.
 */
public class XRecyclerView extends RecyclerView {

    private final List<View> mHeaders = new ArrayList<>();
    private LoadingListener mLoadingListener;
    private boolean mNoMore;
    private boolean mLoading;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        mHeaders.add(view);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        LRecyclerViewAdapter wrapper = new LRecyclerViewAdapter(adapter);
        for (View header : mHeaders) {
            wrapper.addHeaderView(header);
        }
        super.setAdapter(wrapper);
    }

    /** There is no pull gesture, so there is nothing to switch off. */
    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
    }

    /** Ends a load; the answer decides again whether more is left (setNoMore), so the no-more state clears. */
    public void refreshComplete() {
        mLoading = false;
        mNoMore = false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || mNoMore || mLoading
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (count > 0 && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == count - 1) {
            mLoading = true;
            mLoadingListener.onLoadMore();
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
