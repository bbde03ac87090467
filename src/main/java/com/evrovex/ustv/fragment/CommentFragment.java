/*
 * Shows the signed-in user's own comments as a paged, pull-to-refresh list and lets the user
 * select and delete them in bulk. Pages are fetched by requestData and merged by loadSuccess into
 * mListData, which the adapter displays; selection lives in each entry's isSelect flag, so the
 * check-all, delete and cancel paths all read or write that one list. Edit mode is switched from
 * outside through RxBus events (edit clicks, login, logout, new comments), and each change is
 * echoed back as a MyEditEvent so other listeners stay in step. initData relies on the views
 * looked up in initView, and onDestroyView releases the bus subscriptions.
 */
package com.evrovex.ustv.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.UserCommentAdapter;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.EmptyEntity;
import com.evrovex.ustv.network.entity.UserCommentEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.CancelSelectEvent;
import com.evrovex.ustv.rxjava.event.CommentEvent;
import com.evrovex.ustv.rxjava.event.ExitLoginEvent;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.rxjava.event.MyEditClickEvent;
import com.evrovex.ustv.rxjava.event.MyEditEvent;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.EmptyLayout;
import com.evrovex.ustv.widget.dialog.DialogHint;
import com.evrovex.ustv.widget.dialog.DialogShower;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentFragment extends BaseFragment implements View.OnClickListener {
    private LRecyclerView mRecyclerView;
    private UserCommentAdapter mAdapter;
    /**
     * Backing list handed to the adapter through setDataList; the isSelect flag on each entry is
     * the only record of which comments are selected.
     */
    private List<UserCommentEntity.DataBean> mListData = new ArrayList<>();
    /**
     * One-based page index: it is advanced before a load-more request and rolled back if that
     * request fails, so it names the last page actually loaded.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;

    private EmptyLayout mEmptyLayout;
    /**
     * Holds only the bus subscriptions from initRxBus, which onDestroyView releases; network
     * requests are added to mListSub instead.
     */
    private List<Subscription> mSubList = new ArrayList<>();
    /**
     * True while edit mode is on; onClickEdit toggles it, and logout, a first-page reload or
     * deleting every item forces it back to false.
     */
    private boolean mIsEdit;
    private TextView mCheckAllTV;
    /**
     * Tracks the check-all button: true means every item was selected and the label offers to
     * cancel.
     */
    private boolean mIsCheckAll;
    private TextView mDeleteTV;
    private RelativeLayout mBottomRL;

    @Override
    protected void initData() {
        initRxBus();
        initUI();
    }

    private void initUI() {
        // An empty user id means no one is signed in, so nothing is requested.
        if (TextUtils.isEmpty(SPUtils.getUserId())) {
            // not logged in: show the login prompt
            mEmptyLayout.setErrorType(EmptyLayout.NO_LOGIN);
        } else {
            // The refresh listener installed in initView is what resets mPageNum to 1 and calls
            // requestData.
            mRecyclerView.refresh();
        }
    }

    @Override
    protected void initView(View view) {
        mCheckAllTV = (TextView) view.findViewById(R.id.mCheckAllTV);
        mDeleteTV = (TextView) view.findViewById(R.id.mDeleteTV);
        mBottomRL = (RelativeLayout) view.findViewById(R.id.mBottomRL);
        mCheckAllTV.setOnClickListener(this);
        mDeleteTV.setOnClickListener(this);

        mRecyclerView = (LRecyclerView) view.findViewById(R.id.mRecyclerView);
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.mEmptyLayout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setFooterViewColor(R.color.item_des_color, R.color.item_des_color, R.color.white);

        mAdapter = new UserCommentAdapter(getActivity());
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(lRecyclerViewAdapter);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page one, which makes loadSuccess clear the list
                // and leave edit mode.
                mPageNum = 1;
                requestData();
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with page 3 loaded, load-more asks for page 4; if that fails,
                // requestData steps back to 3 so the next attempt asks for page 4 again.
                mPageNum++;
                requestData();
            }
        });

        mEmptyLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty layout opens login when signed out, otherwise retries the
                // request with the current page index.
                if (TextUtils.isEmpty(SPUtils.getUserId())) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                    requestData();
                }
            }
        });
    }

    /**
     * Lets the host read whether this list is in edit mode.
     */
    public boolean getIsEdit() {
        return mIsEdit;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_comment;
    }

    private void initRxBus() {
        mSubList.add(RxBus.getInstance().toObserverable(MyEditClickEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(myEditClickEvent -> {
                    onClickEdit(myEditClickEvent);
                }));

        mSubList.add(RxBus.getInstance().toObserverable(ExitLoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(exitLoginEvent -> {
                    onExitLogin(exitLoginEvent);
                }));

        mSubList.add(RxBus.getInstance().toObserverable(LoginSuccessEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginEvent -> {
                    onLoginEvent(loginEvent);
                }));

        mSubList.add(RxBus.getInstance().toObserverable(CancelSelectEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cancelSelectEvent -> {
                    onCancelSelect(cancelSelectEvent);
                }));

        mSubList.add(RxBus.getInstance().toObserverable(CommentEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentEvent -> onComment(commentEvent)));
    }

    /**
     * A CommentEvent hides the empty layout and reloads from page one, so a newly posted comment
     * shows up.
     */
    final void onComment(CommentEvent commentEvent) {
        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        mRecyclerView.refresh();
    }

    final void onCancelSelect(CancelSelectEvent cancelSelectEvent) {
        // Only events with type 2 are handled; they reset the check-all flag and label but leave
        // each item's isSelect flag unchanged.
        if (cancelSelectEvent.type == 2) {
            mIsCheckAll = false;
            mCheckAllTV.setText(getString(R.string.check_all));
        }
    }

    final void onLoginEvent(LoginSuccessEvent loginEvent) {
        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        initUI();
    }

    /**
     * Logout leaves edit mode, broadcasts that, clears the selection, then initUI decides between
     * the login prompt and a reload.
     */
    final void onExitLogin(ExitLoginEvent exitLoginEvent) {
        mIsEdit = false;
        RxBus.getInstance().post(new MyEditEvent(mIsEdit));
        cancelEdit();
        mAdapter.setIsEdit(mIsEdit);
        initUI();
    }

    final void onClickEdit(MyEditClickEvent myEditClickEvent) {
        // Events whose currItem is not 2 are ignored.
        if (myEditClickEvent.currItem == 2) {
            // The new mode is broadcast first; leaving edit mode also goes through cancelEdit to
            // hide the bottom bar and clear the selection.
            mIsEdit = !mIsEdit;
            RxBus.getInstance().post(new MyEditEvent(mIsEdit));
            if (mIsEdit) {
                mBottomRL.setVisibility(View.VISIBLE);
            } else {
                cancelEdit();
            }
            mAdapter.setIsEdit(mIsEdit);
        }
    }

    /**
     * Clears the flags without redrawing; both callers call mAdapter.setIsEdit right after to pass
     * the new mode to the adapter.
     */
    private void cancelEdit() {
        mBottomRL.setVisibility(View.GONE);
        mIsCheckAll = false;
        mCheckAllTV.setText(getString(R.string.check_all));
        for (UserCommentEntity.DataBean dataBean : mListData) {
            dataBean.isSelect = false;
        }
    }

    protected void requestData() {
        Map<String, String> map = new HashMap<>();
        // Page index and page size are sent as strings under the "page" and "count" keys.
        map.put("page", "" + mPageNum);
        map.put("count", "" + mPageSize);
        mListSub.add(RetrofitHelper.getUserApi()
                .userComment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                            // refreshComplete is called on both success and failure so the refresh
                            // or load-more indicator always stops.
                            mRecyclerView.refreshComplete(mPageSize);
                            // Only busCode "0" counts as success; any other code shows busMsg and,
                            // past page one, rolls the page index back.
                            if (TextUtils.equals("0", entity.busCode)) {
                                loadSuccess(entity.commList);
                            } else {
                                // The guard keeps the index from dropping below 1 when the first
                                // page fails.
                                if (mPageNum > 1) {
                                    mPageNum--;
                                }
                                ToastUtil.showToast(entity.busMsg);
                            }
                        }
                        , throwable -> {
                            if (mPageNum > 1) {
                                mPageNum--;
                            }
                            // A network failure shows the error layout even when only a later page
                            // failed.
                            mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                            mRecyclerView.refreshComplete(mPageSize);
                            ToastUtil.showNotNetworkToast();
                        }
                )
        );
    }

    private void loadSuccess(List<UserCommentEntity.DataBean> data) {
        // A first-page result resets everything: the old list, the bottom bar, check-all and edit
        // mode, with the change broadcast.
        if (mPageNum == 1) {
            mListData.clear();
            mBottomRL.setVisibility(View.GONE);
            mIsCheckAll = false;
            mIsEdit = false;
            mCheckAllTV.setText(getString(R.string.check_all));
            mAdapter.setIsEdit(mIsEdit);
            RxBus.getInstance().post(new MyEditEvent(mIsEdit));
        }
        if (!CommonUtils.isEmptyCollection(data)) {
            mListData.addAll(data);
            mAdapter.setDataList(mListData);
            // A short page marks the end: with 10 per page, 7 results turn load-more off; an empty
            // or null page skips this block, so setNoMore is not called.
            if (data.size() < mPageSize) {
                mRecyclerView.setNoMore(true);
            }
        }
        // Shows the clickable empty state only when nothing at all has been loaded.
        if (mListData.size() == 0) {
            // nothing to show
            mEmptyLayout.setErrorType(EmptyLayout.NO_DATA_CLICK);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null and already-ended subscriptions are skipped.
        for (Subscription subscription : mSubList) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mCheckAllTV:
                checkAll();
                break;
            case R.id.mDeleteTV:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        // Captured once as a final value, so the confirm callback deletes the selection that
        // existed when Delete was tapped.
        final String ids = getCommentIds();
        if (TextUtils.isEmpty(ids)) {
            ToastUtil.showToast(getString(R.string.select_empty));
        } else {
            new DialogHint(getActivity(), getString(R.string.is_delete), null, new DialogHint.ConfirmListener() {
                @Override
                public void confirm() {
                    delete(ids);
                }
            });
        }
    }

    /**
     * Sends the comma-joined comment ids in a single request under the "cids" key.
     */
    private void delete(String ids) {
        Map<String, String> map = new HashMap<>();
        map.put("cids", ids);
        final AlertDialog dialog = DialogShower.showPending(getActivity());
        // The pending dialog is dismissed on both the success and error paths. The subscription
        // ends with the view, so no answer reaches a fragment that has left.
        mListSub.add(RetrofitHelper.getCommentApi().deleteComment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((EmptyEntity entity) -> {
                            dialog.dismiss();
                            if (TextUtils.equals("0", entity.busCode)) {
                                // The server accepted the delete, so the selected entries are
                                // removed locally instead of reloading.
                                updateData();
                                ToastUtil.showToast(getString(R.string.delete_success));
                            } else {
                                ToastUtil.showToast(entity.busMsg);
                            }
                        }
                        , throwable -> {
                            dialog.dismiss();
                            ToastUtil.showNotNetworkToast();
                        }
                ));
    }

    private void updateData() {
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // from the list inside a for-each loop would throw.
        Iterator<UserCommentEntity.DataBean> iterator = mListData.iterator();
        while (iterator.hasNext()) {
            UserCommentEntity.DataBean dataBean = iterator.next();
            if (dataBean.isSelect) {
                iterator.remove();
            }
        }
        mAdapter.setDataList(mListData);
        // If the delete emptied the list, the same reset as a first-page load is applied, plus the
        // empty layout.
        if (mListData.size() == 0) {
            mEmptyLayout.setErrorType(EmptyLayout.NO_DATA_CLICK);
            mBottomRL.setVisibility(View.GONE);
            mIsCheckAll = false;
            mIsEdit = false;
            mCheckAllTV.setText(getString(R.string.check_all));
            mAdapter.setIsEdit(mIsEdit);
            RxBus.getInstance().post(new MyEditEvent(mIsEdit));
        }
    }

    /**
     * Joins the cid of each selected entry with commas and no trailing comma; selected cids 5, 9
     * and 12 give "5,9,12", and no selection gives an empty string, which showDeleteDialog reports
     * as nothing selected.
     */
    private String getCommentIds() {
        String ids;
        List<UserCommentEntity.DataBean> tempList = new ArrayList<>();
        for (UserCommentEntity.DataBean dataBean : mListData) {
            if (dataBean.isSelect) {
                tempList.add(dataBean);
            }
        }
        if (tempList.size() == 0) {
            ids = "";
        } else {
            ids = "";
            for (int i = 0; i < tempList.size(); i++) {
                if (i == tempList.size() - 1) {
                    ids += tempList.get(i).cid;
                } else {
                    ids += tempList.get(i).cid + ",";
                }
            }
        }
        return ids;
    }

    private void checkAll() {
        // Flips the state; the label then names what the next tap will do.
        mIsCheckAll = !mIsCheckAll;
        if (!mIsCheckAll) {
            mCheckAllTV.setText(getString(R.string.check_all));
            cancelSelect();
        } else {
            mCheckAllTV.setText(getString(R.string.cancel_check_all));
            checkAllSelect();
        }
    }

    private void checkAllSelect() {
        // The pending dialog is shown and dismissed on the same thread around the loop, and
        // notifyDataSetChanged then redraws every row with its new flag.
        AlertDialog dialog = DialogShower.showPending(getActivity());
        for (UserCommentEntity.DataBean dataBean : mListData) {
            dataBean.isSelect = true;
        }
        dialog.dismiss();
        mAdapter.notifyDataSetChanged();
    }

    private void cancelSelect() {
        // Mirrors checkAllSelect, clearing every item's flag instead of setting it.
        AlertDialog dialog = DialogShower.showPending(getActivity());
        for (UserCommentEntity.DataBean dataBean : mListData) {
            dataBean.isSelect = false;
        }
        dialog.dismiss();
        mAdapter.notifyDataSetChanged();
    }
}
