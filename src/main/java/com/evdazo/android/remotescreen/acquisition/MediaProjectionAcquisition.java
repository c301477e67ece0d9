package com.evdazo.android.remotescreen.acquisition;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.evdazo.android.misc.utils.AcquisitionService;
import com.evdazo.android.misc.utils.ActivityResultCallback;
import com.evdazo.android.misc.utils.ScreenshotListener;
import com.evdazo.android.misc.utils.StarterActivity;

import java.nio.ByteBuffer;
import java.util.HashSet;

/**
 * The {@link MediaProjectionAcquisition} will acquire images from the current screen content/display.
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaProjectionAcquisition extends Service {

    private class OrientationChangeCallback extends OrientationEventListener {
        public OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            Log.d(TAG, "MediaProjectionAcquisition.onOrientationChanged");
            final int rotation = mDisplay.getRotation();
            if (rotation != mRotation) {
                mRotation = rotation;
                try {
                    // re-create virtual display depending on device width / height
                    createVirtualDisplay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.i(TAG, "stopping projection.");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "stopping projection... callback");
                    if (mVirtualDisplay != null) mVirtualDisplay.release();
                    if (mImageReader != null) mImageReader.setOnImageAvailableListener(null, null);
                    if (mOrientationChangeCallback != null) mOrientationChangeCallback.disable();
                    if (sMediaProjection != null) sMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
                    synchronized (STOP_LOCKER) {
                        STOP_LOCKER.notifyAll();
                    }
                }
            });
        }
    }

    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            try {
                image = reader.acquireLatestImage();
                if (image != null && screenshotListeners.size()>0 && image.getWidth()>0 && image.getHeight()>0) {
                    Image.Plane[] planes = image.getPlanes();
                    Image.Plane plane = planes[0];
                    ByteBuffer buffer = plane.getBuffer();

                    // an unchanged image is skipped unless it was last sent too long ago
                    boolean skip = false;
                    if (forcedImages <= 0) {
                        boolean sameAsPrevious = sameAsPrevious(buffer);

                        if (sameAsPrevious) {
                            long limit = System.currentTimeMillis() - Math.min(maxImageIntervalEver, maxinterval>0 ? maxinterval : defaultMaxImageInterval);
                            if (limit <= lastSendTimestamp) {
                                skip = true;
                            }
                        }
                    }

                    if (skip) {
                        Log.v("MclRemote", "Skipping image");
                    } else {
                        long t1 = System.currentTimeMillis();

                        forcedImages = Math.max(0, forcedImages -1);
                        int pixelStride = plane.getPixelStride();
                        int rowStride = plane.getRowStride();
                        int rowPadding = rowStride - pixelStride * mWidth;

                        // create bitmap
                        Bitmap bmp = Bitmap.createBitmap(mWidth + rowPadding / pixelStride, mHeight, Bitmap.Config.ARGB_8888);
                        try {
                            buffer.rewind();
                            bmp.copyPixelsFromBuffer(buffer);
                            if (bmp.getWidth() > mWidth) bmp = Bitmap.createBitmap(bmp, 0, 0, mWidth, mHeight);
                        } catch (RuntimeException e) {
                            Log.e("MclRemote-MedProjAcquis", "Skipping image because copyPixelsFromBuffer failed with " + e.getMessage());
                            return;
                        }

                        Log.v("MclRemote-Perf", "Extraction from virtual display time : " + (System.currentTimeMillis() - t1));

                        lastSendTimestamp = System.currentTimeMillis();

                        lastKnownHeight = bmp.getHeight();
                        lastKnownWidth = bmp.getWidth();

                        for (ScreenshotListener screenshotListener : screenshotListeners) {
                            screenshotListener.onImage(bmp);
                        }
                    }

                }
            } finally {
                if (image != null) image.close();
            }

            // check if the display size has changed
            Point point = new Point();
            mDisplay.getRealSize(point);
            if (mWidth != point.x) {
                try {
                    createVirtualDisplay();
                } catch (SecurityException e) {
                    // ignored
                }
            }

        }
    }

    private class AcquisitionBinder extends android.os.Binder implements AcquisitionService, ActivityResultCallback {

        @Override
        public void registerScreenshotListener(ScreenshotListener sl) {
            screenshotListeners.add(sl);
        }

        @Override
        public void onTargetActivityResult(int reqCode, int resultCode, Intent data) {
            onActivityResult(reqCode, resultCode, data);
        }
    }

    /**
     * Receiver for screen off / screen on events.
     *
     * A turned off screen may look the same as the previous image to #sameAsPrevious, which only
     * compares a subset of the bytes, so the last image could keep being shown. When the screen
     * turns off, a placeholder image of the last known size is sent to the listeners instead.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        public boolean wasScreenOn = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                if (wasScreenOn && lastKnownHeight>0 && lastKnownWidth>0) {
                    Bitmap bmp = MclAcquisition.makeNoScreenSleep(lastKnownWidth, lastKnownHeight);

                    // pass the image to the listeners
                    for (ScreenshotListener screenshotListener : screenshotListeners) {
                        screenshotListener.onImage(bmp);
                    }
                }

                wasScreenOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                wasScreenOn = true;
            }
        }
    }

    private static final String TAG = "MclRemote-MedProjAcquis";
    private static final String SCREENCAP_NAME = "screencap";
    private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;


    private static final int REQUEST_CODE = 100;

    private static Intent screenshotPermission;

    private static MediaProjection sMediaProjection;
    private static final Object[] STOP_LOCKER = new Object[0];

    private MediaProjectionManager mProjectionManager;
    private Display mDisplay;
    private VirtualDisplay mVirtualDisplay;
    private OrientationChangeCallback mOrientationChangeCallback;

    private ImageReader mImageReader;
    private int mWidth;
    private int mHeight;
    private int mRotation;
    private int mDensity = 72;
    private Handler mHandler;

    private int forcedImages = 0;
    private HashSet<ScreenshotListener> screenshotListeners = new HashSet<ScreenshotListener>();
    private IBinder binder = new AcquisitionBinder();
    private boolean started = false;

    private int mininterval = 0, maxinterval = 0;
    private BroadcastReceiver forcedImagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            forcedImages = intent.getIntExtra("forcedImages", 1);
            int newInterval = intent.getIntExtra("mininterval", -1);
            int newMaxInterval = intent.getIntExtra("maxinterval", -1);
            if (newInterval > 0) mininterval = newInterval;
            if (newMaxInterval > 0) maxinterval = newMaxInterval;
        }
    };

    /**
     * Last known image width/height, used to build the screen off placeholder image.
     */
    private int lastKnownWidth = 0;
    private int lastKnownHeight = 0;

    private ScreenReceiver screenReceiver = new ScreenReceiver(); // Detects screen off events

    private long lastSendTimestamp = -1, defaultMaxImageInterval = 30000, maxImageIntervalEver = 30000;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "MediaProjectionAcquisition.onBind");
        if (!started) {

            // register the force images receiver to trigger screenshots "right now"
            IntentFilter filter = new IntentFilter("com.evdazo.android.FORCED_IMAGES");
            registerReceiver(forcedImagesReceiver, filter);

            if (screenshotPermission == null) {
                Log.d(TAG, "MediaProjectionAcquisition.onBind...startProjection");
                startProjection(intent);
            } else {
                Log.d(TAG, "MediaProjectionAcquisition.onBind...Reusing token");
                if (sMediaProjection != null) {
                    Log.d(TAG, "Already having sMediaProjection... let's restart it");
                    synchronized (STOP_LOCKER) {
                        sMediaProjection.stop();
                        sMediaProjection = null;
                        try {
                            STOP_LOCKER.wait(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                sMediaProjection = ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(Activity.RESULT_OK, (Intent) screenshotPermission.clone());
                startMpjAcquisition();
            }
            started = true;
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "MediaProjectionAcquisition.onCreate");
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                mHandler = new Handler();
                Looper.loop();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "MediaProjection.onDestroy()");

        unregisterReceiver(forcedImagesReceiver);
        started = false;

        stopProjection();
        super.onDestroy();
    }

    private void startProjection(Intent intent) {
        Log.d(TAG, "MediaProjection.startProjection()");
        StarterActivity.startActivityForResult(this, intent, mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);

        // we need the screen receiver to detect screen off events to prevent creating a screen
        // capture that will end up looking like the previous one
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    private void stopProjection() {
        Log.d(TAG, "MediaProjection.stopProjection()");
        try {
            unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "MediaProjection already stopped");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sMediaProjection != null) {
                    Log.d(TAG, "--->  sMediaProjection.stop()");
                    sMediaProjection.stop();
                }
            }
        });
    }

    public static void setScreenshotPermission(Intent scsPermission) {
        screenshotPermission = scsPermission;
    }

    public static Intent getScreenshotPermission() {
        return screenshotPermission;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            Log.d(TAG, "MediaProjectionAcquisition.onActivityResult");
            if (Activity.RESULT_OK == resultCode) {
                // save the screenshotPermission token for further use
                setScreenshotPermission((Intent) data.clone());
                sMediaProjection = mProjectionManager.getMediaProjection(resultCode, (Intent) screenshotPermission.clone());
            } else {
                // User not giving screencapture permission
                setScreenshotPermission(null);
            }

            startMpjAcquisition();
        }
    }

    private void startMpjAcquisition() {
        Log.d(TAG, "MediaProjectionAcquisition.startMpjAcquisition");
        if (sMediaProjection != null) {
            // display metrics
            getResources().getDisplayMetrics();

            mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // create virtual display depending on device width / height
            createVirtualDisplay();

            // register orientation change callback
            mOrientationChangeCallback = new OrientationChangeCallback(this);
            if (mOrientationChangeCallback.canDetectOrientation()) {
                mOrientationChangeCallback.enable();
            }

            // register media projection stop callback
            sMediaProjection.registerCallback(new MediaProjectionStopCallback(), mHandler);
        } else {
            started = false;
        }
    }

    /****************************************** Factoring Virtual Display creation ****************/
    @SuppressLint({"NewApi", "WrongConstant"})
    private void createVirtualDisplay() {
        Log.d(TAG, "MediaProjectionAcquisition.createVirtualDisplay");
        // get width and height
        Point point = new Point();
        mDisplay.getRealSize(point);
        mWidth = point.x;
        mHeight = point.y;

        // start capture reader
        ImageReader prevImImageReader = mImageReader;
        VirtualDisplay prevVirtualDisplay = mVirtualDisplay;

        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
        mVirtualDisplay = sMediaProjection.createVirtualDisplay(SCREENCAP_NAME, mWidth, mHeight,
                mDensity, VIRTUAL_DISPLAY_FLAGS, mImageReader.getSurface(), null, mHandler);
        Log.d(TAG, "MediaProjectionAcquisition...mImageReader.setOnImageAvailableListener");
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);

        // Cleanup the previous ones
        if (prevImImageReader != null) {
            prevImImageReader.getSurface().release();
        }

        if (prevVirtualDisplay != null) {
            prevVirtualDisplay.release();
        }
    }

    private byte[] lastSent = null;

    /**
     * Compares the given buffer with the last sent buffer, checking only every third byte to
     * keep the comparison fast. When they differ, a copy of the given buffer is kept for the next call.
     */
    private boolean sameAsPrevious(ByteBuffer buffer) {
        boolean sameAsPrevious;
        long t1 = System.currentTimeMillis();
        if (lastSent == null) {
            sameAsPrevious = false;
            buffer.rewind();
            lastSent = new byte[buffer.remaining()];
            buffer.get(lastSent);
            Log.v("MclRemote-Perf", "FastHash time (no previous): " + (System.currentTimeMillis() - t1));
        } else {
            // Only go through a subset of pixels
            sameAsPrevious = true;
            int step = 2, i, n = buffer.remaining();
            for (i = 0; i < n; i += step, i++) {
                if (i >= lastSent.length || buffer.get(i) != lastSent[i]) {
                    sameAsPrevious = false;
                    break;
                }
            }

            if (!sameAsPrevious) {
                buffer.rewind();
                lastSent = new byte[buffer.remaining()];
                buffer.get(lastSent);
                Log.v("MclRemote-Perf", "FastHash time (diff detected): " + (System.currentTimeMillis() - t1));
            } else {
                Log.v("MclRemote-Perf", "FastHash time (identical): " + (System.currentTimeMillis() - t1));
            }

        }

        return sameAsPrevious;
    }
}
