/*
 * Runs a local-network HTTP server that serves the device screen as an MJPEG stream or page, and
 * exposes its state to bound clients through an AIDL binder. The first start command reads the
 * configuration extras and starts the server; later start commands only refresh the acquisition
 * parameters. The HTTP server calls back into this service for page template substitutions, device
 * metadata and credential checks. Credential checks go to a launcher desktop service that is bound
 * lazily the first time authentication is queried. When every observer disconnects, acquisition
 * stops and the service stops itself, which tears down the server and clears the observer
 * notification.
 */
package com.evdazo.android.remotescreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;

import com.evdazo.android.mcllauncher.IAppDesktop;
import com.evdazo.android.misc.utils.AcquisitionParameters;
import com.evdazo.android.remotescreen.httpserver.NanoHTTPD;
import com.evdazo.android.remotescreen.httpserver.RemoteScreenHttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Class providing MJPEG stream and commands via local area network
 */
public class RemoteScreenLANServerService extends AbstractRemoteScreenService {

    private static final String TAG = "MclRmt-LANServerService";
    private RemoteScreenHttpServer remoteScreenHttpServer;

    /**
     * One shared SecureRandom supplies both the session id placeholder and the cache-busting
     * stream parameter.
     */
    private static Random random = new SecureRandom();

    /**
     * Set by appDesktopServiceConnection once the lazy bind in isAuthenticationRequired completes,
     * and reset to null on disconnect; the PIN, username and account checks fall back to false or
     * "" while it is null.
     */
    private IAppDesktop appDesktopService;
    /**
     * Every query reports 0 or false when the server was never created, so callers can poll before
     * the first start.
     */
    private final IRemoteScreenLANServerService.Stub binder = new IRemoteScreenLANServerService.Stub() {
        @Override
        public boolean isRunning() throws RemoteException {
            return remoteScreenHttpServer != null && remoteScreenHttpServer.isAlive();
        }

        @Override
        public int getSessionCount() throws RemoteException {
            if(remoteScreenHttpServer != null && remoteScreenHttpServer.isAlive()) {
                return remoteScreenHttpServer.getSessionCount();
            }
            return 0;
        }

        @Override
        public long getLastImageTimestamp() throws RemoteException {
            // Unlike the other queries, this one does not check isAlive, so the last timestamp
            // stays readable after the server stops.
            if(remoteScreenHttpServer != null) {
                return remoteScreenHttpServer.getLastImageTimestamp();
            }
            return 0;
        }

        @Override
        public int getPort() throws RemoteException {
            if(remoteScreenHttpServer != null && remoteScreenHttpServer.isAlive()) {
                return remoteScreenHttpServer.getListeningPort();
            } else {
                return 0;
            }
        }
    };

    private boolean running = false;
    private String operator = "-";
    private String imgUrl = "";
    private String deviceName = "";
    private boolean controlEnabled = false;
    private boolean defaultAutoFit = false;
    private boolean authenticationRequired = true;
    private final Object SERVICE_CONNECTION_LOCK [] = new Object[0];

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, so a repeated start can change acquisition settings without
        // restarting the server.
        setDefaultAcquisitionParameters(buildAcquisitionParameters(intent))       ;
        // The running guard makes the first intent the only source of configuration. A failed
        // server start still leaves running true.
        if(!running) {
            mclLauncherPackageName = intent.getStringExtra("mclLauncherPackageName");
            mclEnginePackageName = intent.getStringExtra("mclEnginePackageName");
            operator = intent.getStringExtra("operator");
            controlEnabled = intent.getBooleanExtra("controlEnabled", false);
            defaultAutoFit = intent.getBooleanExtra("defaultAutoFit", false);
            boolean useMjpegStream = intent.getBooleanExtra("useMjpegStream", true);
            authenticationRequired = intent.getBooleanExtra("secure", true);
            // A null or empty operator extra is stored as "-", so getMetadata never reports a null
            // OPERATOR.
            if(operator == null || operator.length() == 0) {
                operator = "-";
            }
            deviceName = intent.getStringExtra("deviceName");
            imgUrl = "https://assets.example/1/file/images/" + intent.getStringExtra("platformCode") + ".png";
            running = true;

            try {
                // The port extra defaults to 8080; an IOException from start is only logged, and
                // the binder queries then report not running.
                remoteScreenHttpServer = new RemoteScreenHttpServer(intent.getIntExtra("port", 8080), this, useMjpegStream);
                remoteScreenHttpServer.start();
            } catch (IOException e) {
                Log.e(TAG, "Fail to start HttpServer", e);
            }
        }

