/*
 * Draws an int as a row of 32 short or long horizontal dashes on a transparent 1080x10 bitmap. It
 * uses the app_yellow color resource and a 4-pixel stroke.
 */
package com.evrovex.ustv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.evrovex.ustv.R;

public class EncodeToImage {

    // Draws the 32 bits of the value (lowest first) as dashes: long for 1, short for 0.
    public static Bitmap encode(int time, Context context) {
        int width = 1080;
        int height = 10;
        int lineY = 5;
        // Integer division gives 1080 / 32 = 33. A 1 bit therefore draws 33/4*2 = 16 px and a 0
        // bit draws 33/4 = 8 px.
        int line_w = width / 32;
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(context.getResources().getColor(R.color.app_yellow));

        int id_num = time;
        Path path = new Path();
        int start_x = 0;
        for(int k = 0; k < 32; k++) {
            path.moveTo(start_x, lineY);
            if(id_num % 2 == 1){
                path.lineTo(start_x +line_w/4*2, lineY);
            } else {
                path.lineTo(start_x +line_w/4, lineY);
            }
            id_num =id_num >>1;
            // The fixed 33 px step equals line_w. The 32nd dash starts at 31*33 = 1023 and is at
            // most 16 px long, so it ends before 1080.
            start_x += 33;
        }
        canvas.drawPath(path, paint);
        return  bm;
    }
}
