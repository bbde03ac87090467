package com.evrovex.ustv.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.inface.IClassical;
import com.evrovex.ustv.network.entity.ClassicalTagEntity;
import com.evrovex.ustv.utils.DensityUtil;

import java.util.List;

/**
 * Filter rows in the header of ClassicalFragment: each row shows a catalogue name and its titles in
 * a horizontal scroll. Tapping a title marks it as the row's choice and asks the IClassical for the
 * videos with type = title. The list is the caller's own (it appends and calls
 * notifyDataSetChanged), so it is kept, not copied.
 */
public class ClassicalTabAdapter extends BaseAdapter {

    private IClassical mIClassical;
    private List<ClassicalTagEntity.DataBean> mDataList;
    /** Chosen title per row; a row not in here has its first title ("全部") chosen. */
    private SparseIntArray mSelected = new SparseIntArray();

    public ClassicalTabAdapter(IClassical iClassical, List<ClassicalTagEntity.DataBean> dataList) {
        mIClassical = iClassical;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public ClassicalTagEntity.DataBean getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classical_tab, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        final LinearLayout llTitles = (LinearLayout) convertView.findViewById(R.id.ll_classical_titles);
        final ClassicalTagEntity.DataBean bean = mDataList.get(position);

        tvName.setText(bean.name);
        llTitles.removeAllViews();
        if (bean.titles != null) {
            int padding = DensityUtil.dip2px(context, 10);
            for (int i = 0; i < bean.titles.size(); i++) {
                final int index = i;
                final String title = bean.titles.get(i);
                TextView tvTitle = new TextView(context);
                tvTitle.setText(title);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setPadding(padding, 0, padding, 0);
                tvTitle.setOnClickListener(v -> {
                    mSelected.put(position, index);
                    highlight(llTitles, index);
                    mIClassical.loadVideoList(bean.type, title);
                });
                llTitles.addView(tvTitle, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        highlight(llTitles, mSelected.get(position, 0));
        fitListHeight((ListView) parent, convertView);
        return convertView;
    }

    private void highlight(LinearLayout llTitles, int selected) {
        for (int i = 0; i < llTitles.getChildCount(); i++) {
            ((TextView) llTitles.getChildAt(i)).setTextColor(llTitles.getResources().getColor(
                    i == selected ? R.color.app_yellow : R.color.item_title2_color));
        }
    }

    /**
     * The list sits in a header row of a RecyclerView, which measures it without a height limit,
     * and a ListView measured so shows only its first row. Rows have a fixed height, so the list
     * is given the height of all rows and laid out again.
     */
    private void fitListHeight(final ListView listView, View row) {
        int height = row.getLayoutParams().height * getCount()
                + listView.getDividerHeight() * (getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            // Called while the list is measured, so the new layout is asked for afterwards.
            listView.post(listView::requestLayout);
        }
    }
}
