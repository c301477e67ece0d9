package com.evdazo.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.AbstractScanner;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.MclContext;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;
import com.evdazo.intent.Const;
import com.evdazo.util.CustomExceptionHandler;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base class for maintaining application state.
 */
public abstract class MclAndroidApplication extends MultiDexApplication {

    public static final String NOTIFICATION_PREFS = "NOTIFICATION_PREFS";
    /**
     * intent action that is dispatched when the session pin has expired.
     * @see #setLastPinSuccessTime()
     */
    public static final String PIN_EXPIRED_ACTION = "com.evdazo.android.PIN_EXPIRED_ACTION";

    public static final String USER_DATA_PKC_KEY = "com.evdazo.pkc";

    /**
     * This variable is set to false right after Application had just started and is then set to true (when onCreate called for MclApp instance).
     * Since onCreate()  method for MclTerminalApp will ALWAYS be called the first time.
     * onCreate() should only be called once.  if value is false, then this is the first time onCreate() method was called
     * which is during initial UI MclTerminalApp creation, OTHERWISE, if true, onCreate() was already called once and so this value of false means MclDroid has been stopped and started in Task Manager.
     */
    public static boolean JUST_START = true;
    /**
     * boolean that indicates if voice is used
     */
    public static boolean IS_VOICE = false;
    /** Application Variable Value */
    public static Context applicationContext;
    /** Account type as defined in resources */
    public static String ACCOUNT_TYPE;

    public static boolean APP_INITIALIZED = false;
    public static boolean appDesktopRunning = false;

    /**
     * Holds only the most recently scheduled PIN expiry timer; the timer task sets it back to null
     * once it has fired.
     */
    private static Timer timer = null;
    /** the time that the custom string PIN was last successfully entered */
    private static long lastPinSuccessTime = -1;

    private static long startTime = -1;

    /**
     * -1 means not yet computed; the first call to getDeviceDefaultOrientation() stores the result
     * for the life of the process.
     */
    private static int DEVICE_DEFAULT_ORIENTATION_CACHE = -1;

    /**
     * Resetting to -1 makes getStartTime() report that callbackSdCardReady() has not run since
     * this shutdown.
     */
    public void onTerminate() {
        startTime = -1;
        super.onTerminate();
    }

    public static long getStartTime() {
        return startTime;
    }

    // our launcher app if for any reason change the home kiosk, we can use this var to know the original home
    private static ComponentName preferredHomeKiosk = null;
    public static void setPreferredHomeKiosk(final ComponentName pl) {
        preferredHomeKiosk = pl;
    }
    /**
     * Falls back to the launcher's LoadingAlias activity whenever no home kiosk has been set, so
     * callers never receive null.
     */
    public static ComponentName getPreferredHomeKiosk() {
        if (preferredHomeKiosk == null) {
            return new ComponentName(Const.getLauncherPackageName(),
                    "com.evdazo.android.mcllauncher.LoadingAlias");
        }

        return preferredHomeKiosk;
    }

    protected boolean postSdCardReadyInitDone = false;

