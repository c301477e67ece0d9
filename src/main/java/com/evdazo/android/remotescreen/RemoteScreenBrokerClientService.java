/*
 * Runs the broker client mode. Every start intent refreshes the acquisition parameters. The first
 * start, or a start after the upload thread has died, also reads the URL and headers, gathers
 * device data, starts acquisition and launches an upload thread. That thread keeps handing the
 * newest image, its id and the current parameters to RemoteScreenUtils until the call throws, then
 * stops the service. The binder reports whether that thread is alive, and onDestroy interrupts it
 * before the base class stops acquisition.
 */
package com.evdazo.android.remotescreen;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Client mode of the remote screen: posts each screen image to the broker URL given by the start
 * intent ("url", custom "headers" as "key: value" lines separated by '|') until the broker answers
 * 410 Gone or the service stops.
 */
public class RemoteScreenBrokerClientService extends AbstractRemoteScreenService {

    private static final String TAG = "MclRmt-BrokerClient";
    /**
     * A live thread marks an upload in progress, and later start intents then only replace the
     * acquisition parameters.
     */
    private Thread uploadThread;

    private final IRemoteScreenBrokerClientService.Stub binder = new IRemoteScreenBrokerClientService.Stub() {
        @Override
        public boolean isRunning() {
            return uploadThread != null && uploadThread.isAlive();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start, and the upload loop reads the parameters again on each pass,
        // so a new intent changes the settings of a running upload.
        setDefaultAcquisitionParameters(buildAcquisitionParameters(intent));
        if (uploadThread == null || !uploadThread.isAlive()) {
            mclLauncherPackageName = intent.getStringExtra("mclLauncherPackageName");
            mclEnginePackageName = intent.getStringExtra("mclEnginePackageName");
            final String url = intent.getStringExtra("url");
            String headers = intent.getStringExtra("headers");
            if (intent.getStringExtra("token") != null) {
                // A token becomes a bearer Authorization header placed before any custom headers;
                // for example, headers 'X-A: 1' give 'Authorization: Bearer <token>|X-A: 1'.
                headers = "Authorization: Bearer " + intent.getStringExtra("token") + (headers == null || headers.length() == 0 ? "" : "|" + headers);
            }
            // The '|' is escaped because split takes a regular expression.
            final String[] customHeaders = headers == null || headers.length() == 0 ? new String[0] : headers.split("\\|");
            final Map<String, Object> userAgentData = new HashMap<>();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            userAgentData.put("deviceWidth", metrics.widthPixels);
            userAgentData.put("deviceHeight", metrics.heightPixels);
            userAgentData.put("deviceDpi", metrics.densityDpi);
            userAgentData.put("isNaturalPortrait", getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            userAgentData.put("User-Agent", "MclRemoteScreen (" + Build.MANUFACTURER + " " + Build.MODEL + "; "
                    + intent.getStringExtra("deviceName") + ")");
            startAcquisition();
            uploadThread = new Thread("RemoteScreenBrokerClient") {
                @Override
                public void run() {
                    try {
                        while (!isInterrupted()) {
                            ImageWithId image = getLastImageWithId();
                            // Before the first image arrives, the call gets a null image and id 0.
                            RemoteScreenUtils.writeImageAndWaitForNextBroker2Mode(url, image == null ? null : image.getImage(), getDefaultAcquisitionParameters(),
                                    RemoteScreenBrokerClientService.this, customHeaders, userAgentData, image == null ? 0 : image.getId());
                        }
                    } catch (IOException | InterruptedException e) {
                        Log.i(TAG, "Broker upload ended: " + e.getMessage());
                    }
                    // stopSelf runs however the loop ends, including after an interrupt from
                    // onDestroy.
                    stopSelf();
                }
            };
            uploadThread.start();
        }
        // START_REDELIVER_INTENT makes the system restart the service with the last intent if the
        // process is killed, so the upload resumes with the same settings.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (uploadThread != null) {
            uploadThread.interrupt();
        }
        super.onDestroy();
    }
}
