package com.evrovex.ustv.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps between grid cells, in px: {@code space} on each cell's right, {@code bottom} below it.
 * The list's left padding gives the left edge.
 */
public class MySpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final int mBottom;

    public MySpacesItemDecoration(int space, int bottom) {
        mSpace = space;
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = mSpace;
        outRect.bottom = mBottom;
    }
}
