/*
 * Shows a list of episode segments as a grid inside a popup pinned to the end edge of a parent
 * view, highlights the current entry, and reports the picked grid position through CallBack. The
 * constructor builds the grid, adapter and popup, then finds the starting highlight by matching
 * videoItem.seg against each entry's seg. A Handler message dismisses the popup 3 seconds after
 * construction or after the latest touch inside it, and each touch restarts that countdown. When
 * mType is 3 the grid uses two columns, a different item layout and each entry's title instead of
 * its seg.
 */
package com.evrovex.ustv.video.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.network.entity.VideoAlbumListEntity.SegBean;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.widget.GridViewOnScrollView;

import java.util.ArrayList;
import java.util.List;

public class VodAlbumListMenu
{
    private Context mContext;
    private static final int MSG_HIDE_ALBUM_LIST = 1;
    private List<SegBean> mAlbumList = new ArrayList<>();
    private PopupWindow popupWindow;
    private AlbumAdapter mAlbumAdapter;
    private CallBack mCallback;
    private GridViewOnScrollView mAlbumListView;
    private Handler mHandler;
    private SegBean mVideoItem;
    private int mType;

    /**
     * Highlighted entry; set by the seg match in the constructor and by each click, and read by
     * getView to choose the row background.
     */
    private int mCurIndex = 0;
    public interface  CallBack
    {
        void chooseAlbum(int index);
    }

    public void addCallBack(CallBack cbk)
    {
        mCallback = cbk;
    }

    /**
     * The list is kept by assignment, not copied, so the adapter reads the caller's list; with a
     * non-empty list, videoItem and its seg are dereferenced in the search below.
     */
    public VodAlbumListMenu(Context ctx, List<SegBean> list, SegBean videoItem, int type)
    {
        mContext = ctx;
        mAlbumList = list;
        mVideoItem = videoItem;
        mType = type;
        mHandler = new MHandler();
        View view = LayoutInflater.from(mContext).inflate(R.layout.vodplayer_pop_album, null);
        mAlbumListView = (GridViewOnScrollView)view.findViewById(R.id.pop_album_list);
        mAlbumAdapter = new AlbumAdapter();
        mAlbumListView.setAdapter(mAlbumAdapter);
        if(mType == 3)
            mAlbumListView.setNumColumns(2);
        else
            mAlbumListView.setNumColumns(4);
        // Width fits the grid content while height fills the parent; show places the popup against
        // the END edge.
        popupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        


        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch cancels the pending hide and re-posts it 3000 ms later, so the popup
				// stays open while the user keeps interacting; returning false lets the touch
				// still reach the grid.
				mHandler.removeMessages(MSG_HIDE_ALBUM_LIST);
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_ALBUM_LIST, 3000);
				return false;
			}
		});
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	ToastUtil.showToast("正在切换选集，请稍候");
                // The pending hide is cancelled because the popup is dismissed right here; the
                // grid position goes to the callback before mCurIndex moves, and the adapter
                // refresh repaints the highlight.
                mHandler.removeMessages(MSG_HIDE_ALBUM_LIST);
                popupWindow.dismiss();
                mCallback.chooseAlbum(position);
                mCurIndex = position;
                mAlbumAdapter.notifyDataSetChanged();
            }
        });
        // Linear search where the first equal seg wins, e.g. segs "1","2","3" with videoItem.seg
        // "2" stops at i = 1; with no match mCurIndex stays 0 and no selection is set.
        for(int i = 0; i < list.size(); i++)
        {
            SegBean dataBean = list.get(i);
            if(videoItem.seg.equals(dataBean.seg))
            {
                mAlbumListView.setSelection(i);
                mCurIndex = i;
                break;
            }
        }
        // The countdown starts at construction, so a hide message is already pending before show
        // is called.
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_ALBUM_LIST, 3000);
    }

    /**
     * Shows only when the list has more than one entry; with zero or one entry the popup stays
     * hidden. On API 24 the x offset is the parent width minus 233 dp in pixels, so if dip2px(233)
     * returns 699 on a 1080-pixel-wide parent, offsetX is 381.
     */
    public void show(View parent)
    {
        if(popupWindow != null)
        {
            if(mAlbumList.size() > 1)
            {
                // API 24 needs an explicit left offset to place the popup at the end
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    int offsetX =parent.getWidth()- DensityUtil.dip2px(233);
                    popupWindow.showAtLocation(parent, Gravity.END, offsetX, 0);
                }else{
                    popupWindow.showAtLocation(parent, Gravity.END, 0, 0);
                }
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);

                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                // Focus, outside touch and animation are set after showAtLocation, and update()
                // applies them to the already-shown popup.
                popupWindow.update();

            }
        }
    }

    private class AlbumAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return mAlbumList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mAlbumList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            if (convertView == null)
            {
            	// The layout is picked only when a row is first inflated; recycled rows keep it,
            	// which matches because mType is fixed per instance.
            	if(mType == 3)
            		convertView = LayoutInflater.from(UstvApplication.instance).inflate(R.layout.mediacontroller_other_album_item, null);
            	else
            		convertView = LayoutInflater.from(UstvApplication.instance).inflate(R.layout.mediacontroller_album_item, null);
                viewHolder = new ViewHolder();
                viewHolder.album = (TextView)convertView.findViewById(R.id.mediacontroller_album_text);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            
            if(mType == 3){
            	viewHolder.album.setText(mAlbumList.get(position).title);
            }else{
            	viewHolder.album.setText(mAlbumList.get(position).seg);
            }
            
            // Both branches set a background so a recycled row never keeps the highlight from its
            // previous position.
            if (mCurIndex == position ) {
                viewHolder.album.setBackgroundResource(R.drawable.mediacontroller_round_click_album);
            } else {
                viewHolder.album.setBackgroundResource(R.drawable.mediacontroller_round_album);
            }
            return convertView;
        }
        
        class ViewHolder
        {
            TextView album;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the menu, and messages run on that thread.
     */
    private class MHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            switch (what)
            {
                case MSG_HIDE_ALBUM_LIST:
                    // The isShowing check makes a late hide message harmless after the popup was
                    // already dismissed by a click.
                    if (popupWindow != null && popupWindow.isShowing())
                    {
                        popupWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
