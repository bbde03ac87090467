/*
 * Shows a paged list of comments for one video code and lets the user post a new comment or reply
 * to a chosen one. initView builds the list, and both its refresh and load-more listeners call
 * requestData, which pages through mPageNum. initData uses mAdapter and mRecyclerView set in
 * initView, subscribes to bus events and starts the first load. Tapping a row stores it in
 * mSelectBean, and a later send event goes to replyRequest when a row is selected or to
 * commentRequest when none is. All subscriptions are collected in mListSub.
 */
package com.evrovex.ustv.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.ForumAdapter;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.CommentListEntity;
import com.evrovex.ustv.network.entity.SendCommentEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.CommentEvent;
import com.evrovex.ustv.rxjava.event.ForumCancelRelayEvent;
import com.evrovex.ustv.rxjava.event.ForumCommentClickEvent;
import com.evrovex.ustv.rxjava.event.ForumCommentSuccessEvent;
import com.evrovex.ustv.rxjava.event.ForumSendCommentEvent;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.EmptyLayout;
import com.evrovex.ustv.widget.dialog.DialogShower;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc 评论列表
 */
public class ForumFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the video code that initView reads back into mVid.
     */
    private static final String DATA_KEY = "data_key";

    /**
     * One-based page to request; refresh resets it to 1, load-more increments it before the
     * request, and a failed request rolls it back so a retry asks for the same page again.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;
    private String mVid;
    private String mEditContent;
    private ForumAdapter mAdapter;
    private LRecyclerView mRecyclerView;
    /**
     * Comment being replied to; null means the next send is a new comment. Item clicks set it,
     * while the cancel event, a successful reply and a failed prefix parse in getComment clear it.
     */
    private CommentListEntity.DataBean mSelectBean;
    /**
     * Backing list for the adapter: page 1 replaces it, later pages append to it, and the user's
     * own new comments are inserted at index 0.
     */
    private List<CommentListEntity.DataBean> mListData = new ArrayList<>();
    private EmptyLayout mEmptyLayout;

    public static Fragment newInstance(String vid) {
        Bundle args = new Bundle();
        args.putString(DATA_KEY, vid);
        Fragment fragment = new ForumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        initRxBus();
        setOnItemClickListener();
        // Starts the first load; the refresh listener registered in initView resets mPageNum to 1
        // and calls requestData.
        mRecyclerView.refresh();
    }

    /**
     * 注册各种RxBus
     */
    private void initRxBus() {
        // Cancelling the reply drops the selection, so the next send posts a plain comment.
        mListSub.add(RxBus.getInstance().toObserverable(ForumCancelRelayEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(event -> mSelectBean = null));

        mListSub.add(RxBus.getInstance().toObserverable(ForumSendCommentEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(event -> {
                // Both request methods read the text from this field, not from the event, so it
                // must be stored before dispatching.
                mEditContent = event.content;
                if (mSelectBean == null) {
                    // 提交评论
                    commentRequest();
                } else {
                    // 提交回复
                    replyRequest();
                }
            }));
    }

    private void setOnItemClickListener() {
        mAdapter.setOnItemClickListener(dataBean -> {
            // A click event is posted only when the selection changes, so tapping the same row
            // twice posts it once.
            if (mSelectBean != dataBean) {
                mSelectBean = dataBean;
                RxBus.getInstance().post(new ForumCommentClickEvent(dataBean));
            }
        });
    }

    /**
     * 获取回复内容的头部字符
     *
     * @return string
     */
    private String getReplyText() {
        // The prefix shown in the input box when replying, for example "Reply Ann: " (11
        // characters) if the reply string is "Reply" and memName is "Ann"; it is empty when
        // nothing is selected.
        return mSelectBean != null ? getString(R.string.reply) + " " + mSelectBean.memName + ": " : "";
    }

    /**
     * 提交回复
     */
    private void replyRequest() {
        // The reply body is the input with the prefix removed; if it is empty, nothing is sent and
        // no dialog opens.
        String comment = getComment();
        if (comment.length() == 0) {
            return;
        }
        AlertDialog dialog = DialogShower.showPending(getActivity());
        Map<String, String> map = new HashMap<>();
        // getComment clears mSelectBean only on a path that returns an empty string, so the early
        // return keeps this dereference off null.
        map.put("cid", mSelectBean.cid);
        map.put("content", comment);

        mListSub.add(RetrofitHelper.getCommentApi().commentReply(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(commentEntity -> {
                dialog.dismiss();
                // A busCode of "0" means success; any other code shows the server's busMsg as a
                // toast.
                if (TextUtils.equals("0", commentEntity.busCode)) {
                    // The reply count is bumped locally and the list is redrawn instead of being
                    // reloaded; clearing the selection makes the next send a plain comment again.
                    mSelectBean.replyNum = (mSelectBean.replyNum + 1);
                    mAdapter.notifyDataSetChanged();
                    mSelectBean = null;
                    ToastUtil.showToast(getString(R.string.reply_success));
                    RxBus.getInstance().post(new ForumCommentSuccessEvent());
                } else {
                    ToastUtil.showToast(commentEntity.busMsg);
                }
            }, throwable -> {
                // On a request error, the dialog closes and the selection is kept, so the user can
                // send again.
                dialog.dismiss();
                ToastUtil.showNotNetworkToast();
            }));
    }

    /**
     * 从输入内容中去掉回复头部，解析出评论内容
     *
     * @return string
     */
    private String getComment() {
        String comment = "";

        try {
            String replyText = getReplyText();
            // Only the prefix length is used: "Reply Ann: hi" becomes "hi". If the input is
            // shorter than the prefix, substring throws, and the catch drops the selection and
            // returns an empty string.
            comment = mEditContent.substring(replyText.length(), mEditContent.length());
        } catch (Exception e) {
            e.printStackTrace();
            mSelectBean = null;
        }
        return comment;
    }

    /**
     * 发送评论
     */
    private void commentRequest() {
        // Empty input sends nothing and shows no dialog.
        if (mEditContent.length() == 0) {
            return;
        }
        AlertDialog dialog = DialogShower.showPending(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("code", mVid);
        // The code and type match the ones requestData queries, so the new comment belongs to this
        // list.
        map.put("type", "tv");
        map.put("content", mEditContent);

        mListSub.add(RetrofitHelper.getCommentApi().sendComment(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(commentEntity -> {
                dialog.dismiss();
                if (TextUtils.equals("0", commentEntity.busCode)) {
                    // The new comment is shown locally without a refetch; CommentEvent is posted
                    // as well as the success event that replies also post.
                    addCommentData(commentEntity, mEditContent);
                    ToastUtil.showToast(getActivity().getString(R.string.comment_success));
                    RxBus.getInstance().post(new ForumCommentSuccessEvent());
                    RxBus.getInstance().post(new CommentEvent());
                } else {
                    ToastUtil.showToast(commentEntity.busMsg);
                }
            }, throwable -> {
                dialog.dismiss();
                ToastUtil.showNotNetworkToast();
            }));
    }

    /**
     * 发送评论成功后，立即把对应的评论添加并刷新界面
     *
     * @param commentEntity commentEntity
     */
    private void addCommentData(SendCommentEntity commentEntity, String content) {
        // The row is built from the server's cid and addTime plus the stored user id, avatar and
        // name; its counters start at zero and it is not yet praised.
        CommentListEntity.DataBean dataBean = new CommentListEntity.DataBean();
        dataBean.cid = commentEntity.cid;
        dataBean.memCode = SPUtils.getUserId();
        dataBean.memImg = (String) SPUtils.get("user_img", "");
        dataBean.memName = (String) SPUtils.get("user_name", "");
        dataBean.isPraise = false;
        dataBean.praiseNum = 0;
        dataBean.replyNum = 0;
        dataBean.addTime = commentEntity.addTime;
        dataBean.content = content;

        // Index 0 puts the newest comment at the top.
        mListData.add(0, dataBean);
        mAdapter.setDataList(mListData);
    }

    @Override
    protected void initView(View view) {
        mVid = getArguments().getString(DATA_KEY);
        mRecyclerView = (LRecyclerView) view.findViewById(R.id.mRecyclerView);
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.mEmptyLayout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setFooterViewColor(R.color.item_des_color, R.color.item_des_color, R.color.white);
        mAdapter = new ForumAdapter(getActivity(), mVid);
        LRecyclerViewAdapter adapter = new LRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(adapter);
        View emptyView = view.findViewById(R.id.mEmptyViewForum);
        // The empty view posts the same click event as rows, but with null and without touching
        // mSelectBean.
        emptyView.setOnClickListener(v -> {
            RxBus.getInstance().post(new ForumCommentClickEvent(null));
        });
        mRecyclerView.setEmptyView(emptyView);

        mRecyclerView.setOnRefreshListener(() -> {
            mPageNum = 1;
            requestData();
        });

        mRecyclerView.setOnLoadMoreListener(() -> {
            mPageNum += 1;
            requestData();
        });

        // Without a stored user id the error layout opens login; otherwise it shows loading and
        // retries the current page.
        mEmptyLayout.setClickListener(v -> {
            if (TextUtils.isEmpty(SPUtils.getUserId())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                requestData();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forum;
    }

    protected void requestData() {
        Map<String, String> map = new HashMap<>();
        map.put("code", mVid);
        map.put("type", "tv");
        // Page and count are sent as strings; after a refresh and three load-mores, this asks for
        // page 4 with count 10.
        map.put("page", "" + mPageNum);
        map.put("count", "" + mPageSize);

        mListSub.add(RetrofitHelper.getCommentApi().getCommentList(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(data -> {
                // On any server response, the error layout is hidden and the refresh or load-more
                // indicator is ended before the busCode is checked.
                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                mRecyclerView.refreshComplete(mPageSize);

                if (TextUtils.equals("0", data.busCode)) {
                    loadSuccess(data.commList);
                } else {
                    // A failed page is rolled back so the next load-more asks for it again; page 1
                    // is never decremented.
                    if (mPageNum > 1) {
                        mPageNum -= 1;
                    }
                    ToastUtil.showToast(data.busMsg);
                }
            }, throwable -> {
                if (mPageNum > 1) {
                    mPageNum -= 1;
                }
                // A network failure shows the error layout whichever page was requested.
                mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                mRecyclerView.refreshComplete(mPageSize);
                ToastUtil.showNotNetworkToast();
            }));
    }

    private void loadSuccess(List<CommentListEntity.DataBean> data) {
        // A null commList leaves the list unchanged.
        if (data != null) {
            if (mPageNum == 1) {
                // 第一页数据，直接清空
                mListData.clear();
            }
            mListData.addAll(data);
            mAdapter.setDataList(mListData);

            // A short page (for example 7 of 10) marks the end; a full last page costs one more
            // request, which comes back short.
            if (data.size() < mPageSize) {
                // 设置没有更多
                mRecyclerView.setNoMore(true);
            }
        }
    }

}
