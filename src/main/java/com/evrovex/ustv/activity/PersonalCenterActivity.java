/*
 * Builds the personal-center screen. At startup it subscribes to bus events and sets the title and
 * version text. If a user id is stored, it fills the profile area, follow count and a short
 * article list; otherwise it hides the profile area and turns the bottom button into a login
 * prompt. Profile text and avatar come from values stored in SPUtils, while the follow count and
 * articles come from two Retrofit calls run on the io scheduler and delivered on the main thread,
 * all tracked in mListSub. A login-success event reruns the same loading path as initData, and the
 * bottom button either opens login or, after confirmation, clears the user and posts
 * ExitLoginEvent.
 */
package com.evrovex.ustv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.adapter.ArticleAdapter;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.MyArticleEntity;
import com.evrovex.ustv.network.entity.QueryUserEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.EditUserDataEvent;
import com.evrovex.ustv.rxjava.event.ExitLoginEvent;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.SystemUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.UserUtils;
import com.evrovex.ustv.utils.Utils;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.widget.FullyLinearLayoutManager;
import com.evrovex.ustv.widget.dialog.DialogHint;
import com.evrovex.ustv.widget.dialog.DisclaimerDialog;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PersonalCenterActivity extends BaseActivity {
    private static final String TAG = PersonalCenterActivity.class.getSimpleName();

    @BindView(R.id.mTitleTV)
    TextView mTitleTV;
    @BindView(R.id.mHeadIV)
    ImageView mHeadIV;
    @BindView(R.id.mNameTV)
    TextView mNameTV;
    @BindView(R.id.mAttentionTV)
    TextView mAttentionTV;
    @BindView(R.id.mUserLL)
    LinearLayout mUserLL;
    @BindView(R.id.mVersionNameTV)
    TextView mVersionNameTV;
    @BindView(R.id.mJoinQQGroupRL)
    RelativeLayout mJoinQQGroupRL;
    @BindView(R.id.memdes)
    TextView mMemDesTV;
    @BindView(R.id.mRecyclerView)
    LRecyclerView mRecyclerView;
    @BindView(R.id.mExitLoginTV)
    TextView mExitLoginTV;

    /**
     * Longest gap in milliseconds between two title taps for the second one to count as part of a
     * rapid series.
     */
    private static final long MIN_CLICK_INTERVAL = 600;

    /**
     * Uptime of the previous title tap; it starts at 0, so the first tap is measured against
     * uptime since boot and normally resets the counter.
     */
    private long mLastClickTime;
    /**
     * Holds the articles from the latest successful response; the adapter gets this same list, and
     * getHeadView reads its size.
     */
    private List<MyArticleEntity.ArtListBean> mListData = new ArrayList<>();
    /**
     * Only page 1 is ever requested, and the page size of 3 matches the threshold checked in
     * getHeadView.
     */
    private int mPageNum = 1;
    private int mPageSize = 3;
    /**
     * Number of consecutive title taps that each followed the previous one within
     * MIN_CLICK_INTERVAL.
     */
    private int mSecretNumber = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_center;
    }

    @Override
    protected void initData() {
        initRxBus();
        mTitleTV.setText(getString(R.string.personal_center));
        initFunction();
        mVersionNameTV.setText(SystemUtils.getVersionName());

        // Logged-in state is judged only by a non-empty stored user id; showExitDialog repeats
        // this test, so in this branch the bottom button opens LoginActivity.
        if (TextUtils.isEmpty(SPUtils.getUserId())) {
            mUserLL.setVisibility(View.GONE);
            mExitLoginTV.setText(getString(R.string.click_login));
        } else {
            // Passing null is fine because onUserDataUpdate ignores its argument and reads
            // everything from SPUtils.
            onUserDataUpdate(null);
            requestCare();
            requestMyArticle();
        }

        checkCityBlock();
    }

    /**
     * The row is shown only when a city is stored and is not a substring of the online
     * "block_city" value; with block_city "Beijing,Shanghai", both "Beijing" and "Shang" keep it
     * hidden. This method only ever makes the row visible.
     */
    private void checkCityBlock() {
        String blockCity = OnlineConfigAgent.getInstance().getConfigParams(UstvApplication.instance, "block_city");

        String city = SPUtils.getString("city", "");

        if (!TextUtils.isEmpty(city) && !blockCity.contains(city)) {
            mJoinQQGroupRL.setVisibility(View.VISIBLE);
        }
    }

    private void initFunction() {
        mTitleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uptimeMillis does not change when the wall clock is adjusted, so only real gaps
                // between taps count.
                long currentClickTime = SystemClock.uptimeMillis();
                long elapsedTime = currentClickTime - mLastClickTime;
                mLastClickTime = currentClickTime;

                // 连续快速点击标题5次时显示渠道名
                if (elapsedTime < MIN_CLICK_INTERVAL) {
                    mSecretNumber++;
                    if (5 == mSecretNumber) {
                        // Any exception from the channel lookup is only logged, so the click
                        // handler cannot crash.
                        try {
                            ToastUtil.showToast(CommonUtils.getAPPChannel());
                        } catch (Exception e) {
                            Log.i(TAG, e.toString());
                        }
                    }
                } else {
                    mSecretNumber = 0;
                }
            }
        });
    }

    /**
     * Fetches the stored user's first article page; as in requestCare, the user id is sent under
     * the key "qyu".
     */
    private void requestMyArticle() {
        Map<String, String> map = new HashMap<>();
        map.put("qyu", SPUtils.getUserId());
        map.put("page", "" + mPageNum);
        map.put("count", "" + mPageSize);
        mListSub.add(RetrofitHelper.getHomeApi()
                .careArticleList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MyArticleEntity>() {
                               @Override
                               public void call(MyArticleEntity entity) {
                                   // A busCode of "0" means success. A success with a null or
                                   // empty list changes nothing on screen, and any other code
                                   // hides the list.
                                   if (TextUtils.equals("0", entity.busCode)) {
                                       if (!CommonUtils.isEmptyCollection(entity.artList)) {
                                           // Clearing before adding replaces the data, so calling
                                           // this again after a login-success event does not
                                           // duplicate entries.
                                           mListData.clear();
                                           mListData.addAll(entity.artList);
                                           // A new adapter and header are built on each success,
                                           // so the header's size check always runs against the
                                           // fresh list.
                                           initRecyclerView();
                                       }
                                   } else {

                                       mRecyclerView.setVisibility(View.GONE);
                                   }
                               }
                           }

                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A network failure only shows a toast and leaves the list view as
                                // it was.
                                ToastUtil.showNotNetworkToast();
                            }
                        }
                ));
    }

    private void initRecyclerView() {
        // Pull-to-refresh and load-more are turned off because the screen shows a single fixed
        // page.
        mRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        ArticleAdapter adapter = new ArticleAdapter(this);
        adapter.setDataList(mListData);
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        lRecyclerViewAdapter.addHeaderView(getHeadView());
        mRecyclerView.setAdapter(lRecyclerViewAdapter);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadMoreEnabled(false);
    }

    private View getHeadView() {
        // Inflating with a null parent means the root layout params of head_my_article are not
        // applied.
        View view = LayoutInflater.from(this).inflate(R.layout.head_my_article, null);
        RelativeLayout rlMyArticle = (RelativeLayout) view.findViewById(R.id.rl_my_article);
        RelativeLayout rlMoreLayout = (RelativeLayout) view.findViewById(R.id.rl_more_layout);
        rlMyArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalCenterActivity.this, MyArticleListActivity.class));
            }
        });
        // With fewer than 3 items (the page size), the "more" area is hidden and the row disabled;
        // with exactly 3, the row stays clickable even if no more articles exist.
        if (mListData.size() < 3) {
            rlMoreLayout.setVisibility(View.GONE);
            rlMyArticle.setEnabled(false);
        }

        return view;
    }

    /**
     * Loads the follow count and caches it, so the error paths can show the last known value
     * instead.
     */
    private void requestCare() {
        Map<String, String> map = new HashMap<>();
        map.put("qyu", SPUtils.getUserId());
        mListSub.add(RetrofitHelper.getUserApi()
                .queryUser(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryUserEntity>() {
                               @Override
                               public void call(QueryUserEntity userEntity) {
                                   // Success needs both a "0" code and a non-null mem; otherwise
                                   // the cached count is shown.
                                   if (TextUtils.equals("0", userEntity.busCode) && null != userEntity.mem) {
                                       // Negative counts are clamped to 0 before being cached and
                                       // displayed.
                                       if (userEntity.mem.careNum < 0) {
                                           userEntity.mem.careNum = 0;
                                       }

                                       // For example, after caching 12, a later network error
                                       // still shows 12 followed by the two strings; if nothing
                                       // was ever cached, it shows the default 0.
                                       SPUtils.put("user_care", userEntity.mem.careNum);
                                       mAttentionTV.setText(NumberUtils.formatNumber(userEntity.mem.careNum) + getString(R.string.personal) + getString(R.string.care));
                                   } else {
                                       // The int cast works because the value is stored as an int
                                       // at the put above.
                                       mAttentionTV.setText(NumberUtils.formatNumber((int) SPUtils.get("user_care", 0)) + getString(R.string.personal) + getString(R.string.care));
                                   }
                               }
                           }

                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mAttentionTV.setText(NumberUtils.formatNumber((int) SPUtils.get("user_care", 0)) + getString(R.string.personal) + getString(R.string.care));
                                ToastUtil.showNotNetworkToast();
                            }
                        }
                ));
    }

    /**
     * Both handlers change views, so each observes on the main thread; the subscriptions go into
     * mListSub alongside the network ones.
     */
    private void initRxBus() {
        mListSub.add(RxBus.getInstance()
                .toObserverable(EditUserDataEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EditUserDataEvent>() {
                    @Override
                    public void call(EditUserDataEvent editUserDataEvent) {
                        onUserDataUpdate(editUserDataEvent);
                    }
                }));

        mListSub.add(RxBus.getInstance()
                .toObserverable(LoginSuccessEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LoginSuccessEvent>() {
                    @Override
                    public void call(LoginSuccessEvent loginSuccessEvent) {
                        // Undoes the logged-out changes made in initData, then repeats the
                        // logged-in loading steps.
                        mUserLL.setVisibility(View.VISIBLE);
                        mExitLoginTV.setText(getString(R.string.exit_login));
                        onUserDataUpdate(null);
                        requestCare();
                        requestMyArticle();
                    }
                }));
    }

    /**
     * Shows the avatar URL, name and description stored in SPUtils; the event argument is never
     * read, and missing values show as empty text.
     */
    final void onUserDataUpdate(EditUserDataEvent editUserDataEvent) {
        GlideUtils.showCircleHead(this, (String) SPUtils.get("user_img", ""), mHeadIV);

        String username = SPUtils.getString("user_name", "");
        String memdes = SPUtils.getString("user_memdes", "");
        mNameTV.setText(username);
        mMemDesTV.setText(memdes);
    }

    /**
     * ButterKnife binds all eight listed views to this single handler, which branches on the view
     * id.
     */
    @OnClick({R.id.mBackIV, R.id.mUserLL, R.id.mPlayRecordRL, R.id.mJoinQQGroupRL,
            R.id.mFavourableCommentRL, R.id.mDisclaimerRL, R.id.mErrorReportRL, R.id.mExitLoginTV})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mBackIV:
                this.finish();
                break;
            case R.id.mUserLL:
                startActivity(new Intent(PersonalCenterActivity.this, PersonalDataActivity.class));
                break;
            case R.id.mPlayRecordRL:
                startActivity(new Intent(PersonalCenterActivity.this, PlayRecordActivity.class));
                break;
            case R.id.mJoinQQGroupRL:
                // The key from Utils.getQQ is appended to the URI without any encoding.
                String key = Utils.getQQ();
                joinQQGroup(key);
                break;
            case R.id.mFavourableCommentRL:
                CommonUtils.favourableComment(PersonalCenterActivity.this);
                break;
            case R.id.mDisclaimerRL:
                new DisclaimerDialog(PersonalCenterActivity.this, getString(R.string.disclaimer_content)).show();
                break;
            case R.id.mErrorReportRL:
                errorReport();
                break;
            case R.id.mExitLoginTV:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The url parameter inside the URI is already percent-encoded and ends with the key.
     * startActivity throws when no installed activity handles this scheme, and then the method
     * returns false; onViewClicked ignores the result.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    /**
     * Adds the city (or a placeholder), network type and package name to the feedback screen's
     * extra info.
     */
    private void errorReport() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city", SPUtils.get("city", "未获取到"));
            jsonObject.put("网络", SystemUtils.isWiFi() ? "wifi" : "mobile");
            jsonObject.put("包名", SystemUtils.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FeedbackAPI.setAppExtInfo(jsonObject); /* 设置带入的扩展信息*/
        FeedbackAPI.openFeedbackActivity();
    }

    private void showExitDialog() {
        // Uses the same stored-user-id test as initData, so the button's label and its action stay
        // in agreement.
        if (TextUtils.isEmpty(SPUtils.getUserId())) {
            startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
        } else {
            String msg = getString(R.string.exit_login_tips);
            new DialogHint(this, msg, null, new DialogHint.ConfirmListener() {

                @Override
                public void confirm() {
                    // The user data is cleared before ExitLoginEvent is posted, so subscribers
                    // that read SPUtils on the event already see the logged-out state; this screen
                    // finishes rather than resetting its own views.
                    UserUtils.clearUser();
                    PersonalCenterActivity.this.finish();
                    RxBus.getInstance().post(new ExitLoginEvent());
                }
            });
        }
    }
}
