/*
 * Device manager with no manufacturer API. Install and uninstall requests are declined with result
 * 1, so callers use their own fallback. setDefaultLauncher resolves the package's home activity
 * and passes it to the base class, and all other behaviour comes from AbstractScreenPinAppManager.
 */
package com.evdazo.manager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.evdazo.android.common.util.AbstractScreenPinAppManager;

/**
 * The device manager of this build, loaded by name by AbstractAppManager.getManager(): a device
 * without a manufacturer API. Kiosk mode uses the Android screen-pinning API of the base class.
 * Package installs and removals are left to the default Android ways (result 1).
 */
public class AppManager extends AbstractScreenPinAppManager {

    /** Result telling the caller that this manager did not handle the request. */
    private static final int NOT_HANDLED = 1;

    /**
     * There is no state to set up; setDefaultLauncher uses the inherited context.
     */
    public AppManager() {
    }

    /**
     * @return 1: there is no manufacturer install API; the caller falls back to the package
     * manager or to the manual install directory
     */
    @Override
    public int installApp(String apkFilename) {
        Log.d("MclDroidJava", "AppManager: no manufacturer install API for " + apkFilename);
        return NOT_HANDLED;
    }

    /**
     * @return 1: there is no manufacturer uninstall API; the caller falls back to the package manager
     */
    @Override
    public int uninstallApp(String packageName) {
        Log.d("MclDroidJava", "AppManager: no manufacturer uninstall API for " + packageName);
        return NOT_HANDLED;
    }

    /**
     * Makes the HOME activity of the package the persistent default home (needs the device owner role).
     */
    @Override
    public void setDefaultLauncher(String packageName) {
        // MAIN with the HOME and DEFAULT categories, limited to the package, matches the
        // activities that can act as the default home.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        homeIntent.setPackage(packageName);
        // Only the first match is used, and the method returns right after it; when nothing
        // matches, the error is logged and nothing changes.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(homeIntent, 0)) {
            setDefaultHomeActivity(context, new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            return;
        }
        Log.e("MclDroidJava", "AppManager: no home activity in " + packageName);
    }
}
