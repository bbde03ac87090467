/*
 * Binds a user's comment history into list rows showing the comment text, its date and the
 * commented article or video. An edit flag, switched through setIsEdit, decides whether rows show
 * a selection column and whether a tap toggles the item's isSelect flag or opens the target's
 * detail screen. Selection state lives on each data bean, so it survives rebinding, and
 * deselecting an item posts a CancelSelectEvent on the RxBus for other listeners.
 */
package com.evrovex.ustv.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.ArticleDetailActivity;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.adapter.LRecyclerView.ListBaseAdapter;
import com.evrovex.ustv.adapter.LRecyclerView.SuperViewHolder;
import com.evrovex.ustv.network.entity.UserCommentEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.CancelSelectEvent;
import com.evrovex.ustv.utils.DateUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;

public class UserCommentAdapter extends ListBaseAdapter<UserCommentEntity.DataBean> {
    private Context mContext;

    /**
     * False until setIsEdit is called. It is read at bind time and read again when a row is
     * tapped.
     */
    private boolean mIsEdit;

    public UserCommentAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setIsEdit(boolean flag) {
        this.mIsEdit = flag;
        // Rebinds every row so each one shows or hides its selection column to match the new mode.
        this.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_comment;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        LinearLayout llItem = holder.getView(R.id.ll_item);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvContent = holder.getView(R.id.tv_content);
        ImageView ivImg = holder.getView(R.id.iv_img);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvAuthor = holder.getView(R.id.tv_author);
        final TextView tvSelect = holder.getView(R.id.tv_select);
        RelativeLayout rlSelect = holder.getView(R.id.rl_select);

        final UserCommentEntity.DataBean bean = mDataList.get(position);

        if (mIsEdit) {
            rlSelect.setVisibility(View.VISIBLE);
        } else {
            rlSelect.setVisibility(View.GONE);
        }

        // Restores the check mark from the bean, since the holder may still show a previous item's
        // state.
        setSelectUI(bean, tvSelect);

        tvTime.setText(DateUtils.ms2MD(bean.addTime));
        tvContent.setText(bean.content);
        GlideUtils.showImage_S(bean.rePic, ivImg);
        tvTitle.setText(bean.reTitle);
        // Only items whose retp is "art" show an author line. Every other type sets it to GONE
        // explicitly, because recycled rows would otherwise keep it.
        if(TextUtils.equals("art", bean.retp)) {
            tvAuthor.setVisibility(View.VISIBLE);
            tvAuthor.setText(mContext.getString(R.string.author)+ ": "+ bean.reAuthor);
        } else {
            tvAuthor.setVisibility(View.GONE);
        }

        // A new listener is set on each bind so that it captures this position's bean and
        // tvSelect, not those from an earlier bind of the same holder.
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsEdit) {
                    bean.isSelect = !bean.isSelect;
                    setSelectUI(bean, tvSelect);
                    // Only a deselect posts the event; selecting an item posts nothing.
                    if (!bean.isSelect) {
                        RxBus.getInstance().post(new CancelSelectEvent(2));
                    }
                } else {
                    intent(bean);
                }
            }
        });
    }

    private void setSelectUI(UserCommentEntity.DataBean bean, TextView tvSelect) {
        if (bean.isSelect) {
            tvSelect.setVisibility(View.VISIBLE);
        } else {
            tvSelect.setVisibility(View.GONE);
        }
    }

    private void intent(UserCommentEntity.DataBean bean) {
        // Uses the same "art" test as the author line. Articles open with the id under "aid", and
        // anything else is opened as a video with "vid" plus its title.
        if(TextUtils.equals("art", bean.retp)) {
            Intent intent = new Intent(mContext, ArticleDetailActivity.class);
            intent.putExtra("aid", bean.reid);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, VideoDetailActivity.class);
            intent.putExtra("vid", bean.reid);
            intent.putExtra("title", bean.reTitle);
            mContext.startActivity(intent);
        }
    }

}
