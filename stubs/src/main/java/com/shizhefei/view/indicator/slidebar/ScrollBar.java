// Stand-in for the ViewPagerIndicator library (com.shizhefei.view.indicator), which no registry serves: the mark under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;
import android.view.View;

public interface ScrollBar {
    /** Draws the mark under tab, on the canvas of the tab row. */
    void draw(Canvas canvas, View tab);
}
