/*
 * Watches an APK install directory on a background thread and reacts when its contents change. run
 * polls every 2000 ms, hashing the directory with DigestUtils.md5Dir and comparing the hash with
 * the last one seen. A new hash calls changeDetected, which passes each file to processFile and
 * then asks the notifier to refresh the engine's installed status. processFile keeps an archive
 * that needInstall accepts and deletes any other. stopWatching and startWatching share the stopped
 * flag and MONITOR: while stopped, the thread waits on MONITOR with no timeout; startWatching
 * cleans both directories, processes the current files, then clears the flag and notifies the
 * thread to resume.
 */
package com.evdazo.android.mcllauncher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.Notifier;
import com.evdazo.android.common.util.crypto.DigestUtils;
import com.evdazo.intent.Const;

import java.io.File;
import java.io.IOException;

public class ApkInstallDirObserver extends Thread {

	private File observed;
	private static ApkInstallDirObserver INSTANCE;
	private static long INTERVAL = 2000;
	private boolean stopped = false;
	private int fileCount = 0;
	/**
	 * Last seen directory hash; the first poll calls changeDetected whenever the directory's hash
	 * differs from this starting digest.
	 */
	private String current = DigestUtils.md50byte();

    /**
     * Lock used only for wait/notify between the polling loop and startWatching.
     */
    private final Object[] MONITOR = new Object[0];

	public ApkInstallDirObserver(File observed) {
		super("Observer " + observed.getPath());
		this.observed = observed;
	}

