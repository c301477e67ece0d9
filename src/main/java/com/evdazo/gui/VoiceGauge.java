/*
 * Implements a segmented level meter as a RelativeLayout: a child view painted with coloured bars
 * whose width is animated to the current level, plus a narrow red marker that jumps ahead of the
 * bar and then drifts back. While the gauge is attached to a window, a background thread posts a
 * task to the main looper about every 150 ms. That task reads a named engine variable, converts it
 * with normalize and passes the result to setGaugeValue. setGaugeValue scales the level, starts a
 * width animation on the bar and a margin animation on the marker, and records the value so the
 * next call animates from it. Both animation classes write the child views' layout params
 * directly.
 */
package com.evdazo.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.R;

public class VoiceGauge extends RelativeLayout {
    private final int yellow = Color.rgb(242, 163, 0);
    private final int green = Color.rgb(19, 117, 1);
    private final int red = Color.rgb(238, 11, 3);
    private int gaugeViewWidth = 165;
    private int gaugeViewHeight = 25;
    private int rectCount = 10;
    private int[] rectColors = {yellow, yellow, yellow, yellow, green, green, green, green, red, red};
    private int rectSeparatorWidth = 2;
    /**
     * Integer division: with the defaults, (165 - 9 * 2) / 10 = 147 / 10 = 14 px per bar.
     */
    private int rectWith = (gaugeViewWidth - (rectCount - 1) * rectSeparatorWidth) / rectCount;
    private View volumeView;
    private View maxVolumeView;
    private Handler handler;
    /**
     * Starts at 1 to match the bar view's initial width of 1 px, so the first ExpandAnimation
     * grows from the width the view actually has.
     */
    private int lastValue = 1;

    private RefreshThread refreshThread;

    public VoiceGauge(Context context) {
        this(context, null);

    }

    private int dipsToPxs(int dips, Context context) {
        return (int) (dips * context.getResources().getDisplayMetrics().density);
    }

    public VoiceGauge(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Converts 4 dp to pixels; for example, a density of 2.0 gives 8 px.
        int margin = dipsToPxs(4, context);

        // Bound to the main looper so that work posted from RefreshThread runs on the UI thread,
        // where views may be changed.
        handler = new Handler(Looper.getMainLooper());

        this.setLayoutParams(new ViewGroup.LayoutParams(gaugeViewWidth, gaugeViewHeight));
        this.setBackgroundResource(R.drawable.volume_box);

        Paint blue = new Paint();
        blue.setColor(Color.BLUE);

        Paint yellowPaint = new Paint();
        yellowPaint.setColor(yellow);

        Paint greenPaint = new Paint();
        greenPaint.setColor(green);

        Paint redPaint = new Paint();
        redPaint.setColor(red);

        volumeView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                int i = 0;
                // Draws one bar every rectWith + rectSeparatorWidth pixels (16 with the defaults)
                // across the view's current width, so a narrow view shows only its first few bars.
                for (int x = 0; x < canvas.getWidth(); x += rectWith + rectSeparatorWidth, i++) {
                    canvas.drawRect(new Rect(x, 0, x + rectWith, canvas.getHeight()), getPaint(i));

                }
            }

