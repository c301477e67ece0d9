/*
 * Implements kiosk mode with Android lock task mode (screen pinning) and device-policy persistent
 * preferred home activities. The only persisted state is a boolean flag in a preferences file
 * resolved under the launcher package's context: isKioskMode reads it and setKioskModePref writes
 * it. enableKioskMode changes the flag and the default home only after pinScreen succeeds, and
 * disableKioskMode does the same only after unpinScreen succeeds. The lifecycle hooks never change
 * the flag. onBeforeStartExternalApp unpins the screen while the flag is on, and onDesktopResume
 * pins it again. initialize re-applies the kiosk home in agent context.
 */
package com.evdazo.android.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.intent.Const;

import java.util.concurrent.atomic.AtomicInteger;

//TODO: the way getDeviceAdminReceiver is inherited is ugly

/** This class provides kiosk mode implementation only using Android kiosk API that first appeared
 * in Android 5.0.
 *
 */
public abstract class AbstractScreenPinAppManager extends AbstractAppManager {
    private static final String TAG = AbstractScreenPinAppManager.class.getSimpleName();

    /**
     * The file is looked up through a context created for the launcher package, so every caller
     * reads and writes the same launcher-owned preferences rather than its own.
     */
    private static final String SHARED_PREFERENCES = "appManager_shared_preferences";
    private static final String IS_KIOSK_MODE_PREF_KEY = "isKioskMode";

    /*****************************************************************************************
    /**                     PUBLIC INTERFACE IMPLEMENTATION                                 **/
    /*****************************************************************************************/

    @Override
    public void initialize(Context context) {
        super.initialize(context);

        // Re-applies the persistent kiosk home on each initialize while the stored flag is on, so
        // the preferred home follows the flag after the process restarts.
        if (Const.isAgentContext() && isKioskMode(context)) {
            setDefaultHomeActivity(context, MclAndroidApplication.getPreferredHomeKiosk());
        }
    }

