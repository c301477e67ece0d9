/*
 * Draws the placeholder frame sent instead of a capture while the screen is off: a black bitmap of
 * the requested size with white anti-aliased text.
 */
package com.evdazo.android.remotescreen.acquisition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Images the screen acquisition sends in place of a capture.
 */
public class MclAcquisition {

    /**
     * @return a black image of the given size saying that the screen is asleep
     */
    public static Bitmap makeNoScreenSleep(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The text size grows with the width but never drops below 12 px: width 800 gives 40, and
        // width 200 gives 12 rather than 10.
        paint.setTextSize(Math.max(12, width / 20));
        canvas.drawText("Screen off", width * 0.33f, height * 0.5f, paint);
        return bitmap;
    }
}
