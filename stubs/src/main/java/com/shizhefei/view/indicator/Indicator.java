// Stand-in for the ViewPagerIndicator library (com.shizhefei.view.indicator), which no registry serves: a row of tab views.
package com.shizhefei.view.indicator;

import android.view.View;
import android.widget.LinearLayout;

public interface Indicator {

    /** The row the tab views are put in. */
    LinearLayout getTabLayout();

    /** Marks tab item as the selected one. */
    void setCurrentItem(int item);

    void setOnTransitionListener(OnTransitionListener listener);

    interface OnTransitionListener {
        /** Styles one tab view as selected or not. */
        void onTransition(View tab, boolean selected);
    }
}
