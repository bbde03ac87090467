/*
 * Shows a paged three-column grid of videos from the watch API, with pull-to-refresh, load-more
 * and a tap-to-retry empty layout. initView must run before initData, because initData sets the
 * state of mEmptyLayout, which initView assigns. Refresh, load-more, retry and network-change
 * events all end in requestData, which sends the current mPageNum and mPageSize. A good response
 * goes to loadSuccess, which fills mListData, the list handed to the adapter. A failed one steps
 * the page number back. Play and ad flags from the response are also saved to preferences through
 * SPUtils.
 */
package com.evrovex.ustv.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.adapter.HotBroadcastAdapter;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.HotBroadcastEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.NetWorkChangeEvent;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.EmptyLayout;
import com.evrovex.ustv.widget.MySpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HotBroadcastFragment extends BaseFragment {

    private LRecyclerView mRecyclerView;
    private HotBroadcastAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    /**
     * One-based page index; load-more raises it before requesting, and a failed request lowers it
     * again so the next load-more asks for the same page.
     */
    private int mPageNum = 1;
    /**
     * Sent as "count" and also used as the end-of-list test: a page with fewer than 15 items marks
     * the list as having no more.
     */
    private int mPageSize = 15;
    /**
     * Items of every page loaded so far, in order; the same list object is handed to the adapter
     * after each page.
     */
    private List<HotBroadcastEntity.DataBean> mListData = new ArrayList<>();

    @Override
    protected void initData() {
        initRxBus();
        // The loading state is shown before the first request so the screen is not blank while
        // page 1 is fetched.
        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        requestData();
    }

    private void initRxBus() {
        // On a network change, data is fetched again only while nothing has loaded, so a failed
        // first load is retried when the connection returns and a filled list is left alone.
        mListSub.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(netWorkChangeEvent -> {
                    if(mListData.size() == 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                        requestData();
                    }
                }));
    }

    private void requestData() {
        // Query values are strings, e.g. page 2 of 15 gives {"page":"2","count":"15"}.
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + mPageNum);
        map.put("count", "" + mPageSize);
        mListSub.add(
                RetrofitHelper.getWatchApi()
                        .hotBroadcast(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            // The refresh or load-more indicator is stopped before busCode is
                            // checked, so it also stops when the server reports an error.
                            mRecyclerView.refreshComplete(mPageSize);
                            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                            // A busCode of "0" is success; any other code shows the server's
                            // busMsg as a toast.
                            if (TextUtils.equals("0", entity.busCode)) {
                                if(entity.videoList != null) {
                                    loadSuccess(entity);
                                    updatePlaySwitch(entity.kv);
                                } else {
                                    // A null videoList switches to NO_DATA only when the adapter
                                    // has no items; a later empty page leaves the shown items in
                                    // place.
                                    if(mAdapter.getItemCount() == 0) {
                                        mEmptyLayout.setErrorType(EmptyLayout.NO_DATA);
                                    }
                                }
                            } else {
                                // Only pages past the first are rolled back, so mPageNum never
                                // drops below 1.
                                if (mPageNum > 1) {
                                    mPageNum--;
                                }
                                ToastUtil.showToast(entity.busMsg);
                            }
                        }, throwable -> {
                            if (mPageNum > 1) {
                                mPageNum--;
                            }
                            mRecyclerView.refreshComplete(mPageSize);
                            mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                            ToastUtil.showNotNetworkToast();
                        })
        );
    }

    /**
     * Stores only flags that are true; a false or absent flag leaves whatever is already stored,
     * and a null kv writes nothing.
     */
    private void updatePlaySwitch(HotBroadcastEntity.KVDataBean kv) {
        if (kv != null) {
            if (kv.isPlay) {
                SPUtils.put("is_play", kv.isPlay);
                SPUtils.put("switch_status", 1);
            }
            if (kv.isAd) {
                SPUtils.put("is_ad", kv.isAd);
            }
        }
    }

    private void loadSuccess(HotBroadcastEntity entity) {
        // Page 1 (first load or refresh) replaces the list, and later pages append. For example,
        // 15 items then a page of 9 give 24 items, and since 9 < 15 the footer switches to no
        // more.
        if(mPageNum == 1) {
            mListData.clear();
        }
        mListData.addAll(entity.videoList);
        mAdapter.setDataList(mListData);
        if(entity.videoList.size() < mPageSize) {
            mRecyclerView.setNoMore(true);
        }
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = (LRecyclerView)view.findViewById(R.id.mRecyclerView);
        mEmptyLayout = (EmptyLayout)view.findViewById(R.id.mEmptyLayout);

        // Three items per row, with item spacing of 10dp and 15dp converted to pixels.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.addItemDecoration(
                new MySpacesItemDecoration(
                        DensityUtil.dip2px(10.0F),
                        DensityUtil.dip2px(15.0F)
                ));
        mAdapter = new HotBroadcastAdapter(getActivity());
        // LRecyclerView takes this wrapping adapter; the item adapter is kept in mAdapter for data
        // and clicks.
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(lRecyclerViewAdapter);
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setFooterViewColor(R.color.item_des_color, R.color.item_des_color , R.color.white);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes loadSuccess clear the old items when the response
                // arrives.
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
        mEmptyLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry asks again for the current mPageNum, which a failed load has already
                // rolled back.
                mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                requestData();
            }
        });
        mAdapter.setOnItemClickListener(new HotBroadcastAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HotBroadcastEntity.DataBean dataBean) {
                // Opens the detail screen with the video's vid and title and a type of 0.
                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                intent.putExtra("vid", dataBean.vid);
                intent.putExtra("title", dataBean.title);
                intent.putExtra("type", 0);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain the ids mRecyclerView and mEmptyLayout looked up in initView.
        return R.layout.fragment_hot_broadcast;
    }
}
