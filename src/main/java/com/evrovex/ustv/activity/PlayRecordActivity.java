/*
 * Lists the current user's play records and lets them select and delete records. initData builds
 * the list, adapter and empty view once, while onResume reloads the records from the database each
 * time the screen comes back. The title button toggles edit mode, which shows the bottom bar with
 * select-all and delete. Selection lives in each record's isSelect flag, which select-all,
 * entering edit mode and deletion all read or write. setTitleRightShow hides the edit button and
 * bottom bar whenever the list is empty.
 */
package com.evrovex.ustv.activity;

import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.PlayRecordAdapter;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.db.DBUtils;
import com.evrovex.ustv.db.table.PlayRecordTable;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.EmptyLayout;
import com.evrovex.ustv.widget.dialog.DialogHint;
import com.evrovex.ustv.widget.dialog.DialogShower;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 播放记录
 */
public class PlayRecordActivity extends BaseActivity {
    @BindView(R.id.mTitleTV)
    TextView mTitleTV;
    @BindView(R.id.mTitleRightTV)
    TextView mTitleRightTV;
    @BindView(R.id.mRecyclerView)
    LRecyclerView mRecyclerView;
    @BindView(R.id.mEmptyLayout)
    EmptyLayout mEmptyLayout;
    @BindView(R.id.mBottomLL)
    LinearLayout mBottomLL;

    @BindView(R.id.mDeleteTV)
    TextView mDeleteTV;
    @BindView(R.id.mCheckAllTV)
    TextView mCheckAllTV;

    private PlayRecordAdapter mAdapter;
    /**
     * True while the bottom bar with delete and select-all is shown; flipped by each tap on the
     * title button.
     */
    private boolean mIsEdit;
    /**
     * Tracks what the next select-all tap undoes; setEditUI resets it to false on entering edit
     * mode.
     */
    private boolean mIsCheckAll;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_record;
    }

    @Override
    protected void initData() {
        mTitleTV.setText(getString(R.string.watch_record));
        mTitleRightTV.setText(getString(R.string.edit));

        mAdapter = new PlayRecordAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(lRecyclerViewAdapter);

        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadMoreEnabled(false);

        mEmptyLayout.setErrorType(EmptyLayout.NO_DATA);
        mRecyclerView.setEmptyView(mEmptyLayout);
    }

    private void loadData() {
        // Only records stored under the logged-in user's id are loaded, and the adapter gets the
        // reversed query order.
        List<PlayRecordTable> list = DBUtils.queryAllPlayRecord(SPUtils.getUserId());
        Collections.reverse(list);
        mAdapter.setDataList(list);
        setTitleRightShow(list);
    }

    /**
     * Reloading here rather than in initData picks up records written while another screen was in
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * The empty branch also hides the bottom bar, but the non-empty branch leaves it as edit mode
     * set it.
     */
    private void setTitleRightShow(List<PlayRecordTable> list) {
        if (CommonUtils.isEmptyCollection(list)) {
            mTitleRightTV.setVisibility(View.GONE);
            mBottomLL.setVisibility(View.GONE);
        } else {
            mTitleRightTV.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.mBackIV, R.id.mTitleRightTV, R.id.mDeleteTV, R.id.mCheckAllTV})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mBackIV:
                finish();
                break;
            case R.id.mTitleRightTV:
                mIsEdit = !mIsEdit;
                setEditUI();
                break;
            case R.id.mDeleteTV:
                deletePlayRecord();
                break;
            case R.id.mCheckAllTV:
                mIsCheckAll = !mIsCheckAll;
                setCheckAllState();
                break;
        }
    }

    /**
     * Gathers the records whose isSelect flag is set. With none selected it shows a toast instead
     * of the confirm dialog.
     */
    private void deletePlayRecord() {
        List<PlayRecordTable> list = new ArrayList<>();
        for (PlayRecordTable table : mAdapter.getDataList()) {
            if (table.isSelect) {
                list.add(table);
            }
        }
        if (list.size() > 0) {
            showDeleteDialog(list);
        } else {
            ToastUtil.showToast(getString(R.string.select_empty));
        }
    }

    private void showDeleteDialog(final List<PlayRecordTable> list) {
        new DialogHint(this, getString(R.string.is_delete), null, new DialogHint.ConfirmListener() {
            @Override
            public void confirm() {
                // The pending dialog is dismissed on both the success and the exception path, so a
                // failed delete does not leave it open.
                AlertDialog dialog = DialogShower.showPending(PlayRecordActivity.this);
                try {
                    for (PlayRecordTable table : list) {
                        DBUtils.deletePlayRecord(table.videoId);
                    }
                    // The list holds the same objects taken from the adapter's data, so removeAll
                    // drops exactly the deleted rows.
                    mAdapter.getDataList().removeAll(list);
                    mAdapter.notifyDataSetChanged();
                    // Rechecks emptiness so that deleting the last record hides the edit button
                    // and bottom bar.
                    setTitleRightShow(mAdapter.getDataList());
                    dialog.dismiss();
                } catch (Exception e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    private void setCheckAllState() {
        checkAllState(mIsCheckAll);
        mAdapter.notifyDataSetChanged();
    }

    private void setEditUI() {
        // Entering edit sets the label to "check all" and clears every selection. For example,
        // after a select-all and cancel, reopening edit starts with nothing selected.
        setCheckAllUI(!mIsEdit);
        if (mIsEdit) {
            mIsCheckAll = false;
            checkAllState(false);
            mTitleRightTV.setText(getString(R.string.cancel));
            mBottomLL.setVisibility(View.VISIBLE);

        } else {
            mTitleRightTV.setText(getString(R.string.edit));
            mBottomLL.setVisibility(View.GONE);
        }
        mAdapter.setIsEdit(mIsEdit);
    }

    /**
     * Sets the label and every record's flag together. setCheckAllState then calls
     * notifyDataSetChanged so the rows redraw.
     */
    private void checkAllState(boolean checkAll) {
        setCheckAllUI(checkAll);
        for (PlayRecordTable table : mAdapter.getDataList()) {
            table.isSelect = checkAll;
        }
    }

    /**
     * True shows the cancel-select-all text in the muted color; false shows select-all in app
     * yellow.
     */
    private void setCheckAllUI(boolean checkAll) {
        if (checkAll) {
            mCheckAllTV.setText(getString(R.string.cancel_check_all));
            mCheckAllTV.setTextColor(getResources().getColor(R.color.item_des_color));
        } else {
            mCheckAllTV.setText(getString(R.string.check_all));
            mCheckAllTV.setTextColor(getResources().getColor(R.color.app_yellow));
        }
    }
}