	@Override
	public void run() {
		while (true) {
			if (!stopped) {
				String md5 = DigestUtils.md5Dir(observed);
				if (!current.equals(md5)) {
					// The hash is stored before processing, so each change is handled once and
					// unchanged polls do no file work.
					current = md5;
					changeDetected();
				}
			}
            synchronized(MONITOR) {
                try {
                    // Waiting on MONITOR instead of sleeping lets startWatching wake the thread at
                    // once with notify; while stopped, the wait has no timeout, so the loop stays
                    // parked until notified.
                    if(stopped) {
                        MONITOR.wait();
                    }
                    else {
                        MONITOR.wait(INTERVAL);
                    }
                }
                catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
		}
	}

	public void changeDetected() {
        android.util.Log.v("MclDroidJava", "ApkInstallDirObserver changeDetected ");

        File[] files = observed.listFiles();
        if (files != null) {
            for(File file : files) {
                processFile(file);
            }
        }

        // The notifier may not exist yet, so the refresh is skipped when there is none.
        if(Notifier.NotifierHolder.getInstance() != null) {
            Notifier.NotifierHolder.getInstance().refreshEngineInstalledStatus(null);
        }
    }

    public static void cleanupPublicReadableDir(Context context) {
        File[] files = FileUtils.getPublicReadableDir().listFiles();
        cleanupInstallDir(context, files);
    }

    public static void cleanupApkInstallDir(File observed, Context context) {
        File[] files = observed.listFiles();
        cleanupInstallDir(context, files);
    }

    private static void cleanupInstallDir(Context context, File[] files) {
        if (files == null) {
            return;
        }

        // Only plain files ending in .apk whose package and version match an installed agent or
        // engine are deleted; directories, other names and other packages are kept.
        if (files.length > 0) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    if (file.getName().endsWith(".apk")) {
                        if (isCurrentlyInstalledAgentOrEngine(context, file)) {
                            FileUtils.deleteFolderOrFile(file);
                        }
                    }
                }
            }
        }
    }


    private void processFile(File file) {
        try {
            // An archive worth installing is kept and the notifier is refreshed; anything else,
            // including a file PackageManager cannot read as a package, is deleted.
            if(needInstall(file)) {
                Notifier.NotifierHolder.getInstance().refreshEngineInstalledStatus(null);
            }
            else {
                try {
                    org.apache.commons.io.FileUtils.forceDelete(file);
                } catch (IOException e) {
                    Log.e("MclDroidJava", "Unable to delete useless apk", e);
                }
            }
        }
        catch (NullPointerException e) {
            Log.e("MCL", "Notifier not ready");
        }
    }

	public void stopWatching() {
		this.stopped = true;
	}

	public void startWatching() {

        cleanupPublicReadableDir(MclAndroidApplication.applicationContext);
        cleanupApkInstallDir(observed, MclAndroidApplication.applicationContext);

        File[] files = observed.listFiles();

        if(files != null) {
            for(File file : files) {
                processFile(file);
            }
        }

        this.stopped = false;
        synchronized(MONITOR) {
            MONITOR.notify();
        }
	}
	
	/**
	 * True when any signature in s1 equals any in s2; an empty array on either side gives false.
	 */
	private static boolean matchingSigs(Signature[] s1, Signature[] s2) {
		for(Signature aS1 : s1) {
			for(Signature aS2 : s2) {
				if(aS1.equals(aS2)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Decides whether an archive should stay for installation. It returns false when
	 * PackageManager cannot parse the file and true when its package is not installed. For the
	 * agent or engine it returns true only when the versionName differs from the installed one,
	 * and for any other installed package it returns true.
	 */
	public static boolean needInstall(File file) {

		// Wait until the file size stops changing (copy finished)
		long lastLength = -2;
		long length = file.length();

        Object[] monitor = new Object[0];
		// Trace: a file growing from 500 to 800 bytes sets lastLength to 500, waits 100 ms, reads
		// 800, loops, waits again, reads 800 and exits. Because lastLength starts at -2, which no
		// length can equal, at least one 100 ms wait always happens.
		while(length != lastLength) {
            lastLength = length;
            synchronized(monitor) {
                try {
                    monitor.wait(100);
                }
                catch(InterruptedException e) {
                    e.printStackTrace();
                }
                length = file.length();
            }
		}

        Context context = MclAndroidApplication.getAppContext();
        PackageManager packageManager = context.getPackageManager();

        PackageInfo candidateInfo = packageManager.getPackageArchiveInfo(
                file.getAbsolutePath(), 0);

        if(candidateInfo == null) {
            return false;
        }

        PackageInfo currentInfo = null;
        try {
            currentInfo = packageManager.getPackageInfo(candidateInfo.packageName, 0);
            if (candidateInfo.packageName.equals(Const.getAgentPackageName())) {
                return !candidateInfo.versionName.equals(currentInfo.versionName);
            } else if (candidateInfo.packageName.equals(Const.getEnginePackageName()) && currentInfo != null) {
                return !candidateInfo.versionName.equals(currentInfo.versionName);
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * True only when the archive is the agent or engine package and its versionName equals the
     * installed one, so the archive duplicates what is installed; unreadable archives, other
     * packages and uninstalled packages give false.
     */
    public static boolean isCurrentlyInstalledAgentOrEngine(Context context, File file) {

        PackageManager packageManager = context.getPackageManager();

        PackageInfo candidateInfo = packageManager.getPackageArchiveInfo(
                file.getAbsolutePath(), 0);

        if(candidateInfo == null) {
            return false;
        }

        PackageInfo currentInfo = null;
        try {
            currentInfo = context.getPackageManager().getPackageInfo(candidateInfo.packageName, 0);
            if (candidateInfo.packageName.equals(Const.getAgentPackageName())) {
                return candidateInfo.versionName.equals(currentInfo.versionName);
            } else if (candidateInfo.packageName.equals(Const.getEnginePackageName())) {
                return currentInfo != null && candidateInfo.versionName.equals(currentInfo.versionName);
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void purgeApkInstallDir(Context context) {

        Log.e("MclDroidJava", "Purge install dir 1");

        // The directory path comes from the engine proxy's file-location lookup for the
        // install-directory key.
        File dir = new File(MclEngineProxy.GetFileLocation("<APKINSTALL>"));

        Log.e("MclDroidJava", "Purge install dir 2");

        File[] files = dir.listFiles();

        if (files != null) {

            Log.e("MclDroidJava", "Purge install dir 3");

            for (File file : files) {
                // Only archives approved by safeToDeleteArchive are deleted; a failed delete is
                // logged and the loop continues.
                if (safeToDeleteArchive(context, file)) {

                    Log.e("MclDroidJava", "Purge install dir 4");
                    try {

                        Log.e("MclDroidJava", "Purge install dir 5");
                        org.apache.commons.io.FileUtils.forceDelete(file);
                    } catch (IOException e) {
                        Log.e("MclDroidJava", "Unable to delete useless apk", e);
                    }
                }
            }
        }

        try {
            Notifier.NotifierHolder.getInstance().refreshEngineInstalledStatus(null);
        } catch (NullPointerException e) {
            Log.e("MCL", "Notifier not ready");
        }
    }


    /**
     * Unlike needInstall, this answers for any package. An unparsable file or an installed package
     * with the same versionName is deletable, while an uninstalled package or a different version
     * is kept.
     */
    public static boolean safeToDeleteArchive(Context context, File file) {

        PackageManager packageManager = context.getPackageManager();

        PackageInfo candidateInfo = packageManager.getPackageArchiveInfo(
                file.getAbsolutePath(), 0);

        if(candidateInfo == null) {
            return true;
        }

        PackageInfo currentInfo = null;
        try {
            currentInfo = context.getPackageManager().getPackageInfo(candidateInfo.packageName, 0);
            return candidateInfo.versionName.equals(currentInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * True when the archive parses and its package name is the engine's.
     */
    public static boolean isEngine(Context context, File file) {

        PackageManager packageManager = context.getPackageManager();

        PackageInfo candidateInfo = packageManager.getPackageArchiveInfo(
                file.getAbsolutePath(), 0);

        if(candidateInfo == null) {
            return false;
        }

        return candidateInfo.packageName.equals(Const.getEnginePackageName());
    }


    /**
     * Lazily creates one shared observer and starts its thread; later calls return that first
     * instance and ignore the file passed.
     */
    public static ApkInstallDirObserver createAndStart(File file){

		if (INSTANCE == null) {
			INSTANCE = new ApkInstallDirObserver(file);
			INSTANCE.start();
		}
		return INSTANCE;
	}
}
