package com.evrovex.ustv.widget.imageviewcrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * Drawn over ClipZoomImageView: darkens everything outside the centred square that will be cut
 * out and draws a white frame around it.
 */
public class ClipImageBorderView extends View {

    /** Space left and right of the square, in dp; ClipZoomImageView cuts the same square. */
    static final int HORIZONTAL_PADDING_DP = 20;

    private final int mPadding;
    private final int mBorderWidth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipImageBorderView(Context context) {
        super(context);
        mPadding = dp(context, HORIZONTAL_PADDING_DP);
        mBorderWidth = dp(context, 1);
    }

    static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int size = width - 2 * mPadding;
        int top = (height - size) / 2;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#AA000000"));
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, top + size, width, height, mPaint);
        canvas.drawRect(0, top, mPadding, top + size, mPaint);
        canvas.drawRect(width - mPadding, top, width, top + size, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mPadding, top, width - mPadding, top + size, mPaint);
    }
}
