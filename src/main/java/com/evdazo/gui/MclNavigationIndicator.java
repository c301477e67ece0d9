/*
 * Draws a square arrow icon whose colour follows the state passed to setConnected. It starts as
 * GONE and takes no space until something makes it visible.
 */
package com.evdazo.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Toolbar icon (an arrow) of the navigation application: green while it is connected, red
 * otherwise. Hidden until the navigation application is used.
 */
public class MclNavigationIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts false, so the arrow is red until setConnected(true) is called.
     */
    private boolean connected = false;

    public MclNavigationIndicator(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        // invalidate schedules a redraw so the colour change appears.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        Path arrow = new Path();
        // The arrow points up: its tip is at the top centre, its base corners are at 20% and 80%
        // of the width, and a notch sits at 65% of the height.
        arrow.moveTo(w * 0.5f, h * 0.15f);
        arrow.lineTo(w * 0.8f, h * 0.85f);
        arrow.lineTo(w * 0.5f, h * 0.65f);
        arrow.lineTo(w * 0.2f, h * 0.85f);
        arrow.close();
        paint.setColor(connected ? Color.rgb(40, 170, 60) : Color.rgb(200, 40, 40));
        canvas.drawPath(arrow, paint);
    }
}
