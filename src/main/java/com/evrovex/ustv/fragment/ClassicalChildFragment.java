/*
 * Shows a three-column grid of videos filtered by a year value, paged 15 at a time from the watch
 * API. newInstance stores the year in the arguments, initView reads it and wires up the grid, and
 * initData shows the loading state and asks for the first page. A refresh resets mPageNum to 1 and
 * a load-more raises it before requestData sends page, count and year. A success replaces or
 * appends to mListData, and a failure rolls the page number back. Tapping the empty layout retries
 * at any time; a network change retries only while nothing has loaded.
 */
package com.evrovex.ustv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.ClassicalAdapter;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.ClassicalEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.NetWorkChangeEvent;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.EmptyLayout;
import com.evrovex.ustv.widget.MySpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ClassicalChildFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the year filter and initView reads it back.
     */
    private static final String TYPE_KEY = "type_key";

    private EmptyLayout mEmptyLayout;
    private LRecyclerView mRecyclerView;

    private ClassicalAdapter mAdapter;

    /**
     * Page numbers start at 1; page 1 is the one that clears the list in loadSuccess.
     */
    private int mPageNum = 1;
    /**
     * Also the threshold for detecting the last page: fewer than 15 items means nothing more to
     * load.
     */
    private int mPageSize = 15;
    private List<ClassicalEntity.DataBean> mListData = new ArrayList<>();
    /**
     * Sent as the "year" request parameter; it is null unless the fragment was built through
     * newInstance.
     */
    private String mType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classical_child;
    }

    public static Fragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString(TYPE_KEY, type);
        ClassicalChildFragment fragment = new ClassicalChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        // requestData uses mType, mRecyclerView and mEmptyLayout, so initView must have run before
        // this method.
        initRxBus();

        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        requestData();
    }

    private void initRxBus() {
        mListSub.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mNetWorkChange));
    }

    Action1 mNetWorkChange = new Action1<NetWorkChangeEvent>() {
        @Override
        public void call(NetWorkChangeEvent netWorkChangeEvent) {
            // Data already on screen is left alone; only an empty grid is reloaded.
            if (mListData.size() != 0) {
                return;
            }

            mEmptyLayout.setErrorType(EmptyLayout.LOADING);
            requestData();
        }
    };

    private void requestData() {
        Map<String, String> map = new HashMap<>();
        map.put("page" , "" + mPageNum);
        map.put("count" , "" + mPageSize);
        map.put("year" , mType);
        mListSub.add(RetrofitHelper.getWatchApi()
                .classical(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ClassicalEntity>() {
                    @Override
                    public void call(ClassicalEntity classicalEntity) {
                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        // Stops the refresh or load-more indicator whichever branch follows.
                        mRecyclerView.refreshComplete(mPageSize);
                        if (TextUtils.equals("0", classicalEntity.busCode)) {
                            // A null videoList leaves mListData and the page number unchanged,
                            // with the empty layout hidden.
                            if (classicalEntity.videoList != null) {
                                loadSuccess(classicalEntity);
                            }
                        } else {
                            // Rolls back the load-more increment so the same page is asked for
                            // next time. Example: page 2 fails and mPageNum returns to 1; a later
                            // load-more tries page 2 again.
                            if (mPageNum > 1) {
                                mPageNum--;
                            }
                            ToastUtil.showToast(classicalEntity.busMsg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mPageNum > 1) {
                            mPageNum--;
                        }
                        // The error state is shown even when earlier pages are already in the
                        // grid.
                        mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                        mRecyclerView.refreshComplete(mPageSize);
                        ToastUtil.showNotNetworkToast();
                    }
                }));
    }

    private void loadSuccess(ClassicalEntity entity) {
        // A refresh sets mPageNum to 1, so a refresh replaces the grid and later pages append.
        if (mPageNum == 1) {
            mListData.clear();
        }
        mListData.addAll(entity.videoList);
        mAdapter.setDataList(mListData);
        // An empty page (size 0) also counts as short, so load-more stops.
        if (entity.videoList.size() < mPageSize) {
            mRecyclerView.setNoMore(true);
        }
    }

    @Override
    protected void initView(View view) {
        // getArguments() is non-null only when the fragment was created through newInstance.
        mType = getArguments().getString(TYPE_KEY);

        mRecyclerView = (LRecyclerView) view.findViewById(R.id.mRecyclerView);
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.mEmptyLayout);

        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.addItemDecoration(new MySpacesItemDecoration(DensityUtil.dip2px(10), DensityUtil.dip2px(15)));

        mAdapter = new ClassicalAdapter(getActivity());
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(lRecyclerViewAdapter);
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setFooterViewColor(R.color.item_des_color, R.color.item_des_color , R.color.white);

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes loadSuccess clear the old items before adding the new
                // ones.
                mPageNum = 1;
                requestData();
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request; the error branches decrement it again if the
                // page is not loaded.
                mPageNum++;
                requestData();
            }
        });

        mEmptyLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the current mPageNum, whatever page was last attempted.
                mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                requestData();
            }
        });
    }
}
