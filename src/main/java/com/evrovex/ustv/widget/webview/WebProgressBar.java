/*
 * Draws a horizontal progress bar: a white background with a colored rectangle whose width is the
 * progress fraction of the view's width. setProgress sets the fraction directly. onComplete starts
 * a runnable that adds 0.02 per posted frame until the fraction passes 1, then hides the view.
 * onStart cancels that runnable and shows the bar again.
 */
package com.evrovex.ustv.widget.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrovex.ustv.R;

public class WebProgressBar extends View {
    private float mPercent;
    private Paint mPaint;

    public WebProgressBar(Context context) {
        super(context);
        init();
    }

    public WebProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.app_yellow));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        // A fraction of 0.4 on a 1000-pixel canvas fills the left 400 pixels.
        canvas.drawRect(0, 0, canvas.getWidth() * mPercent, canvas.getHeight(), mPaint);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setProgress(float percent) {
        this.mPercent = percent;
        invalidate();
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // From 0.6 it takes about 21 posts to pass 1.0. The bar is hidden on the post that
            // crosses 1.0, and no further posts are queued.
            mPercent += 0.02;
            if (mPercent <= 1.0f) {
                WebProgressBar.this.post(this);
            } else {
                setVisibility(View.GONE);
            }
            invalidate();
        }
    };

    public void onStart() {
        // Removing the runnable stops a finish animation still running from the previous page.
        removeCallbacks(mRunnable);
        setVisibility(View.VISIBLE);
    }

    public void onComplete() {
        post(mRunnable);
    }

}