    public void onCreate() {
        super.onCreate();
        // Load appropriate resource based on system config
        ACCOUNT_TYPE = getResources().getString(R.string.android_account_type);
        CloudUtils.DEFAULT_ENTERPRISE_ADMIN_DOMAIN = getResources().getString(R.string.default_enterprise_admin_domain);
        CloudUtils.DEFAULT_ACCOUNT_DOMAIN = getResources().getString(R.string.default_account_admin_domain);

        // Initialize application parameters
        applicationContext = getApplicationContext();
        // Must be set before the storage check below, because the MOT_MC67 platform keeps its app
        // data internally and so counts as ready without mounted external storage.
        FileUtils.USE_INTERNAL_STORAGE_FOR_APP_DATA = NamedVariableProvider.buildMCL_PLATFORM(applicationContext).contains("MOT_MC67");

        // When neither internal storage is in use nor external storage is mounted, startup
        // initialization is skipped here and callbackSdCardReady() is left to a later caller.
        if ((FileUtils.USE_INTERNAL_STORAGE_FOR_APP_DATA)
                || (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
            callbackSdCardReady();
        }

        // listen for the pin expiration notification
        registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // An expiry broadcast only clears the timestamp; the next
                // isLastPinSuccessStillValid() call then returns false.
                resetPinValidityTimeout();
            }
        }, new IntentFilter(PIN_EXPIRED_ACTION));

        registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // A missing extra defaults to 0, so the session is marked not remote ("N").
                int nConnected = intent.getIntExtra("nConnected", 0);
                if (nConnected > 0) {
                    MclEngineProxy.SetNamedVariable("MCL_REMOTE_SESSION", "Y");
                } else {
                    MclEngineProxy.SetNamedVariable("MCL_REMOTE_SESSION", "N");
                }

            }
        }, new IntentFilter("com.mcltechnologie.android.remotescreen.OBSERVER_CONNECTED"));
        // This sticky intent stays around after the Application is killed.  Remove it (otherwise the code block above is called)
        // it seems counter-intuitive, but this code needs to NOT be in the engine process
        if (!Const.isEngineProcess()) {
            // Only processes other than the engine process remove the leftover sticky intent, so
            // the engine process can still receive the current observer state.
            removeStickyBroadcast(new Intent("com.mcltechnologie.android.remotescreen.OBSERVER_CONNECTED"));
        }

    }

    /**
     * returns true if the mcldroid app is deemed to have a hardware keyboard
     * @return boolean true if a hardware keyboard is present, false otherwise.  This returned value does NOT reflect the soft (ie on screen) keyboard, but the physical or usb attached keyboard.
     */
    public static boolean hasHardKeyboard() {
        boolean returnValue = false;

        // Relies on applicationContext being set, which happens only in onCreate(); calling this
        // earlier dereferences null.
        Configuration config = getAppContext().getResources().getConfiguration();
        if (config.keyboard == Configuration.KEYBOARD_QWERTY) {
            returnValue = true;
        }

        return returnValue;
    }
    /**
     * Gets the device's default orientation based upon its current orientation. Most devices are 'portrait'
     * by default but this isn't the case for all devices, and portable but not handheld devices are nearly always landscape by default.
     * @return Either Configuration.ORIENTATION_PORTRAIT, or Configuration.ORIENTATION_LANDSCAPE
     */
    public static int getDeviceDefaultOrientation() {

        // The cache is written without synchronization; concurrent first calls may compute the
        // value twice, but they produce the same result.
        if (DEVICE_DEFAULT_ORIENTATION_CACHE < 0) {
            WindowManager windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
            Configuration config = applicationContext.getResources().getConfiguration();

            int rotation = windowManager.getDefaultDisplay().getRotation();

            // if the configured portrait orientation matches the phone's actual orientation, the default is 'portrait', otherwise 'landscape'
            if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                    && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                    && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                DEVICE_DEFAULT_ORIENTATION_CACHE = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                DEVICE_DEFAULT_ORIENTATION_CACHE = Configuration.ORIENTATION_PORTRAIT;
            }
        }

        return DEVICE_DEFAULT_ORIENTATION_CACHE;
    }
    /**
     * Dispatch used for all things that need to happen both during application start and from onSdCardReady/BC call back
     *
     * TODO refactor and push stuff that need only happen on application start into onCreate method
     *
     */
    public void callbackSdCardReady() {
        // Restarts the clock every time this runs; subclasses that guard against repeated calls
        // keep the first time.
        startTime = System.currentTimeMillis();
        // The instanceof check keeps a second run from replacing an installed
        // CustomExceptionHandler with a new instance.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        }
    }

    public static Context getAppContext() {
        return applicationContext;
    }

    public boolean OnStartInterpreterThread(final long interpreterId) {
        Thread ourEngineThread;
        // DispatchInterpreter blocks until the interpreter finishes; after that the main
        // interpreter thread ends the whole process.
        ourEngineThread = new Thread(new Runnable() {
            public void run() {
                MclEngineProxy.DispatchInterpreter(interpreterId);
                terminateMclApp();
            }
        });

        ourEngineThread.setName(Const.isAgentContext() ? "AgentInterpreterThread" : "EngineInterpreterThread");
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        ourEngineThread.start();
        return true;
    }
    public boolean OnStartSubInterpreterThread(final long interpreterId, final long threadIndex, String threadName) {
        Thread ourEngineThread = new Thread(new Runnable() {
            public void run() {
                Log.d("MclDroidJava", "Start subthread " + Thread.currentThread().getName());
                MclEngineProxy.DispatchInterpreter(interpreterId);
                Log.d("MclDroidJava", "Terminate subthread " + Thread.currentThread().getName());
                // The action string ends with this thread's id, so receivers can tell which
                // subthread ended. Unlike the main thread, a subthread ending does not kill the
                // process.
                Intent died = new Intent("com.evdazo.android.mclapp.action.ACTION_SUBTHREAD_TERMINATE"
                        + Thread.currentThread().getId());
                Context context = MclAndroidApplication.getAppContext();
                context.sendBroadcast(died);
            }
        });
        String theName = (Const.isAgentContext() ? "Agent-" : "Engine-") + threadName + "-";
        // Example: agent context, threadName "scan" and threadIndex 3 give the name
        // "Agent-scan-3".
        ourEngineThread.setName(theName + threadIndex);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        ourEngineThread.start();

        return true;
    }
    /**
     * gracefully terminates app.
     * All it does is broadcast to all interested parties that mclapp is terminating, then forces a hard kill by killing the whole process.
     * TODO would be good if we could determine, for each each thread, what time they need from then on to terminate gently, then wait yet longer while pending thread terminate intents are received and processed.  Then forcibly terminate the whole process.
     */
    public void terminateMclApp() {
        Intent died = new Intent("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE");
        died.putExtra("com.evdazo.mclapp.name", MclContext.getAppName());
        // TODO emit this intent only for apps that need it
        died.putExtra("com.evdazo.mclapp.autoLogoutOnExit", MclContext.isForceLogoffOnExit());
        String threadName = Thread.currentThread().getName();
        Log.d("MclDroidJava", threadName + " is ending");
        if (Const.isEngineProcess()) {
            Log.d("MclDroidJava", "Let's release the scanner before dying");
            AbstractScanner scanner = AbstractScanner.getScanner();
            if (scanner != null) {
                // Blocks until the scanner is released, because killProcess below gives no later
                // chance to free it.
                scanner.syncRelease(); // Wait for the scanner to be released
            }

            // release the app manager
            AbstractAppManager aam = AbstractAppManager.getManager();
            aam.release();

            Log.i("MclDroidJava", "Killing runtime process on app exits");
        } else {
            Log.wtf("MclDroidJava", "Agent is ending ???");
        }
        Log.d("MclDroidJava",
                "Broadcasting termination intent... for anyone interested in com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE");
        // send termination intent
        getAppContext().sendBroadcast(died);
        Log.d("MclDroidJava", "This is my last words");
        // kill the process immediately
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Add all assets within the local path to the files list
     *
     * @param path            local path name to locate assets, e.g.
     *                        "mclApps/CdAdmin/categories/map"
     * @param files           output list of assets
     * @throws java.io.IOException
     */
    public static boolean listAssetFiles(String path, List files)
            throws IOException {
        String[] list = getAppContext().getAssets().list(path);
        // An empty listing is treated as a file, so an empty asset folder is also added to the
        // list as if it were a file.
        if (list.length > 0) // This is a folder
        {
            for (String file : list) {
                if (!listAssetFiles(path + "/" + file, files))
                    return false;
            }
        } else // This is a file
        {
            files.add(path);
        }

        return true;
    }

    /**
     * records the time that the session pin was last successfully entered and schedules a PIN_EXPIRED_ACTION broadcast after 5 minutes (TODO maybe should be a config parameter ?)
     */
    public static void setLastPinSuccessTime() {
        // Every call creates a new Timer without cancelling the earlier one, so an older timer can
        // still fire PIN_EXPIRED_ACTION before the new five minutes are up.
        lastPinSuccessTime = System.currentTimeMillis();
        timer = new Timer();
        int delay = 5 * 60 * 1000; // 5 mins in ms
        timer.schedule(new TimerTask() {
            public void run() {
                applicationContext.sendBroadcast(new Intent(PIN_EXPIRED_ACTION));
                timer = null;
            }
        }, delay);
    }

    /**
     * checks if the lastPinSuccessTime timestamp is still valid (now()-timestamp &lt; 5 minutes).
     */
    public static boolean isLastPinSuccessStillValid() {
        // With the reset value of -1, the sum is 299999 ms after the epoch, so the check is always
        // false until a PIN is entered.
        return (lastPinSuccessTime + (5 * 60 * 1000)) > System
                .currentTimeMillis();// 5 mins in
        // ms
    }

    /**
     * resets the pin timeout mechanism, so that the last successful pin entry is no longer considered valid.
     */
    public static void resetPinValidityTimeout() {
        lastPinSuccessTime = -1;
    }

    /**
     * trigger system notification  (RUNTIME notification)
     * @param contentText message
     * @param icon
     * @param targetIntentFlag intent flag
     * @param targetIntentActivityClassname class
     */
    public static void notify(String contentText, int icon, int targetIntentFlag, String targetIntentActivityClassname) {
        SharedPreferences mPrefs = applicationContext.getSharedPreferences(MclAndroidApplication.NOTIFICATION_PREFS,Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString("contentText", contentText);
        prefsEditor.putString("targetIntentActivityClassname", targetIntentActivityClassname);
        prefsEditor.putInt("icon", icon);
        prefsEditor.putInt("targetIntentFlag", targetIntentFlag);
        // Saved with commit(), which is synchronous, so the values are on disk before the method
        // returns.
        prefsEditor.commit();
    }

    public static void clearNotify() {
        SharedPreferences mPrefs = applicationContext.getSharedPreferences(MclAndroidApplication.NOTIFICATION_PREFS,Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.clear();
        // The random value makes each clear write a changed value, so preference change listeners
        // are notified even when the preferences were already empty.
        prefsEditor.putInt("random", new Random().nextInt());
        prefsEditor.commit();
    }

    /**
     * Does nothing.
     */
    public static void deployApplicationBootLoader() {
    }

    /**
     * Starts the CoPilot navigation activity.
     */
    public void StartCoPilot() {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.alk.copilot.generic_enterprise", "com.alk.copilot.Copilot");
        startActivity(intent);

    }

}
