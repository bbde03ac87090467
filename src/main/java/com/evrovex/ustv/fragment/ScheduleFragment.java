/*
 * Shows a paged list of scheduled videos for one day, passed in as milliseconds through
 * newInstance. initView reads that date and sets up the list with pull-to-refresh, load-more and a
 * retry tap on the empty layout. initData then shows the loading state and fetches page 1. Every
 * request sends the current page number, the page size and the date. Results are appended to
 * mListData, which is cleared when page 1 arrives, and a failed load-more rolls mPageNum back so
 * the same page is requested again next time.
 */
package com.evrovex.ustv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.ScheduleAdapter;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.ScheduleEntity;
import com.evrovex.ustv.utils.DateUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 滚到日期详情模块
 */
public class ScheduleFragment extends BaseFragment {

    private static final String DATE_KEY = "date_key";
    private EmptyLayout mEmptyLayout;
    private LRecyclerView mRecyclerView;
    private ScheduleAdapter mAdapter;
    /**
     * 1-based page index; raised before a load-more request and lowered again if that request
     * fails.
     */
    private int mPageNum = 1;
    /**
     * Sent as count; a page shorter than this marks the end of the list.
     */
    private int mPageSize = 10;
    private long mDate; //日期
    private List<ScheduleEntity.DataBean> mListData = new ArrayList<>();

    /**
     * The date must arrive through these arguments, because initView reads it with getArguments(),
     * which returns null for a fragment built without them.
     */
    public static Fragment newInstance(long date) {
        Bundle args = new Bundle();
        args.putLong(DATE_KEY, date);

        ScheduleFragment fragment = new ScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        requestData();
    }

    private void requestData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + mPageNum);
        map.put("count", "" + mPageSize);
        // The day is the year, month and day strings joined with no separator.
        map.put("day", DateUtils.ms2Year(mDate) + DateUtils.ms2MonthForString(mDate) + DateUtils.ms2DayForString(mDate));
        mListSub.add(RetrofitHelper.getVideoApi()
                .schedule(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // The refresh or load-more spinner is stopped and the loading layout hidden
                    // before busCode is checked, so both outcomes leave the list usable.
                    mRecyclerView.refreshComplete(mPageSize);
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    // A busCode of "0" means success. Otherwise the server message is shown, and
                    // for page 2 or later the page is rolled back: a load-more that went from page
                    // 2 to 3 returns to 2, so the next load-more asks for page 3 again.
                    if (TextUtils.equals("0", entity.busCode)) {
                        loadSuccess(entity.videoList);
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
                    mRecyclerView.refreshComplete(mPageSize);
                    // Network or parse errors show the error layout, whose click listener set in
                    // initView retries the request.
                    mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                    ToastUtil.showNotNetworkToast();
                }));
    }

    private void loadSuccess(List<ScheduleEntity.DataBean> videoList) {
        // Page 1 replaces the list, so a pull-to-refresh drops rows from earlier pages.
        if (mPageNum == 1) {
            mListData.clear();
        }
        mListData.addAll(videoList);
        mAdapter.setDataList(mListData);

        // With a page size of 10, 7 returned items turn load-more off; a full page of 10 leaves it
        // on, so one more request can come back empty.
        if (videoList.size() < mPageSize) {
            mRecyclerView.setNoMore(true);
        }

        // NO_DATA is shown only when the whole list is empty, not just this page.
        if (mListData.size() == 0) {
            mEmptyLayout.setErrorType(EmptyLayout.NO_DATA);
        }
    }

    @Override
    protected void initView(View view) {
        mDate = getArguments().getLong(DATE_KEY);
        mRecyclerView = (LRecyclerView) view.findViewById(R.id.mRecyclerView);
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.mEmptyLayout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ScheduleAdapter(getActivity());
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(lRecyclerViewAdapter);
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setFooterViewColor(R.color.item_des_color, R.color.item_des_color, R.color.white);
        //下拉刷新
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page; loadSuccess then clears the old rows before adding new
                // ones.
                mPageNum = 1;
                requestData();
            }
        });

        //上拉加载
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
                // Retries with the current mPageNum, which is 1 unless a load-more failed after
                // earlier pages loaded.
                mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                requestData();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_schedule;
    }
}
