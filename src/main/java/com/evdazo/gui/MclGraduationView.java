/*
 * Draws vertical tick marks under the calibration gauge at ten evenly spaced positions. Every
 * third position, starting from the first, gets a full-height major tick, and the two positions
 * between majors get shorter minor ticks. All positions and tick heights are computed once in init
 * from dimension resources, and onDraw only draws lines.
 */
package com.evdazo.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evdazo.android.common.util.R;

public class MclGraduationView extends View {
    private Paint paint;
    private int[] minorX;
    private int[] majorX;
    private int minorY1, minorY2;

    public MclGraduationView(Context context) {
        super(context);
        init();
    }

    public MclGraduationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MclGraduationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        int totalWidth = getResources().getDimensionPixelOffset(R.dimen.gauge_width);
        int sliderWidth = getResources().getDimensionPixelOffset(R.dimen.slider_width);
        // Nine gaps span the gauge width minus one slider width, so the first and last ticks sit
        // at the slider's center at each end of travel.
        float step = (float) (totalWidth - sliderWidth) / 9;

        minorX = new int[6];
        majorX = new int[4];

        // sliderWidth / 2 is integer division. For width 300 and slider 30 the step is 30 and the
        // start is 15, so the majors fall at 15, 105, 195 and 285.
        float startX = sliderWidth / 2;
        majorX[0] = (int) (startX + 0 * step);
        minorX[0] = (int) (startX + 1 * step);
        minorX[1] = (int) (startX + 2 * step);
        majorX[1] = (int) (startX + 3 * step);
        minorX[2] = (int) (startX + 4 * step);
        minorX[3] = (int) (startX + 5 * step);
        majorX[2] = (int) (startX + 6 * step);
        minorX[4] = (int) (startX + 7 * step);
        minorX[5] = (int) (startX + 8 * step);
        majorX[3] = (int) (startX + 9 * step);
        // Minor ticks are centered vertically within the major tick height; for major 20 and minor
        // 10 they run from y 5 to y 15.
        minorY1 = (getResources().getDimensionPixelOffset(R.dimen.graduation_major) - getResources().getDimensionPixelOffset(R.dimen.graduation_minor)) / 2;
        minorY2 = minorY1 + getContext().getResources().getDimensionPixelOffset(R.dimen.graduation_minor);

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.graduation_color));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(majorX != null) {
            for (int x : majorX) {
                // Major ticks run from the top of the canvas to its bottom.
                canvas.drawLine(x, 0, x, canvas.getHeight(), paint);
            }
        }

        if(minorX != null) {
            for (int x : minorX) {
                canvas.drawLine(x, minorY1, x, minorY2, paint);
            }
        }

    }
}
