/*
 * Pops up a vertical list of text labels above an anchor view, colours the selected label and
 * reports clicks through Callback.onIndex. The constructor reads the screen density from the
 * Activity's display, so ctx must be an Activity, then inflates the list and popup and starts a
 * 3-second hide timer that touches inside the popup restart. show copies the given labels in, sets
 * the selected row, then places the popup centred over the anchor and raised by 45 dp per item. A
 * click moves the highlight and notifies the callback but leaves the popup open.
 */
package com.evrovex.ustv.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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

import java.util.ArrayList;
import java.util.List;

public class VodSourceMenu {
    private Context context;

    private static final int MSG_HIDE_ALBUM_LIST = 1;
    private Callback callback;
    private ArrayList<String> tipListStr;
    private PopupWindow popupWindow;
    private TipAdapter tipAdapter;
    private ListView tipListView;
    private View mPopupView;
    private Handler mHandler;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Display density, used in show to turn the 45 dp per-row rise into pixels.
     */
    private float density;

    public VodSourceMenu(Context ctx, Callback cbk) {
        context = ctx;
        callback = cbk;
        mHandler = new MHandler();
        mDisplayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        density = mDisplayMetrics.density;

        tipListStr = new ArrayList<String>();
        mPopupView = LayoutInflater.from(context).inflate(R.layout.vodplayer_pop_source, null);
        tipListView = (ListView) mPopupView.findViewById(R.id.pop_menu_list);
        tipAdapter = new TipAdapter();
        tipListView.setAdapter(tipAdapter);
        context.getResources().getDisplayMetrics();

        popupWindow = new PopupWindow(mPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each touch cancels the pending hide and re-posts it for 3000 ms later; returning false
        // keeps the touch flowing to the list.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHandler.removeMessages(MSG_HIDE_ALBUM_LIST);
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_ALBUM_LIST, 3000);
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        tipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback gets the raw list position, which equals the label index because
                // this list has no header.
                callback.onIndex(position);
                tipAdapter.setCurSelect(position);
                tipAdapter.notifyDataSetChanged();
            }
        });
        // The countdown starts at construction, before show is ever called.
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_ALBUM_LIST, 3000);
    }


    public void show(View parent, View view, List<String> list, int defaultSelected) {

        tipListStr.clear();
        // Labels are copied into tipListStr, so later changes to the caller's list do not affect
        // the rows.
        tipListStr.addAll(list);

        tipAdapter.setCurSelect(defaultSelected);
        tipAdapter.notifyDataSetChanged();

        if (popupWindow != null) {

            int[] location = new int[2];
            view.getLocationOnScreen(location);

            // Measuring with UNSPECIFIED gives the popup's natural width, which the centring below
            // needs.
            mPopupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int pop_width = mPopupView.getMeasuredWidth();

            // centered horizontally over the anchor view, shifted up by 45dp per item
            popupWindow.showAtLocation(parent,
                    Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - pop_width / 2, (int)(location[1] - 45 * density * (list.size()) ));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        }
    }

    private final class ViewHolder {
        TextView groupItem;
    }

    private class TipAdapter extends BaseAdapter {

        /**
         * Scratch holder reassigned on every getView call; each row's own holder lives in its tag.
         */
        private ViewHolder holder;
        /**
         * Highlighted row; show overwrites it with defaultSelected and each click overwrites it
         * again.
         */
        private int curSelect = 2;

        public void setCurSelect(int sel) {
            curSelect = sel;
        }

        @Override
        public int getCount() {
            return tipListStr.size();
        }

        @Override
        public Object getItem(int position) {
            return tipListStr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.player_menu_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.groupItem = (TextView) convertView.findViewById(R.id.text_view);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.groupItem.setText(tipListStr.get(position));

            // Both branches set a colour so a recycled row never keeps the colour of its previous
            // position.
            if (position == curSelect)
                holder.groupItem.setTextColor(context.getResources().getColor(R.color.app_yellow));
            else
                holder.groupItem.setTextColor(context.getResources().getColor(R.color.item_des_color));
            return convertView;
        }
    }

    private class MHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_HIDE_ALBUM_LIST:
                    // The isShowing check makes the hide message harmless if the popup is already
                    // gone.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface Callback {
        void onIndex(int index);
    }


}
