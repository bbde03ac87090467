// Stand-in for the ViewPagerIndicator library (com.shizhefei.view.indicator), which no registry serves: tabs that scroll when they do not fit.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * A FixedIndicatorView in a horizontal scroller: tabs that fit share the width, more tabs scroll,
 * and the selected one is scrolled to the middle.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

    private final FixedIndicatorView mTabs;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabs = new FixedIndicatorView(context, null);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public LinearLayout getTabLayout() {
        return mTabs;
    }

    @Override
    public void setCurrentItem(final int item) {
        mTabs.setCurrentItem(item);
        // Posted so the tabs have been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = mTabs.getChildAt(item);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() + (tab.getWidth() - getWidth()) / 2, 0);
                }
            }
        });
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        mTabs.setOnTransitionListener(listener);
    }

    public void setScrollBar(ScrollBar scrollBar) {
        mTabs.setScrollBar(scrollBar);
    }
}
