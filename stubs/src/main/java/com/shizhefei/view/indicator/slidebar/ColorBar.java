// Stand-in for the ViewPagerIndicator library (com.shizhefei.view.indicator), which no registry serves: a coloured bar under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** A bar of the given colour and height at the bottom of the tab, centred; as wide as the tab unless setWidth. */
public class ColorBar implements ScrollBar {

    private final Paint mPaint = new Paint();
    private final int mHeight;
    private int mWidth;

    public ColorBar(Context context, int color, int height) {
        mPaint.setColor(color);
        mHeight = height;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    @Override
    public void draw(Canvas canvas, View tab) {
        int width = mWidth > 0 ? mWidth : tab.getWidth();
        int left = tab.getLeft() + (tab.getWidth() - width) / 2;
        canvas.drawRect(left, tab.getBottom() - mHeight, left + width, tab.getBottom(), mPaint);
    }
}
