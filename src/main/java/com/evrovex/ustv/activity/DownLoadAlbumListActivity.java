/*
 * Screen for the downloaded episodes of one album, which arrives in the Intent as a serializable
 * list. Tapping an item plays it locally, or in edit mode toggles its checked flag; the bottom bar
 * then offers select-all and delete. Delete removes the item folders on a thread pool and posts
 * the list and toast updates to the application's main Handler. Disk usage is refreshed every
 * mRefreshTime ms through that same Handler until onDestroy removes the task. A
 * LocalVideoPlayRefreshEvent on RxBus redraws the list.
 */
package com.evrovex.ustv.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.StatFs;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.adapter.DownloadAlbumListAdapter;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.LocalVideoPlayRefreshEvent;
import com.evrovex.ustv.utils.FileUtils;
import com.evrovex.ustv.utils.ThreadPoolUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.video.download.Utils;
import com.evrovex.ustv.video.download.VideoCacheItem;
import com.evrovex.ustv.widget.dialog.DialogHint;
import com.evrovex.ustv.widget.dialog.DialogShower;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 专辑下载列表页（选集下载页面）
 */
public class DownLoadAlbumListActivity extends BaseActivity {

    @BindView(R.id.mTitleTV)
    TextView mTitleTV;
    @BindView(R.id.mTitleRightTV)
    TextView mTitleRightTV;
    @BindView(R.id.mStorageProgress)
    ProgressBar mStorageProgress;
    @BindView(R.id.mStorageStateTV)
    TextView mStorageStateTV;
    @BindView(R.id.mMoreDownRL)
    RelativeLayout mMoreDownRL;
    @BindView(R.id.mRecyclerView)
    LRecyclerView mRecyclerView;
    @BindView(R.id.mCheckAllTV)
    TextView mCheckAllTV;
    @BindView(R.id.mDeleteTV)
    TextView mDeleteTV;
    @BindView(R.id.mBottomRL)
    RelativeLayout mBottomRL;

