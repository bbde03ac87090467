/*
 * Base for list screens built from activity_simple_base: a title, a back button, a pull-to-refresh
 * LRecyclerView and an EmptyLayout. initData runs initView to find and set up those views, then
 * the subclass's init. Refresh, load-more and empty-layout taps all end in the subclass's
 * requestData, with mPageNum tracking which page to ask for.
 */
package com.evrovex.ustv.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.widget.EmptyLayout;

public abstract class SimpleBaseActivity extends BaseActivity implements View.OnClickListener {

    protected TextView mTitleTV;

    protected LRecyclerView mRecyclerView;
    protected EmptyLayout mEmptyLayout;

    /**
     * Pages start at 1. Refresh resets the page to 1, and load-more adds 1 before each request.
     */
    protected int mPageNum = 1;
    protected int mPageSize = 10;

    @Override
    protected void initData() {
        initView();
        init();
    }

    protected void setAdapter(RecyclerView.Adapter adapter) {
        // The subclass adapter is wrapped in the library's LRecyclerViewAdapter, which is the
        // adapter type this LRecyclerView is given.
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(lRecyclerViewAdapter);
    }

    protected abstract void init();

    protected void initView() {
        // These ids must exist in the layout from getLayoutId. A subclass that swaps the layout
        // without them gets a null view here and fails when a listener is set or the view is used.
        mTitleTV = (TextView) findViewById(R.id.mTitleTV);
        findViewById(R.id.mBackIV).setOnClickListener(this);

        mRecyclerView = (LRecyclerView) findViewById(R.id.mRecyclerView);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.mEmptyLayout);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setFooterViewColor(R.color.item_des_color, R.color.item_des_color, R.color.white);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageNum = 1;
                requestData();
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is increased before the request, so a subclass that gets a failed reply
                // has to step it back itself.
                mPageNum++;
                requestData();
            }
        });
        mEmptyLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty layout shows the loading state first, then requests the
                // current mPageNum again.
                mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                requestData();
            }
        });
    }

    protected abstract void requestData();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_base;
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.mBackIV:
                finish();
                break;
            default:
                break;
        }
    }

}
