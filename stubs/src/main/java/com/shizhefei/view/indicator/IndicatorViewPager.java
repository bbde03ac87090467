// Stand-in for the ViewPagerIndicator library (com.shizhefei.view.indicator), which no registry serves: keeps a tab row and a ViewPager in step.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The adapter gives one tab view and one page per position. Tapping a tab shows its page; a page
 * change selects its tab and is reported as (previous, current).
 */
public class IndicatorViewPager {

    private final Indicator mIndicator;
    private final ViewPager mViewPager;
    private IndicatorPagerAdapter mAdapter;
    private OnIndicatorPageChangeListener mPageChangeListener;
    private int mCurrentItem;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        mIndicator = indicator;
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int preItem = mCurrentItem;
                mCurrentItem = position;
                mIndicator.setCurrentItem(position);
                if (mPageChangeListener != null) {
                    mPageChangeListener.onIndicatorPageChange(preItem, position);
                }
            }
        });
    }

    public void setAdapter(IndicatorPagerAdapter adapter) {
        mAdapter = adapter;
        adapter.mOwner = this;
        mViewPager.setAdapter(adapter.mPagerAdapter);
        mCurrentItem = mViewPager.getCurrentItem();
        buildTabs();
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    /** (Re)makes the tab views, handing the old ones back to the adapter for reuse. */
    private void buildTabs() {
        LinearLayout tabs = mIndicator.getTabLayout();
        View[] old = new View[tabs.getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = tabs.getChildAt(i);
        }
        tabs.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View tab = mAdapter.getViewForTab(i, i < old.length ? old[i] : null, tabs);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        mIndicator.setCurrentItem(mViewPager.getCurrentItem());
    }

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /** Base of the two adapters: the tabs, and the PagerAdapter that makes the pages. */
    public abstract static class IndicatorPagerAdapter {

        PagerAdapter mPagerAdapter;
        IndicatorViewPager mOwner;

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        /** Call after getCount or the tabs changed: rebuilds the tabs and the pages. */
        public void notifyDataSetChanged() {
            mPagerAdapter.notifyDataSetChanged();
            if (mOwner != null) {
                mOwner.buildTabs();
            }
        }
    }

    /** Pages are fragments, kept by a FragmentPagerAdapter. */
    public abstract static class IndicatorFragmentPagerAdapter extends IndicatorPagerAdapter {

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            mPagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract Fragment getFragmentForPage(int position);
    }

    /** Pages are plain views. */
    public abstract static class IndicatorViewPagerAdapter extends IndicatorPagerAdapter {

        public IndicatorViewPagerAdapter() {
            mPagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return IndicatorViewPagerAdapter.this.getCount();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View page = getViewForPage(position, null, container);
                    container.addView(page);
                    return page;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            };
        }

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);
    }
}
