/*
 * Binds comment replies to rows that show the author's round avatar, name, relative time and text,
 * with a delete button visible only on the current user's own replies. Tapping the avatar opens
 * that author's personal center. Row taps and delete taps are handed to host-supplied listeners,
 * so nothing is removed here. When a reply targets a named user, setContent puts a reply label and
 * that user's name before the text and colors only the name.
 */
package com.evrovex.ustv.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.OtherPersonalCenterActivity;
import com.evrovex.ustv.adapter.LRecyclerView.ListBaseAdapter;
import com.evrovex.ustv.adapter.LRecyclerView.SuperViewHolder;
import com.evrovex.ustv.network.entity.ReplyListEntity.DataBean;
import com.evrovex.ustv.utils.DateUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;

public class ReplyListAdapter extends ListBaseAdapter<DataBean> {

    private ReplyDeleteListener mDeleteListener;
    private OnItemClickListener mOnItemClickListener;

    public ReplyListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_reply_list;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView ivHead = holder.getView(R.id.iv_img);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvContent = holder.getView(R.id.tv_content);
        TextView tvDelete = holder.getView(R.id.tv_delete);
        LinearLayout llItem = holder.getView(R.id.ll_item);

        final DataBean item = mDataList.get(position);
        GlideUtils.showCircleHead(item.memImg, ivHead);
        setHeadClickListener(ivHead, item);
        tvName.setText(item.memName);
        setDeleteEvent(tvDelete, item);
        tvTime.setText(DateUtils.getAddTime(item.addTime));
        setContent(tvContent, item);
        // The row click is forwarded only when a listener is set; without one the tap does
        // nothing.
        llItem.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(item);
            }
        });
    }

    private void setDeleteEvent(TextView tvDelete, DataBean item) {
        // Only the author of the reply may delete it
        if (TextUtils.equals(SPUtils.getUserId(), item.memCode)) {
            tvDelete.setVisibility(View.VISIBLE);
        } else {
            // Both branches are needed because a recycled row may previously have shown the button
            // for the author's own reply.
            tvDelete.setVisibility(View.GONE);
        }

        // The listener is attached whatever the visibility; a GONE button cannot be tapped, so
        // only the author's own rows can reach mDeleteListener.
        tvDelete.setOnClickListener(view -> {
            if (mDeleteListener != null) {
                mDeleteListener.delete(item);
            }
        });
    }

    private void setHeadClickListener(ImageView ivHead, DataBean item) {
        ivHead.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, OtherPersonalCenterActivity.class);
            // memCode is passed as user_id, the same value that is compared with
            // SPUtils.getUserId() to grant the right to delete.
            intent.putExtra("user_id", item.memCode);
            mContext.startActivity(intent);
        });
    }

    private void setContent(TextView tvContent, DataBean item) {
        // A reply with no target code, or with a target code but no target name, shows its bare
        // content with no prefix.
        if (TextUtils.isEmpty(item.prMemCode)) {
            tvContent.setText(item.content);
        } else {
            if (TextUtils.isEmpty(item.prMemName)) {
                tvContent.setText(item.content);
            } else {
                // Highlight the name of the user being replied to
                String reply = mContext.getString(R.string.reply);
                String atUserName = item.prMemName;
                final String content = reply + atUserName + ": " + item.content;

                SpannableString spannableString = new SpannableString(content);
                // The span covers only the name. With a two-character reply label and the name
                // Tom, the text is the label, then "Tom: ", then the content, and indices 2 up to
                // 5 are colored, so the label and the colon keep the default color.
                // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at either
                // end.
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.app_yellow)), reply.length(),
                        reply.length() + atUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvContent.setText(spannableString);
            }
        }
    }


    public void setReplyDeleteListener(ReplyDeleteListener listener) {
        mDeleteListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    public interface ReplyDeleteListener {
        void delete(DataBean item);
    }

    public interface OnItemClickListener {
        void onItemClick(DataBean item);
    }
}
