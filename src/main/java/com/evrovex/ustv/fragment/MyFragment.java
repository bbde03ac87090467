/*
 * Builds the "my" screen: a circular avatar on top, a three-tab pager (chasing drama, cache,
 * comment) and an edit button in the top right corner. initView wires the views and the pager, and
 * initData then subscribes to login, logout, user-data and edit-state events on RxBus and draws
 * the avatar, so it relies on the views already being set. The edit button is hidden on tab 0 and
 * shown on tabs 1 and 2 when a user id is stored. Tapping it posts the current tab index, and the
 * icon colour follows the MyEditEvent stream. The cache and comment pages are kept in fields so
 * their edit state can be read when their tab is selected.
 */
package com.evrovex.ustv.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.PersonalCenterActivity;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.EditUserDataEvent;
import com.evrovex.ustv.rxjava.event.ExitLoginEvent;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.rxjava.event.MyEditClickEvent;
import com.evrovex.ustv.rxjava.event.MyEditEvent;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ViewPagerUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 我的模块
 */
public class MyFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Tab titles, filled in initView; its length sets the adapter's page count.
     */
    private String[] mTabs = null;
    private ImageView mHeadIV, mEditIV;
    private ScrollIndicatorView mScrollIndicatorView;
    private ViewPager mViewPager;
    /**
     * Index of the selected tab, updated by the page-change listener and sent with each edit
     * click; starts at 0, the chasing-drama tab.
     */
    private int mCurrItem;

    /**
     * Set by the adapter the first time its page is requested and reused afterwards, so the tab
     * listener can ask it for its edit state; null until then.
     */
    private CacheFragment mCacheFragment;
    private CommentFragment mCommentFragment;

    @Override
    protected void initData() {
        initRxBus();

        showHead();
    }

    /**
     * Each subscription is added to mListSub and delivers on the main thread, because every
     * handler touches views.
     */
    private void initRxBus() {
        //退出登录
        mListSub.add(RxBus.getInstance().toObserverable(ExitLoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onExitLogin(event)));
        //登录成功
        mListSub.add(RxBus.getInstance().toObserverable(LoginSuccessEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onLoginEvent(event)));
        //更新用户数据
        mListSub.add(RxBus.getInstance().toObserverable(EditUserDataEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onUserDataUpdate(event)));

        // This stream carries both the child pages' edit state and the state this fragment
        // re-posts on tab changes, so the icon follows the last posted state.
        mListSub.add(RxBus.getInstance().toObserverable(MyEditEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(editEvent -> myEdit(editEvent)));
    }

    /**
     * A yellow icon means the current page is in edit mode; gray means it is not.
     */
    final void myEdit(MyEditEvent editEvent) {
        if (editEvent.isEdit) {
            mEditIV.setImageResource(R.mipmap.edit_yellow);
        } else {
            mEditIV.setImageResource(R.mipmap.edit_gray);
        }
    }

    final void onUserDataUpdate(EditUserDataEvent event) {
        showHead();
    }

    /**
     * Tab 0 never shows the edit button, so after login the button appears only if a cache or
     * comment tab is already selected.
     */
    final void onLoginEvent(LoginSuccessEvent event) {
        showHead();
        //登录成功，显示右上角编辑按钮
        if (mCurrItem != 0) {
            mEditIV.setVisibility(View.VISIBLE);
        }
    }

    final void onExitLogin(ExitLoginEvent event) {
        showHead();
        //退出登录成功，隐藏右上角编辑按钮
        mEditIV.setVisibility(View.GONE);
    }

    /**
     * Reads the stored avatar path, defaulting to an empty string, and loads it as a circle into
     * mHeadIV; it runs at start and after each login, logout or profile edit.
     */
    private void showHead() {
        String userHead = (String) SPUtils.get("user_img", "");
        GlideUtils.showCircleHead(getActivity(), userHead, mHeadIV);
    }

    @Override
    protected void initView(View view) {
        mScrollIndicatorView = (ScrollIndicatorView) view.findViewById(R.id.mScrollIndicatorView);
        mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        view.findViewById(R.id.mHeadRL).setOnClickListener(this);
        view.findViewById(R.id.mEditRL).setOnClickListener(this);
        mHeadIV = (ImageView) view.findViewById(R.id.mHeadIV);
        mEditIV = (ImageView) view.findViewById(R.id.mEditIV);

        mTabs = new String[] {getString(R.string.chasing_drama), getString(R.string.cache),
                getString(R.string.comment)};

        // Both sizes are equal, so selecting a tab changes only its text colour.
        float selectSize = 15;
        float unSelectSize = 15;
        int selectColor = getResources().getColor(R.color.app_yellow);
        int unSelectColor = getResources().getColor(R.color.item_des_color);
        mScrollIndicatorView.setOnTransitionListener(
                new OnTransitionTextListener(selectSize,unSelectSize, selectColor, unSelectColor));

        ColorBar colorBar = new ColorBar(getActivity(), selectColor, DensityUtil.dip2px(2));
        colorBar.setWidth(DensityUtil.dip2px(46));
        mScrollIndicatorView.setScrollBar(colorBar);

        MyAdapter adapter = new MyAdapter(getChildFragmentManager());

        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        indicatorViewPager.setAdapter(adapter);
        ViewPagerUtils.removeShadows(mViewPager);
        // A limit of 2 keeps all three pages alive from any position, so the held cache and
        // comment pages keep their views and edit state across tab switches.
        mViewPager.setOffscreenPageLimit(2);
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int oldPosition, int position) {
                mCurrItem = position;
                //追剧不显示编辑，缓存和评论显示编辑按钮
                if (position == 0) {
                    mEditIV.setVisibility(View.GONE);
                } else if (position == 1 && !TextUtils.isEmpty(SPUtils.getUserId())) { //缓存界面

                    // The button is shown only when a non-empty user id is stored; otherwise its
                    // visibility is left as it was.
                    mEditIV.setVisibility(View.VISIBLE);
                    //mCacheFragment通过RxBus通知需要编辑还是不需要编辑
                    if (null != mCacheFragment) {
                        // Re-posting the page's own edit flag lets myEdit set the icon colour for
                        // the newly shown tab; if the page was never created, no event is sent.
                        RxBus.getInstance().post(new MyEditEvent(mCacheFragment.getIsEdit()));
                    }
                } else if (position == 2 && !TextUtils.isEmpty(SPUtils.getUserId())) { //评论界面

                    mEditIV.setVisibility(View.VISIBLE);
                    if (null != mCommentFragment) {
                        RxBus.getInstance().post(new MyEditEvent(mCommentFragment.getIsEdit()));
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mHeadRL: //头像
                startActivity(new Intent(getActivity(), PersonalCenterActivity.class));
                break;

            case R.id.mEditRL: //编辑
                // Subscribers receive the tab index and decide which page enters or leaves edit
                // mode.
                RxBus.getInstance().post(new MyEditClickEvent(mCurrItem));
                break;
        }
    }

    class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabs.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recommend_tab, container, false);
            }
            // The cast requires the root of item_recommend_tab to be a TextView; a given
            // convertView is reused instead of inflating a new one.
            TextView textView = (TextView) convertView;
            textView.setText(mTabs[position]);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            BaseFragment fragment = null;
            // The chasing-drama page is made new on every call, while the other two are created
            // once and held in fields; any other position yields null.
            if (position == 0) {
                fragment = new ChasingDramaFragment();
            } else if (position == 1) {
                if (null == mCacheFragment) {
                    mCacheFragment = new CacheFragment();
                }
                fragment = mCacheFragment;
            } else if (position == 2) {
                if (null == mCommentFragment) {
                    mCommentFragment = new CommentFragment();
                }
                fragment = mCommentFragment;
            }

            return fragment;
        }
    }
}
