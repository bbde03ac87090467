/*
 * Shows at most the first three items of a hot-broadcast list as simple rows, each with a cover
 * image, an optional badge chosen from the item's tag, a score line and a title. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, and the holder's fillData calls back
 * into the adapter's setUpdateIcon to pick the badge.
 */
package com.evrovex.ustv.adapter.LRecyclerView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.HoldDataAdapter;
import com.evrovex.ustv.network.entity.HotBroadcastEntity;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;

public class RelevanceAdapter extends HoldDataAdapter<HotBroadcastEntity.DataBean> {

    private Activity mActivity;

    public RelevanceAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // Caps the row count: with 0 to 3 items the base count is used, and with more only 3 rows
        // are shown, e.g. 7 items give 3 rows.
        if(mObjectList.size() <= 3){
            return super.getCount();
        }

        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its holder is stored in the tag, so a recycled
        // convertView skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.createView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HotBroadcastEntity.DataBean dataBean = getItem(position);
        holder.fillData(dataBean);

        return convertView;
    }

    private void setUpdateIcon(ImageView ivUpdate, HotBroadcastEntity.DataBean bean) {
        // Each listed case sets VISIBLE as well as the image because a recycled row may arrive
        // with the badge hidden. The default hides it so a reused row never keeps the previous
        // item's badge.
        switch (bean.tag) {
            case 10:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.xin_ju);
                break;
            case 7:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.ren_qi);
                break;
            case 6:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.re_bo);
                break;
            case 93:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.geng_xin);
                break;
            case 16:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.da_pai);
                break;
            case 15:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.lue_diao);
                break;
            case 17:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.zhen_jing);
                break;
            case 18:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.shen_zuo);
                break;
            default:
                ivUpdate.setVisibility(View.GONE);
                break;
        }
    }

    class ViewHolder {

        ImageView ivImg;

        ImageView ivUpdate;

        TextView tvUpdateMsg;

        TextView tvGrade;

        TextView tvName;

        public View createView() {
            // The layout is inflated with a null root, so the layout_ attributes on the item's
            // root view are not applied from a parent here.
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_hot_broadcast, null);
            ivImg  = (ImageView) view.findViewById(R.id.iv_img);
            ivUpdate = (ImageView) view.findViewById(R.id.iv_update);
            tvUpdateMsg = (TextView) view.findViewById(R.id.tv_update_msg);
            tvGrade = (TextView) view.findViewById(R.id.tv_grade);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            return view;
        }

        public void fillData(HotBroadcastEntity.DataBean bean) {
            GlideUtils.showImage_V(bean.vpic, ivImg);
            setUpdateIcon(ivUpdate, bean);
            // The score string is parsed to a float, formatted by keepOneRadixPoint, and the
            // localized score suffix is appended to it.
            tvGrade.setText(NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(bean.score)) + mActivity.getResources().getString(R.string.score));
            tvName.setText(bean.title);
        }

    }

}
