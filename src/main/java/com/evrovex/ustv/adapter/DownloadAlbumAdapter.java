/*
 * Lists downloaded videos grouped as VideoCacheShowedItem entries. Each row shows a cover, a
 * title, a watch-progress or episode-count line, and the stored size, plus a checkbox in edit
 * mode. Edit mode is one flag for the whole adapter: setIsEdit changes it and rebinds every row,
 * while each item's checked flag picks its checkbox image. Row taps are not handled here but
 * forwarded to the registered OnItemClickListener.
 */
package com.evrovex.ustv.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.evrovex.ustv.video.download.VideoCacheShowedItem;

public class DownloadAlbumAdapter extends ListBaseAdapter<VideoCacheShowedItem> {
    /**
     * When false, the checkbox is hidden on every row.
     */
    private boolean mIsEdit;
    private OnItemClickListener mOnItemClickListener;

    public DownloadAlbumAdapter(Context context) {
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
        final VideoCacheShowedItem showedItem = mDataList.get(position);

        GlideUtils.showImage_H(showedItem.picture, videoPicture);
        // Types 1 and 36 take the single-title path, which reads the first cached item and so
        // needs cachedItemList to be non-empty.
        if (showedItem.type == 1 || showedItem.type == 36) {
            videoname.setText(showedItem.cachedItemList.get(0).title);
            // The resume position is read under "play_time" plus the title, with default 0. A
            // value above 0 shows "上次观看至" with the formatted time; otherwise the row shows "尚未观看".
            int lastPosition = SPUtils.getInt("play_time" + showedItem.cachedItemList.get(0).title, 0);
            if (lastPosition > 0) {
                videoNum.setText("上次观看至" + VideoUtils.generatePlayerTime(lastPosition));
            } else {
                videoNum.setText("尚未观看");
            }
        } else {
            videoname.setText(showedItem.showTitle);
            // Without totalNum only the downloaded count is shown, e.g. "已下载3集" for three cached
            // items.
            if (TextUtils.isEmpty(showedItem.totalNum)) {
                videoNum.setText("已下载" + showedItem.cachedItemList.size() + "集");
            } else {
                // A totalNum of "40" with three cached items gives "共40集 | 已下载3集". A non-numeric
                // totalNum falls back to the downloaded count alone.
                try {
                    videoNum.setText("共" +
                            Integer.parseInt(showedItem.totalNum) + "集" +
                            " | 已下载" +
                            showedItem.cachedItemList.size() + "集");
                } catch (Exception e) {
                    videoNum.setText("已下载" + showedItem.cachedItemList.size() + "集");
                    e.printStackTrace();
                }
            }
        }

        try {
            // An empty or "0" size hides the view. Any other value is parsed as a long and
            // formatted by FileUtils.showFileSize. A value that fails to parse, or a null size,
            // lands in the catch and clears the text.
            if (!("".equals(showedItem.size)||"0".equals(showedItem.size))){
                videoSize.setText(FileUtils.showFileSize(Long.parseLong(showedItem.size.equals("")?"":showedItem.size)));
                videoSize.setVisibility(View.VISIBLE);
            }
            else {
                videoSize.setVisibility(View.GONE);
            }
        } catch (Exception e){
            videoSize.setText("");
            e.printStackTrace();
        }


        if (!mIsEdit) {
            checkbox.setVisibility(View.GONE);
        } else {
            checkbox.setVisibility(View.VISIBLE);
            if (showedItem.checked) {
                checkbox.setBackgroundResource(R.mipmap.ic_check_on);
            } else {
                checkbox.setBackgroundResource(R.mipmap.ic_check_off);
            }
        }

        // The listener is read at click time, so one set after binding still gets taps; with none
        // set, a tap does nothing.
        llItem.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(showedItem);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(VideoCacheShowedItem showedItem);
    }
}
