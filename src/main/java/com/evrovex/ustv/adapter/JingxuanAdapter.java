/*
 * Binds each theme entry to a card showing its vertical cover, score, tip text and title, and
 * opens the video detail screen when the card is tapped. ListBaseAdapter supplies the holder and
 * mDataList, so this class only names the row layout and fills in the views.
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
import com.evrovex.ustv.network.entity.VideoThemeEntity;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;

public class JingxuanAdapter extends ListBaseAdapter<VideoThemeEntity.DataBean> {

    /**
     * Kept from the constructor so the score suffix resource can be read and the detail activity
     * started.
     */
    private Context mContext;

    public JingxuanAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_item_jingxuan;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView ivImg = holder.getView(R.id.iv_img);
        TextView tvUpdateMsg = holder.getView(R.id.tv_update_msg);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvScore = holder.getView(R.id.tv_score);
        LinearLayout llItem = holder.getView(R.id.ll_item);

        final VideoThemeEntity.DataBean dataBean = mDataList.get(position);
        GlideUtils.showImage_V(dataBean.vpic, ivImg);
        // The raw score string is parsed to a float, passed through keepOneRadixPoint, and then
        // followed by the localized score suffix.
        tvScore.setText(NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(dataBean.score)) +
                mContext.getResources().getString(R.string.score));
        tvUpdateMsg.setText(dataBean.tips);
        tvName.setText(dataBean.title);
        tvName.setFocusable(true);

        // The listener captures this position's dataBean, and a recycled row gets a new listener
        // on every bind, so a tap opens the item currently shown; type is sent as 3.
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoDetailActivity.class);
                intent.putExtra("vid", dataBean.vid);
                intent.putExtra("title", dataBean.title);
                intent.putExtra("type", 3);
                mContext.startActivity(intent);
            }
        });
    }
}
