/*
 * Shows a paged vertical list of themes from the home API, five per page, with pull-to-refresh,
 * load-more and retry. ButterKnife fills the two view fields, and initView attaches the adapter
 * and listeners before initData shows the loading state and requests page 1. Every trigger runs
 * requestData with the shared mPageNum. The handlers either pass the result to loadSuccess, which
 * builds up mListData, or roll the page back. Unlike the grid screen, the handlers check the views
 * for null, and an empty or null theme list is handled here rather than per response.
 */
package com.evrovex.ustv.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.JingxuanNewAdapter;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.ThemeListEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.NetWorkChangeEvent;
import com.evrovex.ustv.utils.CollectionUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class JingXuanNewFragment extends BaseFragment {

    /**
     * Filled by ButterKnife from the ids in fragment_jingxuan; initView uses them without any
     * lookup.
     */
    @BindView(R.id.jingxuan_recycler_view)
    LRecyclerView mRecyclerView;
    @BindView(R.id.jingxuan_empty_layout)
    EmptyLayout mEmptyLayout;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private JingxuanNewAdapter mDataAdapter;

    private int mPageNum = 1;
    /**
     * Page size sent as "count"; a page shorter than 5 ends load-more.
     */
    private int mPageSize = 5;
    /**
     * Themes from every page loaded so far; the same list is handed to the adapter each time.
     */
    private List<ThemeListEntity.ThemeListBean> mListData = new ArrayList<>();

    @Override
    protected void initData() {
        initRxBus();
        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        requestData();
    }

    private void initRxBus() {
        mListSub.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(netWorkChangeEvent -> {
                    // Refetches on a network change only while nothing has loaded, so a shown list
                    // is not reset.
                    if(mListData.size() == 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                        requestData();
                    }
                }));
    }

    private void requestData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + mPageNum);
        map.put("count", "" + mPageSize);
        mListSub.add(RetrofitHelper.getHomeApi()
                .getVideoThemeList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // Both views are checked before use, so a response that arrives without them
                    // only skips the indicator and layout update.
                    if (mRecyclerView != null && mEmptyLayout != null) {
                        mRecyclerView.refreshComplete(mPageSize);
                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    }
                    // A busCode of "0" is success; otherwise the page is rolled back and busMsg is
                    // shown.
                    if (TextUtils.equals("0", entity.busCode)) {
                        loadSuccess(entity);
                    } else {
                        // A failed page is asked for again by the next load-more; page 1 stays 1.
                        if (mPageNum > 1) {
                            mPageNum--;
                        }
                        ToastUtil.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    // A network failure also rolls the page back, and the error layout offers a
                    // retry of the same page.
                    if (mPageNum > 1) {
                        mPageNum--;
                    }
                    if (mRecyclerView != null) {
                        mRecyclerView.refreshComplete(mPageSize);
                    }
                    if (mEmptyLayout != null) {
                        mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                    }
                    ToastUtil.showNotNetworkToast();
                }));
    }

    private void loadSuccess(ThemeListEntity entity) {
        if (mPageNum == 1) {
            mListData.clear();
        }
        // A null or empty later page keeps what is already shown, while an empty page 1 empties
        // the list; NO_DATA appears only when nothing has been loaded at all.
        if (CollectionUtils.isNotEmpty(entity.themeList)) {
            mListData.addAll(entity.themeList);
            mDataAdapter.setDataList(mListData);
        } else {
            mDataAdapter.setDataList(mListData);
            if (CollectionUtils.isEmpty(mListData)) {
                mEmptyLayout.setErrorType(EmptyLayout.NO_DATA);
            }
        }

        // A null list or a short page, e.g. 3 themes when 5 were asked for, disables further
        // load-more.
        if (entity.themeList == null || entity.themeList.size() < mPageSize) {
            mRecyclerView.setNoMore(true);
        }
    }

    @Override
    protected void initView(View view) {

        mDataAdapter = new JingxuanNewAdapter(mActivity);
        // LRecyclerView takes this wrapping adapter, while data goes to mDataAdapter.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDataAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mEmptyLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                requestData();
            }
        });
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes loadSuccess clear the list before adding the fresh themes.
                mPageNum = 1;
                requestData();
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request; the failure handlers lower it again.
                mPageNum++;
                requestData();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Uses the same layout as JingxuanFragment, which binds the same two ids.
        return R.layout.fragment_jingxuan;
    }

}
