/*
 * Holds screen-capture settings: scale, quality, whether to include the navigation bar, a mode
 * string and frame-rate limits. The constructor measures the real display size and density. From
 * these it derives a default scale that brings the screen to about 72 dpi, limited to 0.5–1.0, and
 * it lowers quality when the ideal scale falls below 0.5. The defaults become the starting scale
 * and quality, which the setters can then override. The nested RateSpecs turns optional fps and
 * fpm limits into minimum and maximum intervals between frames, in milliseconds.
 */
package com.evdazo.android.misc.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class AcquisitionParameters {
    /**
     * These starting values of 1 and 70 last only until computeDefaults overwrites them during
     * construction.
     */
    float defaultScale = 1f;
    Integer defaultQuality = 70;
    Float scale = 1f;
    Integer quality = 70;
    private boolean includeNavBar=true;
    private String  acquisitionMode=null;

    public AcquisitionParameters(boolean keepNavBar, Context context) {
        includeNavBar=keepNavBar;
        // Must run before the copies below, so that scale and quality start from the measured
        // defaults.
        computeDefaults(context);
        this.scale= this.defaultScale;
        this.quality=this.defaultQuality;
    }

    public Float getScale() {
        return scale;
    }

    public void setScale(Float scale) {
        this.scale = scale;
    }

    private RateSpecs rateSpecs;

    public RateSpecs getRateSpecs() {
        return rateSpecs;
    }

    public void setRateSpecs(RateSpecs rateSpecs) {
        this.rateSpecs = rateSpecs;
    }

    public Integer getQuality() {
        return quality;
    }

    public void setQuality(Integer quality) {
        this.quality = quality;
    }

    public boolean isIncludeNavBar() {
        return includeNavBar;
    }

    public void setIncludeNavBar(boolean includeNavBar) {
        this.includeNavBar = includeNavBar;
    }

    public String getAcquisitionMode() {
        return acquisitionMode;
    }

    public void setAcquisitionMode(String acquisitionMode) {
        this.acquisitionMode = acquisitionMode;
    }

    private void computeDefaults(Context context) {
        final WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));

        // Must come first, because the lines below divide these pixel counts.
        setRealDeviceSizeInPixels(wm);//sets mWidthPixels & mHeightPixels
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        // Physical width and height in inches.
        double x = mWidthPixels / dm.xdpi;
        double y = mHeightPixels / dm.ydpi;
        //scale that brings the screen down to 72 dpi
        Float scale = Math.max((float)x * 72.0f / mWidthPixels, (float)y * 72.0f / mHeightPixels);
        // At 0.5 or above, the scale is capped at 1.0 and quality stays 70; for example, 100 dpi
        // gives a scale of 0.72.
        if (scale >= 0.5f) {
            defaultScale = (scale.floatValue() > 1.0f) ? 1.0f : scale.floatValue();
            defaultQuality = 70;
        } else {
            defaultScale = 0.5f;
            //the further the scale drops below 0.5, the more the quality is lowered from 70
            defaultQuality = 70 - Math.round(new Float(((0.5f - scale) * 100) / 1.5f));
        }
        Log.v("MclRemote", "defaults : scale=" + defaultScale + " quality=" + defaultQuality);
    }

    private int mWidthPixels;
    private int mHeightPixels;

    /**
     * Starts from getMetrics, which can leave out system decoration such as the navigation bar. It
     * then uses reflection to replace that with the raw size on API 14–16, or the real size on
     * 17+. If reflection fails, the getMetrics values remain.
     */
    private void setRealDeviceSizeInPixels(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();

        display.getMetrics(realDisplayMetrics);
        mWidthPixels = realDisplayMetrics.widthPixels;
        mHeightPixels = realDisplayMetrics.heightPixels;
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
			try {
				mWidthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
				mHeightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
			} catch (Exception ignored) {
			}
		}
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                mWidthPixels = realSize.x;
                mHeightPixels = realSize.y;
            } catch (Exception ignored) {
            }
        }
    }


	    /**
	     * Null fields mean "not set"; the setters turn negative values into null.
	     */
	    public static class RateSpecs {
        private final static double DEFAULT_MAX_FPS = 10;
        private static final double MAX_RANGE_MAX_FPS = 10;
        private final static double DEFAULT_MIN_FPM = 1;
        private static final double MIN_RANGE_MIN_FPM = 1;

        private Double minFps;
        private Double maxFps;
        private Double minFpm;
        private Double maxFpm;
        public Double getMinFps() {
            return minFps;
        }

        /**
         * minFpm takes precedence over minFps times 60, the default is 1, and the result never
         * drops below 1; for example, minFps 0.01 gives 0.6, which is raised to 1.
         */
        private double computeMinFpm(){
            double _minFpm = DEFAULT_MIN_FPM;
            if (minFpm != null) {
                _minFpm = minFpm;
            } else if (minFps != null) {
                _minFpm = minFps * 60;
            }
            if (_minFpm < MIN_RANGE_MIN_FPM) {
                _minFpm = MIN_RANGE_MIN_FPM;
            }
            return _minFpm;
        }
        /**
         * maxFps takes precedence over maxFpm divided by 60, the default is 10, and the result
         * never exceeds 10; for example, maxFpm 120 gives 2 fps.
         */
        private double computeMaxFps(){
            double _maxFps = DEFAULT_MAX_FPS;
            if (maxFps != null) {
                _maxFps = maxFps;
            } else if (maxFpm != null) {
                _maxFps = maxFpm / 60;
            }
            if (_maxFps > MAX_RANGE_MAX_FPS) {
                _maxFps = MAX_RANGE_MAX_FPS;
            }
            return _maxFps;
        }

		/**
		 * Shortest gap between frames; for example, 10 fps gives 100 ms and 2 fps gives 500 ms.
		 */
		public long getMinInterval(){
			return (long)(1000/computeMaxFps());
		}
		public long getMaxInterval(){
			// Longest gap between frames; for example, 1 fpm gives 60000 ms and 6 fpm gives 10000
			// ms.
			return (long)(60*1000/computeMinFpm());
		}
		public long[] getMinMaxInterval(){
			long min=getMinInterval();
			long max=getMaxInterval();
			// Conflicting limits fall back to 250 ms–60 s; for example, maxFps 0.5 (2000 ms) with
			// minFpm 60 (1000 ms) does so, as does maxFps 0, whose infinite quotient casts to
			// Long.MAX_VALUE.
			if(max<min) return new long[]{250,60*1000};
			return new long[]{min,max};
		}

        public void setMinFps(Double minFps) {
            // A negative value is stored as unset, so the compute methods fall back to the other
            // unit or to the default.
            if (minFps != null && minFps < 0) minFps = null;
            this.minFps = minFps;
        }

        public Double getMaxFps() {
            return maxFps;
        }

        public void setMaxFps(Double maxFps) {
            if (maxFps != null && maxFps < 0) maxFps = null;
            this.maxFps = maxFps;
        }

        public Double getMinFpm() {
            return minFpm;
        }

        public void setMinFpm(Double minFpm) {
            if (minFpm != null && minFpm < 0) minFpm = null;
            this.minFpm = minFpm;
        }

        public Double getMaxFpm() {
            return maxFpm;
        }

        public void setMaxFpm(Double maxFpm) {
            if (maxFpm != null && maxFpm < 0) maxFpm = null;
            this.maxFpm = maxFpm;
        }
    }
}