    /**
     * Replaced in initUI by the Intent's "album" list; each item's checked flag is the selection
     * that the adapter, select-all and delete all read.
     */
    private List<VideoCacheItem> mListData = new ArrayList<>();
    private DownloadAlbumListAdapter mAdapter;
    private String mVideoTitle;
    private String mVid;
    /**
     * Drives only the select-all label; checkAll toggles it and leaving edit mode resets it, while
     * single-item toggles leave it alone.
     */
    private boolean mIsCheckAll;
    private boolean mIsEdit;
    private int mAlbumCount;
    private int mRefreshTime = 2000; // 磁盘存储空间刷新间隔

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_album_list;
    }

    @Override
    protected void initData() {
        // initUI must run first because it creates mAdapter, which initOnItemClickListener and the
        // RxBus handler use.
        initUI();
        initOnItemClickListener();
        initRxBus();
        showStorageUI();
    }

    /**
     * 展示磁盘使用状况
     */
    private void showStorageUI() {
        mStorageProgress.setMax(100);
        getStorageState();
        // Starts a self-rescheduling loop: one refresh now, then each run posts itself again after
        // mRefreshTime ms on the main thread until onDestroy removes it.
        UstvApplication.instance.postDelay(mRefreshStorageTask, mRefreshTime);
    }

    Runnable mRefreshStorageTask = new Runnable() {
        @Override
        public void run() {
            getStorageState();
            UstvApplication.instance.postDelay(mRefreshStorageTask, mRefreshTime);
        }
    };

    /**
     * 获取磁盘存储信息
     */
    private void getStorageState() {
        try {
            StatFs sf = new StatFs(Utils.getCacheDevicePath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            String title = "总空间" + FileUtils.showFileSize(blockSize * blockCount) + "/ 剩余" + FileUtils.showFileSize(availCount * blockSize);
            // An example: 100 total blocks with 25 available gives (100-25)/(100*1.0)*100 = 75.
            // The *1.0 forces floating division; long division would give 75/100 = 0.
            mStorageProgress.setProgress((int) (((blockSize * blockCount - availCount * blockSize) / (blockSize * blockCount * 1.0)) * 100));
            mStorageStateTV.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRxBus() {
        mListSub.add(RxBus.getInstance().toObserverable(LocalVideoPlayRefreshEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LocalVideoPlayRefreshEvent>() {
                    @Override
                    public void call(LocalVideoPlayRefreshEvent localVideoPlayRefreshEvent) {
                        // 更新UI
                        mAdapter.notifyDataSetChanged();
                    }
                }));
    }

    /**
     * 每个item的点击事件
     */
    private void initOnItemClickListener() {
        mAdapter.setOnItemClickListener(new DownloadAlbumListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoCacheItem cacheItem) {
                if (cacheItem != null) {
                    if (!mIsEdit) {
                        // The playback path is storedPath + title + "/playlist", which lies inside
                        // the same folder that deleteItems removes.
                        String localVideoUrl = cacheItem.storedPath + cacheItem.title + "/playlist";
                        Intent intent = new Intent(DownLoadAlbumListActivity.this, VideoPlayLocalActivity.class);
                        intent.putExtra("video_url", localVideoUrl);
                        intent.putExtra("video_title", cacheItem.title);
                        intent.putExtra("vid", cacheItem.lekuid);
                        startActivity(intent);
                    } else {
                        // In edit mode the tap only flips the item's own flag, and the redraw
                        // shows it.
                        cacheItem.checked = !cacheItem.checked;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initUI() {
        mVideoTitle = getIntent().getStringExtra("title");
        mVid = getIntent().getStringExtra("vid");
        mAlbumCount = getIntent().getIntExtra("album_count", 0);
        mListData = (List<VideoCacheItem>) getIntent().getExtras().getSerializable("album");
        // The more-downloads row shows only when a vid is known and fewer episodes are stored than
        // album_count. With 3 of 10 it shows; with the default count of 0 it never does.
        if (!TextUtils.isEmpty(mVid) && mListData.size() < mAlbumCount) {
            mMoreDownRL.setVisibility(View.VISIBLE);
        }
        mTitleTV.setText(mVideoTitle);
        mTitleRightTV.setVisibility(View.VISIBLE);
        mTitleRightTV.setText(getString(R.string.edit));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DownloadAlbumListAdapter(this);
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(lRecyclerViewAdapter);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadMoreEnabled(false);
        mAdapter.setDataList(mListData);
    }

    @OnClick({R.id.mBackIV, R.id.mTitleRightTV, R.id.mMoreDownRL,
            R.id.mCheckAllTV, R.id.mDeleteTV})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mMoreDownRL:
                // 更多剧集下载
                moreDownIntent();
                break;
            case R.id.mCheckAllTV:
                // 全选
                checkAll();
                break;
            case R.id.mDeleteTV:
                // 删除
                showDeleteDialog();
                break;
            case R.id.mBackIV:
                finish();
                break;
            case R.id.mTitleRightTV:
                // 编辑
                setEditEvent();
                break;
        }
    }

    /**
     * 更多剧集下载跳转
     */
    private void moreDownIntent() {
        Intent youlikeIntent = new Intent(this, VideoDetailActivity.class);
        youlikeIntent.putExtra("title", mVideoTitle);
        youlikeIntent.putExtra("vid", mVid);
        startActivity(youlikeIntent);
    }

    /**
     * 显示删除按钮的dialog
     */
    private void showDeleteDialog() {
        final List<VideoCacheItem> selectList = new ArrayList<>();
        // The checked items are collected before the dialog opens, so confirming deletes exactly
        // this set.
        for (VideoCacheItem bean : mListData) {
            if (bean.checked) {
                selectList.add(bean);
            }
        }
        // An empty selection only shows a toast and opens no dialog.
        if (selectList.size() == 0) {
            ToastUtil.showToast(getString(R.string.select_empty));
        } else {
            new DialogHint(this, getString(R.string.is_delete), null, new DialogHint.ConfirmListener() {
                @Override
                public void confirm() {
                    deleteItems(selectList);
                }
            });
        }
    }

    /**
     * 删除选中
     * @param selectList
     */
    private void deleteItems(final List<VideoCacheItem> selectList) {
        final AlertDialog dialog = DialogShower.showPending(this);
        // Folder deletion runs off the main thread; the UI changes are posted back to the main
        // Handler.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (VideoCacheItem bean : selectList) {
                        FileUtils.deleteFolder(bean.storedPath + bean.title);
                    }
                    mListData.removeAll(selectList);
                    UstvApplication.instance.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setDataList(mListData);
                            ToastUtil.showToast(getString(R.string.delete_success));
                        }
                    });
                } finally {
                    UstvApplication.instance.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * 全选
     */
    private void checkAll() {
        // The first tap checks every item and the label switches to cancel; the next tap unchecks
        // them all.
        mIsCheckAll = !mIsCheckAll;
        if (!mIsCheckAll) {
            mCheckAllTV.setText(getString(R.string.check_all));
            selectAll(mIsCheckAll);
        } else {
            mCheckAllTV.setText(getString(R.string.cancel_check_all));
            selectAll(mIsCheckAll);
        }
    }

    /**
     * 全选/全取消
     * @param isCheckAll
     */
    private void selectAll(boolean isCheckAll) {
        // The pending dialog is shown and dismissed within this same main-thread call, around the
        // loop over the items.
        AlertDialog dialog = DialogShower.showPending(this);
        for (VideoCacheItem bean : mListData) {
            bean.checked = isCheckAll;
        }
        dialog.dismiss();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 显示编辑状态
     */
    private void setEditEvent() {
        mIsEdit = !mIsEdit;
        if (mIsEdit) {
            mBottomRL.setVisibility(View.VISIBLE);
        } else {
            // Leaving edit mode clears every check and the select-all state, so the next edit
            // session starts with nothing selected.
            mBottomRL.setVisibility(View.GONE);
            mIsCheckAll = false;
            mCheckAllTV.setText(getString(R.string.check_all));
            for (VideoCacheItem bean : mListData) {
                bean.checked = false;
            }
        }
        // The adapter learns the new mode after the checks are cleared, so leaving edit mode shows
        // no item as checked.
        mAdapter.setIsEdit(mIsEdit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRefreshStorageTask != null) {
            // Without this removal the application Handler would keep running the loop after the
            // activity is gone and keep touching its views.
            UstvApplication.instance.remove(mRefreshStorageTask);
        }
    }

}
