/*
 * Shows another user's profile: it queries the user whose id came in the launching intent, fills
 * the avatar, name, follower count and follow button, then pages that user's articles into a
 * pull-to-refresh list. The order is fixed: initData calls requestUserData, and only its success
 * path, through fillUserData, makes the first article request. mPageNum is shared by refresh,
 * load-more and the failure paths, which roll it back. The follow button changes mUserBean at once
 * through supposeSuccess, and careRequest calls it again to undo the change when the request
 * fails.
 */
package com.evrovex.ustv.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.ArticleAdapter;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.MyArticleEntity;
import com.evrovex.ustv.network.entity.QueryUserEntity;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.widget.EmptyLayout;
import com.evrovex.ustv.widget.dialog.DialogShower;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 其他人个人中心
 */
public class OtherPersonalCenterActivity extends BaseActivity{
    /**
     * These views are assigned by OtherPersonalCenterActivity_ViewBinding and set back to null by
     * its unbind.
     */
    @BindView(R.id.mBackIV)
    ImageView mBackIV;
    @BindView(R.id.mTitleTV)
    TextView mTitleTV;
    @BindView(R.id.mHeadIV)
    ImageView mHeadIV;
    @BindView(R.id.mNameTV)
    TextView mNameTV;
    @BindView(R.id.mCareCountTV)
    TextView mCareCountTV;
    @BindView(R.id.mCareTV)
    TextView mCareTV;
    @BindView(R.id.mRecyclerView)
    LRecyclerView mRecyclerView;
    @BindView(R.id.mEmptyLayout)
    EmptyLayout mEmptyLayout;

    /**
     * A 1-based page index sent as "page". Refresh resets it to 1 and load-more increments it. A
     * failed or refused page request decrements it again unless it is already 1.
     */
    private int mPageNum = 1;
    /**
     * Sent as "count". A returned page shorter than this marks the list as having no more pages.
     */
    private int mPageSize = 10;
    private String mUserId;
    /**
     * Null until a successful user query returns a non-null mem, and care() does nothing while it
     * is null. supposeSuccess edits its isCare and careNum locally.
     */
    private QueryUserEntity.DataBean mUserBean;
    private ArticleAdapter mAdapter;
    /**
     * Holds the articles of every loaded page. It is cleared when page 1 arrives, and the whole
     * list is handed to the adapter after each page.
     */
    private List<MyArticleEntity.ArtListBean> mListData = new ArrayList<>();//动态数据

    @Override
    protected void initData() {
        // This is null if the intent has no such extra. The value is sent as-is as the "qyu"
        // parameter of both queries.
        mUserId = getIntent().getStringExtra("user_id");
        initRecyclerView();
        mTitleTV.setText(getString(R.string.personal_center));
        // The loading overlay stays until the user query answers.
        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        requestUserData();
    }

