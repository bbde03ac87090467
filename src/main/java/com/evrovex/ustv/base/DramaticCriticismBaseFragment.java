/*
 * Loads a paged list of drama-review articles into an UpToDateAdapter that shares mListData with
 * this fragment. requestData asks the home API for one page, with orderby "add" when the instance
 * is an UpToDateFragment and "hot" otherwise. Replies arrive on the main thread and pass through
 * loadSuccess, which replaces or extends the list. Page number, page size, the recycler, the empty
 * layout and the subscription list come from SimpleBaseFragment, and a network-change event
 * retries only while nothing has loaded.
 */
package com.evrovex.ustv.base;

import android.text.TextUtils;

import com.evrovex.ustv.adapter.UpToDateAdapter;
import com.evrovex.ustv.fragment.UpToDateFragment;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.ArticleListEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.NetWorkChangeEvent;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DramaticCriticismBaseFragment extends SimpleBaseFragment {

    private List<ArticleListEntity.ArtListBean> mListData = new ArrayList<>();

    private UpToDateAdapter mAdapter;

    @Override
    protected void initData() {
        initRxBus();

        // The adapter holds this same list, so loadSuccess only has to change mListData and notify
        // the adapter.
        mAdapter = new UpToDateAdapter(getActivity(), mListData);
        setAdapter(mAdapter);
        // Starts the first load through the recycler's refresh.
        mRecyclerView.refresh();
    }

    private void initRxBus() {
        mListSub.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NetWorkChangeEvent>() {
                    @Override
                    public void call(NetWorkChangeEvent networkChangeEvent) {
                        // Only an empty list triggers a reload when the network changes; a list
                        // that already has rows is left as it is.
                        if (mListData.size() == 0) {
                            mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                            requestData();
                        }
                    }
                }));
    }

    @Override
    protected void requestData() {
        Map<String, String> map = new HashMap<>();
        // The sort key depends on the runtime subclass, so one request method serves both
        // fragments.
        if (this instanceof UpToDateFragment) {
            map.put("orderby", "add");
        } else {
            map.put("orderby", "hot");
        }
        map.put("page", "" + mPageNum);
        map.put("pagesize", "" + mPageSize);

        mListSub.add(RetrofitHelper.getHomeApi().dramaticCriticism(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArticleListEntity>() {
                               @Override
                               public void call(ArticleListEntity requestResultInfo) {
                                   // The empty layout is hidden and the refresh or load-more
                                   // spinner is stopped on every reply, before busCode is checked.
                                   mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                                   mRecyclerView.refreshComplete(mPageSize);
                                   // A busCode of "0" counts as success; any other value shows
                                   // busMsg as a toast.
                                   if(TextUtils.equals("0", requestResultInfo.busCode)) {
                                       List<ArticleListEntity.ArtListBean> rows = requestResultInfo.artList;
                                       loadSuccess(rows);
                                   } else {
                                       // Steps the page number back so the page that failed is
                                       // asked for again next time. Page 1 is never lowered, so
                                       // mPageNum stays at least 1; e.g. a failed page 3 leaves it
                                       // at 2.
                                       if(mPageNum > 1) {
                                           mPageNum--;
                                       }
                                       ToastUtil.showToast(requestResultInfo.busMsg);
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if(mPageNum > 1) {
                                    mPageNum--;
                                }
                                // Any error from the request takes the same page rollback, then
                                // shows the error layout and a no-network toast.
                                mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                                mRecyclerView.refreshComplete(mPageSize);
                                ToastUtil.showNotNetworkToast();
                            }
                        }));
    }

    private void loadSuccess(List<ArticleListEntity.ArtListBean> rows) {
        if(!CommonUtils.isEmptyCollection(rows)) {
            // Page 1 replaces the list, so a pull-to-refresh drops the old rows; later pages
            // append.
            if(mPageNum == 1) {
                mListData.clear();
            }
            mListData.addAll(rows);
            mAdapter.notifyDataSetChanged();
            // A short page is the last one, e.g. 4 rows when mPageSize is 10.
            if (rows.size() < mPageSize) {
                mRecyclerView.setNoMore(true);
            }
        } else {
            // An empty page is past the end, so load-more stops too.
            mRecyclerView.setNoMore(true);
        }
        // With no rows at all, the empty layout offers a tap to retry.
        if (mListData.size() == 0) {
            mEmptyLayout.setErrorType(EmptyLayout.NO_DATA_CLICK);
        }
    }

}
