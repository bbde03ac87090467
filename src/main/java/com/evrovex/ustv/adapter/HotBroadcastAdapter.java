/*
 * Binds hot-broadcast entries into rows with a poster image, an optional badge, a score label, a
 * tip line and a title, and forwards row taps to an optional listener. The badge image is chosen
 * from the entry's numeric tag in setUpdateIcon. Tags it does not list hide the badge.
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
import com.evrovex.ustv.network.entity.HotBroadcastEntity;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;

public class HotBroadcastAdapter extends ListBaseAdapter<HotBroadcastEntity.DataBean> {

    /**
     * The adapter keeps its own reference to the context so onBindItemHolder can read string
     * resources.
     */
    private Context mContext;

    public HotBroadcastAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * This field is public, so it can be set directly as well as through setOnItemClickListener;
     * it is checked for null at tap time.
     */
    public OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(HotBroadcastEntity.DataBean item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_hot_broadcast;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView ivImg = holder.getView(R.id.iv_img);
        ImageView ivUpdate = holder.getView(R.id.iv_update);
        TextView tvUpdateMsg = holder.getView(R.id.tv_update_msg);
        TextView tvGrade = holder.getView(R.id.tv_grade);
        TextView tvName = holder.getView(R.id.tv_name);
        LinearLayout llItem = holder.getView(R.id.ll_item);

        final HotBroadcastEntity.DataBean bean = mDataList.get(position);
        GlideUtils.showImage_V(bean.vpic, ivImg);
        setUpdateIcon(ivUpdate, bean);
        // The score string is parsed to a float and formatted with keepOneRadixPoint, then the
        // localized score suffix is appended.
        String score = NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(bean.score)) + mContext.getResources().getString(R.string.score);
        tvGrade.setText(score);
        tvUpdateMsg.setText(bean.tips);
        tvName.setText(bean.title);
        // Selecting the title lets a marquee ellipsize, if the layout sets one, scroll the text.
        tvName.setSelected(true);
        llItem.setOnClickListener((v) -> {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(bean);
        });
    }

    private void setUpdateIcon(ImageView ivUpdate, HotBroadcastEntity.DataBean bean) {
        // Each listed tag sets VISIBLE explicitly because a recycled row may have been hidden
        // earlier by the default branch.
        switch (bean.tag){
            case 7 :
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.ren_qi);
                break;
            case 17 :
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.zhen_jing);
                break;
            case 93 :
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.geng_xin);
                break;
            case 16 :
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.da_pai);
                break;
            case 18 :
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.shen_zuo);
                break;
            case 95 :
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.tag_jindian);
                break;
            case 6 :
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.re_bo);
                break;
            case 20 :
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.tag_wanjie);
                break;
            case 10 :
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.xin_ju);
                break;
            case 15 :
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.lue_diao);
                break;
            // Any tag not listed above, including zero, hides the badge and frees its space.
            default:
                ivUpdate.setVisibility(View.GONE);
                break;

        }
    }
}
