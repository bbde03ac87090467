/*
 * Binds search results into a recycler list as a thumbnail and a title. Tapping a row opens the
 * video detail screen with the result's vid, its title and type 4.
 */
package com.evrovex.ustv.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.adapter.LRecyclerView.ListBaseAdapter;
import com.evrovex.ustv.adapter.LRecyclerView.SuperViewHolder;
import com.evrovex.ustv.network.entity.SearchEntity;
import com.evrovex.ustv.utils.glide.GlideUtils;

public class SearchAdapter extends ListBaseAdapter<SearchEntity.VideoListBean> {

    private Context mContext;

    public SearchAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_search;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView img = holder.getView(R.id.iv_img);
        TextView title = holder.getView(R.id.tv_title);
        LinearLayout llItem = holder.getView(R.id.ll_item);
        final SearchEntity.VideoListBean bean = mDataList.get(position);
        // TextUtils.isEmpty is true for both null and "". So hpic is used whenever it has content,
        // and vpic is used only as the fallback.
        if(TextUtils.isEmpty(bean.hpic)){
            GlideUtils.showImage_S(bean.vpic, img);
        }else{
            GlideUtils.showImage_S(bean.hpic, img);
        }
        title.setText(bean.title);
        // The lambda captures this row's bean and is set again on every bind, so reused rows open
        // the right video.
        llItem.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, VideoDetailActivity.class);
            intent.putExtra("vid", bean.vid);
            intent.putExtra("title", bean.title);
            intent.putExtra("type", 4);
            mContext.startActivity(intent);
        });
    }
}
