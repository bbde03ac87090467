/*
 * Shows related videos in a three-column grid and opens the detail screen for a tapped item. All
 * items come from the "related_list" intent extra, and requestData is empty, so nothing is fetched
 * from the network.
 */
package com.evrovex.ustv.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;

import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.HotBroadcastAdapter;
import com.evrovex.ustv.base.SimpleBaseActivity;
import com.evrovex.ustv.network.entity.HotBroadcastEntity;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.widget.MySpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关视频
 */

public class RelevanceActivity extends SimpleBaseActivity {
    private List<HotBroadcastEntity.DataBean> mListData;
    private HotBroadcastAdapter mAdapter;

    @Override
    protected void init() {
        // A missing extra becomes an empty list, so the adapter never receives null and the empty
        // grid simply shows no items.
        mListData = (List<HotBroadcastEntity.DataBean>) getIntent().getSerializableExtra("related_list");
        if (mListData == null) {
            mListData = new ArrayList<>();
        }
        mTitleTV.setText(getString(R.string.related_video));

        // The same 10dp value is used for the list's left padding and for both spacings of the
        // item decoration.
        int px = DensityUtil.dip2px(10);
        mRecyclerView.setPadding(px, 0, 0, 0);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.addItemDecoration(new MySpacesItemDecoration(px, px));
        mAdapter = new HotBroadcastAdapter(this);
        setAdapter(mAdapter);
        mAdapter.setDataList(mListData);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadMoreEnabled(false);
        // The detail screen receives the item's vid and title under the keys "vid" and "title".
        mAdapter.setOnItemClickListener(new HotBroadcastAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HotBroadcastEntity.DataBean item) {
                Intent intent = new Intent(RelevanceActivity.this, VideoDetailActivity.class);
                intent.putExtra("vid", item.vid);
                intent.putExtra("title", item.title);
                startActivity(intent);
            }
        });
    }

    /**
     * Left empty because the whole list arrives with the intent.
     */
    @Override
    protected void requestData() {
    }
}
