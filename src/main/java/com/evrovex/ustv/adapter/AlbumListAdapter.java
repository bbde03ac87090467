/*
 * Renders segment labels as text cells in an adapter-backed list. An entry flagged isMore shows
 * "..." in place of its seg text, and a selected entry gets the yellow outlined background.
 * getView reuses recycled rows through a holder kept in the view tag. Each bind attaches a click
 * handler that passes the bound segment to the listener from setOnItemClickListener.
 */
package com.evrovex.ustv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.network.entity.VideoAlbumListEntity;

public class AlbumListAdapter extends HoldDataAdapter<VideoAlbumListEntity.SegBean> {
    private Activity mActivity;
    private OnItemClickListener mOnItemClickListener;

    public AlbumListAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holdView;

        // A null convertView means no row is being recycled, so a holder is built and stored in
        // the tag; later calls read it back instead of looking the TextView up again.
        if (null == convertView) {
            holdView = new ViewHolder();
            convertView = holdView.createView();
            convertView.setTag(holdView);
        } else {
            holdView = (ViewHolder) convertView.getTag();
        }

        holdView.fillData(getItem(position));
        return convertView;
    }

    class ViewHolder {
        TextView tv;

        public View createView() {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_album_list, null);
            tv = view.findViewById(R.id.tv);
            return view;
        }

        public void fillData(VideoAlbumListEntity.SegBean bean) {
            // The isMore entry stands for a collapsed range, so it shows a fixed ellipsis instead
            // of a segment label.
            if (bean.isMore) {
                tv.setText("...");
            } else {
                tv.setText(bean.seg);
            }
            if (bean.isSelect) {
                tv.setBackgroundResource(R.drawable.round_4_yellow_stroke);
            } else {
                tv.setBackgroundResource(R.drawable.selector_round_4_gray);
            }
            // The handler is replaced on every bind, so a recycled cell reports its current bean.
            // mOnItemClickListener is read at click time, so a listener set after binding still
            // receives clicks.
            tv.setOnClickListener(view -> {
                if(null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(bean);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(VideoAlbumListEntity.SegBean bean);
    }
}
