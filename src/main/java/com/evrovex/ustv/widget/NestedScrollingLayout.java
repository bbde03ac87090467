/*
 * Lets a vertical drag move this whole container between two Y limits before its content scrolls,
 * then glides it to one limit when the finger lifts. Every touch goes through
 * TouchEventDispatcher, which acts as a nested-scrolling child of this same layout. Mostly
 * vertical moves are sent as pre-scrolls that come back to onNestedPreScroll and on to the
 * Behavior set with setBehavior, and children get a move only when the Behavior consumed none of
 * it. SmoothMovingBehavior clamps the layout's Y to minY and maxY while the inner child is at its
 * top, and on release posts a MoveRunnable that steps the layout to a limit every 50 ms.
 */
package com.evrovex.ustv.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

public class NestedScrollingLayout extends FrameLayout implements NestedScrollingParent {

    private Behavior behavior;
    private TouchEventDispatcher dispatcher = new TouchEventDispatcher();


    public NestedScrollingLayout(Context context) {
        super(context);
    }

    public NestedScrollingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dispatcher.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatcher.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Declines nested scrolls from descendants; the pre-scrolls this layout acts on come from
        // its own dispatcher's helper instead.
        return false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Only the pre-scroll stage is handled; the Behavior writes how much of dy it used into
        // consumed[1], and the dispatcher treats any non-zero use as the layout moving.
        if (behavior != null) behavior.onNestedScroll(this, dx, dy, consumed);
    }

    @Override
    public void onStopNestedScroll(View target) {

    }

    /**
     * Called by the dispatcher on release with the last vertical step, so the Behavior can settle
     * the layout.
     */
    private void innerStopNestedScroll(float lastDx, float lastDy) {
        if (behavior != null) behavior.onStopNestedScroll(this, lastDx, lastDy);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return 0;
    }

    /**
     * behavior must not be null, since onAttached is called on it at once; SmoothMovingBehavior
     * uses that call to place the layout at maxY.
     */
    public void setBehavior(Behavior behavior) {
        this.behavior = behavior;
        behavior.onAttached(this);
    }

    private class TouchEventDispatcher {
        /**
         * Per-gesture state reset on ACTION_DOWN: isMoved records whether any move in the gesture
         * was consumed, isMoving whether the latest one was, and lastDy keeps the latest vertical
         * step for the release.
         */
        private float lastY, lastX, lastDy;
        private boolean isMoved, isMoving;
        private int[] consumed = new int[2];
        private int[] offsetInWindow = new int[2];
        private NestedScrollingChildHelper childHelper = new NestedScrollingChildHelper(NestedScrollingLayout.this);

        TouchEventDispatcher() {
            childHelper.setNestedScrollingEnabled(true);
        }

        void onDetachedFromWindow() {
            childHelper.onDetachedFromWindow();
        }

        void onStartNestedScroll() {
            try {
                // Points the helper's private parent field at this layout itself, so the helper's
                // pre-scroll dispatches come back to onNestedPreScroll here; if the field is not
                // found, the exception is only printed.
                Field field = childHelper.getClass().getDeclaredField("mNestedScrollingParent");
                field.setAccessible(true);
                field.set(childHelper, NestedScrollingLayout.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean dispatchTouchEvent(MotionEvent ev) {
            float y = ev.getRawY();
            float x = ev.getRawX();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isMoved = false;
                    isMoving = false;
                    lastY = y;
                    lastDy = 0;
                    lastX = x;
                    onStartNestedScroll();
                    // 先把按下事件分发给子View,再开始嵌套滚动
                    NestedScrollingLayout.super.dispatchTouchEvent(ev);
                    // Returning true keeps the rest of the gesture coming to this layout.
                    childHelper.startNestedScroll(ViewCompat.SCROLL_AXIS_NONE | ViewCompat.SCROLL_AXIS_VERTICAL);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (x - lastX), dy = (int) (y - lastY);
                    // Mostly horizontal moves go straight to the children without updating lastX
                    // or lastY, so they never move the layout.
                    if (Math.abs(dy) < Math.abs(dx)) {
                        return NestedScrollingLayout.super.dispatchTouchEvent(ev);
                    }
                    // Steps under 3 px are swallowed without updating lastY, so they add up: a 2
                    // px move followed by 2 px more gives dy = 4 on the second event, which is
                    // passed on.
                    if (Math.abs(dy) < 3) return true;
                    lastX = x;
                    lastY = y;
                    lastDy = dy;
                    // True when the Behavior consumed part of dy; in that case the children do not
                    // see this move.
                    isMoving = childHelper.dispatchNestedPreScroll(0, dy, consumed, offsetInWindow);
                    if (isMoving && !isMoved) isMoved = true;
                    return isMoving || NestedScrollingLayout.super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    childHelper.stopNestedScroll();
                    // If the layout moved at any point in the gesture, the children get a cancel
                    // instead of an up, so dragging the container does not end as a click on a
                    // child.
                    if (isMoved) ev.setAction(MotionEvent.ACTION_CANCEL);
                    // The settle animation starts only when the last move was consumed; its
                    // direction comes from the sign of lastDy.
                    if (isMoving) {
                        innerStopNestedScroll(0, lastDy);
                    }
                    NestedScrollingLayout.super.dispatchTouchEvent(ev);
                    return true;
            }
            return NestedScrollingLayout.super.dispatchTouchEvent(ev);
        }
    }

    public interface Behavior {
        void onAttached(NestedScrollingLayout scrollingLayout);

        void onNestedScroll(NestedScrollingLayout scrollingLayout, int dx, int dy, int[] consumed);

        void onStopNestedScroll(NestedScrollingLayout scrollingLayout, float lastDx, float lastDy);
    }

    /**
     * 根据当前的Y轴方向的值进行平滑处理
     */
    public static class SmoothMovingBehavior implements Behavior {
        /**
         * Limits for the layout's Y in pixels; when maxY is not above minY, drags are clamped only
         * at minY and release always settles to minY.
         */
        private int minY, maxY;
        private MoveRunnable moveRunnable;
        private View child;


        public SmoothMovingBehavior(View child) {
            this.child = child;
        }

        /**
         * Also adds minY to the child's bottom padding; each call adds to the padding already
         * there.
         */
        public SmoothMovingBehavior setMinY(int minY) {
            this.minY = minY;
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), child.getPaddingBottom() + minY);
            return this;
        }

        public SmoothMovingBehavior setMaxY(int maxY) {
            this.maxY = maxY;
            return this;
        }

        @Override
        public void onAttached(NestedScrollingLayout scrollingLayout) {
            scrollingLayout.setY(maxY);
        }

        @Override
        public void onNestedScroll(NestedScrollingLayout scrollingLayout, int dx, int dy, int[] consumed) {
            // A new drag cancels any settle animation still running, so the finger takes over from
            // the glide.
            if (moveRunnable != null) {
                scrollingLayout.removeCallbacks(moveRunnable);
                moveRunnable = null;
            }
            // The layout moves only while the child cannot scroll further up; otherwise consumed
            // is not written and the child scrolls. With minY 0 and maxY 600, a step of dy -150 at
            // Y 100 gives newY -50, so the layout stops at 0 and consumed[1] is 100. A step of dy
            // 40 at Y 100 moves it to 140.
            if (!child.canScrollVertically(-1)) {
                int currY = (int) scrollingLayout.getY();
                int newY = currY + dy;
                if (newY < minY) {
                    consumed[1] = currY - minY;
                    scrollingLayout.setY(minY);
                } else if (maxY > minY && newY > maxY) {
                    consumed[1] = currY - maxY;
                    scrollingLayout.setY(maxY);
                } else {
                    consumed[1] = dy;
                    scrollingLayout.setY(newY);
                }
            }
        }

        @Override
        public void onStopNestedScroll(NestedScrollingLayout scrollingLayout, float lastDx, float lastDy) {
            if (moveRunnable != null) {
                scrollingLayout.removeCallbacks(moveRunnable);
                moveRunnable = null;
            }
            // Settles to minY when there is no upper range or the final finger step was upward
            // (negative dy); otherwise it settles to maxY.
            moveRunnable = new MoveRunnable(scrollingLayout, maxY <= minY || lastDy < 0);
            scrollingLayout.post(moveRunnable);
        }

        /**
         * 异步动画
         */
        private class MoveRunnable implements Runnable {

            private final int INTERVAL = 50;

            private NestedScrollingLayout layout;

            private boolean toMin;

            private int step;

            MoveRunnable(NestedScrollingLayout layout, boolean toMin) {
                this.layout = layout;
                this.toMin = toMin;
            }

            @Override
            public void run() {

                float currY = layout.getTranslationY();

                // Step size is worked out once, on the first run: duration is 500 ms scaled by the
                // share of the full range still to cover, and step spreads that distance over 50
                // ms frames. With minY 0, maxY 600 and Y 300 heading to minY: totalMove 300,
                // distance 600, duration 250, 250 / 50 = 5 frames, step 60.
                if (step == 0) {

                    float totalMove = toMin ? currY - minY : maxY - currY;

                    // Without an upper range the child's height stands in for the full range; if
                    // that is zero too, totalMove is used, which gives the full 500 ms.
                    float distance = maxY > minY ? maxY - minY : child.getHeight();

                    int duration = Math.round(500 * totalMove / (distance == 0 ? totalMove : distance));

                    step = Math.round(totalMove / (duration / INTERVAL));

                }

                boolean over = false;

                // Each frame moves by step toward the target and snaps to the limit once it would
                // reach or pass it, which also stops the reposting.
                if (toMin) {
                    float nextY = currY - step;
                    if (nextY <= minY) {
                        nextY = minY;
                        over = true;
                    }
                    layout.setY(nextY);
                } else {
                    float nextY = currY + step;
                    if (nextY >= maxY) {
                        nextY = maxY;
                        over = true;
                    }
                    layout.setY(nextY);
                }
                if (!over) layout.postDelayed(this, INTERVAL);
            }
        }
    }
}
