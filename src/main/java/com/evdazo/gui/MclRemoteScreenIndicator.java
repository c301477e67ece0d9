/*
 * Draws a square eye icon: a white oval across the middle with a blue pupil at the centre.
 */
package com.evdazo.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Toolbar icon (an eye) shown while someone watches the screen remotely.
 */
public class MclRemoteScreenIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MclRemoteScreenIndicator(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square, sized from the height spec.
        int size = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        paint.setColor(Color.WHITE);
        // The eye spans 80% of the width and 40% of the height; the pupil radius is 15% of the
        // height, so 7.2 px at 48 px.
        canvas.drawOval(new RectF(w * 0.1f, h * 0.3f, w * 0.9f, h * 0.7f), paint);
        paint.setColor(Color.rgb(30, 90, 200));
        canvas.drawCircle(w / 2f, h / 2f, h * 0.15f, paint);
    }
}
