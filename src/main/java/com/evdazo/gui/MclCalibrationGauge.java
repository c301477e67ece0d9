/*
 * Horizontal gauge that shows a float value clamped to a min..max range as a filled bar. init
 * reads colors, optional icons, the range and the step from the MclSpeechGauge styled attributes,
 * starts the value at the midpoint, and adds one inner GaugeView. Every value change goes through
 * setValue, which clamps and then asks GaugeView to turn the value into a pixel width and redraw.
 * The outer class holds the value, range and paints, and the inner view reads them directly when
 * it draws.
 */
package com.evdazo.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evdazo.android.common.util.R;

public class MclCalibrationGauge extends RelativeLayout {
    private GaugeView gaugeView;
    private Drawable mIconMin, mIconMax;
    private float value;
    private float mMinValue;
    private float mMaxValue;
    /**
     * Step is a fraction of the range rather than an absolute amount, so the default 0.05 moves a
     * 0..100 gauge by 5.
     */
    private double mStep;
    /**
     * Pixel width that a full-range value fills, taken from the gauge_width dimension.
     */
    private int sliderTranslationMax;
    private int currentSliderTranslation;

    private static final int ICON_MAX_ID = 123;
    private static final int ICON_MIN_ID = 456;

    private int mGaugeBackgroundColor;
    private int mGaugeColor;
    private int mGaugeBorderColor;

    private Paint
            gaugeBackPaint = new Paint(),
            gaugeLevelPaint = new Paint(),
            gaugeBorderPaint = new Paint(),
            sliderBorderPaint = new Paint();

    /**
     * This constructor runs init without attributes, so the default colors and range apply.
     */
    public MclCalibrationGauge(Context context) {
        super(context);
        init(context, null);
    }

    public MclCalibrationGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MclCalibrationGauge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The TypedArray is recycled in the finally block, so each attribute must be read inside
        // the try.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MclSpeechGauge, 0, 0);
        try {
            mGaugeBackgroundColor = ta.getColor(R.styleable.MclSpeechGauge_gauge_background, Color.WHITE);
            mGaugeColor = ta.getColor(R.styleable.MclSpeechGauge_gauge_color, Color.BLUE);
            mGaugeBorderColor = ta.getInteger(R.styleable.MclSpeechGauge_gauge_border, Color.GRAY);
            mIconMin = ta.getDrawable(R.styleable.MclSpeechGauge_icon_min);
            mIconMax = ta.getDrawable(R.styleable.MclSpeechGauge_icon_max);
            mMinValue = ta.getFloat(R.styleable.MclSpeechGauge_min_value, 0f);
            mMaxValue = ta.getFloat(R.styleable.MclSpeechGauge_max_value, 100f);
            mStep = ta.getFloat(R.styleable.MclSpeechGauge_step, .05f);
            // With the defaults 0 and 100 the value starts at 50, and the bar starts at half the
            // gauge width to match.
            value = (mMaxValue + mMinValue) / 2; // get average

            gaugeLevelPaint.setColor(mGaugeColor);
            gaugeLevelPaint.setStyle(Paint.Style.FILL);

            gaugeBackPaint.setColor(mGaugeBackgroundColor);
            gaugeBackPaint.setStyle(Paint.Style.FILL);

            gaugeBorderPaint.setColor(mGaugeBorderColor);
            gaugeBorderPaint.setStyle(Paint.Style.STROKE);

            sliderBorderPaint.setColor(mGaugeColor);
            sliderBorderPaint.setStyle(Paint.Style.STROKE);

            // set max slider translation to be the gauge width
            sliderTranslationMax = getResources().getDimensionPixelSize(R.dimen.gauge_width);
            // initial slider position is at middle
            currentSliderTranslation = sliderTranslationMax / 2;

        } finally {
            ta.recycle();
        }

        // The inner view fills the width at slider_height, and it is placed below the icon ids
        // only when the matching drawable was given.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.slider_height));

