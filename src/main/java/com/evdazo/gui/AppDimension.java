/*
 * Keeps the device screen metrics in static fields and, for each instance, maps sizes and
 * coordinates from an application's own design space (width, height, dpi) to device pixels.
 * setDeviceMetrics has to run before any instance is built, because ComputedRatio.reload reads the
 * static device size and dpi, and that method also builds DEFAULT. changeOrientation records the
 * requested orientation, which the scaling and text-size methods read on every call. Each instance
 * stores two fit factors with their leftover margins, one for the portrait device shape and one
 * for the landscape shape. getScaledValue chooses between them from deviceOrientation and from
 * which of its two inputs is non-null.
 */
package com.evdazo.gui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclSourceInfo;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.remotescreen.ScreenshotUtils;

public class AppDimension {
    /**
     * Portrait-normalized size: deviceWidth is always the shorter side and deviceHeight the longer
     * one.
     */
    public static int deviceWidth;
    public static int deviceHeight;
    /**
     * The size as reported by the metrics, without the swap.
     */
    public static int realWidth;
    public static int realHeight;
    public static DisplayMetrics displayMetrics;
    public static AppDimension DEFAULT;
    /**
     * One of "N", "W", "S" or "E", taken from the display rotation; null until changeOrientation
     * runs.
     */
    public static String nativeSystemOrientation;
    /**
     * Holds an ActivityInfo SCREEN_ORIENTATION constant. Its initial 0 equals
     * SCREEN_ORIENTATION_LANDSCAPE, so every orientation check treats the device as landscape
     * until changeOrientation sets a value.
     */
    public static int deviceOrientation;
    public static boolean isNaturalPortrait = true;
    public static int nativeSystemWidth;
    public static int nativeSystemHeight;
    public static int deviceDpi;
    /**
     * When true, getScalingFactor always returns the same-orientation factor.
     */
    private static boolean bothOrientationAvailable;
    private final int appWidth;
    private final int appHeight;
    private final int appDpi;
    /**
     * Computed once in the constructor from the device fields at that moment; a later
     * setDeviceMetrics call does not change existing instances.
     */
    private final ComputedRatio computedRatio;


    public static void setDeviceMetrics(DisplayMetrics deviceSize) {
        displayMetrics = deviceSize;

        deviceDpi = deviceSize.densityDpi;
        // Only the first letter is compared, so "PORTRAIT" and "P" take the same case, and the
        // default "X" falls through to the application's default orientation. An empty value would
        // throw at charAt(0).
        String naturalOrientation = MclEngineProxy.GetParameterService().Get("Engine.NaturalOrientation", "X").toUpperCase();

        // Determine the device orientation is natively Portrait or landscape
        switch (naturalOrientation.charAt(0)) {
            case 'P':
                isNaturalPortrait = true;
                break;
            case 'L':
                isNaturalPortrait = false;
                break;
            default:
                isNaturalPortrait = MclAndroidApplication.getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT;

        }

        realWidth = deviceSize.widthPixels;
        realHeight = deviceSize.heightPixels;

        // Example: metrics of 1920x1080 give deviceWidth 1080 and deviceHeight 1920.
        if (deviceSize.widthPixels > deviceSize.heightPixels) {
            // Orientation was landscape
            deviceWidth = deviceSize.heightPixels;
            deviceHeight = deviceSize.widthPixels;
        } else {
            deviceWidth = deviceSize.widthPixels;
            deviceHeight = deviceSize.heightPixels;
        }

        ScreenshotUtils.lastKnownWidth = deviceWidth;
        ScreenshotUtils.lastKnownHeight = deviceHeight;

        // Native size starts as the portrait device size
        nativeSystemWidth = deviceWidth;
        nativeSystemHeight = deviceHeight;

        // Built last so that its ratio uses the device fields just set above.
        DEFAULT = new AppDimension(480, 800, 192);
    }

    /**
     * Returns the same-orientation factor whatever the current orientation is.
     */
    public float getNaturalOrientationScalingFactor() {
        return (float) computedRatio.sameOrientationScalingFactor;
    }

    public static void changeOrientation(Context ctx, int deviceOrientation) {

        AppDimension.deviceOrientation = deviceOrientation;

        // Swaps the native size when the requested orientation does not match the stored shape.
        if ((AppDimension.deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && nativeSystemWidth > nativeSystemHeight)
            || (AppDimension.deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && nativeSystemWidth < nativeSystemHeight)) {
            // Example: a stored 1080x1920 with a LANDSCAPE request becomes 1920x1080. Any other
            // orientation constant leaves the stored size as it is.
            int change = nativeSystemHeight;
            nativeSystemHeight = nativeSystemWidth;
            nativeSystemWidth = change;
        }

        int rotation = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // A rotation outside these four cases keeps the previous letter.
        switch (rotation) {
            case Surface.ROTATION_0:
                nativeSystemOrientation = "N";
                break;
            case Surface.ROTATION_90:
                nativeSystemOrientation = "W";
                break;
            case Surface.ROTATION_180:
                nativeSystemOrientation = "S";
                break;
            case Surface.ROTATION_270:
                nativeSystemOrientation = "E";
                break;
        }
    }

