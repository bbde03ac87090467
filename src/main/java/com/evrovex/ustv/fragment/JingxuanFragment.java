/*
 * Shows one theme as a header, with image, title, click count and intro, above a three-column grid
 * of that theme's videos. initView inflates the header and attaches it through
 * LRecyclerViewAdapter. initData then makes a single request with no paging. A success fills both
 * the header and the grid, and a failure shows the error layout, whose click runs the same request
 * again.
 */
package com.evrovex.ustv.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.JingxuanAdapter;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.VideoThemeEntity;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.widget.EmptyLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class JingxuanFragment extends BaseFragment {

    @BindView(R.id.jingxuan_recycler_view)
    LRecyclerView mRecyclerView;
    @BindView(R.id.jingxuan_empty_layout)
    EmptyLayout mEmptyLayout;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private JingxuanAdapter mDataAdapter;

    //header
    private View mHeaderView;
    private ImageView mImage;
    private TextView mTitleLeft;
    private TextView mTitle;
    private TextView mHotness;
    private TextView mContent;

    @Override
    protected void initData() {
        requestData();
    }

    @Override
    protected void initView(View view) {
        // The header is inflated with no parent so it can be handed to LRecyclerViewAdapter as a
        // header row.
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.jingxuan_header, null);
        mDataAdapter = new JingxuanAdapter(mActivity);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDataAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The header is added before the adapter is set on the list, so it appears from the first
        // layout.
        mLRecyclerViewAdapter.addHeaderView(mHeaderView);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // Pull-to-refresh is off because there is one fixed request and no page to reset.
        mRecyclerView.setPullRefreshEnabled(false);
        // These views are looked up in the header, not in the fragment's root view.
        mImage = (ImageView)mHeaderView.findViewById(R.id.image);
        mTitle = (TextView) mHeaderView.findViewById(R.id.title);
        mTitleLeft = (TextView) mHeaderView.findViewById(R.id.title_left);
        mHotness = (TextView) mHeaderView.findViewById(R.id.hotness);
        mContent = (TextView) mHeaderView.findViewById(R.id.content);
        mEmptyLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                requestData();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_jingxuan;
    }

    private void requestData() {
        RetrofitHelper.getHomeApi()
                .getThemeVideo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // The layout is hidden on any response, including a non-zero busCode, which
                    // only shows busMsg.
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    if (TextUtils.equals("0", entity.busCode)) {
                        loadSuccess(entity);
                    } else {
                        ToastUtil.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    if(mEmptyLayout != null) {
                        mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                    }
                    ToastUtil.showNotNetworkToast();
                });
    }

    private void loadSuccess(VideoThemeEntity entity) {
        GlideUtils.showImage_H(entity.img, mImage);
        mTitle.setText(entity.title);
        mContent.setText(entity.intro);
        // Each load replaces the whole grid with the theme's video list.
        mDataAdapter.setDataList(entity.videoList);
        // Formats clickNum with NumberUtils and adds a fixed suffix.
        mHotness.setText(NumberUtils.formatNumber(entity.clickNum) + "人浏览");
    }

}
