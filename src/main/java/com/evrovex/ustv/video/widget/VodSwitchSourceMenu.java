/*
 * Lists the playback sources of one album in a popup pinned to the end edge of a parent, labels
 * each row with its 1-based number and site name, highlights mCurIndex, and reports picks through
 * Callback.switchSource. popupWindow is static, so every instance shares it, each new menu
 * replaces it, and release() can dismiss and drop it without an instance. An empty header view
 * sits above the rows, so click positions are shifted by the header count before use.
 * sendDismissMessage arms a 3-second hide timer on show and after each click, while a touch inside
 * the popup only cancels the pending hide until the next arming call.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.network.entity.SegPlayListEntity;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class VodSwitchSourceMenu {
    private ListView mSwitchSrouceList;
    private ArrayList<SegPlayListEntity.PlayBean> mOneAlbumData = new ArrayList<SegPlayListEntity.PlayBean>();
    private Context context;
    private static PopupWindow popupWindow;
    private SwitchSrouceAdapter mSwitchSourceAdapter;
    private static final int MSG_HIDE_ALBUM_LIST = 1;
    private Callback callback;
    /**
     * Overwritten by selectedIndex in the constructor; getView highlights the row whose data index
     * equals it.
     */
    private int mCurIndex = Integer.MAX_VALUE - 1;
    private View mPopupView;
    private Handler mHandler;
    private float density;

    public VodSwitchSourceMenu(Context ctx, Callback cbk, List<SegPlayListEntity.PlayBean> allData, int selectedIndex) {
        callback = cbk;
        context = ctx;
        mCurIndex = selectedIndex;
        mPopupView = LayoutInflater.from(context).inflate(
                R.layout.vodplayer_pop_switch_source, null);

        mHandler = new MHandler();
        mSwitchSrouceList = (ListView) mPopupView
                .findViewById(R.id.pop_menu_list);

        // An empty header row is added above the data, so ListView click positions run one ahead
        // of data indexes.
        View headerView = new View(ctx);
        mSwitchSrouceList.addHeaderView(headerView);
        mSwitchSourceAdapter = new SwitchSrouceAdapter();
        mSwitchSrouceList.setAdapter(mSwitchSourceAdapter);
        mOneAlbumData.clear();
        // allData is copied into this menu's own list.
        mOneAlbumData.addAll(allData);

        popupWindow = new PopupWindow(mPopupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unlike the other menus, touches only cancel the hide and do not re-post it, so
                // the popup stays open until a click or show arms the timer again.
                if (mHandler.hasMessages(MSG_HIDE_ALBUM_LIST))
                    mHandler.removeMessages(MSG_HIDE_ALBUM_LIST);
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        mSwitchSrouceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // list positions include the header view
                int realPos = position
                        - mSwitchSrouceList.getHeaderViewsCount();
                callback.switchSource(realPos);
                mSwitchSourceAdapter.setCurSelect(realPos);
                // mCurIndex is what getView compares against, so it is updated before the adapter
                // refresh.
                mCurIndex = realPos;
                mSwitchSourceAdapter.notifyDataSetChanged();
                // Re-arms the timer so the popup closes 3 seconds after a pick.
                sendDismissMessage();
            }
        });
    }

    /**
     * Moves the highlight without showing the popup.
     */
    public void setCurrentPosition(int position) {
        mCurIndex = position;
        mSwitchSourceAdapter.notifyDataSetChanged();
    }

    /**
     * currentPosition replaces any highlight set earlier by the constructor or by clicks.
     */
    public void show(View parent, int currentPosition) {
        mCurIndex = currentPosition;
        mSwitchSourceAdapter.notifyDataSetChanged();

        if (popupWindow != null) {
            // API 24 needs an explicit left offset to place the popup at the end
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                // On API 24 the x offset is the parent width minus 168 dp in pixels, pushing the
                // popup to the right side.
                int offsetX = parent.getWidth() - DensityUtil.dip2px(168);
                popupWindow.showAtLocation(parent, Gravity.END
                        , offsetX, 0);
            } else {
                popupWindow.showAtLocation(parent, Gravity.END
                        , 0, 0);
            }
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            popupWindow.update();
            // Starts the 3-second auto-hide only once the popup is on screen.
            sendDismissMessage();
        }
    }

    /**
     * Because the field is static, after release show does nothing on any existing instance until
     * a new menu is constructed, and the hide handler skips the null popup.
     */
    public static void release() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    public interface Callback {
        void switchSource(int position);
    }

    /**
     * Positions here are data indexes; the ListView handles the header row around this adapter.
     */
    private class SwitchSrouceAdapter extends BaseAdapter {
        private ViewHolder holder;
        private int curSelect = 0;

        public void setCurSelect(int sel) {
            curSelect = sel;
        }

        @Override
        public int getCount() {
            return mOneAlbumData.size();
        }

        @Override
        public Object getItem(int position) {
            return mOneAlbumData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.player_menu_switch_item, null);
                holder = new ViewHolder();
                holder.groupItem = (TextView) convertView.findViewById(R.id.text_view);
                holder.groupItemID = (TextView) convertView.findViewById(R.id.text_id);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.groupItem.setText(mOneAlbumData.get(position).site);
            // The number is position + 1, so data index 0 is labelled as source 1.
            holder.groupItemID.setText("源" + String.valueOf(position + 1) + ": ");
            LogUtils.e("mCurIndex = " + mCurIndex);
            // Both branches set both colours so a recycled row never keeps its previous highlight.
            if (position == mCurIndex) {
                holder.groupItem.setTextColor(context.getResources().getColor(R.color.app_yellow));
                holder.groupItemID.setTextColor(context.getResources().getColor(R.color.app_yellow));
            } else {
                holder.groupItem.setTextColor(context.getResources().getColor(R.color.item_des_color));
                holder.groupItemID.setTextColor(context.getResources().getColor(R.color.item_des_color));
            }

            return convertView;
        }

        private final class ViewHolder {
            TextView groupItem;
            TextView groupItemID;
        }
    }

    public void sendDismissMessage() {
        // Clearing first keeps at most one hide message pending, so the timer always counts from
        // the latest call.
        if (mHandler.hasMessages(MSG_HIDE_ALBUM_LIST))
            mHandler.removeMessages(MSG_HIDE_ALBUM_LIST);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_ALBUM_LIST, 3000);
    }

    private class MHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_HIDE_ALBUM_LIST:
                    // The null and isShowing checks cover a popup already dismissed or released
                    // before the message arrives.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