        // START_REDELIVER_INTENT has the system restart the service with the last intent, so the
        // extras read above are available again after a kill.
        return START_REDELIVER_INTENT;
    }

    private String getScreenUrl(NanoHTTPD.IHTTPSession session) {
        return "screen";
    }

    /**
     * Has the side effect of binding the desktop service the first time it is called, waiting up
     * to 2 seconds on SERVICE_CONNECTION_LOCK. The returned value is always the "secure" extra,
     * whether or not the bind succeeded.
     */
    public boolean isAuthenticationRequired(){
        if(appDesktopService==null){
            synchronized (SERVICE_CONNECTION_LOCK){
                Intent i = new Intent();
                i.setComponent(new ComponentName(mclLauncherPackageName, "com.evdazo.android.mcllauncher.AppDesktopService"));
                bindService(i, appDesktopServiceConnection, Context.BIND_AUTO_CREATE);
                try {
                    SERVICE_CONNECTION_LOCK.wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return authenticationRequired;
    }

    public boolean isControlEnabled() {
        return controlEnabled;
    }

    @Override
    public void onDestroy() {
        // The service is bound only if isAuthenticationRequired ran, so unbinding may throw
        // IllegalArgumentException, which is caught here.
        try {
            unbindService(appDesktopServiceConnection);
        } catch (IllegalArgumentException exception) {
            Log.i("MclDroidJava", "Unable to unbind appDesktopService. (was not bound in the first place");
        }
        super.onDestroy();
        // A count of 0 cancels the observer notification and releases the screen wake lock held by
        // RemoteScreenUtils.
        RemoteScreenUtils.notifyObserverConnected(this, 0);
        if (remoteScreenHttpServer != null) {
            remoteScreenHttpServer.stop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onAllDisconnected() {
        stopAcquisition();
        // stopSelf leads to onDestroy, which unbinds the desktop service and stops the HTTP
        // server.
        stopSelf();
    }

    /**
     * Maps page template placeholders to values. A fresh session id from 0 to 99999 and a fresh
     * stream URL are generated on each call.
     */
    public Map<String, String> getSubstitutions(NanoHTTPD.IHTTPSession session, AcquisitionParameters parameters) {
        Map<String, String> substitutions = new HashMap<>();
        substitutions.put("%DEVICE_MODEL%", getDeviceModel());
        substitutions.put("%IMG_URL%", getImgUrl());
        substitutions.put("%SESSION_ID%", random.nextInt(100000) + "");
        substitutions.put("%STREAM_URL%", getStreamUrl(session));
        substitutions.put("%SCREEN_URL%", getScreenUrl(session));
        substitutions.put("%SCRIPT_FILE%", getScriptFile(parameters));
        substitutions.put("%DEFAULT_AUTO_FIT%", defaultAutoFit ? "<script>var defaultAutoFit=true;</script>" : "<script>var defaultAutoFit=false;</script>");
        return substitutions;
    }

    private String getScriptFile(AcquisitionParameters parameters) {
        // The navigation-bar setting of the acquisition parameters selects which client script the
        // page loads.
        return parameters.isIncludeNavBar() ? "script.js" : "scriptview.js";
    }

    private String getStreamUrl(NanoHTTPD.IHTTPSession session) {
        // A random number keeps each stream URL distinct, and the session's own query string is
        // forwarded. For example, query "q=50" gives "stream?random=123&q=50".
        return "stream?random=" + random.nextInt() + ((session.getQueryParameterString() != null) ? ("&" + session.getQueryParameterString()) : "");
    }

    public Map<String, String> getMetadata() {
        Map<String, String> metadata = new HashMap<>();
        metadata.put("DEVICE_MODEL", getDeviceModel());
        metadata.put("DEVICE_NAME", getDeviceName());
        // The short name is currently the same value as the full device name.
        metadata.put("DEVICE_NAME_SHORT", getDeviceName());
        metadata.put("OPERATOR", getOperator());
        metadata.put("BATTERY_LEVEL", getBatteryLevel());
        metadata.put("UP_TIME", getDeviceUptime());
        metadata.put("DEVICE_TIME", getDeviceTime());
        metadata.put("DEVICE_TIMEZONE", getDeviceTimezone());
        return metadata;
    }

    public String getOperator() {
        return operator;
    }
    public String getDeviceName() {
        return deviceName;
    }
    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Whole minutes since boot, split into hours only above 60 minutes. For example, 135 minutes
     * gives "2 h 15 m".
     */
    public String getDeviceUptime() {
        long uptimeM = SystemClock.uptimeMillis() / 60000;
        return (uptimeM > 60 ? ((uptimeM / 60) + " h ") : "") + (uptimeM % 60) + " m";
    }

    public String getDeviceTimezone() {
        return TimeZone.getDefault().getID();
    }

    DateFormat df = new DateFormat();

    public String getDeviceTime() {
        return df.format("yyyy-MM-dd HH:mm", new Date()).toString();
    }


    /**
     * Avoids repeating the manufacturer when the model already starts with it. For example, "acme"
     * with "acme X1" gives "Acme X1", while "acme" with "X1" gives "Acme X1" as well.
     */
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getBatteryLevel() {
        // Registering a null receiver for the sticky battery broadcast just returns the last
        // battery intent without subscribing.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if(level == -1 || scale == -1) {
            return "?";
        }else {
            // Percentage truncated toward zero. For example, level 1 of scale 3 gives 0.333… × 100
            // and returns "33 %".
            return ((int)(((float)level / (float)scale) * 100.0f)) + " %";
        }
    }

    /**
     * Returns false when the desktop service is not bound yet or the remote call fails.
     */
    public boolean isPinValid(String pin) {
        if(appDesktopService == null){
            return false;
        }
        try {
            return appDesktopService.isValid(pin);
        } catch (RemoteException e) {
            Log.e("MclDroidJava", "Fail to validate pin", e);
            return false;
        }
    }

    public boolean isUsernameValid(String username) {
        if(appDesktopService == null){
            return false;
        }
        try {
            return appDesktopService.isUsernameValid(username);
        } catch (RemoteException e) {
            Log.e("MclDroidJava", "Fail to validate pin", e);
            return false;
        }
    }

    public String getAccountCode() {
        if(appDesktopService == null){
            return "";
        }
        try {
            return appDesktopService.getAccountCode();
        } catch (RemoteException e) {
            Log.e("MclDroidJava", "Fail to get accountcode", e);
            return "";
        }
    }


    private ServiceConnection appDesktopServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            appDesktopService = IAppDesktop.Stub.asInterface((IBinder) binder);
        }

        public void onServiceDisconnected(ComponentName className) {
            appDesktopService = null;
        }
    };
}
