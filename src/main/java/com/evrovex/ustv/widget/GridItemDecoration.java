package com.evrovex.ustv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider drawable between the cells of a GridLayoutManager list: its width between
 * columns, its height below each row. Full-span rows (headers, footers) get none. With
 * includeEdge the outer left and right edges get a divider too.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean mIncludeEdge;
    private final Drawable mDivider;
    private final Rect mBounds = new Rect();

    public GridItemDecoration(Context context, boolean includeEdge, Drawable divider) {
        mIncludeEdge = includeEdge;
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = spanCount(parent);
        if (spanCount == 0) {
            return;
        }
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (lp.getSpanSize() == spanCount) {
            return;
        }
        int w = Math.max(1, mDivider.getIntrinsicWidth());
        int column = lp.getSpanIndex();
        // Every cell gives up the same total width, so the columns stay equally wide.
        if (mIncludeEdge) {
            outRect.left = w - column * w / spanCount;
            outRect.right = (column + 1) * w / spanCount;
        } else {
            outRect.left = column * w / spanCount;
            outRect.right = w - (column + 1) * w / spanCount;
        }
        outRect.bottom = Math.max(1, mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spanCount = spanCount(parent);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        for (int i = 0; spanCount > 0 && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) child.getLayoutParams();
            if (lp.getSpanSize() == spanCount) {
                continue;
            }
            int left = lm.getDecoratedLeft(child), right = lm.getDecoratedRight(child);
            int top = lm.getDecoratedTop(child), bottom = lm.getDecoratedBottom(child);
            // The strips around the cell: left, right, then the row below.
            draw(c, left, top, child.getLeft(), child.getBottom());
            draw(c, child.getRight(), top, right, child.getBottom());
            draw(c, left, child.getBottom(), right, bottom);
        }
    }

    private void draw(Canvas c, int left, int top, int right, int bottom) {
        if (right > left && bottom > top) {
            mBounds.set(left, top, right, bottom);
            mDivider.setBounds(mBounds);
            mDivider.draw(c);
        }
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 0;
    }
}