    /**
     * Marks whether the application is available in both orientations; when set, the same orientation scaling factor
     * is always used.
     *
     * @param bothAvailable true if both orientations are available
     */
    public static void forceReload(boolean bothAvailable) {
        // Only stores the flag and recomputes no ratio; getScalingFactor reads it on each call.
        bothOrientationAvailable = bothAvailable;
    }

    /**
     * The long arguments are narrowed to int. The ratio computed here depends on setDeviceMetrics
     * having run, or it is built from zero device sizes.
     */
    public AppDimension(final long appWidth, final long appHeight, final long appDpi) {
        this.appWidth = (int) appWidth;
        this.appHeight = (int) appHeight;
        this.appDpi = (int) appDpi;
        this.computedRatio = new ComputedRatio().reload();

    }

    public AppDimension(MclSourceInfo info) {
        this(info.GetSourceWidth(), info.GetSourceHeight(), info.GetSourceDPI());

    }

    public int getAppWidth() {
        return appWidth;
    }

    public int getAppHeight() {
        return appHeight;
    }

    public int getAppDpi() {
        return appDpi;
    }

    public int getComputedMarginWidth() {
        return computedRatio.getMarginWidth();
    }

    public int getComputedMarginHeight() {
        return computedRatio.getMarginHeight();
    }

    public boolean isMainPortrait() {
        return computedRatio.isMainPortrait();
    }

    public boolean isAppPortrait() {
        return computedRatio.isAppPortrait();
    }

