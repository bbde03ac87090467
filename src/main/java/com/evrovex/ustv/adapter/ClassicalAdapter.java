/*
 * Binds ClassicalEntity.DataBean rows into the item_classical layout. Each row shows a poster, an
 * update tip, a title and a score string, and a tap opens VideoDetailActivity for that row. The
 * list itself is the inherited mDataList; this class only supplies the layout id and the binding
 * for each row.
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
import com.evrovex.ustv.network.entity.ClassicalEntity;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;

public class ClassicalAdapter extends ListBaseAdapter<ClassicalEntity.DataBean> {
    /**
     * Kept for resource lookups and for starting the detail activity from the click handler.
     */
    private Context mContext;

    public ClassicalAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_classical;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView ivImg = holder.getView(R.id.iv_img);
        TextView tvUpdateMsg = holder.getView(R.id.tv_update_msg);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvScore = holder.getView(R.id.tv_score);
        LinearLayout llItem = holder.getView(R.id.ll_item);
        // Captured as final so the click handler below sends this row's vid and title. The
        // listener is replaced on every bind, so a recycled row never keeps an old item.
        final ClassicalEntity.DataBean bean = mDataList.get(position);
        GlideUtils.showImage_V(bean.vpic, ivImg);
        // The score text is the parsed and formatted score followed by the score suffix string
        // from resources.
        tvScore.setText(NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(bean.score)) + mContext.getResources().getString(R.string.score));
        tvUpdateMsg.setText(bean.tips);
        tvName.setText(bean.title);
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoDetailActivity.class);
                intent.putExtra("vid", bean.vid);
                intent.putExtra("title", bean.title);
                // type is always 2 for rows opened from this adapter.
                intent.putExtra("type", 2);
                mContext.startActivity(intent);
            }
        });
    }


}