    /**
     * Throws NameNotFoundException when the launcher package is not installed; each caller in this
     * class catches it.
     */
    protected SharedPreferences getAppManagerSharedPref(Context context) throws PackageManager.NameNotFoundException {
        Context launcherContext = context.createPackageContext(Const.getLauncherPackageName(), 0);
        return launcherContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isUsingAndroidKioskMode(Context context) {
        // Depends only on the API level: true from API 21 upward, whatever the stored flag says.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Check if we are in Kiosk Mode (controlled by launcher ONLY!!).
     * @param context
     * @return true if Kiosk Mode is On
     */
    @Override
    public boolean isKioskMode(Context context) {
        SharedPreferences sharedPreferences;
        try {
            sharedPreferences = getAppManagerSharedPref(context);
            // The key comes from getPrefKey so a subclass can keep its own flag. A missing key or
            // a missing launcher package both read as false.
            boolean result = sharedPreferences.getBoolean(getPrefKey(), false);
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Cannot retrieve isKioskMode from shared preferences, wrong package name:" + Const.getLauncherPackageName());
            return false;
        }
    }

    /**
     * Set Kiosk Mode.
     * @param on true if Kiosk Mode is On
     */
    @Override
    public void setKioskMode(Context context, boolean on) {
        // Only stores the flag. Unlike enableKioskMode and disableKioskMode, it neither pins nor
        // changes the default home.
        setKioskModePref(context, on);
    }

    protected void setKioskModePref(Context context, boolean on) {
        SharedPreferences appManagerSharedPref;
        SharedPreferences.Editor sharedPrefEditor;
        try {
            appManagerSharedPref = getAppManagerSharedPref(context);
            sharedPrefEditor = appManagerSharedPref.edit();
            sharedPrefEditor.putBoolean(getPrefKey(), on);
            // commit writes synchronously, so the value is on disk before this method returns.
            sharedPrefEditor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the stored flag is left as it was.
            Log.e(TAG, "Cannot retrieve isKioskMode from shared preferences, wrong package name");
        }
    }

    /**
     * Check if Kiosk Mode is available (the launcher is a Device Owner and API Version >= 18)
     * @return true if Kiosk Mode is available
     */
    @Override
    public boolean isKioskModeAvailable() {
        // isDeviceOwnerApp needs API 18, so older devices report kiosk mode as unavailable. The
        // owner checked is the launcher package, not the caller's package.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        // Uses the context field inherited from AbstractAppManager, because this method takes no
        // context parameter.
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        return devicePolicyManager.isDeviceOwnerApp(Const.getLauncherPackageName());
    }

    /**
     * Enable Kiosk Mode.
     * Default home is set to param homePackageName
     * @param homePackageName - component to use as default home
     */
    @Override
    public void enableKioskMode(Context context, ComponentName homePackageName) {
        // The flag and the home stay unchanged when pinning fails. pinScreen returns true once it
        // has started its attempts, so the flag can be set before pinning is confirmed.
        if (pinScreen(context)) {
            setKioskModePref(context, true);
            setDefaultHomeActivity(context, homePackageName);
        }
    }

    /**
     * Disable Kiosk Mode.
     * The persistent default home is cleared.
     */
    @Override
    public void disableKioskMode(Context context) {
        // unpinScreen returns true on every device at API 21 or above, even when nothing was
        // pinned. There, the flag and the preferred kiosk home are always cleared.
        if (unpinScreen(context)) {
            setKioskModePref(context, false);
            clearDefaultHomeActivity(context, MclAndroidApplication.getPreferredHomeKiosk());
        }
    }

    @Override
    public ComponentName getDeviceAdminReceiver(Context context) {
        // The admin receiver always lives in the launcher package under a fixed class name,
        // whichever app calls this.
        return new ComponentName(Const.getLauncherPackageName(),
                "com.evdazo.android.mcllauncher.AdminReceiver");
    }

    /**
     * To be called before we start an external app. We temporarily unpin the screen as long as
     * the external activity is running.
     * @param context
     */
    @Override
    public void onBeforeStartExternalApp(Context context) {
        super.onBeforeStartExternalApp(context);

        // The flag stays true, so the next onDesktopResume pins again.
        if (isKioskMode(context)) {
            unpinScreen(context);
        }
    }

    /**
     * To be called on desktop resume. We detect if Kiosk Mode should be on.
     * @param context
     */
    @Override
    public void onDesktopResume(Context context) {
        super.onDesktopResume(context);

        if (isKioskMode(context)) {
            pinScreen(context);
        }
    }

    /**
     * Hook for subclasses that store the flag under another key.
     */
    protected String getPrefKey() {
        return IS_KIOSK_MODE_PREF_KEY;
    }

    /**
     * Pin screen so that other Apps can't be opened and special function keys are disabled.
     * Checking isAppInLockTaskMode first ensures we don't call startLockTask more than once
     * when the app is already pinned.
     * @param context
     */
    @Override
    public boolean pinScreen(final Context context) {
        // An app that is already pinned counts as success, so startLockTask is not called a second
        // time.
        if (isAppInLockTaskMode(context)) {
            return true;
        }

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponentName = AbstractAppManager.getManager().
                getDeviceAdminReceiver(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // When this package is the device owner on API 21 or above, it whitelists itself and
            // the engine package for lock task. A whitelisted package enters lock task mode
            // without the user being asked to confirm.
            if (devicePolicyManager.isDeviceOwnerApp(context.getPackageName())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    devicePolicyManager.setLockTaskPackages(adminComponentName,
                        new String[]{context.getPackageName(), Const.getEnginePackageName()});
                }
            } else {
                Log.d(TAG, "This app is not the device owner!");
            }
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only whitelisted packages are permitted. Below API 21 control goes to the else
                // branch, which logs and returns false.
                if (devicePolicyManager.isLockTaskPermitted(context.getPackageName())) {
                    try {
                        // getAndDecrement lets counter values 5 down to 0 pass, so startLockTask
                        // is tried at most six times across the first call and every retry. When
                        // it returns -1, the runnable neither tries nor reposts, which ends the
                        // retries.
                        final AtomicInteger retriesLeft = new AtomicInteger(5);
                        // A no-argument Handler binds to the calling thread's Looper. On a thread
                        // without one it throws, and the outer catch turns that into false.
                        final Handler handler = new Handler();
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    try {
                                        if (retriesLeft.getAndDecrement() >= 0) {
                                            ((Activity) context).startLockTask();
                                        }
                                    } catch (Exception e) {
                                        Log.d(TAG, "", e);
                                        handler.postDelayed(this, 1000);
                                    }
                                }
                            }
                        };
                        runnable.run();

                        // If the first synchronous attempt did not leave the app in lock task
                        // mode, one more attempt is scheduled after 1000 ms. That attempt also
                        // uses the shared counter.
                        if (!isAppInLockTaskMode(context)) {
                            handler.postDelayed(runnable, 1000);
                        }

                        // True means the attempts were started, not that pinning was confirmed.
                        return true;
                    } catch (Exception e) {
                        // TODO: Do nothing if the screen pinning flow is already active
                        Log.e(TAG, "", e);
                    }
                    return false;
                }

