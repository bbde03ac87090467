/*
 * Shows a three-column grid of classical videos under a header list of category tags, fetching
 * both through the watch API with RxJava. Views and the tag request are set up in initView;
 * initData then subscribes to network-change events and loads the first page. Paging requests and
 * filter requests share one parameter map and one page counter, and both hand their results to
 * loadSuccess. Each subscription is added to mListSub from the base class.
 */
package com.evrovex.ustv.fragment;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.adapter.ClassicalAdapter;
import com.evrovex.ustv.adapter.ClassicalNewAdapter;
import com.evrovex.ustv.adapter.ClassicalTabAdapter;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.inface.IClassical;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.ClassicalEntity;
import com.evrovex.ustv.network.entity.ClassicalTagEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.NetWorkChangeEvent;
import com.evrovex.ustv.utils.CollectionUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.EmptyLayout;
import com.evrovex.ustv.widget.GridItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassicalFragment extends BaseFragment implements IClassical {
    private XRecyclerView mRecyclerView;
    private ClassicalNewAdapter mVideoAdapter;
    private ClassicalAdapter mAdapter;
    private View mHeaderView;
    private ListView mHeaderListView;
    private ClassicalTabAdapter mTopAdapter;
    /**
     * Shared by reference with mTopAdapter, so tags appended here show in the header list once the
     * adapter is notified.
     */
    private List<ClassicalTagEntity.DataBean> mHeaderList = new ArrayList<>();

    /**
     * Backing list of mVideoAdapter: cleared when page 1 arrives, appended to for later pages.
     */
    private List<ClassicalEntity.DataBean> mListData = new ArrayList<>();
    /**
     * One-based page counter, raised before a load-more request and lowered again on failure so
     * the next attempt asks for the same page.
     */
    private int mPageNum = 1;
    private int mPageSize = 15;
    /**
     * Default "year" parameter, used only while no filter has put a year into the request map.
     */
    private String mType = "all";
    private Map<String, String> mHashMap = new HashMap<>();

    private EmptyLayout mEmptyLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classical;
    }

    @Override
    protected void initData() {
        initRxBus();
        // Shows the loading state until a response hides it or an error switches it to LOAD_ERROR.
        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        requestData();
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.mRecyclerView);
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.mEmptyLayout);

        mHeaderView = LayoutInflater.from(UstvApplication.instance).inflate(R.layout.classical_header, null);
        mHeaderListView = (ListView) mHeaderView.findViewById(R.id.category_header_list);
        mTopAdapter = new ClassicalTabAdapter(this, mHeaderList);
        mHeaderListView.setAdapter(mTopAdapter);

        Drawable whiteDivider = getResources().getDrawable(R.drawable.category_grid_decoration);
        mRecyclerView.addItemDecoration(new GridItemDecoration(getContext(), false, whiteDivider));
        mRecyclerView.addHeaderView(mHeaderView);
        mRecyclerView.setPullRefreshEnabled(false);

        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mVideoAdapter = new ClassicalNewAdapter(getContext(), mListData);
        mRecyclerView.setAdapter(mVideoAdapter);

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mPageNum = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the request, and both failure paths roll it
                // back.
                mPageNum++;
                requestData();
            }
        });

        mEmptyLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                requestData();
            }
        });

        // Tags are requested once each time the view is built, and the results are appended rather
        // than replacing the list.
        getCategoryTag();
    }

    /*获取经典分类*/
    public void getCategoryTag() {
        mListSub.add(RetrofitHelper.getWatchApi()
                .classicalTag()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(classicalTagEntity -> {
                    // Only a busCode of "0" fills the header; other codes are dropped silently,
                    // and errors only print their stack trace.
                    if ("0".equals(classicalTagEntity.busCode)) {
                        onLoadSuccess(classicalTagEntity);
                    }
                }, Throwable::printStackTrace));
    }

    private void onLoadSuccess(ClassicalTagEntity classicalTagEntity) {
        if (CollectionUtils.isNotEmpty(classicalTagEntity.catalogues)) {
            mHeaderList.addAll(classicalTagEntity.catalogues);
            mTopAdapter.notifyDataSetChanged();
        }
    }

    private void requestData() {
        // Sends the filters chosen through loadVideoList with the page; "year" falls back to mType
        // while no filter sets it.
        map.put("page", "" + mPageNum);
        map.put("count", "" + mPageSize);
        if (!map.containsKey("year")) {
            map.put("year", mType);
        }
        mListSub.add(RetrofitHelper.getWatchApi()
                .classical(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    mRecyclerView.refreshComplete();
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (entity.videoList != null) {
                            loadSuccess(entity);
                        }
                    } else {
                        // Rolls a failed load-more back, so a request for page 3 leaves mPageNum
                        // at 2, and the check keeps it from dropping below 1.
                        if (mPageNum > 1) {
                            mPageNum--;
                        }
                        ToastUtil.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    if (mPageNum > 1) {
                        mPageNum--;
                    }
                    mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                    mRecyclerView.refreshComplete();
                    ToastUtil.showNotNetworkToast();
                }));
    }

    private void loadSuccess(ClassicalEntity entity) {
        // A page-1 result replaces the grid contents, as after a filter change; any later page is
        // appended.
        if (mPageNum == 1) {
            mListData.clear();
        }
        mListData.addAll(entity.videoList);
        mVideoAdapter.notifyDataSetChanged();
        // With mPageSize 15, a page of 9 items turns off load-more, while a full page of 15 keeps
        // it on.
        if (entity.videoList.size() < mPageSize) {
            mRecyclerView.setNoMore(true);
        }
    }

    private void initRxBus() {
        mListSub.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Refetches on a network change only while the grid is empty, so content
                    // already shown is not reloaded.
                    if (mListData.size() == 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                        requestData();
                    }
                }));
    }

    /**
     * Lives across calls, so filters pile up: each key put by loadVideoList stays in the map, and
     * a later value for the same key overwrites it, so picking two different keys sends both.
     */
    Map<String, String> map = new HashMap<>();
    @Override
    public void loadVideoList(String key, String value) {
        // Resetting to page 1 makes loadSuccess clear the grid instead of appending filtered
        // results to the old list.
        mPageNum = 1;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            map.put("page", "" + mPageNum);
            map.put("count", "" + mPageSize);

            if (!map.containsKey("year")) {
                map.put("year", mType);
            }
            map.put(key, value);
            // Handles the response the same way as requestData, so the filtered first page
            // replaces the grid.
            mListSub.add(RetrofitHelper.getWatchApi()
                    .classical(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        mRecyclerView.refreshComplete();
                        if (TextUtils.equals("0", entity.busCode)) {
                            if (entity.videoList != null) {
                                loadSuccess(entity);
                            }
                        } else {
                            if (mPageNum > 1) {
                                mPageNum--;
                            }
                            ToastUtil.showToast(entity.busMsg);
                        }
                    }, throwable -> {
                        if (mPageNum > 1) {
                            mPageNum--;
                        }
                        mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                        mRecyclerView.refreshComplete();
                        ToastUtil.showNotNetworkToast();
                    }));
        }
    }
}
