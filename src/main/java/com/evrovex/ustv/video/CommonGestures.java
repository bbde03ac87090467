/*
 * Turns the player's raw touch events into TouchListener callbacks, with onTouchEvent as the only
 * entry point. It reports gesture begin and end itself, always feeds the ScaleGestureDetector, and
 * feeds the GestureDetector only while no pinch is in progress. mScaling is set when a pinch
 * begins and cleared only on the next finger down, so no slide is reported for the rest of a touch
 * that contained a pinch. The callbacks here reach mListener only through events that onTouchEvent
 * let through with a listener set.
 */
package com.evrovex.ustv.video;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns the player's touch stream into gestures for a {@link TouchListener}: begin and end of each
 * touch, single (confirmed) and double tap, long press, pinch scale, and slides. A vertical slide
 * on the left or right half of the screen and a horizontal slide report their distance as a
 * fraction of the screen height or width.
 */
public class CommonGestures {

    /** States passed to onScale. */
    private static final int SCALE_STATE_BEGIN = 0;
    /**
     * These values reach the listener as the state argument of onScale: 0 begin, 1 scaling, 2 end.
     */
    private static final int SCALE_STATE_SCALING = 1;
    private static final int SCALE_STATE_END = 2;

    public interface TouchListener {
        void onGestureBegin();

        void onGestureEnd();

        void onLeftSlide(float percent);

        void onRightSlide(float percent);

        void onForward(float percent);

        void onBackward(float percent);

        void onSingleTap();

        void onDoubleTap();

        void onScale(float scaleFactor, int state);

        void onLongPress();
    }

    /**
     * Asked for the display metrics on every slide, so the current screen size is used after a
     * rotation.
     */
    private final Activity mActivity;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private TouchListener mListener;
    private boolean mEnabled;
    /**
     * True from a pinch's start until the next ACTION_DOWN; onScaleEnd does not clear it.
     */
    private boolean mScaling;

    public CommonGestures(Activity activity) {
        mActivity = activity;
        mGestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The return value has no effect here, since onTouchEvent ignores what the
                // detector returns and answers true itself.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The detector confirms a single tap only after the double-tap timeout passes with
                // no second tap, so a double tap never also reports a single tap.
                mListener.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mListener.onDoubleTap();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mListener.onLongPress();
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
                // Blocks slides for the rest of a touch that held a pinch, so the finger left down
                // after a pinch does not seek or change levels.
                if (mScaling || down == null) {
                    return false;
                }
                DisplayMetrics screen = mActivity.getResources().getDisplayMetrics();
                // Totals from the first finger-down, not the per-event distanceX/Y, so each call
                // reports the whole slide so far.
                float dx = move.getX() - down.getX();
                // Reversed so that moving up gives a positive value.
                float dy = down.getY() - move.getY();
                // The axis is chosen anew on every move by the larger total, and a tie counts as
                // vertical. Example: screen width 1080, dx 270 and dy -100 give onForward(0.25).
                if (Math.abs(dx) > Math.abs(dy)) {
                    float percent = Math.abs(dx) / screen.widthPixels;
                    if (dx > 0) {
                        mListener.onForward(percent);
                    } else {
                        mListener.onBackward(percent);
                    }
                } else if (down.getX() < screen.widthPixels / 2f) {
                    mListener.onLeftSlide(dy / screen.heightPixels);
                } else {
                    mListener.onRightSlide(dy / screen.heightPixels);
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mScaling = true;
                mListener.onScale(detector.getScaleFactor(), SCALE_STATE_BEGIN);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mListener.onScale(detector.getScaleFactor(), SCALE_STATE_SCALING);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mListener.onScale(detector.getScaleFactor(), SCALE_STATE_END);
            }
        });
    }

    /**
     * With enabled false, onTouchEvent returns false for every event and reports nothing.
     */
    public void setTouchListener(TouchListener listener, boolean enabled) {
        mListener = listener;
        mEnabled = enabled;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null || !mEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts unblocked, whatever the previous touch did.
                mScaling = false;
                mListener.onGestureBegin();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.onGestureEnd();
                break;
            default:
                break;
        }
        // The scale detector sees every event, including the ones that start and end a pinch. The
        // gesture detector is kept out while a pinch runs, so two fingers do not also slide.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // The whole stream is consumed while enabled, so views underneath get no touches.
        return true;
    }
}
