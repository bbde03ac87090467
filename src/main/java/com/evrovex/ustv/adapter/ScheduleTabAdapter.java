/*
 * Drives a pager of schedule days, where each page is a ScheduleFragment for one timestamp from
 * mListDate. Each tab shows that timestamp's day number and a weekday label. setDatas swaps the
 * list and calls notifyDataSetChanged, so the page count, pages and tabs all follow the current
 * list.
 */
package com.evrovex.ustv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.fragment.ScheduleFragment;
import com.evrovex.ustv.utils.DateUtils;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.List;

public class ScheduleTabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    private List<Long> mListDate = new ArrayList<>();

    public void setDatas(List<Long> listDate) {
        // The passed list is kept as given, and getCount reads its size.
        mListDate = listDate;
        notifyDataSetChanged();
    }

    public ScheduleTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return mListDate.size();
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        // A new fragment is built for each page request, with the page's timestamp.
        return ScheduleFragment.newInstance(mListDate.get(position));
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with the application context and no parent. The holder is kept in the
            // view's tag so reused tab views skip findViewById.
            convertView = LayoutInflater.from(UstvApplication.instance).inflate(R.layout.schedule_tab_title, null);
            holder = new ViewHolder();
            holder.week = convertView.findViewById(R.id.tv_week);
            holder.date = convertView.findViewById(R.id.tv_date);
            // setPadding takes pixels, so this is 41 px on the right of the weekday text.
            holder.week.setPadding(0, 0, 41, 0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Joining with "" turns the value into a String, so setText gets text and not a resource
        // id.
        holder.date.setText("" + DateUtils.ms2Day(mListDate.get(position)));
        holder.week.setText(dateToWeek(mListDate.get(position)));
        return convertView;
    }

    private final class ViewHolder {
        TextView week;
        TextView date;
    }

    /**
     * Maps ms2Week results 1 to 7 to seven fixed labels. Any other value gives an empty string.
     */
    private String dateToWeek(Long item) {
        return DateUtils.ms2Week(item) == 1 ? "周一" : DateUtils.ms2Week(item) == 2 ? "周二" :
                DateUtils.ms2Week(item) == 3 ? "周三" : DateUtils.ms2Week(item) == 4 ? "周四" :
                        DateUtils.ms2Week(item) == 5 ? "周五" : DateUtils.ms2Week(item) == 6 ? "周六" :
                                DateUtils.ms2Week(item) == 7 ? "周日" : "";
    }
}
