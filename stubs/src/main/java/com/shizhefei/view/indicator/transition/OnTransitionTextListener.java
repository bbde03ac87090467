// Stand-in for the ViewPagerIndicator library (com.shizhefei.view.indicator), which no registry serves: text size and colour of TextView tabs.
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

/** Gives a TextView tab the selected or the unselected text size (sp) and colour. */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {

    private final float mSelectSize;
    private final float mUnSelectSize;
    private final int mSelectColor;
    private final int mUnSelectColor;

    public OnTransitionTextListener(float selectSize, float unSelectSize, int selectColor, int unSelectColor) {
        mSelectSize = selectSize;
        mUnSelectSize = unSelectSize;
        mSelectColor = selectColor;
        mUnSelectColor = unSelectColor;
    }

    @Override
    public void onTransition(View tab, boolean selected) {
        if (tab instanceof TextView) {
            TextView text = (TextView) tab;
            text.setTextSize(selected ? mSelectSize : mUnSelectSize);
            text.setTextColor(selected ? mSelectColor : mUnSelectColor);
        }
    }
}
