/*
 * Binds comment entries to list rows showing avatar, name, like count, reply count, time and text,
 * and wires their taps. The avatar and reply icon open other screens only when
 * UserUtils.isLoginAndIntent passes. The like icon toggles optimistically: approveRequest flips
 * the bean's flag, count and icon at once, sends the request on an IO thread, and flips them back
 * if it fails. The beans in mDataList are changed in place, so a later rebind shows the toggled
 * state. Row taps go to an optional listener set through setOnItemClickListener.
 */
package com.evrovex.ustv.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.OtherPersonalCenterActivity;
import com.evrovex.ustv.activity.ReplyListActivity;
import com.evrovex.ustv.adapter.LRecyclerView.ListBaseAdapter;
import com.evrovex.ustv.adapter.LRecyclerView.SuperViewHolder;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.CommentListEntity;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.DateUtils;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.UserUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.widget.dialog.DialogShower;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForumAdapter extends ListBaseAdapter<CommentListEntity.DataBean> {

    private String mVid;

    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(CommentListEntity.DataBean item);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public ForumAdapter(Context context,String vid) {
        super(context);
        mVid = vid;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_forum;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView ivHead = holder.getView(R.id.iv_img);
        TextView tvName = holder.getView(R.id.tv_name);
        ImageView ivApprove = holder.getView(R.id.iv_approve);
        TextView tvApprove = holder.getView(R.id.tv_approve);
        ImageView ivComment = holder.getView(R.id.iv_comment);
        TextView tvComment = holder.getView(R.id.tv_comment);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvContent = holder.getView(R.id.tv_content);
        LinearLayout llItem = holder.getView(R.id.ll_item);

        // The bean is final so the click lambdas can capture it; all listeners are set again on
        // every bind because row views are recycled and would otherwise keep a previous bean.
        final CommentListEntity.DataBean bean = mDataList.get(position);
        GlideUtils.showCircleHead(bean.memImg, ivHead);
        setHeadClickListener(ivHead,bean);
        tvName.setText(bean.memName);
        // The icon comes from isPraise and the count from praiseNum as stored, so both reflect any
        // earlier toggle made in approveRequest.
        setApproveUI(ivApprove,bean.isPraise);
        setApproveListener(ivApprove, tvApprove, bean);
        tvApprove.setText(NumberUtils.formatNumber(bean.praiseNum));
        tvComment.setText(NumberUtils.formatNumber(bean.replyNum));
        setCommentListener(ivComment,bean);
        tvTime.setText(DateUtils.getAddTime(bean.addTime));
        tvContent.setText(bean.content);

        // The listener is read when the tap happens, so it may be set after the rows are bound;
        // with none set the tap does nothing.
        llItem.setOnClickListener((view) -> {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(bean);
        });
    }

    private void setHeadClickListener(ImageView ivHead, CommentListEntity.DataBean bean) {
        ivHead.setOnClickListener((view) -> {
            // Opens the poster's profile only when the login check returns true; the poster is
            // identified by memCode under the "user_id" extra.
            if (UserUtils.isLoginAndIntent(mContext)) {
                Intent intent = new Intent(mContext, OtherPersonalCenterActivity.class);
                intent.putExtra("user_id",bean.memCode);
                mContext.startActivity(intent);
            }
        });
    }

    private void setCommentListener(ImageView ivComment, CommentListEntity.DataBean bean) {
        ivComment.setOnClickListener((view) -> {
            if (UserUtils.isLoginAndIntent(mContext)) {
                Intent intent = new Intent(mContext, ReplyListActivity.class);
                // Passing the bean itself as an extra requires its type to be Serializable or
                // Parcelable, since those are the object forms putExtra accepts.
                intent.putExtra("comment", bean);
                mContext.startActivity(intent);
            }
        });
    }

    private void setApproveListener(ImageView ivApprove, TextView tvApprove, CommentListEntity.DataBean bean) {
        ivApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap needs both a passing login check and an available network; when offline
                // only a toast is shown and the like state stays as it was.
                if (UserUtils.isLoginAndIntent(mContext)) {
                    if (CommonUtils.isNetworkAvailable()) {
                        approveRequest(ivApprove, tvApprove, bean);
                    } else {
                        ToastUtil.showToast(mContext.getString(R.string.net_useless));
                    }
                }
            }
        });
    }

    private void approveRequest(ImageView ivApprove, TextView tvApprove,CommentListEntity.DataBean bean) {
        // The flag is flipped before the request so the UI answers at once. Example: isPraise
        // false and praiseNum 5 becomes true and 6 with the filled icon; if the request then
        // fails, the error branch brings it back to false and 5.
        bean.isPraise = !bean.isPraise;
        setApproveNum(tvApprove,bean);
        setApproveUI(ivApprove, bean.isPraise);
        Map<String, String> map = new HashMap<>();
        map.put("cid", bean.cid);
        // "sts" carries the new state: "1" after liking, "0" after unliking.
        map.put("sts", bean.isPraise ? "1" : "0");
        // The cast requires the adapter to have been built with an Activity context, or it throws
        // ClassCastException.
        AlertDialog dialog = DialogShower.showPending((Activity) mContext);
        // The request runs on the IO scheduler and its callbacks run on the main thread, because
        // both branches touch views and show toasts.
        RetrofitHelper.getCommentApi()
                .commentApprove(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    if (bean.isPraise) {
                        ToastUtil.showToast(mContext.getString(R.string.approve_success));
                    } else {
                        ToastUtil.showToast(mContext.getString(R.string.cancel_approve));
                    }
                }, throwable -> {
                    // Flipping again makes setApproveNum move the count the opposite way, undoing
                    // the optimistic change; the pending dialog is dismissed in both branches.
                    bean.isPraise = !bean.isPraise;
                    setApproveNum(tvApprove,bean);
                    setApproveUI(ivApprove, bean.isPraise);
                    dialog.dismiss();
                    ToastUtil.showNotNetworkToast();
                });
    }

    /**
     * The count's direction follows the flag already flipped by the caller: true means it was just
     * liked, so it goes up by one; false means it was just unliked, so it goes down by one.
     */
    private void setApproveNum(TextView tvApprove, CommentListEntity.DataBean bean) {
        if (bean.isPraise) {
            bean.praiseNum++;
        } else {
            bean.praiseNum--;
        }
        tvApprove.setText(NumberUtils.formatNumber(bean.praiseNum));
    }

    private void setApproveUI(ImageView ivApprove,boolean ispraise) {
        if (ispraise) {
            ivApprove.setImageResource(R.mipmap.approved);
        }else {
            ivApprove.setImageResource(R.mipmap.approve);
        }
    }

}
