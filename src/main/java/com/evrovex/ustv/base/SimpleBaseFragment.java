/*
 * Abstract base for list screens. initView binds the LRecyclerView and EmptyLayout from the shared
 * layout, then wires pull-to-refresh, load-more and empty-layout taps to the subclass's
 * requestData. Paging state lives in mPageNum: a refresh resets it to 1, and a load-more
 * increments it before each request, so requestData reads the page it must fetch. setAdapter uses
 * mRecyclerView, so it only works after initView has assigned it.
 */
package com.evrovex.ustv.base;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.widget.EmptyLayout;

/**
 * 通用列表页面，包含RecyclerView和空布局
 */
public abstract class SimpleBaseFragment extends BaseFragment {

    /**
     * One-based page index read by requestData; for example, after a refresh and two load-mores it
     * is 3.
     */
    protected int mPageNum = 1;
    /**
     * Page size default; nothing in this class changes it.
     */
    protected int mPageSize = 10;

    protected LRecyclerView mRecyclerView;
    protected EmptyLayout mEmptyLayout;

    /**
     * Each call wraps the given adapter in a new LRecyclerViewAdapter and attaches that wrapper
     * instead of the plain adapter.
     */
    protected void setAdapter(RecyclerView.Adapter adapter) {
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(lRecyclerViewAdapter);
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = (LRecyclerView) view.findViewById(R.id.mRecyclerView);
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.mEmptyLayout);

        // Lays items out as a single vertical list.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setFooterViewColor(R.color.item_des_color, R.color.item_des_color, R.color.white);

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts at page 1, so the next request reloads the first page.
                mPageNum = 1;
                requestData();
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The increment happens before the request, so requestData already sees the next
                // page, e.g. 1 becomes 2 on the first load-more.
                mPageNum++;
                requestData();
            }
        });

        mEmptyLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored user id, a tap opens login instead of retrying. Otherwise it
                // shows the loading state and requests again without resetting mPageNum.
                if (TextUtils.isEmpty(SPUtils.getUserId())) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // 4：加载中状态
                    mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                    requestData();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_simple_base;
    }

    @Override
    protected abstract void initData();

    /**
     * Fetch hook called by refresh, load-more and the empty-layout retry; it should read mPageNum
     * and mPageSize.
     */
    protected abstract void requestData();
}
