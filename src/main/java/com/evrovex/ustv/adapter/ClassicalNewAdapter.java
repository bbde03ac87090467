/*
 * onCreateViewHolder inflates item_classical, and the holder caches its five views.
 * onBindViewHolder fills them from the bean at that position, loads the image through GlideUtils
 * and sets a click on the row.
 */
package com.evrovex.ustv.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.network.entity.ClassicalEntity;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;

import java.util.List;

/**
 * Grid of classical videos in ClassicalFragment. The list is the caller's own: the fragment changes
 * it and then calls notifyDataSetChanged, so it is kept, not copied. A tap opens the detail page
 * with type 2.
 */
public class ClassicalNewAdapter extends RecyclerView.Adapter<ClassicalNewAdapter.MyViewHolder> {

    private Context mContext;
    private List<ClassicalEntity.DataBean> mDataList;

    public ClassicalNewAdapter(Context context, List<ClassicalEntity.DataBean> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_classical, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Size of the caller's list at the time of the call; an empty list shows no rows.
        return mDataList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position comes from RecyclerView and stays below getItemCount.
        final ClassicalEntity.DataBean bean = mDataList.get(position);
        GlideUtils.showImage_V(bean.vpic, holder.ivImg);
        // The score string goes through NumberUtils.parseFloat and then keepOneRadixPoint, and the
        // score string resource is appended.
        holder.tvScore.setText(NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(bean.score)) + mContext.getResources().getString(R.string.score));
        holder.tvUpdateMsg.setText(bean.tips);
        holder.tvName.setText(bean.title);
        // A new listener on every bind replaces the one from the row's previous bean, so a
        // recycled row opens the video it shows now; bean is final so the anonymous class can
        // capture it.
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoDetailActivity.class);
                intent.putExtra("vid", bean.vid);
                intent.putExtra("title", bean.title);
                intent.putExtra("type", 2);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Each holder looks up its views once, so binding only sets content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImg;
        TextView tvUpdateMsg;
        TextView tvName;
        TextView tvScore;
        LinearLayout llItem;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivImg = (ImageView) itemView.findViewById(R.id.iv_img);
            tvUpdateMsg = (TextView) itemView.findViewById(R.id.tv_update_msg);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvScore = (TextView) itemView.findViewById(R.id.tv_score);
            llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
        }
    }
}