            // Chooses the paint by comparing the colour int stored for the index; any index past
            // the end of rectColors falls back to red.
            private Paint getPaint(int i) {
                if (i >= rectColors.length) {
                    return redPaint;
                } else {
                    if (rectColors[i] == yellow) {
                        return yellowPaint;
                    } else if (rectColors[i] == green) {
                        return greenPaint;
                    } else {
                        return redPaint;
                    }
                }
            }
        };

        // The bar starts 1 px wide and fills the parent's height minus the margins; its width is
        // later changed only by ExpandAnimation.
        LayoutParams layoutParams = new LayoutParams(1, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.bottomMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        volumeView.setLayoutParams(layoutParams);

        addView(volumeView);

        ShapeDrawable maxVolumeDrawable = new ShapeDrawable(new RectShape()) {
            @Override
            public void draw(Canvas canvas) {
                canvas.save();
                // Shifts the marker right by the same margin the bar uses on its left, so the two
                // line up.
                canvas.translate(margin, 0);
                super.draw(canvas);
                canvas.restore();

            }
        };
        maxVolumeDrawable.getPaint().setColor(Color.rgb(226, 0, 0));
        maxVolumeDrawable.getPaint().setStrokeWidth(1);

        maxVolumeView = new View(context);

        maxVolumeView.setBackgroundDrawable(maxVolumeDrawable);

        layoutParams = new LayoutParams(10, ViewGroup.LayoutParams.FILL_PARENT);
        // The marker starts 10 px wide with a left margin of -10; TrAnimation later moves it by
        // rewriting this margin.
        layoutParams.leftMargin = -10;
        layoutParams.bottomMargin = margin;
        layoutParams.topMargin = margin;
        maxVolumeView.setLayoutParams(layoutParams);
        addView(maxVolumeView);
    }

    public void setGaugeValue(final int level) {
        double value = level;
        value *= 1.5;
        // Scales by 1.5 and caps at 150; for example, level 60 gives 90 and level 120 gives 180,
        // which is capped to 150. Values below zero are not clamped.
        final int intValue = value > 150 ? 150 : (int) value;
        final RelativeLayout.LayoutParams maxVolumeviewLayoutParams = (RelativeLayout.LayoutParams) maxVolumeView.getLayoutParams();

        // The bar's width goes from the previous value to the new one in 50 ms.
        final ExpandAnimation va = new ExpandAnimation(lastValue, intValue);

        va.setDuration(50);


        // After the jump, the marker drifts for 1 s from 3 px past the new value to the bar's
        // width as last laid out when this call runs.
        final TrAnimation slowMoveDownMax = new TrAnimation(intValue + 3, volumeView.getWidth());
        slowMoveDownMax.setInterpolator(new LinearInterpolator());
        slowMoveDownMax.setDuration(1000);

        // Quick 50 ms move of the marker from its current left margin to 3 px past the new value.
        final Animation an = new TrAnimation(maxVolumeviewLayoutParams.leftMargin, intValue + 3);
        an.setDuration(50);


        an.setAnimationListener(new Animation.AnimationListener() {

            @SuppressWarnings("NullableProblems")
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the slow drift so it starts only after the quick jump has finished.
                maxVolumeView.startAnimation(slowMoveDownMax);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // A rising level makes the marker jump and then drift. A level that does not rise moves
        // the marker linearly over 1 s, so it falls slowly behind the bar.
        if (lastValue < intValue) {
            maxVolumeView.startAnimation(an);
        } else {

            final TrAnimation maxVolumeMove = new TrAnimation(maxVolumeviewLayoutParams.leftMargin, intValue + 3);

            maxVolumeMove.setInterpolator(new LinearInterpolator());
            maxVolumeMove.setDuration(1000);

            maxVolumeView.startAnimation(maxVolumeMove);
        }
        volumeView.startAnimation(va);
        // Stored so the next call's width animation starts from this value.
        lastValue = intValue;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new thread is started on every attach and stopped on detach through its flag.
        refreshThread = new RefreshThread();
        refreshThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The loop sees the flag only after its current 150 ms wait, so one more task may still be
        // posted.
        refreshThread.stopped = true;
        refreshThread = null;
        super.onDetachedFromWindow();
    }

    /**
     * Animates maxVolumeView's left margin from one x to another. It writes to maxVolumeView
     * whichever view runs it and does not use the Transformation.
     */
    private class TrAnimation extends Animation {
        private final int mStartX;
        private final int mDeltaX;

        public TrAnimation(int startX, int toX) {
            mStartX = startX;
            mDeltaX = toX - startX;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) maxVolumeView.getLayoutParams();
            // Linear in interpolated time; for example, start 20, target 93, time 0.5 gives 20 +
            // 73 * 0.5 = 56.
            p.leftMargin = (int) (mStartX + mDeltaX * interpolatedTime);
            Log.d("MclDroidJava", "VoiceGauge:" + p.leftMargin + "           time:" + interpolatedTime);
            maxVolumeView.setLayoutParams(p);
            maxVolumeView.invalidate();
            invalidate();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Animates volumeView's width by rewriting its layout params on each frame.
     */
    private class ExpandAnimation extends Animation {
        private final int mStartWidth;
        private final int mDeltaWidth; // distance to expand (negative to shrink)

        public ExpandAnimation(int startWidth, int toWidth) {
            mStartWidth = startWidth;
            mDeltaWidth = toWidth - startWidth;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            ViewGroup.LayoutParams p = volumeView.getLayoutParams();
            // For example, from 1 to 91 at time 0.5 gives 1 + 90 * 0.5 = 46.
            p.width = (int) (mStartWidth + mDeltaWidth * interpolatedTime);
            volumeView.setLayoutParams(p);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    private class RefreshThread extends Thread {
        private boolean stopped = false;
        /**
         * Used only as a monitor for the timed wait below.
         */
        private final Object[] WAITER = new Object[0];

        @Override
        public void run() {
            while (!stopped) {
                // Each posted task reads the engine variable and updates the gauge on the main
                // thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        String s = MclEngineProxy.GetNamedVariable("VOICE_ENERGY_LEVEL");
                        try {
                            // A value that cannot be parsed as a double is logged and skipped, and
                            // the gauge keeps its last level.
                            double dB = Double.valueOf(s);
                            setGaugeValue(normalize(dB));
                        } catch (NumberFormatException e) {
                            Log.e("MclDroidJava", "fail to read:VOICE_ENERGY_LEVEL", e);
                        }
                    }
                });
                synchronized (WAITER) {
                    try {
                        // Waits about 150 ms between posts. An interruption is ignored, and the
                        // loop then checks the stop flag again.
                        WAITER.wait(150);
                    } catch (InterruptedException e) {

                    }
                }
            }

        }

    }

    public int normalize(double location1) {
        // Maps a dB reading to a level: (dB + 72) * 1.1, truncated. For example, -72 gives 0 and
        // -20 gives 57, which setGaugeValue scales to 85. The 150 cap is reached at about 18.9 dB.
        return (int) ((location1 + 72) * 1.1);
    }
}
