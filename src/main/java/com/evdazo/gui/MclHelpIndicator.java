/*
 * Draws a square, clickable help icon: a white circle with a blue question mark centred in it.
 */
package com.evdazo.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Toolbar icon (a "?" in a circle) opening the help of the current form.
 */
public class MclHelpIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MclHelpIndicator(Context context) {
        super(context);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: both sides take the size of the height spec, whatever the width spec says.
        int size = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 35% of the smaller side, so 48 px gives 16.8 px. The glyph is 1.4 radii
        // tall, and its baseline sits half a radius below the centre so it looks centred.
        float radius = Math.min(getWidth(), getHeight()) * 0.35f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(Color.rgb(30, 90, 200));
        paint.setTextSize(radius * 1.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("?", getWidth() / 2f, getHeight() / 2f + radius * 0.5f, paint);
    }
}