        if (mIconMax != null) {
            params.addRule(RelativeLayout.BELOW, ICON_MAX_ID);
        }
        if (mIconMin != null) {
            params.addRule(RelativeLayout.BELOW, ICON_MIN_ID);
        }
        gaugeView = new GaugeView(context);
        addView(gaugeView, params);
    }

    /**
     * Out-of-range input is clamped to the nearest bound before it is stored, so refresh always
     * sees a value within min..max.
     */
    public void setValue(float value) {
        // range check
        if (value > mMaxValue) {
            value = mMaxValue;
        } else if (value < mMinValue) {
            value = mMinValue;
        }
        this.value = value;
        gaugeView.refresh();
    }

    public void increaseByPercent(double percent) {
        // percent is a fraction of the whole range; on 0..100, value 50 plus 0.1 gives 60, and 50
        // plus 0.7 gives 120, which setValue clamps to 100.
        setValue((float) (value + (double) (mMaxValue - mMinValue) * percent));
    }

    public void decreaseByPercent(double percent) {
        setValue((float) (value - (double) (mMaxValue - mMinValue) * percent));
    }


    public void increaseOneStep() {
        increaseByPercent(mStep);
    }

    public void decreaseOneStep() {
        decreaseByPercent(mStep);
    }

    public float getValue() {
        return value;
    }

    /**
     * Changing a bound does not reclamp or redraw; the new bound applies from the next setValue.
     */
    public void setMinValue(float min) {
        this.mMinValue = min;
    }

    public void setMaxValue(float max) {
        this.mMaxValue = max;
    }

    public float getMaxValue(){
        return mMaxValue;
    }

    public float getMinValue(){
        return mMinValue;
    }


    /**
     * Custom implementation of {@link android.view.View}
     * used for drawing the gauge
     */
    private class GaugeView extends View {

        private int startDragX;
        private boolean isDragging = false;
        private int sliderWidthPixels;

        private RectF border;
        private RectF back;
        private int gaugeVerticalOffset = 0;

        private GaugeView(Context context) {
            super(context);
            // Centers the gauge_calibration_height bar inside the slider_height view; for 40 and
            // 20 the bar starts 10px from the top.
            gaugeVerticalOffset = (getResources().getDimensionPixelSize(R.dimen.slider_height) - getResources().getDimensionPixelSize(R.dimen.gauge_calibration_height)) / 2;
            sliderWidthPixels = getResources().getDimensionPixelSize(R.dimen.slider_width);
        }

        /**
         * Repaints the view with the updated value and sliderPosition
         */
        public void refresh() {
            // Maps value to pixels linearly; for range 0..100, width 200 and value 25 this gives
            // 50.
            currentSliderTranslation = (int) (sliderTranslationMax * ((value - mMinValue) / (mMaxValue - mMinValue)));
            invalidate();
        }

        /**
         * Callback method used for drawing the custom components
         *
         * @param canvas - instance of {@link android.graphics.Canvas}
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Both rectangles are built once, on the first draw, from that draw's canvas size and
            // are reused on later draws.
            if(border == null) {
                // gauge bounds
                border = new RectF(0, gaugeVerticalOffset, canvas.getWidth() - 1, canvas.getHeight() - (gaugeVerticalOffset + 1));
                back = new RectF(1, gaugeVerticalOffset + 1, canvas.getWidth() - 2, canvas.getHeight() - (gaugeVerticalOffset + 2));
            }

            // The border is stroked first and the background is filled 1px inside it, so the
            // outline stays visible around the fill.
            canvas.drawRoundRect(border, 2, 2, gaugeBorderPaint);
            canvas.drawRoundRect(back, 2, 2, gaugeBackPaint);

            drawProgress(canvas);
        }

        private void drawProgress(Canvas canvas) {
            // The fill starts at x=1 and ends 2px past the slider translation, so an empty value
            // still draws a thin sliver.
            canvas.drawRoundRect(new RectF(1, gaugeVerticalOffset + 1, currentSliderTranslation + 2, canvas.getHeight() - gaugeVerticalOffset - 3), 2, 2, gaugeLevelPaint);
        }
    }

}
