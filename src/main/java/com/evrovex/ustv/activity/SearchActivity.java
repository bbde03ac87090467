/*
 * Drives a search screen that shows saved search history and a hot-word list until a query runs,
 * then switches to a results list. Queries come from the text box, the keyboard search key, a
 * history tap or a hot-word tap, and each one goes through search(). search() saves the word to
 * history and then asks the search API for results. History lives in preferences as one
 * comma-joined string, oldest first, while mSearchRecordList holds the same words newest first for
 * the grid. The mIsCancel flag switches the search button, and the back key, between starting a
 * search and leaving the results view.
 */
package com.evrovex.ustv.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.HotSearchAdapter;
import com.evrovex.ustv.adapter.SearchAdapter;
import com.evrovex.ustv.adapter.SearchRecordAdapter;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.inface.MyTextWatcher;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.HotSearchEntity;
import com.evrovex.ustv.network.entity.SearchEntity;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.TouTiaoAdUtils;
import com.evrovex.ustv.video.AdManager;
import com.evrovex.ustv.widget.EmptyLayout;
import com.evrovex.ustv.widget.FullyLinearLayoutManager;
import com.evrovex.ustv.widget.GridViewOnScrollView;
import com.evrovex.ustv.widget.dialog.DialogHint;
import com.evrovex.ustv.widget.dialog.DialogShower;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    @BindView(R.id.mSearchET)
    EditText mSearchET;
    @BindView(R.id.mSearchTV)
    TextView mSearchTV;
    @BindView(R.id.mDataRecyclerView)
    LRecyclerView mDataRecyclerView;
    @BindView(R.id.mSearchRecyclerView)
    LRecyclerView mSearchRecyclerView;
    @BindView(R.id.mEmptyLayout)
    EmptyLayout mEmptyLayout;
    @BindView(R.id.mGridViewSearchRecord)
    GridViewOnScrollView mGridViewSearchRecord;
    @BindView(R.id.mSearchRecordLL)
    LinearLayout mSearchRecordLL;
    @BindView(R.id.mScrollView)
    ScrollView mScrollView;
    @BindView(R.id.ad_hot_container)
    ViewGroup mAdHotContainer;
    @BindView(R.id.ad_history_container)
    ViewGroup mAdHisContainer;

    /**
     * Backing list for the results adapter; it is cleared and refilled on every successful search,
     * so it only ever holds the latest results.
     */
    private List<SearchEntity.VideoListBean> mListData = new ArrayList<>();
    /**
     * True only while results are shown: searchSuccess sets it, and any edit of the text box
     * clears it. The search button and back key read it to choose between searching and going back
     * to history.
     */
    private boolean mIsCancel;
    private SearchAdapter mAdapter;

    /**
     * Saved history in newest-first order for display; the stored string keeps the opposite order.
     */
    private List<String> mSearchRecordList = new ArrayList<>();
    private SearchRecordAdapter mSearchRecordAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initData() {
        initSearchRecord();
        initSearchRecyclerView();
        initDataRecyclerView();
        initSearchInputEvent();
        initAd();
    }

    private void initAd() {
        // The ad network comes from AdManager.showWhichAd; both branches fill only the history ad
        // container.
        if ("baidu".equals(AdManager.showWhichAd(8))) {
            AdManager.showBaiduBannerForSearch(this, mAdHisContainer, TouTiaoAdUtils.getSearchAdId());
        } else {
            AdManager.showGDTBannerForSearch(this, mAdHisContainer);
        }
    }

    private void initSearchRecord() {
        mSearchET.setOnEditorActionListener(this);

        // An empty stored string means no history, so the whole history section is hidden rather
        // than showing an empty grid.
        String record = SPUtils.getString("search_record", "");
        if (TextUtils.isEmpty(record)) {
            mSearchRecordLL.setVisibility(View.GONE);
        } else {
            mSearchRecordLL.setVisibility(View.VISIBLE);
            getSearchRecordList(record);
        }

        mSearchRecordAdapter = new SearchRecordAdapter(this);
        mGridViewSearchRecord.setAdapter(mSearchRecordAdapter);
        // replaceAll gets the already-filled list, because getSearchRecordList ran above before
        // the adapter existed.
        mSearchRecordAdapter.replaceAll(mSearchRecordList);
        // A tapped history word fills the box and puts the cursor at its end before searching, the
        // same flow as tapping a hot word.
        mSearchRecordAdapter.setOnItemClickListener((String search) -> {
            mSearchET.setText(search);
            mSearchET.setSelection(search.length());
            search();
        });
    }

    /**
     * Appends the stored words to mSearchRecordList rather than replacing them, then reverses the
     * list to show the newest first. For example, "a,b,c," splits to [a, b, c], because split
     * drops the trailing empty piece, and the grid shows c, b, a.
     */
    private void getSearchRecordList(String record) {
        String[] split = record.split(",");

        for (int i = 0; i < split.length; i++) {
            mSearchRecordList.add(split[i]);
        }
        Collections.reverse(mSearchRecordList);
    }

    private void initSearchInputEvent() {
        mSearchET.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including the clear done by cancelSearch, returns the button to
                // "search" mode. Emptying the box also brings the history view back.
                mIsCancel = false;
                mSearchTV.setText(getString(R.string.search));
                if (mSearchET.getText().length() == 0) {
                    mScrollView.setVisibility(View.VISIBLE);
                    mDataRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initDataRecyclerView() {
        mDataRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDataRecyclerView.setRefreshProgressStyle(23);
        mDataRecyclerView.setLoadingMoreProgressStyle(22);
        mDataRecyclerView.setFooterViewColor(R.color.item_des_color, R.color.item_des_color, R.color.white);

        mAdapter = new SearchAdapter(this);
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mDataRecyclerView.setAdapter(lRecyclerViewAdapter);

        // Results arrive as a single page, so pull-to-refresh and load-more stay off. EmptyLayout
        // with NO_DATA appears when the adapter has no rows.
        mDataRecyclerView.setPullRefreshEnabled(false);
        mDataRecyclerView.setLoadMoreEnabled(false);

        mEmptyLayout.setErrorType(EmptyLayout.NO_DATA);
        mDataRecyclerView.setEmptyView(mEmptyLayout);
    }

    private void initSearchRecyclerView() {
        // FullyLinearLayoutManager is used here instead of LinearLayoutManager, unlike the results
        // list; this list is built inside the history section's ScrollView.
        mSearchRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        mSearchRecyclerView.setRefreshProgressStyle(23);
        mSearchRecyclerView.setLoadingMoreProgressStyle(22);
        mSearchRecyclerView.setFooterViewColor(R.color.item_des_color, R.color.item_des_color, R.color.white);

        requestHotSearchList();
    }

    private void requestHotSearchList() {
        // The request runs on the io scheduler and its result is handled on the main thread. The
        // subscription goes into mListSub, which is inherited from BaseActivity.
        mListSub.add(RetrofitHelper.getSearchApi()
                .hotSearch()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        entity -> {
                            // Only a busCode of "0" counts as success. A successful reply with no
                            // words, or any other code, shows the server message, and the hot list
                            // then gets no adapter at all.
                            if (TextUtils.equals("0", entity.busCode)) {
                                if (CommonUtils.isEmptyCollection(entity.words)) {
                                    ToastUtil.showToast(entity.busMsg);
                                } else {
                                    HotSearchAdapter adapter = new HotSearchAdapter(this);
                                    LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
                                    // The "hot search" label is added as a header view of the
                                    // wrapper, so it scrolls with the items and is not part of the
                                    // data list.
                                    lRecyclerViewAdapter.addHeaderView(getHotSearchHeadView());
                                    mSearchRecyclerView.setAdapter(lRecyclerViewAdapter);

                                    mSearchRecyclerView.setPullRefreshEnabled(false);
                                    mSearchRecyclerView.setLoadMoreEnabled(false);
                                    adapter.setDataList(entity.words);

                                    setHotSearchItemClickListener(adapter);
                                }
                            } else {
                                ToastUtil.showToast(entity.busMsg);
                            }
                        },
                        throwable -> ToastUtil.showNotNetworkToast()
                )
        );
    }

    private void setHotSearchItemClickListener(HotSearchAdapter adapter) {
        adapter.setOnItemClickListener(new HotSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String search) {
                mSearchET.setText(search);
                mSearchET.setSelection(search.length());
                search();
            }
        });
    }

    /**
     * Builds the header label in code: 10dp top margin, 15dp left margin, 13sp text in the
     * description colour.
     */
    private View getHotSearchHeadView() {
        TextView textView = new TextView(this);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtil.dip2px(10);
        lp.leftMargin = DensityUtil.dip2px(15);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(getResources().getColor(R.color.item_des_color));
        textView.setText(getString(R.string.hot_search));
        textView.setLayoutParams(lp);

        return textView;
    }

    @OnClick({R.id.mSearchTV, R.id.mClearTV})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mSearchTV:
                // The same button either runs the query or, after results are shown, clears them
                // and returns to history.
                if (mIsCancel) {
                    cancelSearch();
                } else {
                    search();
                }
                break;
            case R.id.mClearTV:
                showClearDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 清空所有搜索记录的弹窗
     */
    private void showClearDialog() {
        String tips = getString(R.string.is_clear_history_record);
        // Confirming clears the stored history string and hides the section; the in-memory list
        // and grid are left as they were.
        new DialogHint(this, tips, null, () -> {
            SPUtils.put("search_record", "");
            mSearchRecordLL.setVisibility(View.GONE);
        });
    }

    private void cancelSearch() {
        // Clearing the text also fires the text watcher, which resets mIsCancel and the button
        // label, so this method does not set them itself.
        mSearchET.setText("");
        mScrollView.setVisibility(View.VISIBLE);
        mDataRecyclerView.setVisibility(View.GONE);
    }

    private void search() {
        // Queries that are blank after trimming are ignored. Valid ones are recorded before the
        // request is sent, so a search that later fails or finds nothing still stays in history.
        if (mSearchET.getText().toString().trim().length() == 0) {
            return;
        }

        /* 记录生成  追加 */
        recordSearch();

        Map<String, String> map = new HashMap<>();
        map.put("word", mSearchET.getText().toString().trim());

        // The pending dialog is dismissed in both the success and the error callback, so it cannot
        // outlive the request.
        final AlertDialog dialog = DialogShower.showPending(this);
        mListSub.add(RetrofitHelper.getSearchApi()
                .search(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        entity -> {
                            dialog.dismiss();

                            if (TextUtils.equals("0", entity.busCode)) {
                                // An empty result list keeps the history view showing and only
                                // shows a toast; searchSuccess is not called.
                                if (!CommonUtils.isEmptyCollection(entity.videoList)) {
                                    searchSuccess(entity.videoList);
                                } else {
                                    ToastUtil.showToast(getString(R.string.search_empty));
                                }
                            } else {
                                ToastUtil.showToast(entity.busMsg);
                            }
                        },
                        throwable -> {
                            dialog.dismiss();
                            ToastUtil.showNotNetworkToast();
                        }
                )
        );

    }


    /**
     * 搜索记录
     * 逻辑：
     * 已存在的相同关键词先移除，再追加到末尾，最多保留10条
     */
    private void recordSearch() {

        String search = mSearchET.getText().toString().trim();
        String record = SPUtils.getString("search_record", "");

        // With no history yet, the word becomes the whole stored string and the section is made
        // visible, since it may have been hidden at start-up or by the clear dialog.
        if (TextUtils.isEmpty(record)) {

            SPUtils.put("search_record", search);

            mSearchRecordList.clear(); // 确保万无一失
            mSearchRecordList.add(search);

            mSearchRecordAdapter.replaceAll(mSearchRecordList);

            mSearchRecordLL.setVisibility(View.VISIBLE);
        } else {

            String[] split = record.split(",");
            List<String> list = new ArrayList<>();
            for (int i = 0; i < split.length; i++) {
                list.add(split[i]);
            }

            // Drops any earlier copy of the word, so a repeat moves to the newest position instead
            // of being stored twice.
            for (Iterator<String> it = list.iterator(); it.hasNext(); ) {
                String string = it.next();
                if (TextUtils.equals(string, search)) {
                    it.remove();
                }
            }

            list.add(search);

            // One oldest entry at index 0 is removed when the list passes 10. For example, 10
            // stored words plus a new one gives 11, and the first stored word is dropped.
            if (list.size() > 10) {
                list.remove(0);
            }

            String newRecord = "";

            // Because i is always below size, a comma follows every word, including the last one.
            // For example, [a, c, b] is stored as "a,c,b,". The split on read drops that trailing
            // empty piece.
            for (int i = 0; i < list.size(); i++) {
                newRecord += list.get(i);
                if (i < list.size()) {
                    newRecord += ",";
                }
            }
            SPUtils.put("search_record", newRecord);

            mSearchRecordList.clear();
            mSearchRecordList.addAll(list);
            Collections.reverse(mSearchRecordList);

            mSearchRecordAdapter.replaceAll(mSearchRecordList);
        }
    }

    /**
     * Switches from the history view to the results view and sets mIsCancel, which turns the
     * button into "cancel".
     */
    private void searchSuccess(List<SearchEntity.VideoListBean> data) {
        mScrollView.setVisibility(View.GONE);
        mDataRecyclerView.setVisibility(View.VISIBLE);

        mListData.clear();
        mListData.addAll(data);
        mAdapter.setDataList(mListData);

        mSearchTV.setText(getString(R.string.cancel));
        mIsCancel = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // While results are shown, back clears them and returns to history instead of leaving the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsCancel) {
                cancelSearch();
                handled = true;
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // The keyboard search action is always consumed, even with an empty box. With text, the
        // keyboard is hidden before search() runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!TextUtils.isEmpty(mSearchET.getText().toString())) {
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                search();
            }
            handled = true;
        }
        return handled;
    }
}
