package com.evdazo.android.mcllauncher;

import android.os.FileObserver;

import java.io.File;
import java.util.Locale;

/**
 * Watches the base directory for writes, creations and deletions of the launcher ini files and
 * reloads the singleton config when one changes.
 */
public class AppLauncherIniFileWatcher extends FileObserver {

	private final File watchedDir;

	public AppLauncherIniFileWatcher(String path) {
		super(path, FileObserver.CLOSE_WRITE | FileObserver.CREATE | FileObserver.DELETE);
		watchedDir = new File(path);
	}

	@Override
	public void startWatching() {
		// Loads existing files before watching starts. desktop.ini is read first and
		// applauncher.ini second, so applauncher.ini wins when both exist.
		if(watchedDir.exists()) {
			if(watchedDir.listFiles() != null) {

				for (File f : watchedDir.listFiles()) {
					if (f.getName().toLowerCase(Locale.US).endsWith("desktop.ini")) {
						AppLauncherConfig.getConfig().reload(f);
						break;
					}
				}

				for (File el : watchedDir.listFiles()) {
					if(el.getName().toLowerCase(Locale.US).endsWith("applauncher.ini")) {
						AppLauncherConfig.getConfig().reload(el);
						break;
					}
				}
			}
		}
		super.startWatching();
	}

	@Override
	public void onEvent(int event, String path) {
		if(path.toLowerCase(Locale.US).endsWith("desktop.ini")
				|| path.toLowerCase(Locale.US).endsWith("applauncher.ini")) {

			switch (event) {
				case FileObserver.CLOSE_WRITE:
					AppLauncherConfig.getConfig().reload(new File(watchedDir, path));
					break;

				case FileObserver.CREATE:
					AppLauncherConfig.getConfig().reload(new File(watchedDir, path));
					break;

				// After a delete, the settings are emptied and any remaining ini file is reloaded.
				case FileObserver.DELETE :
					AppLauncherConfig.getConfig().clear();
					startWatching();  //start watching for a new applauncher.ini file
					break;
			}
		}
	}

}
