/*
 * Lists play-history records and switches between a browse mode, where tapping a row opens that
 * video, and an edit mode, where tapping toggles the row's selection checkbox. setIsEdit flips the
 * shared mIsEdit flag and rebinds every row so the checkbox is shown or hidden. Selection is
 * stored in the isSelect field of each PlayRecordTable. After either action, the optional
 * OnItemClickListener is told which record was tapped.
 */
package com.evrovex.ustv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.adapter.LRecyclerView.ListBaseAdapter;
import com.evrovex.ustv.adapter.LRecyclerView.SuperViewHolder;
import com.evrovex.ustv.db.table.PlayRecordTable;
import com.evrovex.ustv.utils.VideoUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;

public class PlayRecordAdapter extends ListBaseAdapter<PlayRecordTable> {

    private Context mContext;
    /**
     * When true, rows show a checkbox and clicks change the selection instead of navigating.
     */
    private boolean mIsEdit;
    private OnItemClickListener mOnItemClickListener;

    public void setIsEdit(boolean isEdit) {
        mIsEdit = isEdit;
        notifyDataSetChanged();
    }

    public PlayRecordAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_play_record;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        LinearLayout llItem = holder.getView(R.id.ll_item);
        ImageView ivSelect = holder.getView(R.id.iv_select);
        ImageView ivCover = holder.getView(R.id.iv_cover);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvDesc = holder.getView(R.id.tv_desc);

        final PlayRecordTable data = mDataList.get(position);
        setSelectUI(ivSelect, data);
        GlideUtils.showImage_H(data.videoImg, ivCover);
        tvName.setText(data.videoTitle);
        tvName.setFocusable(true);
        // The subtitle is the last-watched label, a space, and videoPlayTime turned into a player
        // time string by VideoUtils.
        tvDesc.setText(mContext.getString(R.string.last_time_watch) + " "
                + VideoUtils.generatePlayerTime(data.videoPlayTime));

        setItemClickListener(llItem, ivSelect, data);
    }

    private void setItemClickListener(LinearLayout llItem, ImageView ivSelect, PlayRecordTable data) {
        // In edit mode a click toggles selection, otherwise it opens the video
        llItem.setOnClickListener(view -> {
            if (mIsEdit) {
                // Only this row's icon is redrawn after the toggle, with no adapter notification,
                // since nothing else in the row depends on isSelect.
                data.isSelect = !data.isSelect;
                onSelectUI(ivSelect, data);
            } else {
                Intent intent = new Intent(mContext, VideoDetailActivity.class);
                intent.putExtra("vid", data.videoId);
                intent.putExtra("title", data.videoTitle);
                intent.putExtra("type", 6);
                mContext.startActivity(intent);
            }

            // Runs in both modes, after the selection toggle or after the detail activity has been
            // started.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(data);
            }

        });
    }


    /**
     * Visibility is set in both branches because a recycled row may still carry the state from the
     * earlier mode.
     */
    private void setSelectUI(ImageView ivSelect, PlayRecordTable data) {
        if (mIsEdit) {
            ivSelect.setVisibility(View.VISIBLE);
            onSelectUI(ivSelect, data);
        } else {
            ivSelect.setVisibility(View.GONE);
        }
    }

    private void onSelectUI(ImageView ivSelect, PlayRecordTable data) {
        if (data.isSelect) {
            ivSelect.setImageResource(R.mipmap.ic_check_on);
        } else {
            ivSelect.setImageResource(R.mipmap.ic_check_off);
        }
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(PlayRecordTable data);
    }
}
