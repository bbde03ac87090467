package com.evrovex.ustv.widget.imageviewcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The picture under ClipImageBorderView. Pinch zooms, one or more fingers drag, a double tap
 * switches between the fitting size and twice that. The picture always covers the square, so
 * clip() cuts a full square.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /** Largest zoom, relative to the scale at which the picture just covers the square. */
    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private final int mPadding;
    private float mInitScale = 1f;

    private float mLastX;
    private float mLastY;
    private int mLastPointerCount;

    public ClipZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mPadding = ClipImageBorderView.dp(context, ClipImageBorderView.HORIZONTAL_PADDING_DP);
        mScaleDetector = new ScaleGestureDetector(context, this);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getDrawable() != null) {
                    float scale = getScale();
                    float target = scale < mInitScale * 2 ? mInitScale * 2 : mInitScale;
                    mMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is set before the view is added, so the first fit waits for the size.
        Drawable d = getDrawable();
        if (d == null || w == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        float size = w - 2 * mPadding;
        mInitScale = Math.max(size / dw, size / dh);
        mMatrix.reset();
        mMatrix.postScale(mInitScale, mInitScale);
        mMatrix.postTranslate((w - dw * mInitScale) / 2f, (h - dh * mInitScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /** Moves the picture back so that no edge of it lies inside the square, then shows it. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        int size = getWidth() - 2 * mPadding;
        int top = (getHeight() - size) / 2;
        float dx = 0;
        float dy = 0;
        if (rect.left > mPadding) {
            dx = mPadding - rect.left;
        } else if (rect.right < getWidth() - mPadding) {
            dx = getWidth() - mPadding - rect.right;
        }
        if (rect.top > top) {
            dy = top - rect.top;
        } else if (rect.bottom < top + size) {
            dy = top + size - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scale = getScale();
        float target = Math.max(mInitScale, Math.min(scale * detector.getScaleFactor(), mInitScale * MAX_SCALE));
        mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
        applyMatrix();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        // Drags follow the mean point of all fingers; a change in their number starts anew, so
        // the picture does not jump when a finger is added or lifted.
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != mLastPointerCount) {
            mLastPointerCount = count;
            mLastX = x;
            mLastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (getDrawable() != null) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    applyMatrix();
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastPointerCount = 0;
                break;
        }
        return true;
    }

    /**
     * Cuts the square inside the border as shown on screen, writes it as a JPEG to the cache
     * folder and returns its path (null when it cannot be written).
     */
    public String clip() {
        Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(shown));
        int size = getWidth() - 2 * mPadding;
        Bitmap square = Bitmap.createBitmap(shown, mPadding, (getHeight() - size) / 2, size, size);
        File file = new File(getContext().getCacheDir(), "clip_head.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
