package com.evrovex.ustv.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small battery icon for the full-screen controller: an outline with a tip on the right and a
 * fill for the level (0..100) given to setPower.
 */
public class BatteryView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPower = 100;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPower(int power) {
        mPower = Math.max(0, Math.min(100, power));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float stroke = Math.max(1f, h / 10f);
        float tip = w / 10f;
        float half = stroke / 2f;
        mPaint.setColor(Color.WHITE);
        // Outline of the body.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        canvas.drawRect(half, half, w - tip - half, h - half, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        // The tip, then the level inside the outline.
        canvas.drawRect(w - tip, h / 4f, w, h * 3 / 4f, mPaint);
        float inner = w - tip - 4 * stroke;
        canvas.drawRect(2 * stroke, 2 * stroke, 2 * stroke + inner * mPower / 100f, h - 2 * stroke, mPaint);
    }
}
