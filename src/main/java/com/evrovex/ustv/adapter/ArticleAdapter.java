/*
 * Binds article entries from the inherited mDataList into recycler rows, with a cover image, a
 * title and a formatted add time. Tapping a row opens ArticleDetailActivity with that article's
 * aid. getLayoutId supplies the row layout, and onBindItemHolder looks up the views through
 * SuperViewHolder for each position.
 */
package com.evrovex.ustv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.ArticleDetailActivity;
import com.evrovex.ustv.adapter.LRecyclerView.ListBaseAdapter;
import com.evrovex.ustv.adapter.LRecyclerView.SuperViewHolder;
import com.evrovex.ustv.network.entity.MyArticleEntity;
import com.evrovex.ustv.utils.DateUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;

public class ArticleAdapter extends ListBaseAdapter<MyArticleEntity.ArtListBean>{
    /**
     * Kept so the click handler can build and start the detail Intent.
     */
    private Context mContext;

    public ArticleAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_article;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView imageView = holder.getView(R.id.iv_img);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvTime = holder.getView(R.id.tv_time);
        LinearLayout llItem = holder.getView(R.id.ll_item);

        // The position indexes mDataList directly, so it must lie within the list's current size.
        MyArticleEntity.ArtListBean data = mDataList.get(position);

        GlideUtils.showImage_H(data.pic, imageView);
        tvName.setText(data.title);
        tvTime.setText(DateUtils.ms2MD_Z(data.addTime));
        // The lambda captures this bind's data, so a recycled row opens the article it now shows;
        // the id travels under the "aid" extra key.
        llItem.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ArticleDetailActivity.class);
            intent.putExtra("aid", data.aid);
            mContext.startActivity(intent);
        });
    }
}
