/*
 * Holds string constants that name activities, intent actions, services and manifest keys, plus
 * static helpers that derive related package names and a user-agent string from the running
 * application's package name. Each helper reads the package name through
 * MclAndroidApplication.getAppContext(), so that context must already be available. Related
 * package names are derived by swapping one of the ".engine", ".agent" and ".client" segments for
 * another. The user agent is built lazily once and cached in a static field, while the admin
 * script directory is a static value that callers set and read.
 */
package com.evdazo.intent;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.PackageManager;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.SystemPropertiesProxy;

import java.io.File;

public class Const {
    /**
     * Stays null until setAdminScriptDirectory is called.
     */
    private static File adminScriptDirectory;

    public static final String PAIRING_ACTIVITY = "com.evdazo.android.mcllauncher.PairingActivity";
    public static final String CONFIGURE = "com.evdazo.android.mcllauncher.ConfigureActivity";
    public static final String DEVICE_INFO = "com.evdazo.android.mcllauncher.DeviceInfo";
    public static final String UNPAIRING_ACTIVITY = "com.evdazo.android.mcllauncher.UnpairingActivity";
    public static final String DESKTOP_ACTIVITY = "com.evdazo.android.mcllauncher.DesktopActivity";
    public static final String ADMIN_ENABLED = "com.evdazo.android.mcllauncher.AdminEnabled";
    public static final String ADMIN_DISABLED = "com.evdazo.android.mcllauncher.AdminDisabled";
    public static final String CLONE_ACTIVITY = "com.evdazo.android.mcllauncher.pairing.CloneActivity";
    public static final String JDM_MAINACTIVITY_CLASSNAME = "com.evdazo.android.displaymanager.JdmMainActivity";
    static final public String MCLAPP_START = "com.evdazo.android.mclapp.action.ACTION_MCLAPP_START";
    static final public String MCLAPP_TERMINATE = "com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE";
    static final public String MCLSUBTHREAD_TERMINATE = "com.evdazo.android.mclapp.action.ACTION_SUBTHREAD_TERMINATE";
    /**
     * Cache for getUserAgent; null until the first call builds it.
     */
    static private String userAgent;
    public static final String DEFAULT_HOME_ACTIVITY = "com.evdazo.android.mcllauncher.LoadingAlias";

    public static final String MCL_APP_NAME_ATTRIBUTE = "com.evdazo.mclapp.name";
    public static final String MCL_APP_SPLASH = "com.evdazo.mclapp.splash";
    public static final String MCL_APP_SPLASH_PORTRAIT = "com.evdazo.mclapp.splash_portrait";
    public static final String MCL_APP_SPLASH_LANDSCAPE = "com.evdazo.mclapp.splash_landscape";
    public static final String IS_SYSTEM_APP_ATTRIBUTE = "com.evdazo.mclapp.issystemapp";
    public static final String AUTOLOGOUT_ON_EXIT = "com.evdazo.mclapp.autoLogoutOnExit";
    public static final String KILL_PROCESS_ON_APP_EXIT = "com.evdazo.mclapp.killprocessonexit";
    public static final String FORCE_EXIT_ON_IDLE_TIMEOUT = "com.evdazo.mclapp.forceexitonidletimeout";
    public static final String MCL_APP_LAUNCH_TYPE = "com.evdazo.mclapp.launchtype";
    /**
     * Each of these statements declares two constants: a service class name and its action.
     */
    static final public String MCL_ENGINE_SERVICE_CLASSNAME = "com.evdazo.android.engine.AppLauncherService", APPLAUNCHER_SERVICE_ACTION = "com.evdazo.android.APPLAUNCHER";
    static final public String MCL_ADMIN_SERVICE_CLASSNAME = "com.evdazo.android.agent.BackgroundEngineService", BG_ENGINE_SERVICE_ACTION = "com.evdazo.android.BACKGROUNDENGINE";
    static final public String STAGING = "com.evdazo.android.mcllauncher.configure.StagingActivity";
    /**
     * The first call builds the string through initUserAgent, and later calls return the cached
     * value.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            initUserAgent();
        }
        return userAgent;
    }
    /**
     * Builds a string such as "Android/MclEngine <versionName> (<manufacturer>/<brand>)". When the
     * package info lookup fails, the version and the space before it are left out.
     */
    private static String initUserAgent() {
        final String productBrand = SystemPropertiesProxy.get(MclAndroidApplication.getAppContext(), "ro.product.brand");
        final String productModel = " (" + SystemPropertiesProxy.get(MclAndroidApplication.getAppContext(), "ro.product.manufacturer") + "/" + productBrand + ")";
        String packageName = MclAndroidApplication.getAppContext().getPackageName();
        // The checks run in order, so a package name containing both ".engine" and ".agent" is
        // labelled as the engine.
        if (packageName.contains(".engine")) {
            try {
                userAgent = "Android/MclEngine " + MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(MclAndroidApplication.getAppContext().getPackageName(), 0).versionName + productModel;
            } catch (PackageManager.NameNotFoundException ignored) {
                userAgent = "Android/MclEngine" + productModel;
            }
        } else if (packageName.contains(".agent")) {
            try {
                userAgent = "Android/MclAgent " + MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(MclAndroidApplication.getAppContext().getPackageName(), 0).versionName + productModel;
            } catch (PackageManager.NameNotFoundException ignored) {
                userAgent = "Android/MclAgent" + productModel;
            }
        } else if (packageName.contains(".client")) {
            // For client packages, the label depends on whether the current process name contains
            // "engineProcess".
            if (isEngineProcess()) {
                try {
                    userAgent = "Android/MclClient(engine) " + MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(MclAndroidApplication.getAppContext().getPackageName(), 0).versionName + productModel;
                } catch (PackageManager.NameNotFoundException ignored) {
                    userAgent = "Android/MclClient(engine)" + productModel;
                }
            } else {
                try {
                    userAgent = "Android/MclClient(agent) " + MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(MclAndroidApplication.getAppContext().getPackageName(), 0).versionName + productModel;
                } catch (PackageManager.NameNotFoundException ignored) {
                    userAgent = "Android/MclClient(agent)" + productModel;
                }
            }
        } else {
            try {
                // For any other package, the package name itself is used as the label.
                userAgent = "Android/" + packageName + MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(MclAndroidApplication.getAppContext().getPackageName(), 0).versionName + productModel;
            } catch (PackageManager.NameNotFoundException ignored) {
                userAgent = "Android/" + packageName + productModel;
            }

        }

        return userAgent;
    }

