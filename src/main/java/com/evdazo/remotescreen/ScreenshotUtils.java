/*
 * Captures the current activity's window as compressed image bytes and injects key, swipe and
 * click events back into that activity. All state is static. setActivity records the current
 * activity and, once, the screen size. addView and removeView keep parallel lists of dialogs and
 * their views; getScreenshot draws those views over the capture, and the input methods treat the
 * last pair as the topmost target. getImage posts getScreenshot to the UI thread and blocks on
 * MONITOR until it has a result, falling back to the cached "No screen" image from getNoScreen
 * when there is no activity or no result.
 */
package com.evdazo.remotescreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.misc.utils.AcquisitionUtils;
import com.evdazo.gui.AppDimension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotUtils

{
    /**
     * Views drawn on top of the decor view in getScreenshot and used as the target for injected
     * keys and swipes; the last entry is treated as the topmost one.
     */
    private static ArrayList<View> additionalViews;
    private static Activity activity;
    /**
     * Dialogs paired by index with additionalViews; dispatchClick sends clicks to the last one and
     * offsets them by the last view's screen position.
     */
    private static ArrayList<DialogInterface> additionalDialogs;
    /**
     * Fallback size for the "No screen" image, used only when AppDimension reports a non-positive
     * device width or height.
     */
    public static int lastKnownWidth;
    public static int lastKnownHeight;
    /**
     * Display size written by initVariables; a zero width makes getScreenshot call initVariables.
     */
    private static int targetWidth;
    private static int targetHeight;
    /**
     * Orientation seen at the last initVariables call, -1 until then, so the first capture and
     * every later rotation re-run initVariables.
     */
    private static int orientation;
    private static Paint bitmapPaint;
    /**
     * Lazily built "No screen" image bytes, reused by every later getNoScreen call.
     */
    private static byte[] NO_SCREEN;
    /**
     * Result slot shared between the thread waiting in getImage and the capture running on the UI
     * thread; both read and write it while holding MONITOR.
     */
    private static byte[] response;
    /**
     * Size from Display.getSize, read only on the first setActivity call with a non-null activity
     * and used as the bitmap size on the UseVoiceShield capture path.
     */
    private static Point screen_size;
    private static EventInjector eventInjector;
    /**
     * Activity that was current when setActivity(null) was called, so that resuming that same
     * activity keeps its dialog and view lists.
     */
    private static Activity paused_activity;
    /**
     * Lock and wait/notify object coordinating getImage with its UI-thread runnable.
     */
    public static final Object[] MONITOR;

    static {
        additionalViews = new ArrayList<View>();
        additionalDialogs = new ArrayList<DialogInterface>();
        ScreenshotUtils.lastKnownWidth = 480;
        ScreenshotUtils.lastKnownHeight = 800;
        ScreenshotUtils.screen_size = null;
        ScreenshotUtils.targetWidth = 0;
        ScreenshotUtils.targetHeight = 0;
        ScreenshotUtils.orientation = -1;
        ScreenshotUtils.bitmapPaint = new Paint();
        // Created once at class load from the application context; handleEvent forwards to it.
        ScreenshotUtils.eventInjector = new EventInjector(MclAndroidApplication.getAppContext());
        MONITOR = new Object[0];
    }
    
    /**
     * Each call appends one dialog and one view, so the last entries of both lists form the
     * topmost pair used by the dispatch methods.
     */
    public static void addView(final DialogInterface dialog, final View view) {
        ScreenshotUtils.additionalViews.add(view);
        ScreenshotUtils.additionalDialogs.add(dialog);
    }
    
    /**
     * Removes the first equal entry from each list; a dialog or view that is not present leaves
     * that list unchanged.
     */
    public static void removeView(final DialogInterface dialog, final View view) {
        ScreenshotUtils.additionalDialogs.remove(dialog);
        ScreenshotUtils.additionalViews.remove(view);
    }
    
    /**
     * Example: activity A is set and a dialog is added; setActivity(null) stores A as paused, and
     * a later setActivity(A) keeps the lists because A equals the paused activity, while
     * setActivity(B) clears them. Setting the already current activity changes nothing beyond the
     * one-time size lookup.
     */
    public static void setActivity(final Activity newActivity) {
        if (newActivity != null && ScreenshotUtils.screen_size == null) {
            // "window" is the WindowManager service name; screen_size is filled once here and is
            // not refreshed on later calls or rotations.
            final Display display = ((WindowManager)newActivity.getSystemService("window")).getDefaultDisplay();
            ScreenshotUtils.screen_size = new Point();
            display.getSize(ScreenshotUtils.screen_size);
        }
        if (ScreenshotUtils.activity != newActivity) {
            if (newActivity == null) {
                ScreenshotUtils.paused_activity = ScreenshotUtils.activity;
            }
            else if (ScreenshotUtils.paused_activity != newActivity) {
                ScreenshotUtils.additionalDialogs.clear();
                ScreenshotUtils.additionalViews.clear();
            }
            ScreenshotUtils.activity = newActivity;
        }
    }
    
    /**
     * Runs on the UI thread when called through getImage because it measures, lays out and draws
     * views. It fills imgDimensions with the width and height of the returned image; on a null
     * bitmap or any exception it returns getNoScreen's bytes and dimensions instead.
     */
    public static byte[] getScreenshot(final Window window, final int[] imgDimensions) {
        // Re-reads the display size on first use and whenever the decor view's configuration
        // orientation differs from the one stored.
        if (ScreenshotUtils.targetWidth == 0 || window.getDecorView().getResources().getConfiguration().orientation != ScreenshotUtils.orientation) {
            initVariables(window);
        }
        final long startMs = System.currentTimeMillis();
        final List<Bitmap> bmps = new ArrayList<Bitmap>();
        final View decorView = window.getDecorView();
        try {
            long recordStartMs = System.currentTimeMillis();
            Bitmap bigOne;
            // With UseVoiceShield the decor view is drawn into a fresh bitmap of screen_size,
            // which needs an earlier setActivity call with a non-null activity; otherwise the
            // view's own drawing cache is used.
            if (MclEngineProxy.UseVoiceShield()) {
                bigOne = Bitmap.createBitmap(ScreenshotUtils.screen_size.x, ScreenshotUtils.screen_size.y, Bitmap.Config.ARGB_8888);
                final Canvas cc = new Canvas(bigOne);
                // The decor view is forced to exactly the stored screen size before it is drawn
                // into a bitmap of that size.
                decorView.measure(View.MeasureSpec.makeMeasureSpec(ScreenshotUtils.screen_size.x, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(ScreenshotUtils.screen_size.y, View.MeasureSpec.EXACTLY));
                decorView.layout(0, 0, ScreenshotUtils.screen_size.x, ScreenshotUtils.screen_size.y);
                // The voice shield overlay is hidden while drawing so it does not appear in the capture
                final View voiceShield = decorView.findViewWithTag("VOICE_SHIELD");
                if (voiceShield != null) {
                    // The finally block sets it back to View.VISIBLE even if draw throws.
                    voiceShield.setVisibility(View.INVISIBLE);
                }
                try {
                    decorView.draw(cc);
                }
                finally {
                    if (voiceShield != null) {
                        voiceShield.setVisibility(View.VISIBLE);
                    }
                }
            }
            else {
                // The cached bitmap belongs to the view and the finally block disables the cache,
                // so compression must finish before that block runs.
                decorView.setDrawingCacheEnabled(true);
                bigOne = decorView.getDrawingCache();
            }
            final long recordEndMs = System.currentTimeMillis();
            Log.v("MclRemote-Perf", "get bitmap took :" + (recordEndMs - recordStartMs));
            if (bigOne == null) {
                Log.e("MclDroidJava", "Bitmap is null");
                return getNoScreen(imgDimensions);
            }
            // Each overlay is drawn at its screen position relative to the decor view, e.g. decor
            // at (0,0) and dialog view at (40,300) draws at offset (40,300); an overlay at the
            // same origin as the decor view is skipped.
            if (ScreenshotUtils.additionalViews.size() > 0) {
                final Canvas canvas = new Canvas(bigOne);
                for (final View additionalView : ScreenshotUtils.additionalViews) {
                    final int[] posMainView = getLocationOnScreen(decorView);
                    final int[] posAdditionalView = getLocationOnScreen(additionalView);
                    if (posAdditionalView[0] - posMainView[0] == 0) {
                        if (posAdditionalView[1] - posMainView[1] == 0) {
                            continue;
                        }
                    }
                    additionalView.setDrawingCacheEnabled(true);
                    final Bitmap bmp2 = additionalView.getDrawingCache();
                    bmps.add(bmp2);
                    canvas.drawBitmap(bmp2, (float)(posAdditionalView[0] - posMainView[0]), (float)(posAdditionalView[1] - posMainView[1]), ScreenshotUtils.bitmapPaint);
                    // On API 17 and later the capture is grown to the real display size. Example:
                    // a 1080x1794 bitmap on a 1080x1920 display is copied to the top of a new
                    // 1080x1920 bitmap whose lower rows stay transparent; once grown, later
                    // overlays in the loop find no taller height.
                    if (Build.VERSION.SDK_INT >= 17) {
                        final int height = bigOne.getHeight();
                        final DisplayMetrics dm = new DisplayMetrics();
                        ScreenshotUtils.activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                        // Grow the capture to the full real display height when it is shorter
                        if (dm.heightPixels > height) {
                            final Bitmap extended = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
                            final Canvas pushingBelowCanvas = new Canvas(extended);
                            pushingBelowCanvas.drawBitmap(bigOne, 0.0f, 0.0f, ScreenshotUtils.bitmapPaint);
                            bigOne = extended;
                        }
                    }
                }
            }
            // Reported dimensions are those of the final, possibly extended, bitmap.
            imgDimensions[0] = bigOne.getWidth();
            imgDimensions[1] = bigOne.getHeight();
            final byte[] array = AcquisitionUtils.compressToByte(bigOne);
            return array;
        }
        catch (Exception e2) {
            return getNoScreen(imgDimensions);
        }
        finally {
            // Turns off the drawing caches of the decor view and every overlay on every exit path,
            // including early returns and exceptions.
            disableDrawingCache(decorView);
            final long endMs = System.currentTimeMillis();
            Log.v("MclRemote-Perf", "get screenshot took :" + (endMs - startMs));
        }
    }
    
    /**
     * A null window falls back to the application context's WindowManager and leaves the stored
     * orientation untouched; API 17 and later read getRealSize, older versions getSize.
     */
    private static void initVariables(final Window win) {
        if (win != null) {
            ScreenshotUtils.orientation = win.getDecorView().getResources().getConfiguration().orientation;
        }
        WindowManager wm;
        if (win != null) {
            wm = win.getWindowManager();
        }
        else {
            wm = (WindowManager)MclAndroidApplication.getAppContext().getSystemService("window");
        }
        final Point p = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealSize(p);
        }
        else {
            wm.getDefaultDisplay().getSize(p);
        }
        ScreenshotUtils.targetWidth = p.x;
        ScreenshotUtils.targetHeight = p.y;
    }
    
    private static void disableDrawingCache(final View imgView) {
        if (imgView != null) {
            imgView.setDrawingCacheEnabled(false);
        }
        if (ScreenshotUtils.additionalViews.size() > 0) {
            for (final View view : ScreenshotUtils.additionalViews) {
                view.setDrawingCacheEnabled(false);
            }
        }
    }
    
    /**
     * Forwards the raw string to the EventInjector built at class load.
     */
    @Deprecated
    public static void handleEvent(final String extraJS) {
        ScreenshotUtils.eventInjector.handleEvent(extraJS);
    }
    
    @Deprecated
    public static void dispatchButtonAction(final int androidKeyCode) {
        dispatchAndroidKey(androidKeyCode, false, false, false);
    }
    
    @Deprecated
    public static void dispatchButtonAction(final String action) {
        // Maps names to Android key codes (menu 82, home 3, back 4); any other string is ignored.
        if ("menu".equals(action)) {
            dispatchButtonAction(82);
        }
        else if ("home".equals(action)) {
            dispatchButtonAction(3);
        }
        else if ("back".equals(action)) {
            dispatchButtonAction(4);
        }
    }
    
    @Deprecated
    public static void dispatchKey(final int keyCode, final boolean shift, final boolean ctrl, final boolean alt) {
        if (ScreenshotUtils.activity == null) {
            return;
        }
        // The JavaScript key code and modifiers are translated to an Android key code; zero or
        // negative results are dropped.
        final int androidKeyCode = AcquisitionUtils.translateJsKeyToAndroid(keyCode, shift, ctrl, alt);
        if (androidKeyCode > 0) {
            dispatchAndroidKey(androidKeyCode, shift, ctrl, alt);
        }
    }
    
    @Deprecated
    public static void dispatchAndroidKey(final int keyCode, final boolean shift, final boolean ctrl, final boolean alt) {
        final Activity act = ScreenshotUtils.activity;
        if (act == null) {
            return;
        }
        if (keyCode == -1) {
            return;
        }
        // Home is handled by starting the launcher intent rather than by dispatching a key event.
        if (keyCode == 3) {
            final Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.setFlags(268435456);
            act.startActivity(intent);
            return;
        }
        View view = null;
        try {
            // The target is the last overlay view, else the decor view; an exception here leaves
            // view null and nothing is sent.
            if (ScreenshotUtils.additionalViews.size() > 0) {
                view = ScreenshotUtils.additionalViews.get(ScreenshotUtils.additionalViews.size() - 1);
            }
            if (view == null && act != null) {
                view = act.getWindow().getDecorView();
            }
        }
        catch (Exception ex) {}
        if (view != null) {
            // The down event's time is 100 ms after its down time and the up event's times are
            // shifted by another 100 ms; both are posted to the UI thread in order, so down runs
            // before up.
            final long keyDownTime = SystemClock.uptimeMillis();
            final long keyUpTime = SystemClock.uptimeMillis() + 100L;
            // The meta state combines one fixed mask per pressed modifier with bitwise OR.
            final int metaState = (shift ? 193 : 0) | (ctrl ? 28672 : 0) | (alt ? 50 : 0);
            final KeyEvent keyDown = new KeyEvent(keyDownTime, keyUpTime, KeyEvent.ACTION_DOWN, keyCode, 0, metaState);
            final View vv = view;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vv.dispatchKeyEvent(keyDown);
                }
            });
            final KeyEvent keyUp = new KeyEvent(keyDownTime + 100L, keyUpTime + 100L, KeyEvent.ACTION_UP, keyCode, 0, metaState);
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vv.dispatchKeyEvent(keyUp);
                }
            });
        }
    }
    
    @Deprecated
    public static void dispatchSwipe(final int xFrom, final int yFrom, final double xDelta, final double yDelta) {
        final Activity act = ScreenshotUtils.activity;
        if (act == null) {
            return;
        }
        View view = null;
        try {
            if (ScreenshotUtils.additionalViews.size() > 0) {
                view = ScreenshotUtils.additionalViews.get(ScreenshotUtils.additionalViews.size() - 1);
            }
            if (view == null && act != null) {
                view = act.getWindow().getDecorView();
            }
        }
        catch (Exception ex) {}
        if (view != null) {
            final long downTime = SystemClock.uptimeMillis();
            final long eventTime = SystemClock.uptimeMillis() + 100L;
            final MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, xFrom, yFrom, 0);
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.dispatchTouchEvent(downEvent);
                }
            });
            final int xEnd = (int)(xFrom + xDelta);
            final int yEnd = (int)(yFrom + yDelta);
            final MotionEvent upEvent = MotionEvent.obtain(downTime + 300L, eventTime + 400L, MotionEvent.ACTION_UP, xEnd, yEnd, 0);
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.dispatchTouchEvent(upEvent);
                }
            });
        }
    }
    
    /**
     * Clicks go to the last registered dialog with coordinates made local by subtracting the last
     * view's screen position, e.g. a click at (200,600) over a view at (40,300) becomes (160,300).
     * Without dialogs the decor view is used with no offset.
     */
    @Deprecated
    public static void dispatchClick(final int x, final int y) {
        int dx = 0;
        int dy = 0;
        Object dialog = null;
        try {
            if (ScreenshotUtils.additionalDialogs.size() > 0) {
                dialog = ScreenshotUtils.additionalDialogs.get(ScreenshotUtils.additionalDialogs.size() - 1);
                final int[] pos = getLocationOnScreen(ScreenshotUtils.additionalViews.get(ScreenshotUtils.additionalViews.size() - 1));
                dx = pos[0];
                dy = pos[1];
            }
            if (dialog == null && ScreenshotUtils.activity != null) {
                dialog = ScreenshotUtils.activity.getWindow().getDecorView();
            }
        }
        catch (Exception ex) {}
        final Activity act = ScreenshotUtils.activity;
        if (dialog != null && act != null) {
            final long downTime = SystemClock.uptimeMillis();
            final long eventTime = SystemClock.uptimeMillis() + 100L;
            final float localX = (float)(x - dx);
            final float localY = (float)(y - dy);
            final MotionEvent event = MotionEvent.obtain(eventTime, downTime, MotionEvent.ACTION_DOWN, localX, localY, 0);
            // A Dialog receives down and up through the UI thread; a FrameLayout with children
            // sends them to its first child; any other view receives only the down event on the
            // calling thread.
            if (dialog instanceof Dialog) {
                final Dialog dialogView = (Dialog)dialog;
                dispatchTouchEvent(act, dialogView, event);
                dispatchTouchEvent(act, dialogView, MotionEvent.obtain(SystemClock.uptimeMillis(), eventTime, MotionEvent.ACTION_UP, localX, localY, 0));
            }
            else {
                if (dialog instanceof FrameLayout) {
                    final FrameLayout dialogView = (FrameLayout)dialog;
                    if (dialogView.getChildCount() > 0) {
                        dispatchTouchEvent(act, dialogView, event);
                        dispatchTouchEvent(act, dialogView, MotionEvent.obtain(SystemClock.uptimeMillis(), eventTime, MotionEvent.ACTION_UP, x, y, 0));
                        return;
                    }
                }
                ((View)dialog).dispatchTouchEvent(event);
            }
        }
    }
    
    @Deprecated
    private static void dispatchTouchEvent(final Activity activity, final FrameLayout lay, final MotionEvent event) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lay.getChildAt(0).dispatchTouchEvent(event);
            }
        });
    }
    
    @Deprecated
    private static void dispatchTouchEvent(final Activity activity, final Dialog dialog, final MotionEvent event) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dispatchTouchEvent(event);
            }
        });
    }
    
    /**
     * Draws the text "No screen" at one third of the width and height, preferring the AppDimension
     * size, e.g. on the 480x800 fallback the text starts at (158.4, 264).
     */
    private static byte[] makeNoScreen() {
        final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        final int deviceWidth = AppDimension.deviceWidth;
        final int deviceHeight = AppDimension.deviceHeight;
        if (deviceWidth > 0 && deviceHeight > 0) {
            final Bitmap bmp = Bitmap.createBitmap(deviceWidth, deviceHeight, conf);
            final Canvas canvas = new Canvas(bmp);
            final TextPaint textPaint = new TextPaint();
            textPaint.setColor(-65536);
            canvas.drawText("No screen", deviceWidth * 0.33f, deviceHeight * 0.33f, textPaint);
            return AcquisitionUtils.compressToByte(bmp);
        }
        final Bitmap bmp2 = Bitmap.createBitmap(ScreenshotUtils.lastKnownWidth, ScreenshotUtils.lastKnownHeight, conf);
        final Canvas canvas2 = new Canvas(bmp2);
        final TextPaint textPaint = new TextPaint();
        textPaint.setColor(-65536);
        canvas2.drawText("No screen", ScreenshotUtils.lastKnownWidth * 0.33f, ScreenshotUtils.lastKnownHeight * 0.33f, textPaint);
        return AcquisitionUtils.compressToByte(bmp2);
    }
    
    /**
     * Reports the AppDimension size even when the cached image was built from the fallback size;
     * the bytes are built on the first call and reused, so later size changes do not rebuild them.
     */
    public static byte[] getNoScreen(final int[] imgDimensions) {
        imgDimensions[0] = AppDimension.deviceWidth;
        imgDimensions[1] = AppDimension.deviceHeight;
        if (ScreenshotUtils.NO_SCREEN == null) {
            ScreenshotUtils.NO_SCREEN = makeNoScreen();
        }
        return ScreenshotUtils.NO_SCREEN;
    }
    
    /**
     * The caller holds MONITOR while posting, so the runnable can only store its result after wait
     * releases the lock, and its notifyAll wakes this thread. An interrupt leaves response null,
     * and with no activity the method returns the "No screen" image.
     */
    public static byte[] getImage(final int[] imgDimensions) throws IOException {
        ScreenshotUtils.response = null;
        final Activity act = ScreenshotUtils.activity;
        if (act != null) {
            synchronized (ScreenshotUtils.MONITOR) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ScreenshotUtils.MONITOR) {
                            ScreenshotUtils.response = getScreenshot(act.getWindow(), imgDimensions);
                            ScreenshotUtils.MONITOR.notifyAll();
                        }
                    }
                });
                if (ScreenshotUtils.response == null) {
                    try {
                        ScreenshotUtils.MONITOR.wait();
                    }
                    catch (InterruptedException ex) {}
                }
            }
        }
        if (ScreenshotUtils.response == null) {
            ScreenshotUtils.response = getNoScreen(imgDimensions);
        }
        Log.v("MclRemote-Perf", "RawImage lenght " + ScreenshotUtils.response.length);
        return ScreenshotUtils.response;
    }
    
    public static boolean hasActivity() {
        return ScreenshotUtils.activity != null;
    }
    
    public static Activity getActivity() {
        return ScreenshotUtils.activity;
    }
    
    /**
     * Returns a new two-element array holding the view's x and y on screen.
     */
    private static int[] getLocationOnScreen(final View mView) {
        final int[] location = new int[2];
        mView.getLocationOnScreen(location);
        return location;
    }
}
