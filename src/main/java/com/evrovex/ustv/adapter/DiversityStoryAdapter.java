/*
 * Shows an expandable list of episode descriptions, where each row has a title, an arrow and a
 * description that is shown or hidden by the item's isShow flag. Tapping a row toggles it. If the
 * item has no description yet, the tap first fetches one from the video API by its eid behind a
 * pending dialog, and the row expands when it arrives. Expansion state lives on the data beans, so
 * it survives rebinding.
 */
package com.evrovex.ustv.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.LRecyclerView.ListBaseAdapter;
import com.evrovex.ustv.adapter.LRecyclerView.SuperViewHolder;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.DiversityStoryEntity;
import com.evrovex.ustv.network.entity.SegDescEntity;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.dialog.DialogShower;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiversityStoryAdapter extends ListBaseAdapter<DiversityStoryEntity.DataBean> {
    /**
     * Must be an Activity, because requestDesc casts it to show the pending dialog.
     */
    private Context mContext;

    public DiversityStoryAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_diversity_story;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        TextView tvTitle = holder.getView(R.id.tv_title);
        ImageView ivArrow = holder.getView(R.id.iv_arrow);
        final TextView tvDesc = holder.getView(R.id.tv_desc);
        LinearLayout llItem = holder.getView(R.id.ll_item);
        final DiversityStoryEntity.DataBean bean = mDataList.get(position);
        tvTitle.setText(bean.title);
        tvDesc.setText(bean.desc);
        // Re-applied on every bind because a recycled view may still show another row's arrow and
        // visibility.
        setArrowUI(ivArrow, bean.isShow, tvDesc);
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty description means nothing has been loaded yet, so the tap fetches it
                // instead of toggling.
                if (TextUtils.isEmpty(bean.desc)) {
                    requestDesc(bean, ivArrow, tvDesc);
                } else {
                    bean.isShow = !bean.isShow;
                    setArrowUI(ivArrow, bean.isShow, tvDesc);
                }
            }
        });
    }

    /**
     * Runs the request on an IO thread and handles the result on the main thread. Both the success
     * and the error callback dismiss the dialog, so it never stays open.
     */
    private void requestDesc(final DiversityStoryEntity.DataBean bean, final ImageView ivArrow, final TextView tvDesc) {
        Map<String, String> map = new HashMap<>();
        map.put("eid", bean.eid);
        final AlertDialog dialog = DialogShower.showPending((Activity) mContext);
        RetrofitHelper.getVideoApi().getSegDesc(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    // Only busCode "0" updates the row; any other code toasts busMsg and leaves
                    // the bean untouched.
                    if (TextUtils.equals("0", entity.busCode)) {
                        // An empty reply is replaced by the not_available text, so desc becomes
                        // non-empty and later taps toggle instead of requesting again.
                        if (TextUtils.isEmpty(entity.content)) {
                            entity.content = mContext.getResources().getString(R.string.not_available);
                        }
                        bean.desc = entity.content;
                        tvDesc.setText(bean.desc);
                        bean.isShow = !bean.isShow;
                        setArrowUI(ivArrow, bean.isShow, tvDesc);
                    } else {
                        ToastUtil.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    dialog.dismiss();
                    ToastUtil.showNotNetworkToast();
                });
    }

    /**
     * isShow true gives the up arrow and a visible description; false gives the down arrow and
     * GONE, which also frees the text's space.
     */
    private void setArrowUI(ImageView ivArrow, boolean isShow, TextView tvDesc) {
        if (isShow) {
            ivArrow.setImageResource(R.mipmap.arrow_up);
            tvDesc.setVisibility(View.VISIBLE);
        } else {
            ivArrow.setImageResource(R.mipmap.arrow_down);
            tvDesc.setVisibility(View.GONE);
        }
    }
}
