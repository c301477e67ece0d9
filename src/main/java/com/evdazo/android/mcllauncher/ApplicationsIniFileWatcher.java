/*
 * Keeps the desktop's application list in step with applications.ini.
 * startWatching(DesktopActivity) records the desktop, loads the file once if it exists, then
 * starts the FileObserver. From then on, onEvent reloads the shared AppLauncherApplicationsConfig
 * each time that file is written or created.
 */
package com.evdazo.android.mcllauncher;

import android.os.FileObserver;

import java.io.File;

/**
 * Watches the apps directory for applications.ini being written or created and reloads the
 * applications configuration of the desktop when it changes.
 */
public class ApplicationsIniFileWatcher extends FileObserver {

    private static final String APPLICATIONS_INI = "applications.ini";

    private final File watchedDir;
    private DesktopActivity desktop;

    public ApplicationsIniFileWatcher(String path) {
        super(path, FileObserver.CLOSE_WRITE | FileObserver.CREATE);
        watchedDir = new File(path);
    }

    /**
     * Loads the current applications.ini, if any, then watches for changes made to it.
     */
    public void startWatching(DesktopActivity ctx) {
        desktop = ctx;
        File config = new File(watchedDir, APPLICATIONS_INI);
        if (config.exists()) {
            AppLauncherApplicationsConfig.getConfig().reload(config, desktop);
        }
        startWatching();
    }

    @Override
    public void onEvent(int event, String path) {
        // FileObserver gives the name relative to the watched directory; the match ignores case,
        // and every other file in the directory is ignored.
        if (path != null && APPLICATIONS_INI.equalsIgnoreCase(path)) {
            AppLauncherApplicationsConfig.getConfig().reload(new File(watchedDir, path), desktop);
        }
    }
}
