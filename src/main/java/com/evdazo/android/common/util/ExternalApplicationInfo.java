/*
 * Describes a desktop entry that launches another installed Android package, reading its name,
 * code, version, splash and package name from the descriptor properties. Existence is checked live
 * against the package manager, so an entry whose package has been uninstalled reports false.
 */
package com.evdazo.android.common.util;

import android.content.pm.PackageManager;

import com.evdazo.android.MclAndroidApplication;

import java.io.File;

/**
 * An installed Android application shown on the desktop (APP_EXEC.Action=EXE); the package to
 * launch is given by APP_EXEC.Package.
 */
public class ExternalApplicationInfo extends AbstractApplicationInfo {

    public ExternalApplicationInfo(MclProperties props, File appDir) {
        super(props, appDir, false);
    }

    public String getPackageName() {
        return get("APP_EXEC", "Package");
    }

    /**
     * @return true when the package is installed on the device
     */
    @Override
    public boolean applicationExists() {
        // With no package property there is nothing to launch, so this is reported as not
        // existing.
        String packageName = getPackageName();
        if (packageName == null) {
            return false;
        }
        try {
            // Flag 0 asks for basic package info only. NameNotFoundException is the signal that
            // the package is not installed.
            MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public String getConfigFileName() {
        // The descriptor file name is fixed and the same for every external application.
        return "_.inf";
    }

    @Override
    public String getAppDirName() {
        return getAppDir().getName();
    }

    @Override
    public String getName() {
        return get("INFO", "Name");
    }

    @Override
    public String getCode() {
        return get("INFO", "Code");
    }

    @Override
    public String getVersion() {
        return get("INFO", "Version");
    }

    @Override
    public String getSplashFileName(int orientation) {
        // The orientation is ignored, so one splash image serves both orientations.
        return get("APP_EXEC", "Splash");
    }
}
