/*
 * Lists individual downloaded videos as VideoCacheItem rows in the same downloaded_item_info
 * layout, showing a cover, a title, the resume position, the stored size and a checkbox in edit
 * mode. setIsEdit switches the edit flag for the whole adapter and rebinds all rows, and each
 * item's checked field picks its checkbox image. Taps go to the registered OnItemClickListener, if
 * one is set.
 */
package com.evrovex.ustv.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.LRecyclerView.ListBaseAdapter;
import com.evrovex.ustv.adapter.LRecyclerView.SuperViewHolder;
import com.evrovex.ustv.utils.FileUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.VideoUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.video.download.VideoCacheItem;

public class DownloadAlbumListAdapter extends ListBaseAdapter<VideoCacheItem> {
    private boolean mIsEdit;
    private OnItemClickListener mOnItemClickListener;

    public DownloadAlbumListAdapter(Context context) {
        super(context);
    }

    public void setIsEdit(boolean isEdit) {
        this.mIsEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.downloaded_item_info;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView videoPicture = holder.getView(R.id.video_picture);
        TextView videoname = holder.getView(R.id.video_name);
        ImageView checkbox = holder.getView(R.id.check_box);
        TextView videoNum = holder.getView(R.id.video_num);
        TextView videoSize = holder.getView(R.id.video_size);
        LinearLayout llItem = holder.getView(R.id.ll_item);
        final VideoCacheItem cacheItem = mDataList.get(position);

        GlideUtils.showImage_H(cacheItem.picture, videoPicture);

        videoname.setText(cacheItem.title);
        // The key is "play_time" plus the title, the same key DownloadAlbumAdapter reads for
        // single-title entries, so both lists show the same resume point.
        int lastPosition = SPUtils.getInt("play_time" + cacheItem.title, 0);
        if (lastPosition > 0) {
            videoNum.setText("上次观看至" + VideoUtils.generatePlayerTime(lastPosition));
        } else {
            videoNum.setText("尚未观看");
        }
        try {
            // Empty or "0" hides the size. Other values are parsed as a long for
            // FileUtils.showFileSize, and a parse failure or a null size clears the text instead.
            if (!("".equals(cacheItem.size)||"0".equals(cacheItem.size))){
                videoSize.setText(FileUtils.showFileSize(Long.parseLong(cacheItem.size.equals("")?"":cacheItem.size)));
                videoSize.setVisibility(View.VISIBLE);
            }
            else {
                videoSize.setVisibility(View.GONE);
            }
        } catch (Exception e){
            videoSize.setText("");
            e.printStackTrace();
        }
        // This adapter only reads checked; nothing here changes it.
        if (!mIsEdit) {
            checkbox.setVisibility(View.GONE);
        } else {
            checkbox.setVisibility(View.VISIBLE);
            if (cacheItem.checked) {
                checkbox.setBackgroundResource(R.mipmap.ic_check_on);
            } else {
                checkbox.setBackgroundResource(R.mipmap.ic_check_off);
            }
        }

        // Reads mOnItemClickListener at click time, so setting it after binding still works; while
        // it is null, taps are ignored.
        llItem.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(cacheItem);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Callback for a row tap, given that row's cache item.
     */
    public interface OnItemClickListener {
        void onItemClick(VideoCacheItem cacheItem);
    }
}
