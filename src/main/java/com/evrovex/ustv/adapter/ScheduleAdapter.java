/*
 * Binds schedule entries into a recycler list, where each row shows a poster, a title, a time line
 * and a follow button. Tapping the row opens the video detail screen. Tapping the button, once the
 * login check passes and the network is up, flips the item's isFav flag at once, redraws the
 * button and then sends the new state to the server. Success shows a toast and posts a
 * CollectionEvent on the bus. Failure flips the flag back and redraws. setChasingDramaUI is the
 * one place that turns isFav into the button's look, so binding, toggling and reverting all stay
 * consistent.
 */
package com.evrovex.ustv.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.adapter.LRecyclerView.ListBaseAdapter;
import com.evrovex.ustv.adapter.LRecyclerView.SuperViewHolder;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.ScheduleEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.CollectionEvent;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.UserUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.widget.dialog.DialogShower;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScheduleAdapter extends ListBaseAdapter<ScheduleEntity.DataBean> {

    /**
     * Used for resources, toasts and starting activities. chasingDramaRequest also casts it to
     * Activity to show the pending dialog, so the adapter must be built with an Activity.
     */
    private Context mContext;

    public ScheduleAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_schedule;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView imageView = holder.getView(R.id.iv_img);
        TextView title = holder.getView(R.id.tv_name);
        TextView showTime = holder.getView(R.id.tv_desc);
        TextView currTime = holder.getView(R.id.tv_time);
        TextView tvChasingDrama = holder.getView(R.id.tv_chasing_drama);
        LinearLayout llItem = holder.getView(R.id.ll_item);

        // The bean is final so both click listeners capture it. Because the listeners are replaced
        // on every bind, a recycled row always acts on the item it currently shows.
        final ScheduleEntity.DataBean bean = mDataList.get(position);
        GlideUtils.showImage_H(bean.hpic, imageView);
        title.setText(bean.title);
        showTime.setText(bean.tips);

        // A non-empty ots wins over tips and is drawn in red. For example, if ots is null or "",
        // tips is shown in the normal title color.
        if (TextUtils.isEmpty(bean.ots)) {
            showTime.setText(bean.tips);
            showTime.setTextColor(mContext.getResources().getColor(R.color.item_title_color));
        } else {
            showTime.setText(bean.ots);
            showTime.setTextColor(mContext.getResources().getColor(R.color.red_point));
        }

        // The button is redrawn from the bean on every bind, so a recycled row never keeps the
        // previous item's follow state.
        setChasingDramaUI(bean, tvChasingDrama);

        tvChasingDrama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this check returns false, nothing is toggled and no request is sent.
                if (UserUtils.isLoginAndIntent(mContext)) {
                    // The network check comes before the toggle, so an offline tap leaves isFav
                    // untouched and only shows the no-network toast.
                    if (CommonUtils.isNetworkAvailable()) {
                        chasingDramaRequest(bean, tvChasingDrama);
                    } else {
                        ToastUtil.showNotNetworkToast();
                    }
                }
            }
        });

        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, VideoDetailActivity.class);
                intent.putExtra("vid", bean.vid);
                intent.putExtra("title", bean.title);
                intent.putExtra("type", 1);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * The flag is flipped and drawn before the request, so "sts" is taken from the new state. For
     * example, isFav false becomes true and sends sts "1". If the request fails, the error
     * callback undoes the flip.
     */
    private void chasingDramaRequest(final ScheduleEntity.DataBean bean, final TextView tvChaseDrama) {
        bean.isFav = !bean.isFav;
        setChasingDramaUI(bean, tvChaseDrama);
        Map<String, String> map = new HashMap<>();
        map.put("vid", bean.vid);
        map.put("sts", bean.isFav ? "1" : "0");
        // The dialog is dismissed in both the success and error callbacks, so it cannot stay open
        // after the request ends.
        final AlertDialog alertDialog = DialogShower.showPending((Activity) mContext);
        // The request runs on the IO scheduler. Its callbacks are moved to the main thread because
        // they touch views and show toasts.
        RetrofitHelper.getHomeApi().videoCollect(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(oKResponse -> {
                    alertDialog.dismiss();
                    // isFav already holds the new state here, so the toast names the action that
                    // just succeeded.
                    if(bean.isFav){
                        ToastUtil.showToast(mContext.getString(R.string.chasing_drama_success));
                    } else {
                        ToastUtil.showToast(mContext.getString(R.string.cancel_chasing_drama));
                    }

                    // Other subscribers on the bus learn that the follow list changed.
                    RxBus.getInstance().post(new CollectionEvent(1));
                }, throwable -> {
                    // revert the optimistic toggle
                    bean.isFav = !bean.isFav;
                    // Redrawing after the flip back returns the button to the state the server
                    // still holds.
                    setChasingDramaUI(bean, tvChaseDrama);
                    alertDialog.dismiss();
                    ToastUtil.showNotNetworkToast();
                });
    }

    /**
     * isFav true shows the gray style with the cancel text. false shows the yellow style with the
     * follow text.
     */
    private void setChasingDramaUI(ScheduleEntity.DataBean item, TextView tvChaseDrama) {
        if (item.isFav) {
            tvChaseDrama.setBackgroundResource(R.drawable.stroke_4_gray_bg);
            tvChaseDrama.setTextColor(mContext.getResources().getColor(R.color.item_des_color));
            tvChaseDrama.setText(mContext.getResources().getString(R.string.cancel_chasing_drama));
        } else {
            tvChaseDrama.setBackgroundResource(R.drawable.stroke_4_yellow_bg);
            tvChaseDrama.setTextColor(mContext.getResources().getColor(R.color.app_yellow));
            tvChaseDrama.setText(mContext.getResources().getString(R.string.go_chasing_drama));
        }
    }
}
