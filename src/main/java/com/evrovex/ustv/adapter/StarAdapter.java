/*
 * Binds video entries into a recycler list with a poster, an optional badge, a title and either a
 * score or an update note. The field vtype decides which of the two texts shows, and tag decides
 * the badge. Tapping a row opens the video detail screen with the entry's vid, its title and type
 * 3.
 */
package com.evrovex.ustv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.adapter.LRecyclerView.ListBaseAdapter;
import com.evrovex.ustv.adapter.LRecyclerView.SuperViewHolder;
import com.evrovex.ustv.network.entity.StarEntity;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;

public class StarAdapter extends ListBaseAdapter<StarEntity.DataBean> {

    private Context mContext;

    public StarAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_classical;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView imageView = holder.getView(R.id.iv_img);
        ImageView updateIcon = holder.getView(R.id.iv_update);
        TextView updateMsg = holder.getView(R.id.tv_update_msg);
        TextView videoName = holder.getView(R.id.tv_name);
        TextView videoScore = holder.getView(R.id.tv_score);
        LinearLayout llItem = holder.getView(R.id.ll_item);
        final StarEntity.DataBean bean = mDataList.get(position);

        // The poster is loaded from vpic through GlideUtils.showImage_V.
        GlideUtils.showImage_V(bean.vpic, imageView);
        setUpdateIcon(updateIcon, bean);

        // When vtype is 1, the score is parsed to a float, shown with one decimal place and
        // followed by the score suffix string, and the update note is cleared. For any other
        // vtype, tips is shown and the score is cleared. Clearing the unused field keeps recycled
        // rows from showing stale text.
        if (bean.vtype == 1) {
            videoScore.setText(NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(bean.score)) + mContext.getResources().getString(R.string.score));
            updateMsg.setText("");
        } else {
            updateMsg.setText(bean.tips);
            videoScore.setText("");
        }

        videoName.setText(bean.title);
        // The listener is replaced on each bind and captures this row's bean.
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, VideoDetailActivity.class);
                intent.putExtra("vid", bean.vid);
                intent.putExtra("title", bean.title);
                intent.putExtra("type", 3);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Eight tag values each show their own badge image. Any other tag hides the view with GONE,
     * which also removes a badge left over from a recycled row.
     */
    private void setUpdateIcon(ImageView ivUpdate, StarEntity.DataBean bean) {
        switch (bean.tag){
            case 18:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.shen_zuo);
                break;
            case 16:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.da_pai);
                break;
            case 17:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.zhen_jing);
                break;
            case 7:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.ren_qi);
                break;
            case 10:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.xin_ju);
                break;
            case 15:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.lue_diao);
                break;
            case 6:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.re_bo);
                break;
            case 93:
                ivUpdate.setVisibility(View.VISIBLE);
                ivUpdate.setImageResource(R.mipmap.geng_xin);
                break;
            // GONE removes the badge's space from the layout, not just its image.
            default:
                ivUpdate.setVisibility(View.GONE);
                break;
        }
    }
}
