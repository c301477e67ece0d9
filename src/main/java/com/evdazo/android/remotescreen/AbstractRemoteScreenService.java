/*
 * Supplies screen images to the remote screen services. Subclasses read the start intent into
 * AcquisitionParameters with buildAcquisitionParameters and store the result with
 * setDefaultAcquisitionParameters before they call startAcquisition, because that stored mode
 * picks the image source. Images from either source go to onImage, which numbers each one, keeps
 * only the newest and wakes every thread waiting on IMAGE_NOTIFIER. Consumers then read the image
 * with getLastImageWithId. onDestroy stops the acquisition, so a subclass that overrides it must
 * call super.
 */
package com.evdazo.android.remotescreen;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import com.evdazo.android.misc.utils.AcquisitionParameters;
import com.evdazo.android.misc.utils.AcquisitionService;
import com.evdazo.android.misc.utils.ScreenshotListener;
import com.evdazo.android.remotescreen.acquisition.MediaProjectionAcquisition;
import com.evdazo.remotescreen.ScreenshotUtils;

import java.io.IOException;

/**
 * Base of the remote screen services: the acquisition parameters given by the start intent, and
 * the screen images. In the "MCL" acquisition mode the images are the app's own activity
 * (ScreenshotUtils); in any other mode they come from the media projection
 * (MediaProjectionAcquisition). Each new image is announced on IMAGE_NOTIFIER.
 */
public abstract class AbstractRemoteScreenService extends Service implements ScreenshotListener {

    /**
     * Static, so one monitor serves every instance; a consumer waits on it, and notifyAll fires
     * once per new image.
     */
    public static final Object IMAGE_NOTIFIER = new Object();

    private static final String TAG = "MclRemote-Service";
    private static final String MCL_ACQUISITION_MODE = "MCL";

    protected String mclLauncherPackageName;
    protected String mclEnginePackageName;

    private AcquisitionParameters defaultAcquisitionParameters;
    /**
     * volatile, so readers that do not hold IMAGE_NOTIFIER still see the newest image object.
     */
    private volatile ImageWithId lastImage;
    /**
     * Changed only under IMAGE_NOTIFIER and never reset, so ids keep rising across a stop and a
     * later start.
     */
    private long imageCount = 0;
    /**
     * Guarded by this instance's monitor through the synchronized start and stop, which makes a
     * repeated start or stop do nothing.
     */
    private boolean acquiring = false;
    /**
     * Set only in the MCL mode; stopAcquisition uses its presence to tell the two modes apart.
     */
    private Thread mclAcquisitionThread;

    /**
     * A screen image and its number in the acquisition.
     */
    public static class ImageWithId {
        private final long id;
        private final Bitmap image;
        /**
         * Wall-clock time at which the image was wrapped, not the time the screen was captured.
         */
        private final long timestamp;

        ImageWithId(long id, Bitmap image) {
            this.id = id;
            this.image = image;
            this.timestamp = System.currentTimeMillis();
        }

        public long getId() {
            return id;
        }

