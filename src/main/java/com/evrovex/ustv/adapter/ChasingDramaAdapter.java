/*
 * Binds followed-drama entries from mDataList into recycler rows with an image, a title and tips
 * text. Tapping a row starts VideoDetailActivity with the entry's vid and title and a fixed type
 * of 5. The row layout comes from getLayoutId, and the views are looked up through SuperViewHolder
 * on each bind.
 */
package com.evrovex.ustv.adapter;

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
import com.evrovex.ustv.network.entity.ChasingDramaEntity;
import com.evrovex.ustv.utils.glide.GlideUtils;

public class ChasingDramaAdapter extends ListBaseAdapter<ChasingDramaEntity.DataBean>{
    /**
     * Kept so the click handler can build and start the video detail Intent.
     */
    private Context mContext;

    public ChasingDramaAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_chasing_drama;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView imageView = holder.getView(R.id.iv_img);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvDesc = holder.getView(R.id.tv_desc);
        LinearLayout llItem = holder.getView(R.id.ll_item);

        ChasingDramaEntity.DataBean data = mDataList.get(position);

        // The horizontal picture is preferred, and vpic is used when hpic is null or empty. Either
        // way the image goes through showImage_H.
        if (!TextUtils.isEmpty(data.hpic)) {
            GlideUtils.showImage_H(data.hpic, imageView);
        } else {
            GlideUtils.showImage_H(data.vpic, imageView);
        }
        tvName.setText(data.title);
        tvName.setFocusable(true);
        tvDesc.setText(data.tips);
        // The lambda captures this bind's data, so the extras match the entry the row shows when
        // tapped.
        llItem.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, VideoDetailActivity.class);
            intent.putExtra("vid", data.vid);
            intent.putExtra("title", data.title);
            intent.putExtra("type", 5);
            mContext.startActivity(intent);
        });
    }
}
