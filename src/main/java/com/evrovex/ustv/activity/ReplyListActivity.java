/*
 * Shows one comment, passed in the Intent extra "comment", as a header above a paged list of its
 * replies, and lets the user reply, delete replies and like or unlike that comment. initData reads
 * the comment, then builds the list, then the header, which creates the adapter and requests page
 * 1, and finally wires the input box. Tapping a reply makes it the target: the box is prefixed
 * with getReplyText(), and the text watcher, key and click listeners and getComment all measure
 * that prefix, so mSelectBean and the box text must stay in step. Network calls run on the io
 * scheduler, deliver results on the main thread and are added to mListSub; mCommentBean is changed
 * in place by the like, reply and delete handlers.
 */
package com.evrovex.ustv.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.ReplyListAdapter;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.inface.MyTextWatcher;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.CommentListEntity;
import com.evrovex.ustv.network.entity.CommentReplyEntity;
import com.evrovex.ustv.network.entity.EmptyEntity;
import com.evrovex.ustv.network.entity.ReplyListEntity;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.DateUtils;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.widget.dialog.DialogHint;
import com.evrovex.ustv.widget.dialog.DialogShower;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReplyListActivity extends BaseActivity {
    /**
     * Limit for the user's own text only; while a reply is targeted the prefix length is added, so
     * an 11-character prefix allows 61 characters in the box.
     */
    private static final int COMMENT_LENGTH = 50;
    @BindView(R.id.mCommentET)
    EditText mCommentET;
    @BindView(R.id.mSendTV)
    TextView mSendTV;
    @BindView(R.id.mTitleTV)
    TextView mTitleTV;
    /**
     * Must be set before addHeadView runs, since the header, every request's "cid" and the like
     * and count handlers all read it.
     */
    private CommentListEntity.DataBean mCommentBean;
    @BindView(R.id.mRecyclerView)
    LRecyclerView mRecyclerView;
    private ReplyListAdapter mAdapter;
    /**
     * 1-based page sent as "page"; refresh resets it to 1, load more increments it before
     * requesting, and a failed or refused request steps it back.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;
    private TextView mTopCommentTV;
    /**
     * Single list handed to the adapter after every change: page 1 replaces it, later pages
     * append, and new replies are inserted at index 0.
     */
    private List<ReplyListEntity.DataBean> mListData = new ArrayList<>();
    /**
     * Reply being answered, or null when replying to the top comment; while set, the box text
     * begins with getReplyText().
     */
    private ReplyListEntity.DataBean mSelectBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_list;
    }

    @Override
    protected void initData() {
        mCommentBean = (CommentListEntity.DataBean) getIntent().getSerializableExtra("comment");
        mTitleTV.setText(getString(R.string.comment_reply));
        // The list must be configured before addHeadView, which sets its adapter and fires the
        // first request.
        initRecyclerView();
        addHeadView();
        initComment();
    }

    private void initComment() {
        mCommentET.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With no target the box may hold 50 characters; with a target the prefix is both
                // allowed on top of the limit and treated as the empty state.
                int maxLength = COMMENT_LENGTH;
                int prefixLength = 0;
                if (mSelectBean != null) {
                    maxLength = maxLength + getReplyText().length();
                    prefixLength = getReplyText().length();
                }
                String comment = mCommentET.getText().toString();
                // Text no longer than the prefix counts as empty and greys the send button;
                // anything typed after it turns it yellow.
                if (comment.length() == prefixLength) {
                    mSendTV.setTextColor(getResources().getColor(R.color.item_des_color));
                } else {
                    mSendTV.setTextColor(getResources().getColor(R.color.app_yellow));
                    if (comment.length() > maxLength) {
                        // setText re-enters this watcher, but the text is then exactly maxLength,
                        // so it does not truncate again; the cursor is moved to the end because
                        // setText resets it.
                        mCommentET.setText(comment.substring(0, maxLength));
                        mCommentET.setSelection(mCommentET.getText().length());
                    }
                }
            }
        });

        mCommentET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Pressing delete with the cursor inside or just after the prefix, or with only
                // the prefix left, drops the target and clears the whole box instead of removing
                // one character.
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mSelectBean != null) {
                        String replyText = getReplyText();
                        // Example: prefix of length 11, cursor at 11, so delete clears the target
                        // rather than removing the colon's trailing space.
                        if (mCommentET.getSelectionEnd() <= replyText.length()
                                || mCommentET.getText().toString().length() == replyText.length()) {
                            mSelectBean = null;
                            setReplyUI();
                        }
                    }

                }
                // Returning false leaves the key to the EditText's own handling after this check.
                return false;
            }
        });

        mCommentET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the cursor out of the prefix: a tap that lands inside it moves the cursor
                // to just after it.
                try {
                    if (mSelectBean != null) {
                        int selectionStart = mCommentET.getSelectionStart();
                        // 如果超出边界就设置回编辑区
                        if (selectionStart < getReplyText().length()) {
                            mCommentET.setSelection(getReplyText().length());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 如果有异常就清空输入框
                    mSelectBean = null;
                    mCommentET.setText("");
                }

            }
        });
    }

    private void setItemClickListener() {
        mAdapter.setOnItemClickListener(new ReplyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ReplyListEntity.DataBean bean) {
                // Tapping the current target again does nothing, so typed text survives; tapping
                // another reply replaces the whole box with the new prefix, discarding anything
                // typed.
                if (mSelectBean != bean) {
                    mSelectBean = bean;
                    setReplyUI();
                    mCommentET.requestFocus();
                    CommonUtils.showKeyboard(mCommentET);
                }
            }
        });
    }

    private void setReplyUI() {
        if (mSelectBean == null) {
            // Clearing the box fires the text watcher, which then greys the send button.
            mCommentET.setText("");
        } else {
            String reply = getReplyText();
            mCommentET.setText(reply);
            mCommentET.setSelection(reply.length());
        }
    }

    private String getReplyText() {
        // Prefix is the reply string, a space, the target's memName and ": "; empty when there is
        // no target, so getComment returns the whole box.
        return mSelectBean != null ? getString(R.string.reply) + " " + mSelectBean.memName + ": " : "";
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setFooterViewColor(R.color.item_des_color, R.color.item_des_color, R.color.white);

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 so loadSuccess replaces rather than appends.
                mPageNum = 1;
                requestData();
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPageNum++;
                requestData();
            }
        });
    }

    private void requestData() {
        Map<String, String> map = new HashMap<>();
        map.put("cid", mCommentBean.cid);
        // page and count are sent as decimal strings.
        map.put("page", "" + mPageNum);
        map.put("count", "" + mPageSize);
        mListSub.add(RetrofitHelper.getCommentApi()
                .getReplyList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // The refresh or load-more indicator is stopped before checking busCode, so it
                    // stops even when the server refuses.
                    mRecyclerView.refreshComplete(mPageSize);
                    // busCode "0" means success; otherwise the list is kept and the page rolled
                    // back, so going from page 2 to 3 and failing leaves 2, and the next load more
                    // asks for 3 again.
                    if (TextUtils.equals("0", entity.busCode)) {
                        loadSuccess(entity.replyList);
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
                    ToastUtil.showNotNetworkToast();
                }));
    }

    private void loadSuccess(List<ReplyListEntity.DataBean> data) {
        // A null list changes nothing, and setNoMore is not called.
        if (data != null) {
            if (mPageNum == 1) {
                mListData.clear();
            }
            mListData.addAll(data);
            mAdapter.setDataList(mListData);
            // A short page ends paging: 7 items with a page size of 10 marks no more, while a full
            // page of 10 still allows another load.
            if (data.size() < mPageSize) {
                mRecyclerView.setNoMore(true);
            }
        }
    }

    /**
     * 添加评论列表头部view
     */
    private void addHeadView() {
        // Header views are filled from mCommentBean; mTopCommentTV is kept as a field so reply and
        // delete handlers can update the reply count.
        View headView = LayoutInflater.from(this).inflate(R.layout.head_comment_list, null);

        ImageView ivHead = (ImageView) headView.findViewById(R.id.iv_img);
        TextView tvName = (TextView) headView.findViewById(R.id.tv_name);
        ImageView ivApprove = (ImageView) headView.findViewById(R.id.iv_approve);
        TextView tvApprove = (TextView) headView.findViewById(R.id.tv_approve);
        mTopCommentTV = (TextView) headView.findViewById(R.id.tv_comment);
        TextView tvTime = (TextView) headView.findViewById(R.id.tv_time);
        TextView tvContent = (TextView) headView.findViewById(R.id.tv_content);

        GlideUtils.showCircleHead(mCommentBean.memImg, ivHead);
        setHeadClickListener(ivHead);
        tvName.setText(mCommentBean.memName);
        setApproveUI(ivApprove);
        setApproveListener(ivApprove, tvApprove);
        tvApprove.setText(NumberUtils.formatNumber(mCommentBean.praiseNum));
        mTopCommentTV.setText(NumberUtils.formatNumber(mCommentBean.replyNum));
        tvTime.setText(DateUtils.getAddTime(mCommentBean.addTime));
        tvContent.setText(mCommentBean.content);

        // The adapter is wrapped in an LRecyclerViewAdapter that carries the header; item and
        // delete listeners need mAdapter to exist, and page 1 is requested last.
        mAdapter = new ReplyListAdapter(this);
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        lRecyclerViewAdapter.addHeaderView(headView);
        mRecyclerView.setAdapter(lRecyclerViewAdapter);

        setItemClickListener();
        setReplyDeleteListener();
        requestData();
    }

    private void setReplyDeleteListener() {
        mAdapter.setReplyDeleteListener(bean -> {
            // Deletion runs only from the confirm callback of DialogHint.
            new DialogHint(this, getString(R.string.is_delete), null, () -> {
                deleteRequest(bean);
            });
        });
    }

    private void deleteRequest(ReplyListEntity.DataBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("rid", bean.rid);
        // The pending dialog is dismissed on both success and error paths.
        AlertDialog dialog = DialogShower.showPending(this);
        mListSub.add(RetrofitHelper.getCommentApi()
                .deleteReply(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    // A refused delete (busCode not "0") keeps the reply and shows the server's message.
                    if (!TextUtils.equals("0", entity.busCode)) {
                        ToastUtil.showToast(entity.busMsg);
                        return;
                    }
                    // The reply is dropped from the local list without reloading the page.
                    mListData.remove(bean);
                    mAdapter.setDataList(mListData);
                    // Count is clamped at zero: a replyNum of 0 would become -1, then reset to 0.
                    mCommentBean.replyNum--;
                    if (mCommentBean.replyNum < 0) {
                        mCommentBean.replyNum = 0;
                    }
                    mTopCommentTV.setText(NumberUtils.formatNumber(mCommentBean.replyNum));
                    ToastUtil.showToast(getString(R.string.delete_success));
                }, throwable -> {
                    dialog.dismiss();
                    ToastUtil.showNotNetworkToast();
                }));

    }

    private void setHeadClickListener(ImageView ivHead) {
        ivHead.setOnClickListener(view -> {
            Intent intent = new Intent(this, OtherPersonalCenterActivity.class);
            // The commenter's memCode is passed as "user_id".
            intent.putExtra("user_id", mCommentBean.memCode);
            startActivity(intent);
        });
    }

    /**
     * 点赞设置
     *
     * @param ivApprove
     * @param tvApprove
     */
    private void setApproveListener(ImageView ivApprove, TextView tvApprove) {
        ivApprove.setOnClickListener(view -> {
            // Offline taps toggle nothing, since the check comes before approveRequest.
            if (CommonUtils.isNetworkAvailable()) {
                approveRequest(ivApprove, tvApprove);
            } else {
                ToastUtil.showToast(getString(R.string.net_useless));
            }
        });
    }

    /**
     * 点赞网络请求
     *
     * @param ivApprove
     * @param tvApprove
     */
    private void approveRequest(ImageView ivApprove, TextView tvApprove) {
        // The like is toggled before the request is sent, so "sts" carries the new state. A failed or
        // refused request toggles it back.
        mCommentBean.isPraise = !mCommentBean.isPraise;
        // setApproveNum reads the already flipped isPraise: praiseNum 5 while unliked becomes
        // liked with 6.
        setApproveNum(tvApprove);
        setApproveUI(ivApprove);

        Map<String, String> map = new HashMap<>();
        map.put("cid", mCommentBean.cid);
        map.put("sts", mCommentBean.isPraise ? "1" : "0");
        AlertDialog dialog = DialogShower.showPending(this);
        mListSub.add(RetrofitHelper.getCommentApi()
                .commentApprove(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    if (!TextUtils.equals("0", entity.busCode)) {
                        // Refused by the server (for example logged out): toggled back as on failure.
                        mCommentBean.isPraise = !mCommentBean.isPraise;
                        setApproveNum(tvApprove);
                        setApproveUI(ivApprove);
                        ToastUtil.showToast(entity.busMsg);
                    } else if (mCommentBean.isPraise) {
                        ToastUtil.showToast(getString(R.string.approve_success));
                    } else {
                        ToastUtil.showToast(getString(R.string.cancel_approve));
                    }
                }, throwable -> {
                    // Flipping isPraise again and calling setApproveNum reverses the optimistic
                    // change, so 6 liked returns to 5 unliked.
                    mCommentBean.isPraise = !mCommentBean.isPraise;
                    setApproveNum(tvApprove);
                    setApproveUI(ivApprove);
                    dialog.dismiss();
                    ToastUtil.showNotNetworkToast();
                }));
    }

    /**
     * Adds one when the comment is now liked and subtracts one when not; callers flip isPraise
     * immediately before, so each call undoes or applies one toggle.
     */
    private void setApproveNum(TextView tvApprove) {
        if (mCommentBean.isPraise) {
            mCommentBean.praiseNum = mCommentBean.praiseNum + 1;
        } else {
            mCommentBean.praiseNum = mCommentBean.praiseNum - 1;
        }
        tvApprove.setText(NumberUtils.formatNumber(mCommentBean.praiseNum));
    }

    private void setApproveUI(ImageView ivApprove) {
        if (mCommentBean.isPraise) {
            ivApprove.setImageResource(R.mipmap.approved);
        } else {
            ivApprove.setImageResource(R.mipmap.approve);
        }
    }

    /**
     * Back finishes the activity; send posts the reply in the box.
     */
    @OnClick({R.id.mBackIV,R.id.mSendTV})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mSendTV:
                replyRequest();
                break;
            case R.id.mBackIV:
                finish();
                break;
            default:
                break;
        }
    }

    private void replyRequest() {
        String comment = getComment();
        // An empty box, a box holding only the prefix, or a failed getComment all give an empty
        // string, and nothing is sent.
        if (comment.length() == 0) {
            return;
        }
        AlertDialog dialog = DialogShower.showPending(this);

        Map<String, String> map = new HashMap<>();
        map.put("cid", mCommentBean.cid);
        map.put("content", comment);
        // repu and repn are sent only when a specific reply is targeted; otherwise the reply goes
        // to the top comment.
        if (mSelectBean != null) {
            map.put("repu", mSelectBean.memCode);
            map.put("repn", mSelectBean.memName);
        }
        mListSub.add(RetrofitHelper.getCommentApi()
                .commentReply(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    if (TextUtils.equals("0", entity.busCode)) {
                        mCommentBean.replyNum++;
                        mTopCommentTV.setText(NumberUtils.formatNumber(mCommentBean.replyNum));
                        // addCommentData runs before mSelectBean is cleared because it copies the
                        // target's memCode and memName into the new row.
                        addCommentData(entity, comment);
                        mSelectBean = null;
                        ToastUtil.showToast(getString(R.string.reply_success));
                        // mSelectBean is already null here, so the watcher sees no prefix and
                        // greys the button.
                        mCommentET.setText("");
                        mCommentET.clearFocus();
                        CommonUtils.hideKeyboard(this);
                    } else {
                        ToastUtil.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    dialog.dismiss();
                    ToastUtil.showNotNetworkToast();
                }));
    }

    private String getComment() {
        String s = "";
        try {
            String comment = mCommentET.getText().toString();
            // Strips the prefix by its current length: with a 3-character prefix, a box holding
            // that prefix followed by "hi" yields "hi"; a box shorter than the prefix throws and
            // lands in the catch.
            s = comment.substring(getReplyText().length(), comment.length());
        } catch (Exception e) {
            e.printStackTrace();
            // 如果有异常就清空回复对象，并设置回UI
            mSelectBean = null;
            setReplyUI();
        }
        return s;
    }

    /**
     * 发表回复后更新列表UI
     *
     * @param entity
     * @param finalComment
     */
    private void addCommentData(CommentReplyEntity entity, String finalComment) {
        // Builds the new row locally from the server's rid and addTime plus the current user's id,
        // name and image from SPUtils, and inserts it at the top, so the list updates without a
        // reload.
        ReplyListEntity.DataBean bean = new ReplyListEntity.DataBean();
        bean.rid = entity.rid;
        if (mSelectBean != null) {
            // prMemCode and prMemName are filled only for a reply to a reply; a reply to the top
            // comment leaves them unset.
            bean.prMemCode = mSelectBean.memCode;
            bean.prMemName = mSelectBean.memName;
        }
        bean.addTime = entity.addTime;
        bean.memCode = SPUtils.getUserId();
        bean.memName = SPUtils.getString("user_name", "");
        bean.memImg = SPUtils.getString("user_img", "");
        bean.content = finalComment;
        mListData.add(0, bean);
        mAdapter.setDataList(mListData);
    }
}
