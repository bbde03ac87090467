/*
 * Shows a schedule across eleven consecutive days, from three days before to seven days after the
 * moment the screen is created. One list, mListDate, feeds the weekday grid, the day-number grid
 * and the ViewPager tabs, so a position means the same day in all three. mCurrDate holds the
 * selected day. Grid taps move the pager, and page changes update mCurrDate and refresh both
 * grids. The grids highlight the entry whose day-of-month matches mCurrDate. initDateList must
 * fill the list before the adapters and pager read it.
 */
package com.evrovex.ustv.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.HoldDataAdapter;
import com.evrovex.ustv.adapter.ScheduleTabAdapter;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.utils.DateUtils;
import com.evrovex.ustv.utils.ViewPagerUtils;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 节目表
 */

public class ScheduleActivity extends BaseActivity {
    @BindView(R.id.mTitleTV)
    TextView mTitleTV;
    @BindView(R.id.mWeekGV)
    GridView mWeekGV;
    @BindView(R.id.mDayGV)
    GridView mDayGV;
    @BindView(R.id.indicator)
    ScrollIndicatorView mIndicator;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;

    /**
     * Index 3 holds the creation time itself; earlier indexes are past days and later ones future
     * days.
     */
    private List<Long> mListDate = new ArrayList<>();
    private WeekAdapter mWeekAdapter;
    private WeekAdapter mDayAdapter;
    /**
     * Only its day-of-month is ever compared, through DateUtils.ms2Day.
     */
    private long mCurrDate;
    private IndicatorViewPager mIndicatorViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule;
    }

    @Override
    protected void initData() {
        mTitleTV.setText(getString(R.string.schedule));

        initDateList();
        // True renders weekday names and false renders day numbers; both grids share one click
        // listener.
        mWeekAdapter = new WeekAdapter(true);
        mWeekGV.setAdapter(mWeekAdapter);
        mWeekAdapter.replaceAll(mListDate);
        mWeekGV.setOnItemClickListener(mOnItemClickListener);

        mDayAdapter = new WeekAdapter(false);
        mDayGV.setAdapter(mDayAdapter);
        mDayAdapter.replaceAll(mListDate);
        mDayGV.setOnItemClickListener(mOnItemClickListener);

        initViewPager();
    }


    private void initViewPager() {
        mIndicatorViewPager = new IndicatorViewPager(mIndicator, mViewPager);
        ScheduleTabAdapter scheduleTabAdapter = new ScheduleTabAdapter(getSupportFragmentManager());
        mIndicatorViewPager.setAdapter(scheduleTabAdapter);
        scheduleTabAdapter.setDatas(mListDate);
        ViewPagerUtils.removeShadows(mViewPager);
        // A tap or a swipe selects the page's day, and both grids mark it.
        mIndicatorViewPager.setOnIndicatorPageChangeListener((preItem, currentItem) -> {
            mCurrDate = mListDate.get(currentItem);
            mWeekAdapter.notifyDataSetChanged();
            mDayAdapter.notifyDataSetChanged();
        });

        // Opens on today's page so the highlighted day and the visible page agree from the start.
        mViewPager.setCurrentItem(getTodayIndex());
    }

    /**
     * Returns the first entry that DateUtils.isToday accepts. If none does, it falls back to 3,
     * the slot filled with the creation time.
     */
    private int getTodayIndex() {
        for (int i = 0; i < mListDate.size(); i++) {
            if (DateUtils.isToday(mListDate.get(i))) {
                return i;
            }
        }
        return 3;
    }

    private void initDateList() {
        mCurrDate = System.currentTimeMillis();
        // One day is 86,400,000 ms, and the L makes it a long. For example, i = 0 gives now minus
        // 3 days, i = 3 gives now and i = 10 gives now plus 7 days.
        final long dayTime = 24 * 60 * 60 * 1000L;
        for (int i = 0; i < 11; i++) {
            mListDate.add(mCurrDate + (i - 3) * dayTime);
        }
    }

    @OnClick(R.id.mBackIV)
    public void onViewClicked() {
        finish();
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Within an eleven-day span no two entries share a day-of-month, so comparing ms2Day
            // values is enough. Tapping the already-selected day does nothing.
            int day = DateUtils.ms2Day(mCurrDate);
            Long currTime = mListDate.get(position);
            int selectDay = DateUtils.ms2Day(currTime);
            if (day != selectDay) {
                mCurrDate = currTime;
                // Setting the page also triggers the indicator listener, which refreshes both
                // grids.
                mViewPager.setCurrentItem(position);
            }
        }
    };

    /**
     * Reuses recycled rows through a WeekViewHolder stored in the view's tag, so inflation happens
     * only for new rows.
     */
    class WeekAdapter extends HoldDataAdapter<Long> {
        boolean isWeek;

        public WeekAdapter(boolean isWeek) {
            this.isWeek = isWeek;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WeekViewHolder vh = null;
            if (convertView == null) {
                vh = new WeekViewHolder();
                convertView = vh.createView();
                convertView.setTag(vh);
            } else {
                vh = (WeekViewHolder) convertView.getTag();
            }
            vh.fillData(getItem(position), isWeek);
            return convertView;
        }
    }


    class WeekViewHolder {
        TextView tvDate;

        public View createView() {
            View view = View.inflate(ScheduleActivity.this, R.layout.item_schedule_date, null);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            return view;
        }

        public void fillData(Long item, boolean isWeek) {
            if (isWeek) {
                fillWeek(item, tvDate);
            } else {
                fillDay(item, tvDate);
            }
        }
    }

    /**
     * The selected day gets a yellow circle with white text. Every other day is reset to a
     * transparent background, because recycled views keep the previous styling.
     */
    private void fillDay(Long item, TextView tvDate) {
        tvDate.setText(DateUtils.ms2Day(item) + "");
        if (DateUtils.ms2Day(mCurrDate) == DateUtils.ms2Day(item)) {
            tvDate.setBackgroundResource(R.drawable.circle_yellow);
            tvDate.setTextColor(getResources().getColor(R.color.white));
        } else {
            tvDate.setBackgroundResource(R.drawable.transparent);
            tvDate.setTextColor(getResources().getColor(R.color.item_title2_color));
        }
    }

    private void fillWeek(Long item, TextView tvDate) {
        if (DateUtils.ms2Day(mCurrDate) == DateUtils.ms2Day(item)) {
            tvDate.setTextColor(getResources().getColor(R.color.app_yellow));
        } else {
            tvDate.setTextColor(getResources().getColor(R.color.item_title2_color));
        }
        // ms2Week values 1 to 7 map to Monday through Sunday. Any other value leaves the text
        // unchanged.
        int week = DateUtils.ms2Week(item);
        switch (week) {
            case 1:
                tvDate.setText("周一");
                break;
            case 2:
                tvDate.setText("周二");
                break;
            case 3:
                tvDate.setText("周三");
                break;
            case 4:
                tvDate.setText("周四");
                break;
            case 5:
                tvDate.setText("周五");
                break;
            case 6:
                tvDate.setText("周六");
                break;
            case 7:
                tvDate.setText("周日");
                break;
        }
    }
}