    /**
     * Returns the chosen input without scaling, using the same selection as getScaledValue. If the
     * preferred value is null the other one is returned, and if both are null, unboxing throws
     * NullPointerException.
     */
    public int getUnscaledValue(Integer screenWidth, Integer screenHeight) {

        if (!computedRatio.isMainPortrait()) {
            Integer temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }

        // Use the value given for the current orientation, otherwise the other one
        if ((deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && screenWidth != null)
            || (deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenHeight != null)) {

            if (deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                return screenWidth;
            else
                return screenHeight;
        } else {
            if (deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                return screenHeight;
            else
                return screenWidth;
        }

    }

    /**
     * getScaledX and getScaledY both pass true, so each adds half of a margin. Which margin is
     * used depends on deviceOrientation and on which input gets chosen.
     */
    public int getScaledX(Integer screenWidth, Integer screenHeight) {

        return getScaledValue(screenWidth, screenHeight, true);

    }

    public int getScaledWidth(Integer screenWidth, Integer screenHeight) {
        return getScaledValue(screenWidth, screenHeight, false);
    }

    public int getScaledY(Integer screenWidth, Integer screenHeight) {
        return getScaledValue(screenWidth, screenHeight, true);

    }

    public int getScaledHeight(Integer screenWidth, Integer screenHeight) {
        return getScaledValue(screenWidth, screenHeight, false);

    }

    /**
     * Example: an app of 480x800 on a 1080x1920 device, in portrait. getScaledY(null, 100) takes
     * 100 and multiplies it by 2.25 to get 225, then adds half of the 120 margin, giving 285. In
     * landscape the same call falls to the other branch and gives 1.35*100 = 135, plus half of a 0
     * margin.
     */
    private int getScaledValue(Integer screenWidth, Integer screenHeight, boolean isXORYAxis) {
        if (!computedRatio.isMainPortrait()) {
            Integer temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }

        // Use the value given for the current orientation, otherwise the other one
        if ((deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && screenWidth != null)
            || (deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenHeight != null)) {

            int returnValue;
            if (deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                returnValue = screenWidth;
            else
                returnValue = screenHeight;

            // Negative inputs are returned unscaled, so a value such as -1 passes through
            // unchanged.
            if (returnValue < 0)
                return returnValue;
            // The cast truncates toward zero, so 2.25*101 gives 227.
            int resultValue = (int) (computedRatio.sameOrientationScalingFactor * returnValue);
            if (isXORYAxis) {
                if (deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    resultValue += computedRatio.sameOrientationWidthMargin / 2;
                } else {
                    resultValue += computedRatio.sameOrientationHeightMargin / 2;
                }
            }
            return resultValue;
        } else {
            int returnValue;
            if (deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                returnValue = screenHeight;
            else
                returnValue = screenWidth;

            if (returnValue < 0)
                return returnValue;

            int resultValue = (int) (computedRatio.otherOrientationScalingFactor * returnValue);
            if (isXORYAxis) {
                if (deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    resultValue += computedRatio.otherOrientationHeightMargin / 2;
                } else {
                    resultValue += computedRatio.otherOrientationWidthMargin / 2;
                }
            }
            return resultValue;

        }
    }

    /**
     * Scale image to screen size, relation and max allowed height.
     * @param image Image to be scaled.
     * @param maxHeight max allowed height.
     * @return the scaled image.
     */
    @Deprecated
    public Bitmap scaleBitmapToScreenAndMaxHeight(Bitmap image, int maxHeight) {
        if (image == null)
            return null;
        // The same value is passed for both arguments, so the result does not depend on the swap.
        // Excess height is then reduced with the aspect ratio kept: 300x200 with a maxHeight of
        // 100 becomes 150x100.
        image = Bitmap.createScaledBitmap(image, getScaledWidth(image.getWidth(), image.getWidth()), getScaledHeight(image.getHeight(), image.getHeight()), true);
        if (image.getHeight() > maxHeight) {
            float factorH = (float)maxHeight / (float)image.getHeight();
            int myWidth = (int)(factorH * (float)image.getWidth());
            image = Bitmap.createScaledBitmap(image, myWidth, maxHeight, true);
        }
        return image;
    }
    
    @Deprecated
    public Bitmap scaleNinePatchToScreen(Bitmap image) {
        if (image == null)
            return null;
        
        int myWidth = getScaledWidth(image.getWidth(), image.getWidth());
        int myHeight = getScaledHeight(image.getHeight(), image.getHeight());
        
        // If the scaled size is over 2048 on either side, the original image is returned unscaled.
        if ((myHeight > 2048) || (myWidth > 2048))
            return image;
        

        try{
            // Must have valid width and height for the ninepatch
            if (myWidth<=0)
                myWidth =1;
            
            if (myHeight<=0)
                myHeight=1;
            
            image = Bitmap.createScaledBitmap(image,myWidth,myHeight,true);
        }
        catch(OutOfMemoryError e){
            Log.e(AppDimension.class.getSimpleName(), "Not enough memory for loading NinePatch", e);
            // Running out of memory gives null instead of a bitmap.
            return null;
        } 
        return image;
    }

    @Deprecated
    public Bitmap scaleBitmapToScreen(Bitmap image) {
        if (image == null)
            return null;
        image = Bitmap.createScaledBitmap(image, getScaledWidth(image.getWidth(), image.getWidth()), getScaledHeight(image.getHeight(), image.getHeight()), true);
        return image;
    }

    private int toAppPixels(int pixelSize) {
        // Converts points at 72 per inch into app pixels; for example 12*192/72 = 32. Integer
        // division truncates.
        return pixelSize * getAppDpi() / 72;
    }

    public float getPixelTextSize(int pixelSize) {
        // Example: 12 points at 192 dpi with a factor of 2.25 gives 72.0 pixels.
        return toAppPixels(pixelSize) * getScalingFactor();
    }

    public float getScalingFactor() {
        // Checking case by case: in portrait this is always true. In landscape the other factor is
        // returned only for a landscape-shaped app on a device whose default orientation is not
        // landscape, and for any other orientation constant only when the flag is false.
        if ((deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && isMainPortrait())
            || (deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !isMainPortrait())
            || (deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && isAppPortrait())
            || (deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !isAppPortrait()) || bothOrientationAvailable) {
            return (float) computedRatio.sameOrientationScalingFactor;
        } else {
            return (float) computedRatio.otherOrientationScalingFactor;
        }

    }

    /**
     * Get text size in DIP (Device Independent Pixels).
     *
     * @param textSize Text size that has to be scaled.
     * @return The DIP (Device Independent Pixels) size.
     */
    @Deprecated
    public float getDIPTextSize(int textSize) {
        float pts = getPixelTextSize(textSize);
        // Converts pixels to dp against the 160 dpi baseline; 72 pixels at 480 dpi gives 24.
        return (pts * 160.f) / deviceDpi;
    }

    /**
     * Set the scaled text size on a TextView.
     *
     * @param size     point size of the text
     * @param textView the textView to apply on
     */
    public void applyMclTextSize(int size, TextView textView) {
        // COMPLEX_UNIT_PX keeps the TextView from applying its own density scaling again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelTextSize(size));
    }

    /**
     * When converting format like Size(11) on the target may need assistance to convert the value to pixels from the
     * application units
     *
     * @param sizeToTransform the size that has to be transformed
     * @return the transformed text size
     */
    public int getPixelSize(int sizeToTransform) {
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so this truncates the
        // pixel text size; 72.9 gives 72.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getPixelTextSize(sizeToTransform),
            displayMetrics);
    }

    int getToolbarHeight() {
        // Scales 36 pixels from 192 dpi to the device dpi; 480 dpi gives 90.
        return (deviceDpi * 36) / 192;
    }

    /**
     * Scaling factors and margins computed from the application and device dimensions.
     */
    private class ComputedRatio {
        /**
         * A snapshot of the app dimensions, read by isValid, isMainPortrait and isAppPortrait.
         */
        private int appHeightWhenComputed;
        private int appWidthWhenComputed;
        private int appDpiWhenComputed;
        /**
         * Margins are the device pixels left over after the app is fitted; "same" means the
         * portrait device shape and "other" the landscape shape.
         */
        private int sameOrientationWidthMargin;
        private int sameOrientationHeightMargin;
        private double sameOrientationScalingFactor;
        private int otherOrientationWidthMargin;
        private int otherOrientationHeightMargin;
        private double otherOrientationScalingFactor;
        /**
         * The ratio of app dpi to device dpi, for example 192/480 = 0.4.
         */
        private double dpiFactor;

        public ComputedRatio() {

        }

        public int getMarginWidth() {
            return sameOrientationWidthMargin;
        }

        public int getMarginHeight() {
            return sameOrientationHeightMargin;
        }

        /**
         * Normalizes the app to its short and long sides, then fits it into both device shapes.
         */
        public ComputedRatio reload() {

            this.appWidthWhenComputed = getAppWidth();
            this.appHeightWhenComputed = getAppHeight();
            this.appDpiWhenComputed = getAppDpi();

            // Calculate the scaling in the same orientation
            final int appHeight;

            // The local appHeight is the shorter app side and appWidth the longer one, whatever
            // the fields are named.
            if (appWidthWhenComputed > appHeightWhenComputed) {
                appHeight = appHeightWhenComputed;
            } else {
                appHeight = appWidthWhenComputed;
            }

            final int appWidth;
            if (appWidthWhenComputed > appHeightWhenComputed) {
                appWidth = appWidthWhenComputed;
            } else {
                appWidth = appHeightWhenComputed;
            }

            // Example: 480 by 800 into 1080 by 1920 gives min(2.25, 2.4) = 2.25. The margins are
            // then 1080-1080 = 0 and 1920-1800 = 120.
            this.sameOrientationScalingFactor = getFactor(appHeight, appWidth, deviceWidth, deviceHeight);
            sameOrientationWidthMargin = deviceWidth - ((int) Math.round(sameOrientationScalingFactor * appHeight));
            sameOrientationHeightMargin = deviceHeight - ((int) Math.round(sameOrientationScalingFactor * appWidth));

            // Calculate the scaling in the other orientation
            this.otherOrientationScalingFactor = getFactor(appHeight, appWidth, deviceHeight, deviceWidth);
            // Same example in the landscape shape: min(1920/480, 1080/800) = 1.35. The margins are
            // 1920-648 = 1272 and 1080-1080 = 0.
            otherOrientationWidthMargin = deviceHeight - ((int) Math.round(otherOrientationScalingFactor * appHeight));
            otherOrientationHeightMargin = deviceWidth - ((int) Math.round(otherOrientationScalingFactor * appWidth));
            dpiFactor = (double) getAppDpi() / (double) deviceDpi;
            return this;
        }

        /**
         * Checks whether the ratio was computed for the current application dimensions.
         *
         * @return True in case the application width, height and dpi are unchanged.
         */
        public boolean isValid() {
            // Compares the snapshot with the current final fields.
            return appWidthWhenComputed == getAppWidth() && appHeightWhenComputed == getAppHeight()
                && appDpiWhenComputed == getAppDpi();
        }

        public boolean isMainPortrait() {
            // A square app counts as portrait.
            return appWidthWhenComputed <= appHeightWhenComputed;
        }

        public boolean isAppPortrait() {
            // True only for a landscape-shaped app when the device default orientation is
            // landscape.
            return (appWidthWhenComputed > appHeightWhenComputed && MclAndroidApplication
                .getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE);
        }

        /**
         * Gets the factor used for scaling down or up depending on the case. It returns the smaller of the width and
         * height ratios, so the application fits on both axes.
         *
         * @param applicationWidth  the application width
         * @param applicationHeight the height
         * @param deviceWidth       the devices width
         * @param deviceHeight      the device heigth
         * @return the scaling factor
         */
        private double getFactor(int applicationWidth, int applicationHeight, int deviceWidth, int deviceHeight) {
            // The division is done in double, so a zero application side gives infinity instead of
            // throwing an exception.
            final double widthFactor = ((double) deviceWidth) / ((double) applicationWidth);
            final double heightFactor = ((double) deviceHeight) / ((double) applicationHeight);
            return widthFactor < heightFactor ? widthFactor : heightFactor;
        }
    }
}