    /**
     * Looks up the profile by "qyu". On busCode "0" with a user it fills the header, otherwise it
     * toasts the server message. A transport error leaves the error overlay, whose click calls
     * this method again.
     */
    private void requestUserData() {
        Map<String, String> params = new HashMap<>();
        params.put("qyu", mUserId);

        mListSub.add(RetrofitHelper.getUserApi()
                .queryUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // The overlay is hidden on any business reply, a refused one included, so only
                    // a transport error keeps an overlay on screen.
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (entity.mem != null) {
                            fillUserData(entity.mem);
                        }
                    } else {
                        ToastUtil.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                    ToastUtil.showNotNetworkToast();
                }));

        // This runs as soon as the request is sent, before any reply, so the not-following label
        // shows until fillUserData redraws it. When the viewed id equals the stored logged-in id,
        // the button is hidden.
        mCareTV.setText("+" + getString(R.string.care));
        if (TextUtils.equals(mUserId, SPUtils.getUserId())) {
            mCareTV.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the bean for the follow logic and renders it. The first article page is requested
     * only after a user has loaded.
     */
    private void fillUserData(QueryUserEntity.DataBean bean) {
        mUserBean = bean;
        GlideUtils.showCircleHead(this, bean.userImg, mHeadIV);
        mNameTV.setText(bean.userName);
        setCareCount();
        setCareUI();
        requestData();
    }

    private void setCareUI() {
        // The two states differ in label, outline drawable and text color: gray "cancel" when
        // following, yellow "+care" otherwise.
        if (mUserBean.isCare) {
            mCareTV.setText(getString(R.string.cancel_care));
            mCareTV.setBackgroundResource(R.drawable.stroke_4_gray_bg);
            mCareTV.setTextColor(getResources().getColor(R.color.item_des_color));
        } else {
            mCareTV.setText("+" + getString(R.string.care));
            mCareTV.setBackgroundResource(R.drawable.stroke_4_yellow_bg);
            mCareTV.setTextColor(getResources().getColor(R.color.app_yellow));
        }
    }

    private void setCareCount() {
        // A negative count is stored and shown as 0. For example, careNum -1 displays as "0"
        // followed by the person and care strings.
        if (mUserBean.careNum < 0) {
            mUserBean.careNum = 0;
        }
        mCareCountTV.setText(
                mUserBean.careNum + getString(R.string.person) + getString(R.string.care));
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setFooterViewColor(R.color.item_des_color, R.color.item_des_color,
                R.color.white);
        mAdapter = new ArticleAdapter(this);
        // The list view gets the wrapper, while page data is always set on mAdapter.
        LRecyclerViewAdapter adapter = new LRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageNum = 1;
                requestData();
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request. requestData decrements it on failure, so the
                // next load-more asks for the same page again.
                mPageNum++;
                requestData();
            }
        });

        mEmptyLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry path. With no stored user id the tap opens login instead of reloading;
                // otherwise it reruns the whole chain from the user query.
                if (TextUtils.isEmpty(SPUtils.getUserId())) {
                    startActivity(new Intent(OtherPersonalCenterActivity.this, LoginActivity.class));
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                    requestUserData();
                }
            }
        });
    }

    /**
     * Fetches page mPageNum of this user's articles. Both outcomes call refreshComplete with the
     * page size, not with the number of items returned.
     */
    private void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("qyu", mUserId);
        params.put("page", mPageNum + "");
        params.put("count", mPageSize + "");

        mListSub.add(RetrofitHelper.getHomeApi()
                .careArticleList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    mRecyclerView.refreshComplete(mPageSize);
                    if (TextUtils.equals("0", entity.busCode)) {
                        loadSuccess(entity.artList);
                    } else {
                        // For example, load-more moved the page from 2 to 3; a refusal puts it
                        // back to 2. Page 1 stays at 1.
                        if (mPageNum > 1) {
                            mPageNum--;
                        }
                        ToastUtil.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    if (mPageNum > 1) {
                        mPageNum--;
                    }
                    // An error on any page, load-more included, shows the full error overlay over
                    // the list.
                    mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                    mRecyclerView.refreshComplete(mPageSize);
                    ToastUtil.showNotNetworkToast();
                }));
    }

    /**
     * A null list leaves the data and no-more state untouched. Page 1 replaces the contents and
     * later pages append. With a page size of 10, a page of 7 items sets no-more, which ends
     * load-more.
     */
    private void loadSuccess(List<MyArticleEntity.ArtListBean> list) {
        if (list != null) {
            if (mPageNum == 1) {
                mListData.clear();
            }
            mListData.addAll(list);
            mAdapter.setDataList(mListData);

            if (list.size() < mPageSize) {
                mRecyclerView.setNoMore(true);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_personal_center;
    }

    @OnClick({ R.id.mBackIV, R.id.mCareTV })
    public void onViewClicked(View view) {
        // Both the back and follow views route here through the binding's click listeners.
        switch (view.getId()) {
            case R.id.mCareTV:
                care();
                break;
            case R.id.mBackIV:
                finish();
                break;
        }
    }

    private void care() {
        // user data not loaded yet
        if (mUserBean == null) {
            return;
        }
        // When offline, only a toast is shown and the follow state is left unchanged.
        if (CommonUtils.isNetworkAvailable()) {
            // The state is flipped before the request, so careRequest sends the new state. If the
            // request fails or the server refuses it, it flips back.
            supposeSuccess();
            careRequest();
        } else {
            ToastUtil.showNotNetworkToast();
        }
    }

    /**
     * Sends the already-flipped state as "sts" ("1" to follow, "0" to unfollow) for the user "cu".
     * A pending dialog is shown and is dismissed on both outcomes.
     */
    private void careRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("cu", mUserId);
        params.put("sts", mUserBean.isCare ? "1" : "0");

        AlertDialog dialog = DialogShower.showPending(this);

        mListSub.add(RetrofitHelper.getUserApi()
                .careUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    if (!TextUtils.equals("0", entity.busCode)) {
                        // Refused by the server: a second toggle restores the state and count.
                        supposeSuccess();
                        ToastUtil.showToast(entity.busMsg);
                    } else if (mUserBean.isCare) {
                        ToastUtil.showToast(getString(R.string.care_success));
                    } else {
                        ToastUtil.showToast(getString(R.string.cancel_care));
                    }
                }, throwable -> {
                    dialog.dismiss();
                    // A transport error undoes the toggle the same way a refusal does.
                    supposeSuccess();
                    ToastUtil.showNotNetworkToast();
                }));
    }

    /**
     * Flips isCare, moves careNum by one in the same direction, then redraws the button and count.
     * For example, false/5 becomes true/6, and a second call restores false/5.
     */
    private void supposeSuccess() {
        mUserBean.isCare = !mUserBean.isCare;
        if (mUserBean.isCare) {
            mUserBean.careNum++;
        } else {
            mUserBean.careNum--;
        }
        setCareUI();
        setCareCount();
    }
}
