/*
 * Common view of every desktop application type: its identity, directory, existence check, icons,
 * splash image, properties and component list. The desktop can then handle MCL, external and web
 * applications alike through one type.
 */
package com.evdazo.android.common.util;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

/**
 * An application shown on the desktop, as described by the descriptor file of its directory:
 * an MCL application, an external Android application or a web application.
 */
public interface IApplicationInfo {

    String getName();

    String getCode();

    String getVersion();

    String getAppDirName();

    /** @return the name of the descriptor file the application was read from */
    String getConfigFileName();

    boolean applicationExists();

    boolean isSystemApp();

    /** @return the splash image file name for the given Configuration orientation, or null */
    String getSplashFileName(int orientation);

    Bitmap getIcon(int targetSize);

    Bitmap getIconDisabled(int targetSize);

    MclProperties getMclProperties();

    String getApplicationTargetPath();

    /** @return component name to file name, from the COMPONENTS section, or null without one */
    LinkedHashMap<String, String> getPdkComponents();
}
