/*
 * Draws a row of round page-indicator dots for the pager found in the hosting activity. The dot
 * for the shown page is large and white, and the others are smaller and dark grey. When attached
 * to a window the view builds a fixed three dots separated by spacer views. refresh then reads the
 * adapter's page count to hide surplus dots, and defineCurrentIndex marks the focused dot. Tapping
 * an unfocused dot asks the pager to switch to that page. The pager lookup casts the context to an
 * Activity, so the view must be created with an activity context.
 */
package com.evdazo.android.mcllauncher.pairing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evdazo.android.mcllauncher.R;

public class DotsLayout extends LinearLayout {
    /**
     * Number of dots built. The adapter's page count can hide some of them but never adds more.
     */
    private int MAX_PAGE = 3;
    private int dotsCount = 2;
    private float dotSize;
    private float dotSpace;
    private int currentIndex = -1;
    private DotView[] dotViews;
    private ViewPager viewPager;

    public DotsLayout(Context context) {
        super(context);
        init(context);
    }

    public DotsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DotsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources res = getResources();
        dotSize = res.getDimensionPixelSize(R.dimen.navDotSize);
        dotSpace = res.getDimensionPixelSize(R.dimen.navDotSpace);

        setOrientation(LinearLayout.HORIZONTAL);
        setHorizontalGravity(Gravity.CENTER);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The pager is looked up by id in the activity, so refresh does nothing until attach has
        // run and set this field.
        viewPager = (ViewPager) ((Activity) getContext()).findViewById(R.id.pager);
        dotViews = new DotView[MAX_PAGE];

        for (int i = 0; i < MAX_PAGE; i++) {
            dotViews[i] = new DotView(getContext(), i);
            addView(dotViews[i], new LayoutParams((int) dotSize, (int) dotSize));

            // Spacers go only between dots, so three dots give five children: dot, space, dot,
            // space, dot.
            if (i < MAX_PAGE - 1) addView(new View(getContext()), new LayoutParams((int) dotSpace, (int) dotSize));
        }
        refresh(viewPager.getCurrentItem());
    }

    public void defineCurrentIndex(int index) {
        currentIndex = index;
        for (int i = 0; i < MAX_PAGE; i++) {
            // An index outside 0..2 leaves every dot unfocused.
            dotViews[i].focused = (i == index);
            dotViews[i].invalidate();
        }
        invalidate();
    }

    public void refresh(int position) {
        if (viewPager == null) return;
        PagerAdapter adapter = viewPager.getAdapter();
        dotsCount = adapter.getCount();
        // With two pages only dotViews[2] is hidden, and the spacer before it stays visible. A
        // count of three or more hides nothing.
        for (int i = dotsCount; i < MAX_PAGE; i++)
            dotViews[i].setVisibility(View.GONE);

        defineCurrentIndex(position);
    }

    private void goToIndex(int index) {
        viewPager.setCurrentItem(index);
    }

    private class DotView extends View {
        private final Paint whitePaint = new Paint();
        private final Paint greyPaint = new Paint();
        private boolean focused = true;
        private final int index;

        public DotView(Context context, int indexNumber) {
            super(context);
            index = indexNumber;
            setBackgroundColor(Color.TRANSPARENT);
            whitePaint.setColor(Color.WHITE);
            whitePaint.setStyle(Paint.Style.FILL);

            greyPaint.setColor(Color.DKGRAY);
            greyPaint.setStyle(Paint.Style.FILL);

            setClickable(true);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the dot of the page already shown does nothing.
                    if (focused) return;
                    DotsLayout.this.goToIndex(index);
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Worked example: a 20 px wide dot gives a focused radius of 9 and an unfocused radius
            // of 9 × 0.8 = 7.2.
            if (focused) {
                canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, (canvas.getWidth() / 2) - 1, whitePaint);
            } else {
                canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, (canvas.getWidth() / 2 - 1) * .8f, greyPaint);
            }
        }
    }
}
