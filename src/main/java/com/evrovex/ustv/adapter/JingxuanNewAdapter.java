/*
 * Shows a vertical list of themes, each row holding a header image, title, view count, intro and a
 * three-column grid of that theme's videos. On every bind the outer adapter builds a new
 * JingxuanItemAdapter over the theme's videoList and attaches it with a fresh GridLayoutManager.
 * The nested adapter inflates the same card layout as JingxuanAdapter and binds each video the
 * same way, so a tap opens the video detail screen. Both adapters use the outer mContext, which is
 * why the nested class is an inner, non-static class.
 */
package com.evrovex.ustv.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.adapter.LRecyclerView.ListBaseAdapter;
import com.evrovex.ustv.adapter.LRecyclerView.SuperViewHolder;
import com.evrovex.ustv.network.entity.ThemeListEntity;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;

import java.util.List;

public class JingxuanNewAdapter extends ListBaseAdapter<ThemeListEntity.ThemeListBean> {

    private Context mContext;

    public JingxuanNewAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jingxuan_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView headerImg = holder.getView(R.id.image);
        TextView title = holder.getView(R.id.title);
        TextView hotness = holder.getView(R.id.hotness);
        TextView content = holder.getView(R.id.content);
        final ThemeListEntity.ThemeListBean themeListBean = mDataList.get(position);
        RecyclerView recyclerView = holder.getView(R.id.mRecyclerView);
        // A new inner adapter and layout manager are created on each bind rather than reused, so a
        // recycled row never keeps the previous theme's videos.
        JingxuanItemAdapter recyclerAdapter = new JingxuanItemAdapter(themeListBean.videoList);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));


        GlideUtils.showImage_H(themeListBean.img, headerImg);
        title.setText(themeListBean.title);
        // clickNum is formatted by NumberUtils.formatNumber and followed by a fixed Chinese suffix
        // written inline rather than taken from a string resource.
        hotness.setText(NumberUtils.formatNumber(themeListBean.clickNum) + "人浏览");
        content.setText(themeListBean.intro);
    }


    /**
     * Plain RecyclerView adapter for the nested grid; it keeps a reference to the theme's list
     * rather than a copy of it.
     */
    class JingxuanItemAdapter extends RecyclerView.Adapter<JingxuanItemAdapter.MyViewHolder> {

        private List<ThemeListEntity.ThemeListBean.VideoListBean> data;

        public JingxuanItemAdapter(List<ThemeListEntity.ThemeListBean.VideoListBean> dataList) {
            this.data = dataList;
        }

        @Override
        public JingxuanItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_jingxuan, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The videoList passed to the constructor must be non-null, because its size is read
            // here directly.
            return data.size();
        }

        @Override
        public void onBindViewHolder(JingxuanItemAdapter.MyViewHolder holder, int position) {
            final ThemeListEntity.ThemeListBean.VideoListBean dataBean = data.get(position);
            GlideUtils.showImage_V(dataBean.vpic, holder.ivImg);
            holder.tvScore.setText(NumberUtils.keepOneRadixPoint(NumberUtils.parseFloat(dataBean.score)) + mContext.getResources().getString(R.string.score));
            holder.tvUpdateMsg.setText(dataBean.tips);
            holder.tvName.setText(dataBean.title);
            holder.tvName.setFocusable(true);

            // As in the outer rows, the click handler captures the bound dataBean and sends its
            // vid and title with type 3.
            holder.llItem.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VideoDetailActivity.class);
                    intent.putExtra("vid", dataBean.vid);
                    intent.putExtra("title", dataBean.title);
                    intent.putExtra("type", 3);
                    mContext.startActivity(intent);
                }
            }));
        }

        /**
         * Looks up the card's five views once, when the holder is created, so onBindViewHolder
         * only has to set their contents.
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

}
