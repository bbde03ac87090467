/*
 * Shows the logged-in user's followed items as a paged list fetched from the home API. initData
 * subscribes to two bus events and installs the adapter. It then shows a not-logged-in state or
 * starts a list refresh. requestData sends the current page and page size. On busCode "0",
 * loadSuccess merges the page into mListData and gives the list to the adapter; a business error
 * or network failure rolls the page number back and shows a toast. A type-1 collection event
 * reloads the list, and so does a network change while the list is empty.
 */
package com.evrovex.ustv.fragment;

import android.text.TextUtils;

import com.evrovex.ustv.adapter.ChasingDramaAdapter;
import com.evrovex.ustv.base.MyBaseFragment;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.ChasingDramaEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.CollectionEvent;
import com.evrovex.ustv.rxjava.event.NetWorkChangeEvent;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 追剧页面
 */
public class ChasingDramaFragment extends MyBaseFragment {

    private List<ChasingDramaEntity.DataBean> mListData = new ArrayList<>();

    private ChasingDramaAdapter mAdapter;

    @Override
    protected void initData() {
        // Subscriptions go into mListSub with the request subscriptions, so whatever the base
        // class does with mListSub covers both.
        initRxBus();

        mAdapter = new ChasingDramaAdapter(getActivity());
        setAdapter(mAdapter);

        // An empty user id is treated as logged out: the NO_LOGIN state is shown and no request is
        // made.
        if (TextUtils.isEmpty(SPUtils.getUserId())) {
            mEmptyLayout.setErrorType(EmptyLayout.NO_LOGIN);
        } else {
            // Only reached with a user id, so a logged-out user never gets a request from here.
            mRecyclerView.refresh();
        }
    }

    private void initRxBus() {
        mListSub.add(RxBus.getInstance().toObserverable(CollectionEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCollection));

        mListSub.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mNetWorkChange));
    }

    Action1 mCollection = new Action1<CollectionEvent>() {
        @Override
        public void call(CollectionEvent collectionEvent) {
            onCollection(collectionEvent);
        }
    };

    /**
     * Only type 1 refreshes the list; any other event type is ignored.
     */
    final void onCollection(CollectionEvent collectionEvent) {
        if (collectionEvent.type == 1) {
            mRecyclerView.refresh();
        }
    }

    Action1 mNetWorkChange = new Action1<NetWorkChangeEvent>() {
        @Override
        public void call(NetWorkChangeEvent netWorkChangeEvent) {
            // Retries only for a logged-in user whose list is still empty, so a network change
            // never reloads data already on screen.
            if (TextUtils.isEmpty(SPUtils.getUserId()) || mListData.size() != 0) {
                return;
            }

            mEmptyLayout.setErrorType(EmptyLayout.LOADING);
            requestData();
        }
    };

    @Override
    protected void requestData() {
        Map<String, String> map = new HashMap<>();
        map.put("page" , "" + mPageNum);
        map.put("count" , "" + mPageSize);
        mListSub.add(RetrofitHelper.getHomeApi()
                .chasingDramaList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ChasingDramaEntity>() {
                    @Override
                    public void call(ChasingDramaEntity entity) {
                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        // Called before the busCode check, so the refresh or load-more indicator
                        // stops on a business error as well as on success.
                        mRecyclerView.refreshComplete(mPageSize);
                        if (TextUtils.equals("0", entity.busCode)) {
                            loadSuccess(entity.videoList);
                        } else {
                            // Undoes the increment made for this page, so the next load-more asks
                            // for the same page again. Example: page 3 fails, mPageNum drops to 2,
                            // and the next load-more goes back to 3. Page 1 is never lowered.
                            if (mPageNum > 1) {
                                mPageNum--;
                            }
                            ToastUtil.showToast(entity.busMsg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mPageNum > 1) {
                            mPageNum--;
                        }
                        // A failure shows LOAD_ERROR even when earlier pages are already listed.
                        mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                        mRecyclerView.refreshComplete(mPageSize);
                        ToastUtil.showNotNetworkToast();
                    }
                }));
    }

    private void loadSuccess(List<ChasingDramaEntity.DataBean> list) {
        // Page 1 replaces the list; later pages append to it.
        if (mPageNum == 1) {
            mListData.clear();
        }
        if (!CommonUtils.isEmptyCollection(list)) {
            mListData.addAll(list);
            mAdapter.setDataList(mListData);
            // A short page marks the end. Example: 7 items with a page size of 15 stops further
            // load-more.
            if (list.size() < mPageSize) {
                mRecyclerView.setNoMore(true);
            }
        } else {
            // An empty page is past the end, so load-more stops too.
            mRecyclerView.setNoMore(true);
        }
        // NO_DATA only when the whole list is empty, not when a later page adds nothing.
        if (mListData.size() == 0) {
            mEmptyLayout.setErrorType(EmptyLayout.NO_DATA);
        }
    }
}
