/*
 * Binds article list beans to rows of item_up_to_date. onCreateViewHolder inflates a row, and
 * onBindViewHolder gets its child views through SuperViewHolder's id cache, fills in the image,
 * title, author, comment count and date, and sets a tap on the row to open the article detail
 * screen. The list is the constructor's own object and is read by position on every bind, so rows
 * show whatever the owner last put in it once it notifies.
 */
package com.evrovex.ustv.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.ArticleDetailActivity;
import com.evrovex.ustv.adapter.LRecyclerView.SuperViewHolder;
import com.evrovex.ustv.network.entity.ArticleListEntity;
import com.evrovex.ustv.utils.DateUtils;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;

import java.util.List;

/**
 * Rows of the drama review lists (最新 / 最热). The caller's list is kept, not copied: the fragment
 * changes it and then only calls notifyDataSetChanged. A tap opens ArticleDetailActivity.
 */
public class UpToDateAdapter extends RecyclerView.Adapter<SuperViewHolder> {

    private Context mContext;
    /**
     * The caller's list object itself; an adapter built on one list never sees a list the owner
     * swaps in later.
     */
    private List<ArticleListEntity.ArtListBean> mDataList;

    public UpToDateAdapter(Context context, List<ArticleListEntity.ArtListBean> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SuperViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_up_to_date, parent, false));
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        ImageView ivImg = holder.getView(R.id.iv_img);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvAuthor = holder.getView(R.id.tv_author);
        TextView tvComment = holder.getView(R.id.tv_comment);
        TextView tvTime = holder.getView(R.id.tv_time);

        // Final so that the click listener keeps the bean bound here; each rebind of a reused
        // holder sets a new listener with its own bean.
        final ArticleListEntity.ArtListBean data = mDataList.get(position);
        GlideUtils.showImage_H(data.pic, ivImg);
        tvName.setText(data.title);
        tvAuthor.setText(data.author);
        tvComment.setText(NumberUtils.formatNumber(data.commNum) + "评论");
        tvTime.setText(DateUtils.ms2MD_Z(data.addTime));
        // ArticleDetailActivity reads the article id under "aid".
        holder.getView(R.id.ll_item).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ArticleDetailActivity.class);
            intent.putExtra("aid", data.aid);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // Follows the shared list's current size, so rows the owner adds show up after it
        // notifies.
        return mDataList.size();
    }
}
