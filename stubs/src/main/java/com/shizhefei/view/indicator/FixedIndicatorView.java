// Stand-in for the ViewPagerIndicator library (com.shizhefei.view.indicator), which no registry serves: tabs sharing the width.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * A horizontal row of tabs. The selected tab is setSelected(true) (for selector drawables), styled
 * by the transition listener, and has the scroll bar drawn under it.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    private OnTransitionListener mTransitionListener;
    private ScrollBar mScrollBar;
    private int mCurrentItem;

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LinearLayout getTabLayout() {
        return this;
    }

    @Override
    public void setCurrentItem(int item) {
        mCurrentItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
            if (mTransitionListener != null) {
                mTransitionListener.onTransition(getChildAt(i), i == item);
            }
        }
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        mTransitionListener = listener;
    }

    void setScrollBar(ScrollBar scrollBar) {
        mScrollBar = scrollBar;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(mCurrentItem);
        if (mScrollBar != null && tab != null) {
            mScrollBar.draw(canvas, tab);
        }
    }
}
