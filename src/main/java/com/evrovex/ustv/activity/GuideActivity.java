/*
 * Shows a full-screen, untitled run of four guide images in a ViewPager with a fixed tab
 * indicator, and leaves only through the button on the last page. initUI connects an
 * IndicatorViewPager adapter whose page count comes from the images array; each page reuses a
 * ViewHolder and shows or hides the button by position. finish() is overridden to do nothing, so
 * the usual ways of closing leave the screen open. The button's handler records the version code,
 * starts MainActivity and calls super.finish() directly.
 */
package com.evrovex.ustv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.SystemUtils;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;

/**
 * 引导页
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature is requested before setContentView because Android rejects window feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        initUI();
    }

    private void initUI() {
        ViewPager mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        FixedIndicatorView mIndicatorView = (FixedIndicatorView) findViewById(R.id.mIndicatorView);
        IndicatorViewPager mIndicatorViewPager = new IndicatorViewPager(mIndicatorView, mViewPager);

        // The array length drives getCount and its index picks each page background, so adding a
        // drawable here adds a page and moves the open button to the new last page.
        final int[] images = new int[]{R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};

        mIndicatorViewPager.setAdapter(new IndicatorViewPager.IndicatorViewPagerAdapter() {

            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public View getViewForTab(int position, View convertView, ViewGroup container) {
                // Tab views hold no data for their position, so a recycled view is returned
                // unchanged.
                if (convertView == null) {
                    convertView = LayoutInflater.from(GuideActivity.this).inflate(R.layout.item_guide_tab, null);
                }
                return convertView;
            }

            @Override
            public View getViewForPage(int position, View convertView, ViewGroup container) {
                ViewHolder holder;
                // A new page view gets a ViewHolder stored as its tag and a click listener
                // attached once at creation; recycled views reuse both, which works because the
                // listener does not depend on position.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_page, null);
                    holder.tvOpen = (TextView) convertView.findViewById(R.id.tv_open);
                    holder.tvOpen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores the current version code under version_code before opening
                            // MainActivity; super.finish() is needed because this class's own
                            // finish() does nothing.
                            int versionCode = SystemUtils.getVersionCode();
                            SPUtils.put("version_code", versionCode);
                            startActivity(new Intent(GuideActivity.this, MainActivity.class));
                            GuideActivity.super.finish();
                        }
                    });
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                convertView.setBackgroundResource(images[position]);
                // Visibility is set in both branches because a recycled view may come from the
                // last page; with four images, only position 3 shows the button.
                if (position == images.length - 1) {
                    holder.tvOpen.setVisibility(View.VISIBLE);
                } else {
                    holder.tvOpen.setVisibility(View.GONE);
                }
                return convertView;
            }
        });
    }

    /**
     * 不做任何操作，只能通过最后一页的按钮离开引导页
     */
    @Override
    public void finish() {
    }

    class ViewHolder {
        TextView tvOpen;
    }
}
