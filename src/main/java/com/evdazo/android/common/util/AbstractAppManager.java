/*
 * Base for a device-specific manager. getManager loads a concrete subclass by class name through
 * reflection, keeps it in the static INSTANCE and initializes it with the application context, so
 * context and devicePolicyManager are set before the instance methods that read them run. Most
 * methods are defaults that return false, null, -1 or "N/A", or do nothing, for subclasses to
 * override. installApp, uninstallApp and setDefaultLauncher must be supplied by the subclass. The
 * rest work through Android system services: reboot, date and time settings taken from engine
 * parameters, device time, battery health and home-launcher queries.
 */
package com.evdazo.android.common.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;

import com.evdazo.IMclAudioHelper;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.commons.addon.util.AddonPackage;
import com.evdazo.android.commons.addon.util.AddonPackagesKt;
import com.evdazo.android.voice.MclAudioHelper;
import com.evdazo.intent.Const;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class of the device manager. The actual implementation is loaded by reflection.
 */
public abstract class AbstractAppManager {

    private static final String TAG = AbstractAppManager.class.getSimpleName();
    /**
     * Set by getManager on its first call and reused by every later call; null until then.
     */
    protected static AbstractAppManager INSTANCE = null;
    public static final String EXTRA_PRIVILEGE_GRANTED_ACTION = "EXTRA_PRIVILEGE_GRANTED";
    public DevicePolicyManager devicePolicyManager;
    public Context context;

    /**
     * Public empty constructor, because of Reflection !!!
     */
    public AbstractAppManager(){}

    /**
     * Initialize properly the Manager.
     *
     * @param context The current running context
     */
    public void initialize(Context context){
        this.context   = context;
        // "device_policy" is the value of Context.DEVICE_POLICY_SERVICE; isDeviceAdminEnabled
        // queries this manager, so it needs initialize to have run first.
        devicePolicyManager = ((DevicePolicyManager)((Context)context).getSystemService("device_policy"));
    }

    /**
     * Upgrades a package.
     *
     * @param apkFilename The package apk filename
     * @return the installation result
     */
    public int upgradeApp(String apkFilename) {
        // By default an upgrade is a plain install of the same file, with the same result code.
        return installApp(apkFilename);
    }

    /**
     * Install package.
     *
     * @param apkFilename The package apk filename
     * @return the installation result
     */
    public abstract int installApp(String apkFilename);

    /**
     * Uninstall package.
     *
     * @param packageName The package name
     * @return the uninstallation result
     */
    public abstract int uninstallApp(String packageName);

    /**
     * Empty hook that a subclass can override to act before an install; it receives the installed
     * package info and the info of the new apk.
     */
    public void preInstallHook(PackageInfo pinfo,PackageInfo newApkPInfo){}

    public void preAgentInstallHook(){}

    /**
     * Set a package as default launcher.
     *
     * @param Package The launcher package name
     */
    public abstract void setDefaultLauncher(String Package);

    /**
     * Reboot system.
     */
    public void reboot(){
        try {
            // "power" is Context.POWER_SERVICE. PowerManager.reboot needs the REBOOT permission;
            // any exception, SecurityException included, is logged and swallowed, so the caller
            // gets no sign of failure.
            PowerManager pm = (PowerManager) context.getSystemService("power");
            pm.reboot(null);
        }catch (Exception e){
            Log.d("MclDroidJava","Fail to reboot. Cause:"+e.getMessage());
        }
    }