        public Bitmap getImage() {
            return image;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * On connection, the service's binder is cast straight to AcquisitionService, which works only
     * if that service runs in this process, and this service is registered for its images.
     */
    private final ServiceConnection acquisitionConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((AcquisitionService) service).registerScreenshotListener(AbstractRemoteScreenService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Reads the extras that RemoteScreenControlService puts: ratio (percent), quality, rate (ms
     * between images), minFps/maxFps/minFpm/maxFpm and acquisitionMode.
     */
    protected AcquisitionParameters buildAcquisitionParameters(Intent intent) {
        String acquisitionMode = intent.getStringExtra("acquisitionMode");
        // The first argument is true for every mode except MCL (compared case-insensitively),
        // including when no mode is given.
        AcquisitionParameters parameters = new AcquisitionParameters(!MCL_ACQUISITION_MODE.equalsIgnoreCase(acquisitionMode), this);
        parameters.setAcquisitionMode(acquisitionMode);
        int ratio = intent.getIntExtra("ratio", -1);
        // A missing or non-positive ratio or quality keeps the parameters' defaults; a ratio of 50
        // gives a scale of 0.5.
        if (ratio > 0) {
            parameters.setScale(ratio / 100f);
        }
        int quality = intent.getIntExtra("quality", -1);
        if (quality > 0) {
            parameters.setQuality(quality);
        }
        AcquisitionParameters.RateSpecs rateSpecs = new AcquisitionParameters.RateSpecs();
        rateSpecs.setMinFps(doubleExtra(intent, "minFps"));
        rateSpecs.setMaxFps(doubleExtra(intent, "maxFps"));
        rateSpecs.setMinFpm(doubleExtra(intent, "minFpm"));
        rateSpecs.setMaxFpm(doubleExtra(intent, "maxFpm"));
        int rate = intent.getIntExtra("rate", -1);
        // rate is a fallback used only when neither maxFps nor maxFpm is given; for example, a
        // rate of 200 ms gives maxFps 5.0.
        if (rate > 0 && rateSpecs.getMaxFps() == null && rateSpecs.getMaxFpm() == null) {
            rateSpecs.setMaxFps(1000d / rate);
        }
        parameters.setRateSpecs(rateSpecs);
        return parameters;
    }

    private static Double doubleExtra(Intent intent, String name) {
        // null marks an absent extra so the rate specs can tell it apart from a given value.
        return intent.hasExtra(name) ? intent.getDoubleExtra(name, -1) : null;
    }

    protected void setDefaultAcquisitionParameters(AcquisitionParameters parameters) {
        defaultAcquisitionParameters = parameters;
    }

    public AcquisitionParameters getDefaultAcquisitionParameters() {
        return defaultAcquisitionParameters;
    }

    /**
     * Starts the acquisition, once, with the default parameters' mode.
     */
    public synchronized void startAcquisition() {
        if (acquiring) {
            return;
        }
        acquiring = true;
        if (defaultAcquisitionParameters != null && MCL_ACQUISITION_MODE.equalsIgnoreCase(defaultAcquisitionParameters.getAcquisitionMode())) {
            // Without rate specs the loop waits 250 ms between images; otherwise it uses the first
            // value of getMinMaxInterval.
            final long interval = defaultAcquisitionParameters.getRateSpecs() == null ? 250
                    : defaultAcquisitionParameters.getRateSpecs().getMinMaxInterval()[0];
            mclAcquisitionThread = new Thread("MclAcquisition") {
                @Override
                public void run() {
                    int[] dimensions = new int[2];
                    // Each pass captures the activity (or the no-screen image when there is none),
                    // decodes the JPEG, publishes it and then sleeps. An I/O error is logged and
                    // the loop goes on without sleeping, and an interrupt ends the loop.
                    while (!isInterrupted()) {
                        try {
                            byte[] jpeg = ScreenshotUtils.hasActivity() ? ScreenshotUtils.getImage(dimensions) : ScreenshotUtils.getNoScreen(dimensions);
                            onImage(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
                            Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            return;
                        } catch (IOException e) {
                            Log.e(TAG, "Fail to acquire the screen", e);
                        }
                    }
                }
            };
            mclAcquisitionThread.start();
        } else {
            // Other modes bind the media projection acquisition service, creating it if needed;
            // images start arriving once the connection registers this listener.
            bindService(new Intent(this, MediaProjectionAcquisition.class), acquisitionConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public synchronized void stopAcquisition() {
        if (!acquiring) {
            return;
        }
        acquiring = false;
        // Interrupting ends the capture thread. Otherwise the service was bound in
        // startAcquisition, and a failure to unbind is only logged.
        if (mclAcquisitionThread != null) {
            mclAcquisitionThread.interrupt();
            mclAcquisitionThread = null;
        } else {
            try {
                unbindService(acquisitionConnection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Acquisition was not bound");
            }
        }
    }

    @Override
    public void onImage(Bitmap image) {
        synchronized (IMAGE_NOTIFIER) {
            // The counter and the image change under the lock that waiters use, so a woken waiter
            // sees the new id; the first image gets id 1.
            lastImage = new ImageWithId(++imageCount, image);
            IMAGE_NOTIFIER.notifyAll();
        }
    }

    /**
     * @return the last image acquired, null before the first one
     */
    public ImageWithId getLastImageWithId() {
        return lastImage;
    }

    @Override
    public void onDestroy() {
        stopAcquisition();
        super.onDestroy();
    }
}
