/*
 * Builds the recommendation screen: today's day number, shortcuts to search, play record and
 * schedule, and a three-tab pager of hot, selected and classic lists. A red dot on the schedule
 * shortcut stays visible until the user opens the schedule. That dismissal is stored in SPUtils
 * under a key made from "red_point" plus DateUtils.getTimeForActivity(), so the dot stays hidden
 * only while that value stays the same.
 */
package com.evrovex.ustv.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.PlayRecordActivity;
import com.evrovex.ustv.activity.ScheduleActivity;
import com.evrovex.ustv.activity.SearchActivity;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.utils.DateUtils;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ViewPagerUtils;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * 推荐模块榜单
 */
public class RecommendFragment extends BaseFragment implements View.OnClickListener {

    private TextView mDayTV;
    private ScrollIndicatorView mScrollIndicatorView;
    private ViewPager mViewPager;

    private String[] mTabs = null;
    /**
     * Red dot on the schedule shortcut; visible by default unless the stored flag hides it in
     * initView.
     */
    private ImageView mRedPoint;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        mDayTV = (TextView) view.findViewById(R.id.mDayTV);
        mRedPoint = (ImageView) view.findViewById(R.id.red_point);
        mScrollIndicatorView = (ScrollIndicatorView) view.findViewById(R.id.mScrollIndicatorView);
        mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);

        View signView = view.findViewById(R.id.mDaySignRL);
        signView.setOnClickListener(this);
        view.findViewById(R.id.mSearchRL).setOnClickListener(this);
        view.findViewById(R.id.mPlayRecordRL).setOnClickListener(this);

        // Concatenating with an empty string makes setText receive text, so a numeric day is shown
        // as digits rather than looked up as a string resource id.
        mDayTV.setText(DateUtils.ms2Day(System.currentTimeMillis()) + "");

        mTabs = new String[] {getString(R.string.hot_broadcast),
                getString(R.string.jingxuan),
                getString(R.string.classical)};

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
        // A limit of 3 is more than the two neighbours any page can have, so all three list pages
        // stay alive once created.
        mViewPager.setOffscreenPageLimit(3);

        MyAdapter adapter = new MyAdapter(getChildFragmentManager());

        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        indicatorViewPager.setAdapter(adapter);
        ViewPagerUtils.removeShadows(mViewPager);

        // Only the key's presence is checked, not its stored value; a new time value gives a new
        // key, so the dot shows again.
        String timeForActivity = DateUtils.getTimeForActivity();
        if (SPUtils.contains("red_point" + timeForActivity)) {
            mRedPoint.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mSearchRL:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.mPlayRecordRL:
                startActivity(new Intent(getActivity(), PlayRecordActivity.class));
                break;
            case R.id.mDaySignRL:
                //小红点
                startActivity(new Intent(getActivity(), ScheduleActivity.class));
                // The flag is written after launching the schedule, under the same key initView
                // checks, so the dot stays hidden on later visits while the time value is
                // unchanged.
                String timeForActivity = DateUtils.getTimeForActivity();
                SPUtils.put("red_point" + timeForActivity, true);
                mRedPoint.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Pages are created new on each request; any position other than 0 or 1 falls through to the
     * classic page.
     */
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
            // The cast requires the root of item_recommend_tab to be a TextView.
            TextView textView = (TextView) convertView;
            textView.setText(mTabs[position]);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            BaseFragment fragment = null;
            if (position == 0) {
                fragment = new HotBroadcastFragment();
            } else if (position == 1) {
                fragment = new JingXuanNewFragment();
            } else {
                fragment = new ClassicalFragment();
            }
            return fragment;
        }


    }
}
