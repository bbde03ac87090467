/*
 * Shows an article's comments as rows with avatar, name, praise count, reply count, time and
 * content. getView recycles holders, and fillData binds one comment and wires three handlers, each
 * gated by UserUtils.isLoginAndIntent. The avatar opens another user's personal center, the
 * comment icon opens the reply list with the whole bean, and the praise icon toggles praise.
 * approveRequest updates the bean and the UI first, sends the new state, and undoes the change if
 * the request fails.
 */
package com.evrovex.ustv.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.OtherPersonalCenterActivity;
import com.evrovex.ustv.activity.ReplyListActivity;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.CommentListEntity;
import com.evrovex.ustv.network.entity.EmptyEntity;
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

public class ArticleDetailAdapter extends HoldDataAdapter<CommentListEntity.DataBean> {
    private Activity mActivity;

    public ArticleDetailAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holdView;

        // With no recycled row, a new holder inflates the layout and is stored in the tag so later
        // reuse skips the view lookups.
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
        ImageView ivHead;
        TextView tvName;
        ImageView ivApprove;
        TextView tvApprove;
        ImageView ivComment;
        TextView tvComment;
        TextView tvTime;
        TextView tvContent;

        public View createView() {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_forum, null);
            ivHead = view.findViewById(R.id.iv_img);
            tvName = view.findViewById(R.id.tv_name);
            ivApprove = view.findViewById(R.id.iv_approve);
            tvApprove = view.findViewById(R.id.tv_approve);
            ivComment = view.findViewById(R.id.iv_comment);
            tvComment = view.findViewById(R.id.tv_comment);
            tvTime = view.findViewById(R.id.tv_time);
            tvContent = view.findViewById(R.id.tv_content);
            return view;
        }

        /**
         * The listeners are set again on every bind, so a recycled row acts on the bean it
         * currently shows, whose praise fields may have been changed by earlier clicks.
         */
        public void fillData(CommentListEntity.DataBean bean) {
            //头像
            GlideUtils.showCircleHead(bean.memImg, ivHead);
            //名字
            tvName.setText(bean.memName);
            //点赞
            setApproveUI(ivApprove, bean.isPraise);
            setApproveListener(ivApprove, tvApprove, bean);
            tvApprove.setText(NumberUtils.formatNumber(bean.praiseNum));
            //评论
            setCommentClickListener(ivComment, bean);
            tvComment.setText(NumberUtils.formatNumber(bean.replyNum));
            //时间
            tvTime.setText(DateUtils.getAddTime(bean.addTime));
            tvContent.setText(bean.content);
            //头像点击
            setHeadClickListener(ivHead, bean);
        }
    }

    private void setHeadClickListener(ImageView ivHead, CommentListEntity.DataBean bean) {
        ivHead.setOnClickListener(view -> {
            if(UserUtils.isLoginAndIntent(mActivity)) {
                Intent intent = new Intent(mActivity, OtherPersonalCenterActivity.class);
                intent.putExtra("user_id", bean.memCode);
                mActivity.startActivity(intent);
            }
        });
    }

    //点击评论
    private void setCommentClickListener(ImageView ivComment, CommentListEntity.DataBean bean) {
        ivComment.setOnClickListener(view -> {
            if (UserUtils.isLoginAndIntent(mActivity)) {
                Intent intent = new Intent(mActivity, ReplyListActivity.class);
                // The whole comment bean is passed as an extra, so its type must be one that
                // putExtra accepts.
                intent.putExtra("comment", bean);
                mActivity.startActivity(intent);
            }
        });
    }

    //点赞请求接口
    private void approveRequest(ImageView ivApprove, TextView tvApprove, CommentListEntity.DataBean bean) {
        // The flip happens before the map is built so that "sts" carries the new state. For
        // example, an unpraised comment with praiseNum 10 becomes praised, shows 11 and sends "1".
        bean.isPraise = !bean.isPraise;
        setApproveNum(tvApprove, bean);
        setApproveUI(ivApprove, bean.isPraise);

        Map<String, String> map = new HashMap<>();
        map.put("cid", bean.cid);
        map.put("sts", bean.isPraise ? "1" : "0");
        // The pending dialog stays up until the success or error callback dismisses it.
        AlertDialog dialog = DialogShower.showPending(mActivity);
        // The request runs on the io scheduler and its callbacks run on the main thread, because
        // they touch views and show toasts.
        RetrofitHelper.getCommentApi().commentApprove(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    // isPraise already holds the new state here, so it picks between the success
                    // and cancel messages.
                    if(bean.isPraise) {
                        ToastUtil.showToast(mActivity.getString(R.string.approve_success));
                    } else {
                        ToastUtil.showToast(mActivity.getString(R.string.cancel_approve));
                    }
                }, throwable -> {
                    // Flipping back and calling setApproveNum again applies the opposite change,
                    // so the example's 11 returns to 10 and the icon reverts.
                    bean.isPraise = !bean.isPraise;
                    setApproveNum(tvApprove, bean);
                    setApproveUI(ivApprove, bean.isPraise);
                    dialog.dismiss();
                    ToastUtil.showNotNetworkToast();
                });
    }

    //设置点赞数
    private void setApproveNum(TextView tvApprove, CommentListEntity.DataBean bean) {
        // Expects isPraise to be toggled already: the count goes up when the comment is now
        // praised and down when unpraised. This keeps the count matched to each flip.
        if(bean.isPraise) {
            bean.praiseNum++;
        } else {
            bean.praiseNum--;
        }
        tvApprove.setText(NumberUtils.formatNumber(bean.praiseNum));
    }

    //设置点赞UI
    private void setApproveUI(ImageView ivApprove, boolean ispraise) {
        // Picks the filled icon for a praised comment and the outline icon otherwise.
        if(ispraise) {
            ivApprove.setImageResource(R.mipmap.approved);
        } else {
            ivApprove.setImageResource(R.mipmap.approve);
        }
    }

    //设置点赞监听
    private void setApproveListener(ImageView ivApprove, TextView tvApprove, CommentListEntity.DataBean bean) {
        ivApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only after login passes and a network is available. Without
                // a network only a toast is shown, and the bean and UI stay unchanged.
                if (UserUtils.isLoginAndIntent(mActivity)) {
                    if (CommonUtils.isNetworkAvailable()) {
                        approveRequest(ivApprove, tvApprove, bean);
                    } else {
                        ToastUtil.showToast(mActivity.getString(R.string.net_useless));
                    }
                }
            }
        });
    }
}
