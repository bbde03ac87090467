/*
 * Shows a paged three-column grid of weekly star videos under a header that names the star.
 * initView builds the list, header and listeners, and initData subscribes to network-change events
 * and starts the first request; initData uses the views that initView sets up. Every request reads
 * the shared mPageNum and mPageSize: pull-to-refresh resets the page to 1, load-more increments
 * it, and a failed request steps it back. Results are handled on the main thread, where
 * loadSuccess replaces the list on page 1 and appends to it otherwise.
 */
package com.evrovex.ustv.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.StarAdapter;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.StarEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.NetWorkChangeEvent;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.EmptyLayout;
import com.evrovex.ustv.widget.MySpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 每周大牌的fragment
 */
public class StarFragment extends BaseFragment {
    private LRecyclerView mRecyclerView;
    private StarAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    private TextView mHeadView;
    // 列表个数和当前页数
    private int mPageNum = 1;
    private int mPageSize = 15;
    /**
     * Holds items from every loaded page; whether it is empty decides if the error layout shows
     * and if a network change triggers a reload.
     */
    private List<StarEntity.DataBean> mListData = new ArrayList<>();

    @Override
    protected void initData() {
        initRxBus();
        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        requestData();
    }

    /**
     * Rxjava事件
     */
    private void initRxBus() {
        // 网络切换事件
        mListSub.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(netWorkChangeEvent -> {
                    // Reloads only when nothing is shown yet, so a network change never resets a
                    // list that already has items.
                    if (mListData.size() == 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                        requestData();
                    }
                }));
    }

    /**
     * 请求数据
     */
    private void requestData() {
        Map<String, String> map = new HashMap<>();
        // Sent as strings; after two load-mores from the first page this sends page=3 and
        // count=15.
        map.put("page", "" + mPageNum);
        map.put("count", "" + mPageSize);
        mListSub.add(RetrofitHelper.getHomeApi().star(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(starEntity -> {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    mRecyclerView.refreshComplete(mPageSize);
                    // A busCode of "0" means success; any other code shows busMsg and undoes the
                    // page step. For example, a failure on page 3 returns mPageNum to 2, so the
                    // next load-more asks for page 3 again.
                    if (TextUtils.equals("0", starEntity.busCode)) {
                        loadSuccess(starEntity);
                    } else {
                        // The guard keeps mPageNum at 1 or more, so a failed first page is not
                        // pushed to 0.
                        if (mPageNum > 1) {
                            mPageNum -= 1;
                        }
                        ToastUtil.showToast(starEntity.busMsg);
                    }
                }, throwable -> {
                    if (mPageNum > 1) {
                        mPageNum -= 1;
                    }
                    // The error layout covers the list only while it shows nothing; a failed
                    // load-more keeps the loaded items and tells by the toast.
                    if (mListData.size() == 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                    }
                    mRecyclerView.refreshComplete(mPageSize);
                    ToastUtil.showNotNetworkToast();
                }));
    }

    /**
     * 加载数据成功，设置adapter
     */
    private void loadSuccess(StarEntity starEntity) {
        // A null or empty star name leaves the previous header text in place.
        if (!TextUtils.isEmpty(starEntity.star)) {
            mHeadView.setText(getString(R.string.weekly_star) + ": " + starEntity.star);
        }

        // A null or empty videoList changes neither the list nor the no-more state.
        if (!CommonUtils.isEmptyCollection(starEntity.videoList)) {
            // Page 1 comes from the first load, a refresh or a retry, so old items are dropped
            // rather than duplicated.
            if (mPageNum == 1) {
                mListData.clear();
            }

            mListData.addAll(starEntity.videoList);
            mAdapter.setDataList(mListData);

            // 是否没有更多数据了
            if (starEntity.videoList.size() < mPageSize) {
                mRecyclerView.setNoMore(true);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_star;
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = (LRecyclerView) rootView.findViewById(R.id.mRecyclerView);
        mEmptyLayout = (EmptyLayout) rootView.findViewById(R.id.mEmptyLayout);
        // 初始化recycler view
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.addItemDecoration(new MySpacesItemDecoration(DensityUtil.dip2px(10f),
                DensityUtil.dip2px(15f)));
        mAdapter = new StarAdapter(getActivity());
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        // The header is added to the wrapping adapter before that adapter is attached to the list.
        addHeadView(lRecyclerViewAdapter);
        mRecyclerView.setAdapter(lRecyclerViewAdapter);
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
                // Incremented before the request; requestData steps it back if the request fails.
                mPageNum += 1;
                requestData();
            }
        });
        mEmptyLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current mPageNum, which a failed request has already stepped
                // back.
                mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                requestData();
            }
        });
    }

    /**
     * 头部的view
     */
    private void addHeadView(LRecyclerViewAdapter lRecyclerViewAdapter) {
        mHeadView = new TextView(getActivity());
        mHeadView.setLayoutParams(new GridLayoutManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(46)));
        mHeadView.setGravity(Gravity.CENTER);
        mHeadView.setTextColor(getResources().getColor(R.color.item_title_color));
        mHeadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The cast holds because the layout params set above are GridLayoutManager.LayoutParams,
        // which extend MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mHeadView.getLayoutParams();
        int margin = DensityUtil.dip2px(20);
        // Negative top and bottom margins of 20dp pull the 46dp header toward the neighbouring
        // rows.
        lp.setMargins(0, -margin, 0, -margin);
        lRecyclerViewAdapter.addHeaderView(mHeadView);
    }
}