    public static File getAdminScriptDirectory() {
        return adminScriptDirectory;
    }

    public static void setAdminScriptDirectory(File adminScriptDirectory) {
        Const.adminScriptDirectory = adminScriptDirectory;
    }

    /**
     * indexOf > 0 ignores a match at index 0. Otherwise ".agent" becomes ".engine", for example
     * "x.agent" gives "x.engine", and a name with neither segment is returned unchanged.
     */
    public static String getEnginePackageName() {
        String currentPackageName = MclAndroidApplication.getAppContext().getPackageName();
        if (MclAndroidApplication.getAppContext().getPackageName().indexOf(".engine") > 0) {
            return currentPackageName;
        } else {
            return currentPackageName.replace(".agent", ".engine");
        }
    }

    /**
     * The reverse of getEnginePackageName: "x.engine" gives "x.agent", and any other name is
     * returned as it is.
     */
    public static String getLauncherPackageName() {
        String currentPackageName = MclAndroidApplication.getAppContext().getPackageName();
        if (MclAndroidApplication.getAppContext().getPackageName().indexOf(".engine") > 0) {
            return currentPackageName.replace(".engine", ".agent");
        } else {
            return currentPackageName;
        }
    }

    /**
     * Returns the current package name whatever segment it contains.
     */
    public static String getClientPackageName() {
        return MclAndroidApplication.getAppContext().getPackageName();

    }

    /**
     * "x.engine" gives "x.agent"; a ".client" name has no ".engine" to replace, so it is returned
     * unchanged.
     */
    public static String getAgentPackageName() {
        String currentPackageName = MclAndroidApplication.getAppContext().getPackageName();
        if ((currentPackageName.indexOf(".agent")) > 0) {
            return currentPackageName;
        } else {
            return currentPackageName.replace(".engine", ".agent");
        }
    }

    /**
     * Unlike getEnginePackageName, this also maps ".client" to ".engine", and it returns an empty
     * string when none of the three segments appears.
     */
    public static String getEngineName() {
        String packageName = MclAndroidApplication.getAppContext().getPackageName();
        if (packageName.contains(".engine")) {
            return packageName;
        } else if (packageName.contains(".agent")) {
            return packageName.replace(".agent", ".engine");
        } else if (packageName.contains(".client")) {
            return packageName.replace(".client", ".engine");
        }
        return "";

    }

    /**
     * Maps any of the three segments to ".client", checked in the order shown, or returns an empty
     * string when none matches.
     */
    public static String getClientName() {
        String packageName = MclAndroidApplication.getAppContext().getPackageName();
        if (packageName.contains(".client")) {
            return packageName;
        } else if (packageName.contains(".agent")) {
            return packageName.replace(".agent", ".client");
        } else if (packageName.contains(".engine")) {
            return packageName.replace(".engine", ".client");
        }
        return "";
    }

    /**
     * Maps any of the three segments to ".agent", checked in the order shown, or returns an empty
     * string when none matches.
     */
    public static String getAgentName() {
        String packageName = MclAndroidApplication.getAppContext().getPackageName();
        if (packageName.contains(".agent")) {
            return packageName;
        } else if (packageName.contains(".client")) {
            return packageName.replace(".client", ".agent");
        } else if (packageName.contains(".engine")) {
            return packageName.replace(".engine", ".agent");
        }
        return "";
    }

    /**
     * These three checks use indexOf > 0, so a package name that starts with the segment does not
     * count.
     */
    public static boolean isAgentContext() {
        return (MclAndroidApplication.getAppContext().getPackageName().indexOf(".agent")) > 0;
    }

    public static boolean isClientContext() {
        return (MclAndroidApplication.getAppContext().getPackageName().indexOf(".client")) > 0;
    }

    public static boolean isEngineContext() {
        return (MclAndroidApplication.getAppContext().getPackageName().indexOf(".engine")) > 0;
    }

    /**
     * True when the installed versionName contains "999" anywhere, for example "2.9990" as well as
     * "9999"; false when the package info cannot be found.
     */
    public static boolean is9999Version(){
        boolean is9999Version = false;

        try {
            is9999Version = MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(MclAndroidApplication.getAppContext().getPackageName(), 0).versionName.indexOf("999") > -1;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return is9999Version;
    }

    /**
     * Looks up the entry whose pid matches this process and tests its name. The loop stops at the
     * first pid match, and the method returns false when no entry matches.
     */
    public static boolean isEngineProcess(){
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) MclAndroidApplication.getAppContext().getSystemService(Activity.ACTIVITY_SERVICE);

        for(ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                if(processInfo.processName.contains("engineProcess")){
                    return true;
                }
                break;
            }
        }
        
        return false;
    }

    /**
     * Returns "N/A" when the named package is not installed.
     */
    public static String getPackageVersionName(String packageName){
        try {
            return MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "N/A";
        }
    }
}
