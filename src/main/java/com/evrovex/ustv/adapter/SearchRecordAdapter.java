/*
 * Lists past search strings through a view-holder adapter built on HoldDataAdapter. Each row's
 * text is clickable and hands its string to the single listener set by setOnItemClickListener. No
 * click is reported while no listener is set.
 */
package com.evrovex.ustv.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.ustv.R;

public class SearchRecordAdapter extends HoldDataAdapter<String> {

    private Activity mActivity;

    public interface OnItemClickListener {
        public void onItemClick(String str);
    }

    private OnItemClickListener mOnItemClickListener;

    public SearchRecordAdapter(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no view is being reused. Otherwise the holder kept in
        // the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = viewHolder.createView();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.fillData(getItem(position));
        return convertView;
    }

    class ViewHolder {
        TextView tvSearchRecord;

        public View createView(){
            View view = View.inflate(mActivity, R.layout.item_search_record, null);
            tvSearchRecord = view.findViewById(R.id.tv_search_record);
            return view;
        }

        /**
         * The click handler is set again on every fill, so a reused row reports its current
         * string.
         */
        public void fillData(final String record){
            tvSearchRecord.setText(record);
            tvSearchRecord.setOnClickListener(v -> {
                // The field is read at click time, so a listener set after the rows were built
                // still gets clicks.
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(record);
                }
            });
        }
    }

    /**
     * Replaces any earlier listener. Passing null silences clicks.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

}
