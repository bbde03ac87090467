/*
 * Shows a ranked list of search strings, numbering rows from 1 and giving the first three ranks
 * their own backgrounds. Taps pass the string to an optional listener.
 */
package com.evrovex.ustv.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.LRecyclerView.ListBaseAdapter;
import com.evrovex.ustv.adapter.LRecyclerView.SuperViewHolder;

public class HotSearchAdapter extends ListBaseAdapter<String> {

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public HotSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_hot_search;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        TextView tvNumber = holder.getView(R.id.tv_number);
        TextView tvTitle = holder.getView(R.id.tv_title);
        LinearLayout llItem = holder.getView(R.id.ll_item);

        final String search = mDataList.get(position);
        // The rank shown is one more than the position, so position 0 displays "1".
        tvNumber.setText((position + 1) +"");
        tvTitle.setText(search);

        // Every branch sets a background so a recycled row never keeps a previous rank's style;
        // positions 3 and above share the default one.
        switch (position){
            case 0:
                tvNumber.setBackgroundResource(R.drawable.hot_search_1_bg);
                break;
            case 1:
                tvNumber.setBackgroundResource(R.drawable.hot_search_2_bg);
                break;
            case 2:
                tvNumber.setBackgroundResource(R.drawable.hot_search_3_bg);
                break;
            default:
                tvNumber.setBackgroundResource(R.drawable.hot_search_default_bg);
                break;
        }

        // The listener is checked when the tap happens, so it may be attached after binding.
        llItem.setOnClickListener((view) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(search);
            }
        });
    }
}