    /**
     * Applies the automatic time and time zone settings from the engine parameters.
     */
    public void configureDateTime() {
        MclParameterService paramService = MclEngineProxy.GetParameterService();
        if (paramService == null) {
            Log.e(TAG, "Cannot retrieve the parameter service.");
            return;
        }
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Get with a null default tells a missing key apart from false, so the auto settings
            // are only written when the parameter exists. Example: AutoTime true gives 1, written
            // to both auto_time and auto_time_zone.
            if (paramService.Get("DateTime.AutoTime", null) != null) {
                int autoTime = paramService.GetAsBool("DateTime.AutoTime", true) ? 1 : 0;
                // From API 17 these keys live in Settings.Global; older versions keep them in
                // Settings.System.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Settings.Global.putInt(context.getContentResolver(), "auto_time_zone", autoTime);
                    Settings.Global.putInt(context.getContentResolver(), "auto_time", autoTime);
                } else {
                    Settings.System.putInt(context.getContentResolver(), "auto_time_zone", autoTime);
                    Settings.System.putInt(context.getContentResolver(), "auto_time", autoTime);
                }
            }
            String timeZone = paramService.Get("DateTime.TimeZone", null);
            // A missing or empty zone leaves the system time zone unchanged; otherwise the value
            // is passed to AlarmManager as a time zone ID, for example "Europe/Paris".
            if (timeZone != null && !"".equals(timeZone)) {
                am.setTimeZone(timeZone);
            }
        } catch (SecurityException se) {
            Log.d(TAG, "Unsufficient rights for settings Time Zone options");
        }
    }

    public IMclAudioHelper getAudioHelper() {
        // Builds a new helper on each call, bound to the context stored by initialize.
        return new MclAudioHelper(context);
    }

    /**
     * Get an implementation of the Manager for the device.
     *
     * @return the device specific manager
     */
    public static AbstractAppManager getManager() {
        if (INSTANCE == null) {
            try {
                // The named class must be on the classpath and have a public no-argument
                // constructor, which newInstance calls.
                Class<?> appmgr = Class.forName("com.evdazo.manager.AppManager");
                INSTANCE = (AbstractAppManager) appmgr.newInstance();
            } catch (InstantiationException e) {
                Log.e("APP MANAGER", "Cannot instantiate app manager implementation : instantiation exception", e);
            } catch (IllegalAccessException e) {
                Log.e("APP MANAGER", "Cannot instantiate app manager implementation : illegal access exception", e);
            } catch (ClassNotFoundException e) {
                Log.e("APP MANAGER", "Cannot instantiate app manager implementation : class not found exception", e);
            }
            // The instance is always initialized with the application context rather than an
            // activity context.
            INSTANCE.initialize(MclAndroidApplication.applicationContext);
        }
        return INSTANCE;
    }

    /**
     * Enables or disables the Home button.
     *
     * @param enable true to enable it, false to disable it
     * @return true if succeed otherwise false
     */
    public boolean enableHomeButton(boolean enable){
        return false;
    }

    /**
     * Force enable Home button.
     *
     * @param enable true to enable it, false to disable it
     * @return true if succeed otherwise false
     */
    public boolean forceEnableHomeButton(boolean enable) {
        // By default forcing behaves exactly like enableHomeButton, so it returns false unless a
        // subclass overrides one of them.
        return enableHomeButton(enable);
    }

    public boolean executeExitHook(Activity activity){
        return false;
    }

    // Manage device admin
    public boolean isDeviceAdminEnabled() {
        // True when the receiver component built by getDeviceAdminReceiver is an active device
        // admin.
        return devicePolicyManager.isAdminActive(getDeviceAdminReceiver(context));
    }

    public ComponentName getDeviceAdminReceiver(Context paramContext) {
        // The package comes from Const.getLauncherPackageName(), not from paramContext, which this
        // default does not use.
        return new ComponentName(Const.getLauncherPackageName(),"com.evdazo.android.common.util.admin.MclDeviceAdminReceiver");
    }

    public void disableKioskMode(Context context){
        // Clears the preferred activities recorded for this app's package, such as its choice as
        // default home, so the system asks again.
        context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
    }

    public void enableKioskMode(Context context,ComponentName cm){
    }

    public boolean clearRecentAppsIfRequired(Context context){
        // Recents are cleared only in kiosk mode; with the defaults both checks return false, so
        // nothing happens unless a subclass overrides them.
        if(this.isKioskMode(context))
            return this.clearRecentApps(context);
        else
            return false;
    }

    public boolean clearRecentApps(Context context){
       return false;
    }

    public boolean isKioskMode(Context context){
        return false;
    }

    public boolean isUsingAndroidKioskMode(Context context){
        return false;
    }

    public boolean isKioskModeAvailable(){ return false; }

    public void setKioskMode(Context context,boolean mode){
    }

    public boolean pinScreen(Context context){
        return false;
    }

    public boolean unpinScreen(Context context){
        return false;
    }

    /**
     * The default passes the key event through unchanged.
     */
    public KeyEvent PreTranslate(KeyEvent k){
        return k;
    }

    /**
     * Translate vendor key value to MCL key code
     *
     * @param k : KeyEvent emitted by the device
     * @return MCL code for the keypress
     */
    public int TranslateToMBButton(KeyEvent k){
        // 0 is the default result, for every key event.
        return 0;
    }

    /**
     * Whether the engine is allowed to set the device time.
     *
     * @return true if the engine can set the time, false otherwhise
     */
    public boolean engineCanSetTime(){
        return true;
    }

    /**
     * Whether the system Time Zone is correct.
     *
     * @return true if correct, false otherwise
     */
    public boolean isTimeZoneCorrect(){ return true; }

    public String getConstructorSoftwareVersion(){
        return null;
    }

    public String getConstructorSoftwareLabel(){
        return null;
    }

    public void onDesktopResume(Context context){
    }

    public void release(){ }

    public boolean setDeviceTime(Date newTime) {
        boolean success;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            // Date.getTime() gives milliseconds since the epoch, the unit AlarmManager.setTime
            // takes; a null date raises NullPointerException, which the generic catch turns into
            // false.
            am.setTime(newTime.getTime());
            success = true;
        } catch (SecurityException se) {
            // SecurityException is caught before the generic Exception so that a missing
            // permission gets its own log message.
            Log.e("MclDroidJava","SetTime failed due to insuffisant permission");
            success = false;
        } catch (Exception ex) {
            Log.e("MclDroidJava","SetTime failed due to :"+ex.getMessage(),ex);
            success = false;
        }
        return success;
    }

    public boolean configureGlobalProxy(String server,int port,String username,String password,String excludes,String exclusionlist) {
        return false;
    }

    public List<AddonPackage> getInstalledAddons(Context context) {
        return AddonPackagesKt.getInstalledAddons(context);
    }

    public int setupWifi(String SSID, String password, String encryption){
        // -1 is the default result when the subclass gives no Wi-Fi setup.
        return -1;
    }

    public String getUserBlockedMessage(){ return null; }

    public boolean activationOfExtraPrivilegeNeeded(){ return false; }

    public void requestExtraPrivileges(Activity activity){ }

    public void requestExtraPrivilegesUnconditionnaly(Activity activity){}

    public int getBatteryHealth(){
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
        // intent without subscribing; this uses the application context, not the context field.
        Intent batteryStatus = MclAndroidApplication.getAppContext().registerReceiver(null, ifilter);
        int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        // Health is reduced to two values: BATTERY_HEALTH_GOOD gives 100, every other state,
        // unknown or overheat included, gives 0.
        if (health == BatteryManager.BATTERY_HEALTH_GOOD){
            return 100;
        }
        return 0;
    }

    public void onBeforeStartExternalApp(Context context) {
    }

    public List<Pair<String, String>> getWarnings() {
        return new ArrayList<>();
    }

    public static boolean isDesktopActivityDefaultLauncher(Context context) {
        // Checks whether this app's own package is the default home app.
        return isDefaultLauncher(context, context.getPackageName());
    }
    static public boolean isDefaultLauncher(Context context, String launcherPackageName) {
        boolean result = false;
        // The returned list is not used; the call only queries the package manager.
        getAllLaunchers(context);

        ArrayList<ComponentName> prefActList = new ArrayList<>();
        IntentFilter homefilter = new IntentFilter(Intent.ACTION_MAIN);
        homefilter.addCategory(Intent.CATEGORY_HOME);
        homefilter.addCategory(Intent.CATEGORY_DEFAULT);

        ArrayList<IntentFilter> myHomeFilters = new ArrayList<>();
        myHomeFilters.add(homefilter);
        PackageManager pm = context.getPackageManager();
        // Fills prefActList with the preferred activities of that package that match the
        // MAIN/HOME/DEFAULT filter.
        pm.getPreferredActivities(myHomeFilters, prefActList, launcherPackageName);

        // True only for exactly one match whose package name contains the given name. This is a
        // substring test, so "com.a" also matches "com.ab". No match, or several, gives false.
        if ((prefActList.size() ==1) && (prefActList.get(0).getPackageName().contains(launcherPackageName))) {
            result = true;
        } else {
            result=false;
        }
        return result;
    }

    public static ArrayList<android.content.pm.ApplicationInfo> getAllLaunchers(Context context) {
        ArrayList<android.content.pm.ApplicationInfo> allLaunchers = new ArrayList<>();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        launcherIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Flags 0 resolves every activity that answers the HOME and DEFAULT categories.
        ArrayList<ResolveInfo> launchersList = (ArrayList<ResolveInfo>)context.getPackageManager().queryIntentActivities(launcherIntent, 0);

        for (ResolveInfo res : launchersList) {
            // One entry per resolved activity, so a package with two home activities appears
            // twice.
            allLaunchers.add(res.activityInfo.applicationInfo);
        }

        return allLaunchers;
    }

    /**
     * Fixed defaults: "NONE" for the Knox version, an empty addon map, "N/A" for the device and
     * battery details, and no proxy authentication support.
     */
    public String getKnoxVersion() { return "NONE"; }
    public Map<String,String> getDefaultAddons(Context context) { return new HashMap<String,String>(); }
    public String getSysDeviceDate() { return "N/A"; }
    public String getBatteryManufacturingDate() { return "N/A"; }
    public String getBatterySerialNumber() { return "N/A"; }
    public String getBatteryChargeCycles() { return "N/A"; }
    public boolean hasProxyAuthSupport(){ return false; }
}