                return false;
            } else {
                Log.d(TAG, "Kiosk Mode not permitted");
                return false;
            }
        } catch (Exception e) {
            // TODO: Receive a more specific exception
            Log.e(TAG, "Exception: " + e);
            return false;
        }
    }

    @Override
    public boolean unpinScreen(Context context) {
        // From API 21 upward this reports success whether or not the app was pinned, and below API
        // 21 it always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isAppInLockTaskMode(context)) {
                ((Activity) context).stopLockTask();
            } else {
                Log.e(TAG, "Cannot disable is lock is already not enabled.");
            }

            return true;
        }

        return false;
    }

    /**
     * Succeeds only when the manager's admin receiver is active, this package is the device owner
     * (checked from API 18), the API level is at least 21 and componentName is non-null. Any other
     * case logs and returns false.
     */
    protected static boolean setDefaultHomeActivity(final Context context, ComponentName componentName) {
        ComponentName adminComponentName = getManager().
                getDeviceAdminReceiver(context);
        DevicePolicyManager mDevicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!mDevicePolicyManager.isAdminActive(adminComponentName)) {
            Log.e(TAG, "This app is not a device admin!");
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!mDevicePolicyManager.isDeviceOwnerApp(context.getPackageName())) {
                Log.e(TAG, "This app is not the device owner!");
                return false;
            }
        }

        //TODO: do we need to add Intent.FLAG_ACTIVITY_CLEAR_TASK?
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addCategory(Intent.CATEGORY_HOME);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (componentName != null) {
                    // Clears the earlier persistent preferences of the launcher package and of the
                    // target package first, so only the new home mapping for MAIN with DEFAULT and
                    // HOME remains.
                    mDevicePolicyManager.clearPackagePersistentPreferredActivities(adminComponentName,
                            Const.getLauncherPackageName());
                    mDevicePolicyManager.clearPackagePersistentPreferredActivities(adminComponentName,
                            componentName.getPackageName());
                    mDevicePolicyManager.addPersistentPreferredActivity(adminComponentName,
                            intentFilter, componentName);

                    return true;
                } else {
                    Log.e(TAG, "Fail to set default Home: preferred home was not given");
                }
            }
        } catch (SecurityException e) {
            // A SecurityException from the policy manager is logged and turned into false instead
            // of propagating.
            Log.e(TAG, "Fail to set default Home: the Agent is probably not device-owner", e);
        }
        return false;
    }

    /**
     * componentName must be non-null. Its package name is read without a check, and only
     * SecurityException is caught. The same admin and device-owner checks as
     * setDefaultHomeActivity apply.
     */
    protected static boolean clearDefaultHomeActivity(final Context context, ComponentName componentName) {
        ComponentName adminComponentName = getManager().getDeviceAdminReceiver(context);
        DevicePolicyManager mDevicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!mDevicePolicyManager.isAdminActive(adminComponentName)) {
            Log.e(TAG, "This app is not a device admin!");
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!mDevicePolicyManager.isDeviceOwnerApp(context.getPackageName())) {
                Log.e(TAG, "This app is not the device owner!");
                return false;
            }
        }

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addCategory(Intent.CATEGORY_HOME);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Removes the persistent preferred activities of both the launcher package and the
                // given package. Below API 21 nothing is cleared and the result is false.
                mDevicePolicyManager.clearPackagePersistentPreferredActivities(adminComponentName,
                        Const.getLauncherPackageName());
                mDevicePolicyManager.clearPackagePersistentPreferredActivities(adminComponentName,
                        componentName.getPackageName());

                return true;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Fail to remove default Home : the Agent is probably not device-owner", e);
        }
        return false;
    }

    /**
     * Return false for API levels before Lollipop. Check ActivityManager#isInLockTaskMode for more
     * info.
     * {@link android.app.ActivityManager#isInLockTaskMode()}
     * @param context
     */
    private boolean isAppInLockTaskMode(Context context) {
        // A null ActivityManager or an API level below 21 counts as not pinned.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23, both pinned and locked states count as lock task mode, because
                // anything other than NONE returns true.
                return activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // isInLockTaskMode is the only query available on API 21 and 22.
                return activityManager.isInLockTaskMode();
            }
        }
        return false;
    }

}
