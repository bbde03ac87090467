package com.evrovex.ustv.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.bean.NativeAdEntity;
import com.evrovex.ustv.fragment.DramaticCriticismFragment;
import com.evrovex.ustv.fragment.MyFragment;
import com.evrovex.ustv.fragment.RecommendFragment;
import com.evrovex.ustv.fragment.StarFragment;
import com.evrovex.ustv.inface.NetBroadcastReceiver;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.NoticeEntity;
import com.evrovex.ustv.utils.ConstantsValue;
import com.evrovex.ustv.utils.DateUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.video.AdManager;
import com.evrovex.ustv.widget.dialog.HomeNoticeDialog;
import com.evrovex.ustv.widget.dialog.StartUpAdDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页: the four tabs 推荐, 剧评, 大牌 and 我的 under a bottom bar. All four fragments are added at
 * start and only shown or hidden, so each keeps its state and its RxBus subscriptions. At start it
 * also loads the ads, the daily tip, the notice and the start-up ad.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.main_tab_recommend, R.id.main_tab_criticism,
            R.id.main_tab_star, R.id.main_tab_my};

    private final Fragment[] mFragments = new Fragment[TAB_IDS.length];
    private final TextView[] mTabs = new TextView[TAB_IDS.length];
    private NetBroadcastReceiver mNetReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        initTabs();
        showTab(0);

        // Posts NetWorkChangeEvent when a network comes up, so lists still empty load again.
        mNetReceiver = new NetBroadcastReceiver();
        registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        AdManager.fetchAd(this);
        requestDaySign();
        requestNotice();
        requestStartUpAd();
    }

    private void initTabs() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            mTabs[i] = (TextView) findViewById(TAB_IDS[i]);
            mTabs[i].setOnClickListener(this);
            // After the activity is re-created the fragment manager has restored the tabs.
            mFragments[i] = fm.findFragmentByTag("tab" + i);
            if (mFragments[i] == null) {
                mFragments[i] = newTabFragment(i);
                ft.add(R.id.main_container, mFragments[i], "tab" + i);
            }
        }
        ft.commit();
    }

    private Fragment newTabFragment(int index) {
        switch (index) {
            case 0:
                return new RecommendFragment();
            case 1:
                return new DramaticCriticismFragment();
            case 2:
                return new StarFragment();
            default:
                return new MyFragment();
        }
    }

    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (i == index) {
                ft.show(mFragments[i]);
            } else {
                ft.hide(mFragments[i]);
            }
            mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.app_yellow : R.color.item_title2_color));
        }
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    /**
     * 每日提示: shown by HomeTipsDialogActivity when the answer carries one.
     */
    private void requestDaySign() {
        mListSub.add(RetrofitHelper.getVideoApi()
                .daySign()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (entity != null && entity.daySign != null) {
                        Intent intent = new Intent(this, HomeTipsDialogActivity.class);
                        intent.putExtra("day_sign", entity.daySign);
                        startActivity(intent);
                    }
                }, Throwable::printStackTrace));
    }

    private void requestNotice() {
        mListSub.add(RetrofitHelper.getLekuAdService()
                .getNotice(RetrofitHelper.getAdSign())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (entity != null && entity.notice != null) {
                        showNotice(entity.notice);
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * 首页公告: popupNum is how often it may pop up a day. IS_SHOW_HOME_NOTICE counts the pop-ups of
     * the day of HOME_NOTICE_LAST_SHOW_TIME, so the count starts again each day.
     */
    private void showNotice(NoticeEntity.NoticeBean notice) {
        long lastTime = (long) SPUtils.get(ConstantsValue.HOME_NOTICE_LAST_SHOW_TIME, 0L);
        int shown = DateUtils.isToday(lastTime) ? SPUtils.getInt(ConstantsValue.IS_SHOW_HOME_NOTICE, 0) : 0;
        if (shown < notice.popupNum) {
            // The dialog shows itself.
            new HomeNoticeDialog(this, notice);
            SPUtils.put(ConstantsValue.IS_SHOW_HOME_NOTICE, shown + 1);
            SPUtils.put(ConstantsValue.HOME_NOTICE_LAST_SHOW_TIME, System.currentTimeMillis());
        }
    }

    /**
     * 首页开屏广告 (position 7). getAdItem answers onNoAd while ads are off (SP is_ad).
     */
    private void requestStartUpAd() {
        AdManager.getAdItem(AdManager.AD_POSITION_HOME_POP, new AdManager.AdCallBack() {
            @Override
            public void onNoAd() {
            }

            @Override
            public void onSuccess(NativeAdEntity entity) {
                // The answer may come after the user has left the home screen.
                if (!isFinishing()) {
                    new StartUpAdDialog(MainActivity.this, entity).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetReceiver);
    }
}
