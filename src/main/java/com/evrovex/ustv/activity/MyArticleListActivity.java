/*
 * Lists the current user's articles in a paged LRecyclerView, with pull-to-refresh, load-more and
 * an EmptyLayout for the loading and error states. initData sets up the list, then shows the
 * loading state and fetches page 1. requestData builds the query from the user id, mPageNum and
 * mPageSize, runs the call on an IO thread and handles the result on the main thread. Refresh
 * resets mPageNum to 1 and load-more increments it before requesting, while empty or failed
 * responses roll it back.
 */
package com.evrovex.ustv.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.ArticleAdapter;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.MyArticleEntity;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的文章列表页面
 */
public class MyArticleListActivity extends BaseActivity {

    @BindView(R.id.mTitleTV)
    TextView mTitleTV;
    @BindView(R.id.mRecyclerView)
    LRecyclerView mRecyclerView;
    @BindView(R.id.mEmptyLayout)
    EmptyLayout mEmptyLayout;

    private ArticleAdapter mAdapter;
    /**
     * Holds every page fetched so far; after each successful page the adapter is given this same
     * list.
     */
    private List<MyArticleEntity.ArtListBean> mListData = new ArrayList<>();

    /**
     * Page index starting at 1, read by requestData; the listeners change it before each request,
     * and the response handlers undo increments that bring nothing.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;

    @Override
    protected void initData() {
        mTitleTV.setText(getString(R.string.my_article));
        initUI();

        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        requestData();
    }

    private void requestData() {
        Map<String, String> map = new HashMap<>();
        map.put("qyu", SPUtils.getUserId());
        map.put("page", "" + mPageNum);
        map.put("count", "" + mPageSize);

        RetrofitHelper.getHomeApi()
                .careArticleList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    // Ends the refresh or load-more indicator on every success, even when the body
                    // has no items.
                    mRecyclerView.refreshComplete(mPageSize);

                    // Only a busCode of "0" with at least one article counts as data; page 1
                    // clears the old rows first, so a refresh replaces them rather than appending.
                    if (TextUtils.equals("0", bean.busCode) && !CommonUtils.isEmptyCollection(bean.artList)) {
                        if (mPageNum == 1) {
                            mListData.clear();
                        }
                        mListData.addAll(bean.artList);
                        mAdapter.setDataList(mListData);
                    } else {
                        // Rolls the page back so the next load-more asks for the same page again;
                        // a load-more to page 3 that returns nothing leaves mPageNum at 2, and the
                        // next one requests 3 again.
                        if (mPageNum > 1) {
                            mPageNum--;
                        }

                        // The list is hidden only when nothing has been loaded yet, so earlier
                        // pages stay visible after an empty later page.
                        if (CommonUtils.isEmptyCollection(mListData)) {
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    }
                }, t -> {
                    // Same rollback as the empty case, so a network error does not skip a page.
                    if (mPageNum > 1) {
                        mPageNum--;
                    }

                    mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                    mRecyclerView.refreshComplete(mPageSize);
                    ToastUtil.showNotNetworkToast();
                });
    }

    private void initUI() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setFooterViewColor(R.color.item_des_color, R.color.item_des_color, R.color.white);

        mAdapter = new ArticleAdapter(this);
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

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
                mPageNum++;
                requestData();
            }
        });

        // Retrying from the error layout repeats the request with the current mPageNum, which the
        // error handler has already rolled back.
        mEmptyLayout.setClickListener(v -> {
            mEmptyLayout.setErrorType(EmptyLayout.LOADING);
            requestData();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_article_list;
    }

    @OnClick(R.id.mBackIV)
    public void onViewClicked() {
        finish();
    }
}
