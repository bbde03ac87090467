/*
 * Shows the per-episode story list for one video, with pull-to-refresh and load-more both turned
 * off. newInstance stores the video id in the arguments, and initData reads it back, sets up the
 * adapter and a loading state, then calls requestData. requestData fetches the entries off the
 * main thread and hands a successful payload, on the main thread, to loadSuccess. loadSuccess
 * titles each entry by its episode number, merges the entries into mListData and pushes that list
 * to the adapter. Along this path the empty layout moves between loading, hidden, error and
 * no-data states.
 */
package com.evrovex.ustv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evrovex.ustv.adapter.DiversityStoryAdapter;
import com.evrovex.ustv.base.SimpleBaseFragment;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.DiversityStoryEntity;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiversityStoryFragment extends SimpleBaseFragment {

    private static final String DATA_KEY = "data_key";

    /**
     * Accumulated entries shown by the adapter; the same list instance is passed to the adapter on
     * every load.
     */
    private List<DiversityStoryEntity.DataBean> mListData = new ArrayList<>();
    private DiversityStoryAdapter mAdapter;
    private String mVid;

    public DiversityStoryFragment() {

    }

    /**
     * Use this factory, because initData reads the video id from the arguments set here.
     */
    public static Fragment newInstance(String vid) {
        Bundle bundle = new Bundle();
        bundle.putString(DATA_KEY, vid);
        DiversityStoryFragment fragment = new DiversityStoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initData() {
        mVid = getArguments().getString(DATA_KEY);
        mAdapter = new DiversityStoryAdapter(getActivity());
        setAdapter(mAdapter);
        // Both gestures are off, so the list is filled only by the request made at the end of this
        // method.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadMoreEnabled(false);
        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        requestData();
    }

    @Override
    protected void requestData() {
        final Map<String, String> map = new HashMap<>();
        map.put("vid", mVid);
        // The subscription is kept in mListSub alongside the fragment's other subscriptions.
        mListSub.add(RetrofitHelper.getVideoApi().diversityStory(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(diversityStoryEntity -> {
                    // The loading view is hidden before busCode is checked, so a failed business
                    // code leaves the list area showing with only a toast.
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    // Only a busCode of "0" counts as success; TextUtils.equals treats a null
                    // busCode as unequal, so it also fails.
                    if (TextUtils.equals("0", diversityStoryEntity.busCode)) {
                        loadSuccess(diversityStoryEntity.segList);
                    } else {
                        ToastUtil.showToast(diversityStoryEntity.busMsg);
                    }

                }, throwable -> {
                    // Every error, not just a network one, shows the error layout and the
                    // no-network toast.
                    mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                    ToastUtil.showNotNetworkToast();
                }));
    }

    private void loadSuccess(List<DiversityStoryEntity.DataBean> data) {
        if (!CommonUtils.isEmptyCollection(data)) {
            setTitle(data);

            // On page 1 the old entries are dropped first; on later pages the new entries are
            // appended.
            if (mPageNum == 1) {
                mListData.clear();
            }

            mListData.addAll(data);
            mAdapter.setDataList(mListData);

            // A page with fewer items than mPageSize marks load-more as finished.
            if (data.size() < mPageSize) {
                mRecyclerView.setNoMore(true);
            }
        }

        // This check also runs when data is null or empty, so an empty first response shows the
        // no-data state, while an empty later page keeps the existing list.
        if (mListData.size() == 0) {
            mEmptyLayout.setErrorType(EmptyLayout.NO_DATA);
        }
    }

    // Labels each entry with its episode number
    private void setTitle(List<DiversityStoryEntity.DataBean> data) {
        for (DiversityStoryEntity.DataBean bean : data) {
            // For example, seg 3 gives "第3集"; any title the server sent is overwritten.
            bean.title = "第" + bean.seg + "集";
        }
    }
}
