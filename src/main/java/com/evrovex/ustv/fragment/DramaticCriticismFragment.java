/*
 * Hosts two tabbed pages, newest and most popular, in a ViewPager driven by a scrolling tab
 * indicator. initView builds the tab labels and styles the indicator so that the selected tab
 * changes colour and carries an underline bar. It then binds MyAdapter to both views through
 * IndicatorViewPager. MyAdapter reads mTabs for the tab count and labels, and it creates a page
 * fragment for each position. For this reason mTabs must be filled before the adapter is attached,
 * and initView does this.
 */
package com.evrovex.ustv.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.ViewPagerUtils;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class DramaticCriticismFragment extends BaseFragment {


    private ScrollIndicatorView mScrollIndicatorView;
    private ViewPager mViewPager;

    /**
     * Stays null until initView runs, and MyAdapter reads it for both the count and the labels.
     */
    private String[] mTabs = null;

    public DramaticCriticismFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dramatic_criticism;
    }

    @Override
    protected void initView(View view) {
        mScrollIndicatorView = (ScrollIndicatorView) view.findViewById(R.id.mScrollIndicatorView);
        mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        mTabs = new String[]{getString(R.string.up_to_date), getString(R.string.most_hot)};
        // The selected and unselected sizes are equal, so tab transitions animate only the text
        // colour.
        float selectSize = 15;
        float unSelectSize = selectSize;
        int selectColor = getResources().getColor(R.color.app_yellow);
        int unSelectColor = getResources().getColor(R.color.item_des_color);
        mScrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener(selectSize, unSelectSize, selectColor, unSelectColor));
        // Underline bar in the selected colour, 2dp thick and 46dp wide, with both sizes converted
        // to pixels by DensityUtil.
        ColorBar colorBar = new ColorBar(getActivity(), selectColor, DensityUtil.dip2px(2));
        colorBar.setWidth(DensityUtil.dip2px(46));
        mScrollIndicatorView.setScrollBar(colorBar);

        // The child fragment manager keeps the page fragments nested inside this fragment rather
        // than in the activity.
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        indicatorViewPager.setAdapter(adapter);

        ViewPagerUtils.removeShadows(mViewPager);
    }

    @Override
    protected void initData() {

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

            // A recycled tab view is reused, and only a missing one is inflated; the cast below
            // relies on item_recommend_tab having a TextView as its root.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recommend_tab, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(mTabs[position]);

            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Position 0 gives UpToDateFragment and every other position gives MostHotFragment,
            // with a new instance made on each call.
            return position == 0 ? new UpToDateFragment() : new MostHotFragment();
        }
    }


}
