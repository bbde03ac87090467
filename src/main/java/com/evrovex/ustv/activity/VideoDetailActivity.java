/*
 * Shows a video's detail screen: a header with cover, blurred backdrop, genre, release text,
 * scores and a favourite toggle, above a tab strip of intro, story, an optional play page and a
 * forum page. initData wires up the comment box and bus events, reads the vid and title from the
 * intent, then checkPlaySwitch may ask the server for a per-video play switch before requestData
 * loads the detail. Every path of those requests ends in initTabs, so the tabs are built even when
 * loading fails. mWholeConfigIsPlay and mIsPlay together pick three or four tabs, and the adapter
 * and back key read them again. The comment box is shared with the forum page over RxBus: a reply
 * target sets mSelectBean and a "reply name: " prefix that the watcher, key listener and send
 * button keep apart from the typed text.
 */
package com.evrovex.ustv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.fragment.BriefIntroFragment;
import com.evrovex.ustv.fragment.DiversityStoryFragment;
import com.evrovex.ustv.fragment.ForumFragment;
import com.evrovex.ustv.fragment.PlayFragment;
import com.evrovex.ustv.inface.MyTextWatcher;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.BriefIntroEntity;
import com.evrovex.ustv.network.entity.CommentListEntity;
import com.evrovex.ustv.network.entity.EmptyEntity;
import com.evrovex.ustv.network.entity.VideoSwitchEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.CollectionEvent;
import com.evrovex.ustv.rxjava.event.ForumCancelRelayEvent;
import com.evrovex.ustv.rxjava.event.ForumCommentClickEvent;
import com.evrovex.ustv.rxjava.event.ForumCommentSuccessEvent;
import com.evrovex.ustv.rxjava.event.ForumSendCommentEvent;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.SystemUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.UserUtils;
import com.evrovex.ustv.utils.VideoUtils;
import com.evrovex.ustv.utils.ViewPagerUtils;
import com.evrovex.ustv.utils.WholeConfigUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.widget.EmptyLayout;
import com.evrovex.ustv.widget.dialog.DialogGoScore;
import com.evrovex.ustv.widget.dialog.DialogHint;
import com.evrovex.ustv.widget.dialog.DialogShower;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoDetailActivity extends BaseActivity {

    /**
     * Limit for the user's own typed text; when replying, the onTextChanged handler adds the
     * prefix length to it, so the prefix never counts against the limit.
     */
    private static final int COMMENT_LENGTH = 50000;
    @BindView(R.id.video_applayout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.mTitleBarLayout)
    RelativeLayout mTitleBarLayout;
    @BindView(R.id.mBackIV)
    ImageView mBackIV;
    @BindView(R.id.mCoverIV)
    ImageView mCoverIV;
    @BindView(R.id.mBGIV)
    ImageView mBGIV;
    @BindView(R.id.mUpdateTipsTV)
    TextView mUpdateTipsTV;
    @BindView(R.id.mScoreTV)
    TextView mScoreTV;
    @BindView(R.id.mRatingBar)
    RatingBar mRatingBar;
    @BindView(R.id.mDouBanScoreTV)
    TextView mDouBanScoreTV;
    @BindView(R.id.mImdbTV)
    TextView mImdbTV;
    @BindView(R.id.mReleaseTimeTV)
    TextView mReleaseTimeTV;
    @BindView(R.id.mGenreTV)
    TextView mGenreTV;
    @BindView(R.id.mGoScoreTV)
    TextView mGoScoreTV;
    @BindView(R.id.mTitleRightIV)
    ImageView mTitleRightIV;
    @BindView(R.id.mTitleTV)
    TextView mTitleTV;
    @BindView(R.id.root_view)
    ViewGroup mRootView;
    @BindView(R.id.mRootViewFL)
    FrameLayout mRootViewFL;

    /**
     * These two views belong to the bottom edit layout inflated in initBottomLayout, so
     * ButterKnife does not bind them; they are null until that method runs.
     */
    private EditText mCommentET;
    private TextView mSendTV;

    /**
     * Built by initTabs and read by MyAdapter.getCount and the page-change listener, which treats
     * the last index as the forum tab.
     */
    private String[] mTabs = null;
    private String mVid;
    private String mTitle;

    /**
     * When non-null, the input text is expected to start with getReplyText(); every prefix check
     * below compares against that string's length.
     */
    private CommentListEntity.DataBean mSelectBean;//选中回复的人
    /**
     * Cached copy of the stored "is_play" flag, refreshed on each checkPlaySwitch; the play tab
     * needs both this and mIsPlay to be true.
     */
    private boolean mWholeConfigIsPlay;
    private BriefIntroEntity.DataBean mDataBean;
    private View mBottomEditLayout;
    /**
     * Per-video switch from the server; only a successful requestPlaySwitch with busCode "0" sets
     * it, so otherwise it keeps its earlier value, false on first load.
     */
    private boolean mIsPlay;

    private EmptyLayout mEmptyLayout;
    private ScrollIndicatorView mScrollIndicatorView;
    private ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail_new;
    }

    @Override
    protected void initData() {

        // Order matters: initBottomLayout creates mEmptyLayout, which the request methods use, and
        // getIntentData must set mVid before checkPlaySwitch puts it into the request map.
        initRxBus();
        initBottomLayout();
        setAppBarLayoutParams();
        mBackIV.setImageResource(R.mipmap.arrow_left_white);
        SystemUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));

        getIntentData();
        // Tapping the empty layout reruns the whole switch check and detail load, which acts as a
        // retry after a failure.
        mEmptyLayout.setOnClickListener(v -> checkPlaySwitch());
        checkPlaySwitch();
        userBehaviorStatistics();
    }

    /**
     * 统计用户点击推荐视频数据
     */
    private void userBehaviorStatistics() {
        // Sends the caller's "type" extra as a string, "0" when the extra is absent, with the vid;
        // the success and error handlers are both empty, so the result never affects the screen.
        Map<String, String> map = new HashMap<>();
        map.put("type", "" + getIntent().getIntExtra("type", 0));
        map.put("rid", mVid);
        mListSub.add(RetrofitHelper.getUserApi()
                .behaviorStatistics(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {

                }, throwable -> {

                }));
    }

    /**
     * 判断是否显示 播放
     */
    private void checkPlaySwitch() {
        //是否播放
        mWholeConfigIsPlay = SPUtils.getBoolean("is_play", false);
        // Three cases: no stored play flag and switch_status 0 reinitialises the global config and
        // loads the detail directly; a true play flag first asks for the per-video switch, which
        // then loads the detail; a false flag with a non-zero status loads the detail directly.
        if (!mWholeConfigIsPlay && SPUtils.getInt("switch_status", 0) == 0) {
            WholeConfigUtils.init();
            requestData();
        } else {
            if (mWholeConfigIsPlay) {
                requestPlaySwitch();
            } else {
                requestData();
            }
        }
    }

    //从服务器获取是否有播放
    private void requestPlaySwitch() {
        // 4: 加载中, 1: 隐藏
        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("vid", mVid);
        mListSub.add(RetrofitHelper.getWatchApi()
                .getVideoSwitch(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // The loading layout is hidden and requestData is called on success and on
                    // error alike, so the detail always loads whatever this request returns.
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (entity != null) {
                            mIsPlay = entity.isPlay;
                            // The server's area is stored as "city" only if no city is saved yet,
                            // so an existing value is never overwritten here.
                            if (TextUtils.isEmpty(SPUtils.getString("city", "")) && !TextUtils.isEmpty(entity.area)) {
                                SPUtils.put("city", entity.area);
                            }
                        }
                    } else {
                        ToastUtil.showToast(entity.busMsg);
                    }

                    requestData();
                }, throwable -> {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    requestData();
                    throwable.printStackTrace();
                    ToastUtil.showNotNetworkToast();
                }));
    }

    /**
     * 初始化 所有的 Rx 事件
     */
    private void initRxBus() {
        // A tap on a forum comment arrives here: the target is stored, the prefix is written into
        // the box, and focus and the keyboard move to it.
        mListSub.add(RxBus.getInstance()
                .toObserverable(ForumCommentClickEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    mSelectBean = event.selectBean;
                    setReplyUI();
                    mCommentET.requestFocus();
                    CommonUtils.showKeyboard(mCommentET);
                }));

        // After the forum page reports a successful post, the reply target and text are cleared
        // and the keyboard is closed.
        mListSub.add(RxBus.getInstance()
                .toObserverable(ForumCommentSuccessEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    mSelectBean = null;
                    mCommentET.setText("");
                    mCommentET.clearFocus();
                    CommonUtils.hideKeyboard(this);
                }));
    }

    /**
     * 获取头部显示数据
     */
    private void getIntentData() {
        // The intent title is shown at once; fillData later replaces it with the server's title
        // when the detail loads.
        mVid = getIntent().getStringExtra("vid");
        mTitle = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTV.setText(mTitle);
            mTitleTV.setFocusable(true);
        }
    }

    /**
     * 初始化 播放与评论布局
     */
    private void initBottomLayout() {
        mScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.mScrollIndicatorView);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        // Inflated without a parent and added to mRootView; the tab listener in initTabs shows it
        // only while the last tab is selected.
        mBottomEditLayout = View.inflate(this, R.layout.activity_video_detail_bottom_edit_layout, null);
        mCommentET = (EditText) mBottomEditLayout.findViewById(R.id.mCommentET);
        mSendTV = (TextView) mBottomEditLayout.findViewById(R.id.mSendTV);

        initCommentEvent();
        mRootView.addView(mBottomEditLayout);

        // Fills mRootViewFL so it can cover the content while LOADING; the request handlers switch
        // it to HIDE_LAYOUT when they finish.
        mEmptyLayout = new EmptyLayout(this);
        mEmptyLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mRootViewFL.addView(mEmptyLayout);
    }

    /**
     * 评论
     */
    private void initCommentEvent() {
        mCommentET.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With a reply prefix of length 10, the limit becomes 50010 and a text of exactly
                // 10 characters means nothing has been typed yet, so the send text turns grey; any
                // other length turns it yellow.
                int maxLength = COMMENT_LENGTH;
                int prefixLength = 0;
                if (mSelectBean != null) {
                    maxLength += getReplyText().length();
                    prefixLength = getReplyText().length();
                }
                String comment = mCommentET.getText().toString();
                if (comment.length() == prefixLength) {
                    mSendTV.setTextColor(getResources().getColor(R.color.item_des_color));
                } else {
                    mSendTV.setTextColor(getResources().getColor(R.color.app_yellow));
                    // Too long text is cut to the limit and the cursor is moved to its end;
                    // setText fires this watcher once more, but that pass is within the limit and
                    // stops.
                    if (comment.length() > maxLength) {
                        mCommentET.setText(comment.substring(0, maxLength));
                        mCommentET.setSelection(mCommentET.getText().length());
                    }
                }
            }
        });
        mCommentET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete-key presses are watched on key down only, so a key's up event cannot
                // trigger a second cancel.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mSelectBean != null) {
                        String replyText = getReplyText();
                        // 在回复前缀内删除时，取消回复
                        if (mCommentET.getSelectionEnd() <= replyText.length() ||
                                mCommentET.getText().toString().length() == replyText.length()) {
                            mSelectBean = null;
                            RxBus.getInstance().post(new ForumCancelRelayEvent());
                            setReplyUI();
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so normal deletion still runs.
                return false;
            }
        });

        // Taps that land inside the prefix move the cursor to just after it, so typing cannot go
        // into the reply name; any error resets the box to a plain comment.
        mCommentET.setOnClickListener(view -> {
            try {
                if (mSelectBean != null) {
                    int selectionStart = mCommentET.getSelectionStart();
                    if (selectionStart < getReplyText().length()) {
                        mCommentET.setSelection(getReplyText().length());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mSelectBean = null;
                mCommentET.setText("");
            }
        });

        mSendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs UserUtils.isLoginAndIntent to return true; the empty check looks
                // at the whole text for a plain comment but only at the part after the prefix for
                // a reply.
                if (UserUtils.isLoginAndIntent(VideoDetailActivity.this)) {
                    if (mSelectBean == null) {
                        if (mCommentET.getText().length() == 0) {
                            return;
                        }
                    } else {
                        if (getComment().length() == 0) {
                            return;
                        }
                    }
                    // The posted text is the full box content, prefix included; the forum page
                    // subscribes to ForumSendCommentEvent and handles the post.
                    RxBus.getInstance().post(new ForumSendCommentEvent(mCommentET.getText().toString()));
                }
            }
        });
    }

    //获取评论输入框内容
    private String getComment() {
        String s;
        try {

            String comment = mCommentET.getText().toString();
            // Returns the text after the reply prefix; if the text is shorter than the prefix,
            // substring throws, the reply is dropped and an empty string comes back.
            s = comment.substring(getReplyText().length(), comment.length());
        } catch (Exception e) {
            e.printStackTrace();
            mSelectBean = null;
            setReplyUI();
            s = "";
        }
        return s;
    }

    //还原回复的样子
    private void setReplyUI() {
        // Replaces the whole box: a null target empties it, otherwise only the prefix is left with
        // the cursor after it.
        if (mSelectBean == null) {
            mCommentET.setText("");
        } else {
            String reply = getReplyText();
            mCommentET.setText(reply);
            mCommentET.setSelection(reply.length());
        }
    }

    //加上回复的字符串
    private String getReplyText() {
        String s = "";
        if (mSelectBean != null) {
            // Built from the reply string, a space, the member name and ": "; with no target it is
            // empty, so the prefix length checks above become 0.
            s = getString(R.string.reply) + " " + mSelectBean.memName+ ": ";
        }
        return s;
    }

    //获取状态栏高度
    private int getStatusHeight() {
        // Falls back to 24dp when SystemUtils reports a height of 0.
        int statusHeight = SystemUtils.getStatusHeight();
        if (statusHeight == 0) {
            statusHeight = DensityUtil.dip2px(24);
        }
        return statusHeight;
    }

    //设置头部高度占位
    private void setStatusBarTop() {
        // Pushes the title bar down by the status bar height, with the same 24dp fallback for any
        // value below 1.
        int statusHeight = SystemUtils.getStatusHeight();
        if (statusHeight < 1) {
            statusHeight = DensityUtil.dip2px(24);
        }
        RelativeLayout.MarginLayoutParams lp = (RelativeLayout.MarginLayoutParams) mTitleBarLayout.getLayoutParams();
        lp.topMargin = statusHeight;
        mTitleBarLayout.setLayoutParams(lp);
    }

    /**
     * 从服务器请求数据
     */
    private void requestData() {
        // busCode "0" fills the header and builds tabs from the intro; any other code or a network
        // error still builds the tabs with an empty intro, so the screen always gets its pages.
        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("vid", mVid);
        mListSub.add(RetrofitHelper.getVideoApi()
                .videoBriefIntro(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (entity != null) {
                            fillData(entity);
                        } else {
                            initTabs("");
                        }
                    } else {
                        initTabs("");
                        ToastUtil.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    initTabs("");
                    ToastUtil.showNotNetworkToast();
                }));
    }

    /**
     * 填充数据 到界面
     */
    private void fillData(BriefIntroEntity entity) {
        // mDataBean must be set first, since setOtherScore and setGoScoreUI read it, as do
        // requestScore and MyAdapter later.
        mDataBean = entity.videoDetail;
        mTitleBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTitleTV.setTextColor(getResources().getColor(R.color.white));
        mTitleTV.setText(entity.videoDetail.title);
        mTitleRightIV.setVisibility(View.VISIBLE);
        setCollectionEvent(entity.videoDetail);

        GlideUtils.showImage_V(entity.videoDetail.vpic, mCoverIV);
        GlideUtils.showBlur(entity.videoDetail.vpic, mBGIV);
        mUpdateTipsTV.setText(entity.videoDetail.tips);
        setGenre(entity.videoDetail.genre);
        mReleaseTimeTV.setText(entity.videoDetail.release + getString(R.string.show_a_film));
        // An empty total score becomes "0" so both the formatted text and setRatingBar get a
        // number; "0" then hides the rating bar.
        if (TextUtils.isEmpty(entity.videoDetail.totalScore)) {
            entity.videoDetail.totalScore = "0";
        }
        mScoreTV.setText("" +NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(entity.videoDetail.totalScore)));
        setRatingBar(entity.videoDetail.totalScore);
        setGoScoreUI();
        setOtherScore();

        // Tabs are built last so PlayFragment receives the loaded title and genre from mDataBean.
        initTabs(entity.videoDetail.intro);
    }

    private void setOtherScore() {
        // Each "douban" or "imdb" entry shows its own score, or the total score when its score is
        // empty; other types are ignored, and with no list both show the total.
        if (!CommonUtils.isEmptyCollection(mDataBean.scoreList)) {
            for (BriefIntroEntity.DataBean.ScoreData bean : mDataBean.scoreList) {
                switch (bean.type) {
                    case "douban":
                        if (TextUtils.isEmpty(bean.score)) {
                            mDouBanScoreTV.setText("" +NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(mDataBean.totalScore)));
                            break;
                        }
                        mDouBanScoreTV.setText("" +NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(bean.score)));
                        break;
                    case "imdb":
                        if (TextUtils.isEmpty(bean.score)) {
                            mImdbTV.setText("" +NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(mDataBean.totalScore)));
                            break;
                        }
                        mImdbTV.setText("" +NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(bean.score)));
                        break;
                }
            }
        } else {
            mDouBanScoreTV.setText("" +NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(mDataBean.totalScore)));
            mImdbTV.setText("" +NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(mDataBean.totalScore)));
        }

        // Fills any score view still empty after the loop, e.g. a list with only a "douban" entry
        // leaves the other view to show the total score.
        if (TextUtils.isEmpty(mDouBanScoreTV.getText().toString())) {
            mDouBanScoreTV.setText("" +NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(mDataBean.totalScore)));
        }
        if (TextUtils.isEmpty(mImdbTV.getText().toString())) {
            mImdbTV.setText("" +NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(mDataBean.totalScore)));
        }
    }

    /**
     * 设置评分状态
     */
    private void setGoScoreUI() {
        // Once the user has scored, the button shows the already-scored text and is disabled, so a
        // second score cannot be started from it.
        if (mDataBean.isScore) {
            mGoScoreTV.setText(getString(R.string.already_score));
            mGoScoreTV.setEnabled(false);
        } else {
            mGoScoreTV.setText(getString(R.string.go_score));
            mGoScoreTV.setEnabled(true);
        }
    }

    /**
     * 收藏
     *
     * @param data 视频详情
     */
    private void setCollectionEvent(final BriefIntroEntity.DataBean data) {
        // The listener keeps the same data object, so each tap flips the isFav value left by the
        // previous tap.
        setCollectionUI(data.isFav);
        mTitleRightIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserUtils.isLoginAndIntent(VideoDetailActivity.this)) {
                    if (CommonUtils.isNetworkAvailable()) {
                        collectionRequest(data);
                    } else {
                        ToastUtil.showToast(getString(R.string.net_useless));
                    }

                }
            }
        });
    }

    //收藏请求
    private void collectionRequest(final BriefIntroEntity.DataBean data) {
        //提前显示
        data.isFav = !data.isFav;
        setCollectionUI(data.isFav);
        Map<String, String> map = new HashMap<>();
        map.put("vid", mVid);
        map.put("sts", (data.isFav ? "1" : "0"));

        final AlertDialog dialog = DialogShower.showPending(this);
        mListSub.add(RetrofitHelper.getHomeApi()
                .videoCollect(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // The success handler does not check busCode: it toasts according to the new
                    // state and posts CollectionEvent(1) for other subscribers.
                    dialog.dismiss();
                    if (data.isFav) {
                        ToastUtil.showToast(getString(R.string.chasing_drama_success));
                    } else {
                        ToastUtil.showToast(getString(R.string.cancel_chasing_drama));
                    }
                    RxBus.getInstance().post(new CollectionEvent(1));
                }, throwable -> {
                    // On a network error the state and icon are flipped back to what they were
                    // before the tap.
                    data.isFav = !data.isFav;
                    setCollectionUI(data.isFav);
                    dialog.dismiss();
                    ToastUtil.showNotNetworkToast();
                }));
    }

    /**
     * 设置收藏状态
     *
     * @param isCollection 是否收藏
     */
    private void setCollectionUI(boolean isCollection) {
        // Only the title-bar icon changes; the state itself lives in the data object's isFav.
        if (isCollection) {
            mTitleRightIV.setImageResource(R.mipmap.collected);
        } else {
            mTitleRightIV.setImageResource(R.mipmap.collect);
        }
    }

    /**
     * 显示类别
     */
    private void setGenre(String genre) {
        if (!TextUtils.isEmpty(genre)) {
            // "Drama/Crime" splits into two parts and shows as "Drama | Crime"; a value without
            // "/" is shown as is, and an empty genre leaves the text view unchanged.
            String[] split = genre.split("/");
            if (split.length == 1) {
                mGenreTV.setText(genre);
            } else {
                String s = "";
                for (int i = 0; i < split.length; i++) {
                    if (i < split.length - 1) {
                        s = s + split[i] + " | ";
                    } else {
                        s = s + split[i];
                    }
                }
                mGenreTV.setText(s);
            }
        }
    }

    //视频播放 或 论坛评论
    private void initTabs(String introduction) {
        // Four tabs put play at index 2 and forum at index 3; three tabs put forum at index 2, so
        // forum is always the last tab.
        if (mWholeConfigIsPlay && mIsPlay) {
            mTabs = new String[]{getString(R.string.brief_intro), getString(R.string.story),
                    getString(R.string.play), getString(R.string.forum)};
        } else {
            mTabs = new String[]{getString(R.string.brief_intro), getString(R.string.story), getString(R.string.forum)};
        }

        // Selected and unselected sizes are equal, so only the colour marks the selected tab.
        float unSelectSize = 15;
        float selectSize = unSelectSize;

        int selectColor = getResources().getColor(R.color.app_yellow);
        int unSelectColor = getResources().getColor(R.color.item_title_color);
        mScrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener(selectSize, unSelectSize, selectColor, unSelectColor));
        ColorBar colorBar = new ColorBar(this, selectColor, DensityUtil.dip2px(2));
        colorBar.setWidth(DensityUtil.dip2px(64));

        mScrollIndicatorView.setScrollBar(colorBar);
        // Each call builds a new adapter and IndicatorViewPager, so a retry through the empty
        // layout rebuilds the pages from the current flags.
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager(), introduction);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        indicatorViewPager.setAdapter(adapter);
        ViewPagerUtils.removeShadows(mViewPager);
        // Keeps up to two pages on each side of the current one alive while swiping.
        mViewPager.setOffscreenPageLimit(2);
        if (mWholeConfigIsPlay && mIsPlay) {
            //有播放时,主动切换到播放页
            UstvApplication.instance.postDelay(() -> {
                if (mScrollIndicatorView != null && mViewPager != null) {
                    mScrollIndicatorView.setCurrentItem(2);
                    mViewPager.setCurrentItem(2);
                }
            }, 100);
        }

        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItemPosition, int currentItemPosition) {
                if (mBottomEditLayout != null) {
                    // The comment box shows only on the last tab, which is the forum in both
                    // layouts.
                    if (currentItemPosition == mTabs.length - 1) {
                        mBottomEditLayout.setVisibility(View.VISIBLE);
                    } else {
                        mBottomEditLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * 根据分数设置星
     */
    private void setRatingBar(String score) {
        try {
            if (TextUtils.isEmpty(score)) {
                mRatingBar.setVisibility(View.INVISIBLE);
            } else {
                LayerDrawable stars = (LayerDrawable) mRatingBar.getProgressDrawable();
                // Layer 1 of the star drawable is tinted white.
                stars.getDrawable(1).setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
                // Maps a score to whole stars with half-up rounding: "7.6" gives 3.8 + 0.5 = 4.3,
                // so 4 stars; "0.9" gives 0.95, so 0 and the bar is hidden.
                double halfScore = Float.parseFloat(score) / 2 + 0.5;
                int starCount = (int) halfScore;
                if (starCount <= 0) {
                    mRatingBar.setVisibility(View.INVISIBLE);
                } else {
                    // The star count and the rating are set equal, so every shown star is filled.
                    mRatingBar.setNumStars(starCount);
                    mRatingBar.setRating(starCount);
                }
            }
        } catch (Exception e) {
            // A score that Float.parseFloat cannot read lands here and leaves the bar as it was.
            e.printStackTrace();
        }
    }

    /**
     * 设置appbar的信息
     */
    private void setAppBarLayoutParams() {
        ViewGroup.LayoutParams lp = mAppBarLayout.getLayoutParams();
        // Gives the app bar a fixed 300dp height.
        lp.height = DensityUtil.dip2px(300);
        mAppBarLayout.setLayoutParams(lp);
    }


    @OnClick({R.id.mGoScoreTV, R.id.mBackIV, 2131689775})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mGoScoreTV:
                // Scoring needs UserUtils.isLoginAndIntent to return true; the back icon simply
                // finishes the activity.
                if (UserUtils.isLoginAndIntent(this)) {
                    showGoScoreDialog();
                }
                break;

            case R.id.mBackIV:
                finish();
                break;
        }
    }

    /**
     * 评分对话框
     */
    private void showGoScoreDialog() {
        // The commit callback gets the chosen score and the dialog, so requestScore can close the
        // dialog only after the server accepts.
        new DialogGoScore(this, new DialogGoScore.CommitListener() {
            @Override
            public void commit(int score, Dialog dialog) {
                requestScore(score, dialog);
            }
        });
    }

    //请求评分
    private void requestScore(final int score, final Dialog dialog) {
        Map<String, String> map = new HashMap<>();
        map.put("vid", mVid);
        map.put("score", score + "");
        final AlertDialog pendingDialog = DialogShower.showPending(this);
        // On success the success handler, which does not check busCode, closes both dialogs, marks
        // the video scored and disables the button; on error only the pending dialog closes, so
        // the score dialog stays open for another try.
        mListSub.add(RetrofitHelper.getVideoApi()
                .goScore(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    pendingDialog.dismiss();
                    dialog.dismiss();
                    mDataBean.isScore = true;
                    setGoScoreUI();
                    ToastUtil.showToast(getString(R.string.score_success));
                }, throwable -> {
                    pendingDialog.dismiss();
                    ToastUtil.showNotNetworkToast();
                }));
    }

    /**
     * 点击返回按钮时 按条件弹出好评提示
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted only when VideoUtils.isShowFavourableComment() allows it and
        // playback is on; returning true keeps the activity open until a choice in the dialog is
        // made.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && VideoUtils.isShowFavourableComment()
                && mWholeConfigIsPlay
                && mIsPlay) {

            showFavourableCommentDialog();
        } else {

            // Every other key, and the back key when the rating prompt conditions are not met,
            // gets the default handling.
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void showFavourableCommentDialog() {
        String title = getString(R.string.favourable_comment_tip);
        // One callback finishes the activity and the other calls CommonUtils.favourableComment.
        DialogHint dialogHint = new DialogHint(VideoDetailActivity.this, title,
                () -> finish(), () -> CommonUtils.favourableComment(VideoDetailActivity.this));
        dialogHint.setCancelText(getString(R.string.cruel_refusal));
        dialogHint.setConfirmText(getString(R.string.give_a_high_praise));
    }

    /**
     * Builds one tab view and one fragment for each entry in mTabs; the page at index 2 depends on
     * the play flags.
     */
    class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        String briefIntro;

        public MyAdapter(FragmentManager fragmentManager, String briefIntro) {
            super(fragmentManager);
            this.briefIntro = briefIntro;
        }

        @Override
        public int getCount() {
            return mTabs.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Tab views are reused when given; the colour is reset to the unselected one and
                // OnTransitionTextListener colours the selected tab.
                convertView = LayoutInflater.from(VideoDetailActivity.this).inflate(R.layout.item_recommend_tab, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setTextColor(getResources().getColor(R.color.item_title_color));
            textView.setText(mTabs[position]);

            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int i) {
            Fragment fragment = null;
            if (i == 0) {
                fragment = BriefIntroFragment.newInstance(briefIntro);
            } else if (i == 1) {
                fragment = DiversityStoryFragment.newInstance(mVid);
            } else if (i == 2) {
                // The flags are read when the page is created; if the detail failed to load,
                // mDataBean is null and PlayFragment gets an empty title and genre.
                if (mWholeConfigIsPlay && mIsPlay) {
                    String title, genre;
                    if (mDataBean == null) {
                        title ="";
                        genre = "";
                    } else {
                        title =  mDataBean.title;
                        genre = mDataBean.genre;
                    }
                    fragment = PlayFragment.newInstance(mVid, title, genre);
                } else {
                    fragment = ForumFragment.newInstance(mVid);
                }

            } else {
                // Index 3 exists only in the four-tab layout, where it is the forum.
                fragment = ForumFragment.newInstance(mVid);
            }

            return fragment;
        }
    }

}
