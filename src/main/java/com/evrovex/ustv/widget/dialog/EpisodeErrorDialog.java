/*
 * Shows a dialog listing an album's segments as toggleable grid cells and reports the selected
 * ones. The constructor copies each segment of the album entity into mListData as an unselected
 * EpisodeBean, binds that list to MyAdapter, sizes the grid and shows the dialog straight away.
 * Tapping a cell flips that bean's isSelect flag and redraws its background. Confirm joins the
 * selected eids and sends them with the video id and title through the video API, and the dialog
 * closes only when the reply's busCode is "0".
 */
package com.evrovex.ustv.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.HoldDataAdapter;
import com.evrovex.ustv.bean.EpisodeBean;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.EmptyEntity;
import com.evrovex.ustv.network.entity.VideoAlbumListEntity;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EpisodeErrorDialog {

    private Activity mActivity;
    private Dialog mDialog;
    /**
     * Shared by the adapter and getEid: the cell click handlers change these same bean objects, so
     * getEid reads the current selection straight from this list.
     */
    private List<EpisodeBean> mListData = new ArrayList<>();
    private String mVid;
    private String mVideoTitle;
    private VideoAlbumListEntity mAlbumBean;

    /**
     * Does all setup and shows the dialog at once, so callers need no further calls. mAlbumBean
     * must be assigned before initGridView reads its segList.
     */
    public EpisodeErrorDialog(Activity activity, String vid, VideoAlbumListEntity albumBean, String videoTitle) {
        mActivity = activity;
        mAlbumBean = albumBean;
        mVid = vid;
        mVideoTitle = videoTitle;

        mDialog = new Dialog(activity, R.style.myDialogNoAnimation);
        View dialogView = View.inflate(activity, R.layout.dialog_episode_error, null);
        GridView gridView = (GridView) dialogView.findViewById(R.id.gridView);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tv_confirm);

        initGridView(gridView);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Confirm does not close the dialog itself; episodeRequest closes it only on a successful
        // reply, so an empty selection or a failed submission keeps the selection in place.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                episodeRequest();
            }
        });

        mDialog.setContentView(dialogView);
        mDialog.show();
    }

    /**
     * Checks the selection, then posts the form map on an IO thread and handles the reply on the
     * main thread. The pending dialog is dismissed in both the success and the error callback, so
     * it is gone whatever the outcome.
     */
    private void episodeRequest() {
        String eids = getEid();
        if (TextUtils.isEmpty(eids)) {
            ToastUtil.showToast(mActivity.getString(R.string.select_empty));
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("vid", mVid);
            map.put("eid", eids);
            map.put("title", mVideoTitle);
            map.put("type", "hand");
            AlertDialog dialog = DialogShower.showPending(mActivity);
            RetrofitHelper.getVideoApi()
                    .segErrorHand(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((EmptyEntity entity) -> {
                        dialog.dismiss();
                        // Any busCode other than "0" leaves the dialog open and shows the server's
                        // busMsg instead.
                        if (TextUtils.equals("0", entity.busCode)) {
                            dismiss();
                            ToastUtil.showToast(mActivity.getString(R.string.error_success));
                        } else {
                            ToastUtil.showToast(entity.busMsg);
                        }
                    },
                    throwable -> {
                        dialog.dismiss();
                        ToastUtil.showNotNetworkToast();
                    });
        }
    }

    /**
     * Joins the selected eids in list order with commas. For example, if only the beans with eids
     * 12 and 15 are selected, the result is "12,15". With nothing selected it returns "", which
     * episodeRequest treats as an empty selection.
     */
    private String getEid() {
        String eids = "";
        List<EpisodeBean> tempList = new ArrayList<>();
        for (EpisodeBean episodeBean : mListData) {
            if (episodeBean.isSelect){
                tempList.add(episodeBean);
            }
        }

        for (int i = 0; i < tempList.size(); i++) {
            EpisodeBean episodeBean = tempList.get(i);
            eids += episodeBean.eid;
            // The comma goes only between items, so no trailing separator is produced.
            if (i < tempList.size() - 1){
                eids += ",";
            }
        }
        return eids;
    }

    /**
     * mListData is filled before the adapter is created. The grid then gets an explicit height,
     * because it cannot size itself to its rows here.
     */
    private void initGridView(GridView gridView) {
        for (VideoAlbumListEntity.SegBean segBean : mAlbumBean.segList) {
            mListData.add(new EpisodeBean(segBean.eid, segBean.seg, false));
        }
        MyAdapter adapter = new MyAdapter();
        adapter.replaceAll(mListData);
        gridView.setAdapter(adapter);

        //动态调整 gridview高度: rows in dialog_episode_error's 5 columns (getNumColumns() is -1 until measured)
        int num = (mListData.size() + 4) / 5;
        // Each row adds 50dp. For example, 12 segments give (12+4)/5 = 3 rows, or 150dp. The
        // result is then clamped between one row (50dp, also used for an empty list) and 240dp.
        int height = 0;
        for (int i = 0; i < num; i++) {
            height += DensityUtil.dip2px(50);
        }

        if (height < DensityUtil.dip2px(50)) {
            height = DensityUtil.dip2px(50);
        } else if (height > DensityUtil.dip2px(240)) {
            height = DensityUtil.dip2px(240);
        }
        // The computed height replaces the layout's own, with a 15dp margin on every side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        int margin = DensityUtil.dip2px(15);
        lp.setMargins(margin, margin, margin, margin);
        gridView.setLayoutParams(lp);
    }

    /**
     * Checks isShowing, so a second call, such as cancel after a successful submit, does nothing.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void setSelectUI(EpisodeBean bean, TextView tv) {
        if (bean.isSelect) {
            tv.setBackgroundResource(R.drawable.round_4_yellow_stroke);
        } else {
            tv.setBackgroundResource(R.drawable.selector_round_4_gray);
        }
    }

    /**
     * Rows are recycled through the ViewHolder kept in the view's tag, so every bind must reset
     * the text, background and listener.
     */
    class MyAdapter extends HoldDataAdapter<EpisodeBean> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = holder.createView();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.fillData(getItem(position));
            return convertView;
        }
    }

    class ViewHolder {
        TextView tv;

        public View createView() {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_album_list, null);
            tv = (TextView) view.findViewById(R.id.tv);
            return view;
        }

        public void fillData(final EpisodeBean bean) {
            tv.setText(bean.seg);
            setSelectUI(bean, tv);
            // The listener is replaced on every bind, so a recycled cell toggles the bean now at
            // its position. The state lives in the bean, so the selection survives scrolling.
            tv.setOnClickListener((view) -> {
                bean.isSelect = !bean.isSelect;
                setSelectUI(bean, tv);
            });
        }
    }
}
