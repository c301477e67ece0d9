/*
 * Installs or uninstalls an Android package, either silently or through the system's interactive
 * screens, and reports the outcome through the environment's error codes. In silent mode, execute
 * first asks the background engine over its remote interface. If that does not succeed, it falls
 * back to the local static executeSilentInstall or executeSilentUninstall, each of which tries the
 * AbstractAppManager first and reflective PackageManager calls second. The reflective paths start
 * an InstallProgressWatcher thread that polls the package manager and wakes the caller through the
 * static MONITOR and SUCCESS, so concurrent calls share one result flag. Every run of execute ends
 * with a desktop-refresh broadcast.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.rpc.IBackgroundEngineProvider;
import com.evdazo.android.service.activitywrapper.ExternalActivityWrapper;
import com.evdazo.intent.Const;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class responsible for installing or uninstalling apps.
 * Support both silent and prompt mode installation.
 * Silent mode first tries the manufacturer specific AppManager, then the hidden PackageManager API.
 * 
 * Parameters:
   1 I (install, default) or U (uninstall), case-insensitive
   2 file path of the apk to install, or package name to uninstall
   3 watch timeout in milliseconds (default 60000)
   4 silent mode Y/N (default Y)
   5 delete the apk after install Y/N (default Y)
 */
public class SXAInstruction extends AbstractInstruction {
	/**
	 * Set from parameter 1; false selects uninstall, which makes filePathOrPackageName a package
	 * name rather than an apk path.
	 */
	private boolean isInstall = true;
	String filePathOrPackageName;
	private boolean silentMode = true;
	private boolean deleteAfterInstall = true;

	/**
	 * Upper bound in milliseconds for waiting on a silent install or uninstall; parameter 3 sets
	 * it, with a default of 60000.
	 */
	private long watchTimeout;
	private long watchInterval;

	private static final String TAG = "MCLDJ-SXA";
	/**
	 * Lock shared by all instances: reflective install and uninstall calls wait on it, and the
	 * watcher thread notifies it when it ends.
	 */
	private final static Object[] MONITOR = new Object[0];
	/**
	 * Outcome of the latest watcher run, shared by all instances; each reflective call resets it
	 * to false before starting its watcher.
	 */
	private static final AtomicBoolean SUCCESS = new AtomicBoolean(false);

	public SXAInstruction(SmartCollection aSmartCollection) {
		super(aSmartCollection);
		// Any value other than I, in any case, means uninstall: "i" installs, while "u" or "X"
		// both uninstall.
		isInstall = aSmartCollection.safeGetString(1, "I").equalsIgnoreCase("I");
		if (isInstall)
		{
			// Install paths are resolved as a filename through the function parameters when those
			// exist; otherwise, and for package names, the raw string is used.
			if(aSmartCollection.getMclFunctionParams() != null)
				filePathOrPackageName = aSmartCollection.getMclFunctionParams().GetParamAsFilename(2, true, "");
			else
				filePathOrPackageName = aSmartCollection.safeGetString(2, "");
		}
		else
			filePathOrPackageName = aSmartCollection.safeGetString(2, "");
		watchTimeout = aSmartCollection.safeGetLong(3, 60000 /* milliseconds */);
		silentMode = aSmartCollection.safeGetString(4, "Y").equalsIgnoreCase("Y");
		deleteAfterInstall = aSmartCollection.safeGetString(5, "Y").equalsIgnoreCase("Y");

	}

	/**
	 * Builds the instruction from explicit values instead of a SmartCollection, and also takes
	 * watchInterval, which the parsing constructor leaves at zero.
	 */
	public SXAInstruction(
			String filePathOrPackageName,
			boolean isInstall, 
			boolean silentMode,
			boolean deleteAfterInstall, 
			long watchTimeout, 
			long watchInterval) {
		this.filePathOrPackageName = filePathOrPackageName;
		this.isInstall = isInstall;
		this.silentMode = silentMode;
		this.deleteAfterInstall = deleteAfterInstall;
		this.filePathOrPackageName = filePathOrPackageName;
		this.watchTimeout = watchTimeout;
		this.watchInterval = watchInterval;
	}


	@Override
	public void execute(Context context, MclEnvironment aEnv) {
		try {
			Log.d(TAG, "execute SXA with: isInstall=" + isInstall + " ; isSilent=" + silentMode + " ; filePathOrPackageName=" + filePathOrPackageName  +"; deleteAfter = " + deleteAfterInstall);

			// -1 means no silent attempt has succeeded yet and 0 means success, so any non-zero
			// value after the remote call triggers the local attempt.
			int silentModeResult = -1;

			if (silentMode) {

				// In the engine process with a reachable background engine, the work is delegated
				// to that engine; a thrown exception leaves the result at -1, so the local path
				// below still runs.
				if(Const.isEngineContext() && IBackgroundEngineProvider.getIBackgroundEngine(context) != null) {
					Log.d(TAG, "called from non agent context: let's execute this remotly by the Agent");

					try {
						silentModeResult = isInstall
							? IBackgroundEngineProvider.getIBackgroundEngine(context).executeSilentInstall(filePathOrPackageName, watchTimeout, deleteAfterInstall)
							: IBackgroundEngineProvider.getIBackgroundEngine(context).executeSilentUninstall(filePathOrPackageName, watchTimeout);
					} catch (Exception e) {
						Log.e(TAG, "Exception on remote SXA... fallback to local call",e);
					}
				}

				if(silentModeResult != 0) {
					if (isInstall) {
						Log.d(TAG, "Start silent installation");
						silentModeResult = executeSilentInstall(context, filePathOrPackageName, watchTimeout, deleteAfterInstall);
					} else {
						Log.d(TAG, "Start silent de-installation");
						silentModeResult = executeSilentUninstall(context, filePathOrPackageName, watchTimeout);
					}
				}

				// Success skips all error mapping; the finally block still sends the refresh
				// broadcast.
				if (silentModeResult == 0) {
					return;
				}

				// On failure, the apk's signature is checked on its publicly readable copy, and
				// that copy is deleted afterwards when it differs from the original path.
				String tmpFilePath = filePathOrPackageName;
				String publicReadablePath = FileUtils.getPublicReadableLocation(tmpFilePath);
				File publicReadableFile = new File(publicReadablePath);

				boolean hasSigErrors = !signatureSanityCheck(publicReadableFile);

				if (!publicReadablePath.equals(tmpFilePath)) {
					FileUtils.deleteFolderOrFile(new File(publicReadablePath));
				}

				// Error mapping: a signature mismatch gives error 1, a result of 1 gives error 2,
				// and anything else, such as -1 or 2, gives error 1.
				if (hasSigErrors) {
					Log.e(TAG, "Signature inconsistency (VAR_99=1)");
					aEnv.SetError(1,"Signature inconsistency");
					return;
				}

				if (silentModeResult == 1) {
					Log.e(TAG, "Permission denied (VAR_99=2)");
					aEnv.SetError(2,"Permission denied");
					return;
				}

				Log.e(TAG, "Unexpected failure. Check apk integrity and signature (VAR_99=1)");
				aEnv.SetError(1,"Unexpected failure. Check apk integrity and signature");
				return;
			} else {
				// The prompt helpers return 0 when the system activity reports 1, and 2 otherwise;
				// in prompt mode this result only decides the cleanup and no error is set.
				int PromptModeResult = 0;
				if (isInstall) {
					Log.d(TAG, "Start interactive installation");
					PromptModeResult = installWithPrompt(context);
					Log.d(TAG, "Result of interactive installation is " + PromptModeResult);
				} else {
					Log.d(TAG, "Start interactive de-installation");
					PromptModeResult = uninstallWithPrompt(context);
					Log.d(TAG, "Result of interactive de-installation is " + PromptModeResult);
				}

				if (PromptModeResult == 0 && isInstall && deleteAfterInstall) {
					Log.d(TAG, "Delete useless files after install");
					FileUtils.deleteFolderOrFile(new File(filePathOrPackageName));
				}
			}
		} finally {
			// Runs on every exit, including the early returns above and exceptions.
			context.sendBroadcast(new Intent("APPDESKTOP_NEED_REFRESH"));
		}
	}

	/**
	 * Returns the AppManager result unless it is 1, in which case the reflective deletePackage
	 * path decides the result.
	 */
	public static int executeSilentUninstall(Context context, String packageName, long timeout) {
		Log.d(TAG, "Try to de-install silently through AppManager (manufacturer specific API)");
		int result = AbstractAppManager.getManager().uninstallApp(packageName);
		if(result == 1) {
			Log.d(TAG, "Fail to de-install silently through AppManager. Let's try using default implementation (should work if system signature present)");
			result = uninstallWithoutPromptUsingPM(context, packageName, timeout);
		}
		Log.d(TAG, "Result of silent de-install is " + result);
		return result;
	}

	/**
	 * Reads the archive with GET_PERMISSIONS from its publicly readable location; an unreadable
	 * archive yields -1 without touching any installed package.
	 */
	public static int executeSilentInstall(Context context, String filePathOrPackageName, long timeout, boolean deleteSource) {
		String tmpFilePath = filePathOrPackageName;
		String publicReadablePath = FileUtils.getPublicReadableLocation(tmpFilePath);
		PackageInfo apkPackageInfo = context.getPackageManager().getPackageArchiveInfo(publicReadablePath, PackageManager.GET_PERMISSIONS);
		int result = -1;
		if(apkPackageInfo != null) {
			boolean needsUpgrade = false;
			PackageInfo installedPackageInfo = null;
			// NameNotFoundException leaves installedPackageInfo null, so a package that is not yet
			// installed gets a fresh install instead of an upgrade.
			try {
				installedPackageInfo = context.getPackageManager().getPackageInfo(apkPackageInfo.packageName, 0);
				needsUpgrade = (installedPackageInfo != null);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// An equal versionCode counts as already installed: installation is skipped and
			// reported as 0, with the same source cleanup as a successful install.
			if(installedPackageInfo != null && apkPackageInfo.versionCode == installedPackageInfo.versionCode) {
				if(deleteSource) {
					FileUtils.deleteFolderOrFile(new File(publicReadablePath));
					if (!publicReadablePath.equals(tmpFilePath)) {
						FileUtils.deleteFolderOrFile(new File(tmpFilePath));
					}
				}
				Log.d(TAG, "Skip installation because already installed. Silent installation result is 0");
				return 0;
			} else if(installedPackageInfo != null &&
					installedPackageInfo.packageName.startsWith("com.evdazo") &&
					installedPackageInfo.packageName.contains("engine") &&
					apkPackageInfo.versionCode < installedPackageInfo.versionCode ) {
				// Only an engine package (name starting with com.evdazo and containing engine)
				// that is being downgraded is removed first, using half the timeout. For example,
				// installed versionCode 12 and apk versionCode 10 with a 60000 ms timeout give a
				// 30000 ms uninstall.
				Log.d(TAG, "Engine downgrade detected. Try to un-install existing version");
				int uninstallResult = executeSilentUninstall(context, installedPackageInfo.packageName, timeout/2);
				Log.d(TAG, "Uninstallation result:" + uninstallResult);
				//set this flag to false if uninstall succeeded, so we will use install instead of upgrade
				if(uninstallResult == 0) {
					needsUpgrade = false;
				}
			}

			// needsUpgrade is true when the package was found installed, unless the engine
			// downgrade removed it successfully.
			if (needsUpgrade ) {
				Log.d(TAG, "Try to upgrade silently using AppManager (manufacturer specific solution)");
				result = AbstractAppManager.getManager().upgradeApp(publicReadablePath);
			} else {
				Log.d(TAG, "Try to install silently using AppManager (manufacturer specific solution)");
				result = AbstractAppManager.getManager().installApp(publicReadablePath);
			}

			// A result of 1 from the AppManager falls back to reflective installPackage; other
			// results are kept as they are.
			if(result == 1) {
				Log.d(TAG, "Fail to install/upgrade using AppManager (manufacturer specific solution). Let's try with default Android API (should work with System Signature)");
				result = installWithoutPromptUsingPM(context, publicReadablePath, timeout);
			}
		} else {
			Log.e(TAG, "SXA package at " + publicReadablePath + " is not a valid android app (packageInfo isn't readable)");
			result = -1;
		}
		Log.d(TAG, "Silent installation result is " + result);

		// Only on success, and only when requested, both the public copy and the original file are
		// deleted, the latter only when the two paths differ.
		if (result == 0 && deleteSource) {
			Log.d(TAG, "Clean up : deleting source apk");
			FileUtils.deleteFolderOrFile(new File(publicReadablePath));
			if (!publicReadablePath.equals(tmpFilePath)) {
				FileUtils.deleteFolderOrFile(new File(tmpFilePath));
			}
		}
		return result;
	}

	private int uninstallWithPrompt(Context context) {
		// Opens the system uninstall screen for the stored package name and waits; a wrapper
		// result of 1 becomes 0, and anything else becomes 2.
		return ExternalActivityWrapper.startExternalActivityAndWait(context, getPackageNameToUninstall(context), Intent.ACTION_DELETE, "application/vnd.android.package-archive", null, true) == 1 ? 0 : 2;
	}

	private int installWithPrompt(Context context) {
		// A null, empty or non-existent path returns 2 without starting an activity.
		if ((filePathOrPackageName == null) || (filePathOrPackageName.length() <= 0)) {
			return 2;
		}

		File file = new File(filePathOrPackageName);
		if (!file.exists())
			return 2;

		return ExternalActivityWrapper.startExternalActivityAndWait(context, filePathOrPackageName, Intent.ACTION_VIEW, "application/vnd.android.package-archive", null, true) == 1 ? 0 : 2;
	}

	public String getFilePathOrPackageName() {
		return filePathOrPackageName;
	}

	public void setFilePathOrPackageName(String filePathOrPackageName) {
		this.filePathOrPackageName = filePathOrPackageName;
	}

	public boolean isInstall() {
		return isInstall;
	}

	public void setInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}

	public boolean isSilentMode() {
		return silentMode;
	}

	public void setSilentMode(boolean silentMode) {
		this.silentMode = silentMode;
	}

	public boolean isDeleteAfterInstall() {
		return deleteAfterInstall;
	}

	public void setDeleteAfterInstall(boolean deleteAfterInstall) {
		this.deleteAfterInstall = deleteAfterInstall;
	}

	/**
	 * Returns the stored value unchanged; in uninstall mode it holds the package name from
	 * parameter 2.
	 */
	private String getPackageNameToUninstall(Context context) {
		return filePathOrPackageName;
	}

	private static int uninstallWithoutPromptUsingPM(final Context context, String packageToUPPATH, final long timeout) {
		PackageManager pm = context.getPackageManager();
		// When no public deletePackage method is found, the result is 1.
		Method m = getDeletePackageMethod();
		if(m == null) {
			return 1;
		}
		final PackageInfo pkgInfoToWatch;
		// A package that is not installed counts as already uninstalled and returns 0 without
		// invoking anything.
		try {
			pkgInfoToWatch = pm.getPackageInfo(packageToUPPATH, 0);
		} catch (PackageManager.NameNotFoundException e) {
			//already uninstalled
			return 0;
		}
		if(pkgInfoToWatch == null) {
			//already uninstalled
			return 0;
		}
		
		// The watcher polls until the package is gone.
		final InstallProgressWatcher ipw = new InstallProgressWatcher(context, pkgInfoToWatch, true, timeout, 200L) ;
		// SUCCESS is cleared before the watcher starts, so a true value left by an earlier run is
		// not read as this run's outcome.
		SUCCESS.set(false);
		ipw.start();
		try {
			// Invoked with the package name, a null observer and flags 0; the result comes only
			// from the watcher, not from this call.
			m.invoke(pm, packageToUPPATH, null, 0);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Fail to invoke PackageManager.deletePackage(...)", e);
			return 1;
		} catch (InvocationTargetException e) {
			Log.e(TAG, "Fail to invoke PackageManager.deletePackage(...)", e);
			return 1;
		}

		// Waits only when the watcher has not already finished; either its notifyAll on MONITOR or
		// the timeout ends the wait.
		if (!SUCCESS.get() && !ipw.isDone()){
			synchronized (MONITOR) {
				try {
					Log.d(TAG, "uninstallWithoutPromptUsingPM start waiting up to " + timeout + " ms");
					MONITOR.wait(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		Log.d(TAG, "uninstallWithoutPromptUsingPM return " + SUCCESS.get());
		// Returns 0 when the watcher saw the package disappear, and 1 otherwise, including after a
		// timed-out wait.
		return SUCCESS.get() ? 0 : 1;
	}

	private static int installWithoutPromptUsingPM(final Context context, String packageToUPPATH, final long timeout) {
		PackageManager pm = context.getPackageManager();
		Method m = getInstallPackageMethod();
		if(m == null) {
			return 1;
		}
		// The watcher compares the installed package against this archive info; an unreadable
		// archive returns 2.
		final PackageInfo pkgInfoToWatch = pm.getPackageArchiveInfo(packageToUPPATH, 0);
		if(pkgInfoToWatch == null) {
			return 2;
		}
		
		final InstallProgressWatcher ipw = new InstallProgressWatcher(context, pkgInfoToWatch, false, timeout, 200L) ;
		SUCCESS.set(false);
		ipw.start();
		// If the observer class cannot be instantiated, null is passed as the observer.
		Object observer = null;
		try {
			observer = Class.forName("android.app.PackageInstallObserver").newInstance();
		} catch (Exception e){
			Log.e(TAG,"Failed to instanciate packageInstallObserver",e);
		}
		
		try {
			// install flags: 2 (replace existing)
			m.invoke(pm, Uri.fromFile(new File(packageToUPPATH)), observer, 2, null);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Fail to invoke PackageManager.installPackage(...)", e);
			return 1;
		} catch (InvocationTargetException e) {
			Log.e(TAG, "Fail to invoke PackageManager.installPackage(...)", e);
			return 1;
		}

		if (!SUCCESS.get() &&  !ipw.isDone())
			synchronized (MONITOR) {
				try {
					Log.d(TAG, "installWithoutPromptUsingPM start waiting up to " + timeout + " ms");
					MONITOR.wait(timeout);
				} catch (InterruptedException e) {}
			}

		Log.d(TAG, "installWithoutPromptUsingPM return " + SUCCESS.get());
		// Returns 0 when the installed package reached the archive's versionName and versionCode
		// within the timeout, and 1 otherwise.
		return SUCCESS.get() ? 0 : 1;
	}


	private static Method getInstallPackageMethod() {
		// Prefers the overload taking android.app.PackageInstallObserver; otherwise the first
		// overload found is used, whatever its parameters.
		Method[] m = PackageManager.class.getMethods();
		Method fallback = null;
		for (Method method : m) {
			if (method.getName().equals("installPackage")) {
				Class<?>[] params = method.getParameterTypes();
				if (params.length == 4 && params[1].getName().equals("android.app.PackageInstallObserver")) {
					return method;
				}
				if (fallback == null) {
					fallback = method;
				}
			}
		}
		return fallback;
	}

	/**
	 * Returns the first public deletePackage overload found, or null when there is none.
	 */
	private static Method getDeletePackageMethod() {
		Method[] m = PackageManager.class.getMethods();
		for (Method method : m) {
			if (method.getName().equals("deletePackage")) {
				return method;
			}
		}
		return null;
	}

	/**
	 * Returns false for an unreadable archive, for an agent or engine package without signatures,
	 * for a signature mismatch, or when this app's own package info cannot be read. Any other
	 * package passes unchecked.
	 */
	private static boolean signatureSanityCheck(File f){
		PackageManager pm = MclAndroidApplication.getAppContext().getPackageManager();
		PackageInfo apkPackageInfo = pm.getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (apkPackageInfo == null)
			return false;

		if (!apkPackageInfo.packageName.equals(Const.getAgentPackageName()) && !apkPackageInfo.packageName.equals(Const.getEnginePackageName())){
			//only sanity check for the agent and engine packages
			return true;
		}

		Signature[] signatureToTest = apkPackageInfo.signatures; 

		if (signatureToTest == null){
			Log.w("MclDroidJava","Package has no signature");
			return false;
		}

		try {
			PackageInfo myPackageInfo = pm.getPackageInfo(MclAndroidApplication.getAppContext().getPackageName(),PackageManager.GET_SIGNATURES );
			// The apk passes when at least one of its signatures equals one of this app's
			// signatures.
			if (!matchingSigs(signatureToTest, myPackageInfo.signatures)){
				Log.w("MclDroidJava","Engine signature does not match agent");
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.wtf("MclDroidJava","my package name is not found", e);
			return false;
		}
		return true;
	}

	/**
	 * Nested scan over both arrays where one equal pair suffices: apk signatures [A, B] against
	 * own [B] match, while an empty array on either side never matches.
	 */
	private static boolean matchingSigs(Signature[] signatureToTest, Signature[] signatures) {
		for (Signature sig1 : signatures){
			for (Signature sig2 : signatureToTest){
				if (sig1.equals(sig2))
					return true;
			}
		}
		return false;
	}

	/**
	 * Polls the package manager every watchInterval ms until the watched package reaches the
	 * expected state or watchTimeout elapses, then publishes the outcome in SUCCESS and wakes the
	 * MONITOR waiters.
	 */
	private static class InstallProgressWatcher extends Thread {
		/**
		 * Private to each watcher and never notified, so waiting on it acts as an interruptible
		 * pause between polls.
		 */
		private final Object[] WAITER = new Object[0];
		private final PackageInfo watchedPackageInfo;
		private final boolean isWaitingForUninstall;
		private final long watchInterval;
		private final long watchTimeout;
		private final Context context;
		/**
		 * Set only in run's finally block, so isDone turns true once the thread ends, whether the
		 * poll succeeded or not.
		 */
		private boolean done = false;
		private InstallProgressWatcher(Context context, PackageInfo watchedPackageInfo, boolean isWaitingForUninstall, long watchTimeout, long watchInterval) {
			super("InstallProgressWatcher");
			this.watchedPackageInfo = watchedPackageInfo;
			this.isWaitingForUninstall = isWaitingForUninstall;
			this.watchInterval = watchInterval;
			this.watchTimeout = watchTimeout;
			this.context = context;
		}
		public boolean isDone() {
			return done;
		}
		public void run() {
			try {
				long start = System.currentTimeMillis();
				// Local flag for the poll outcome, separate from the field that isDone reads.
				boolean done = false;
				PackageManager pm = context.getPackageManager();
				Log.d(TAG, "execute SXA " + (isWaitingForUninstall ? "UNINSTALL" : "INSTALL") + " Watcher start with watchtimout = " + watchTimeout + " on package = " + watchedPackageInfo.packageName + " version:" + watchedPackageInfo.versionName + " version code:" + watchedPackageInfo.versionCode);
				// With the callers' 200 ms interval and a 60000 ms timeout, this polls about 300
				// times at most.
				while (!done && (System.currentTimeMillis() - start) < watchTimeout) {
					// Uninstall is confirmed by NameNotFoundException; install needs the package
					// to be present with the archive's versions.
					if (isWaitingForUninstall){
						try {
							pm.getPackageInfo(watchedPackageInfo.packageName, 0);
						} catch (PackageManager.NameNotFoundException e) {
							done = true;
						}

					} else {
						try {
							PackageInfo pInfo = pm.getPackageInfo(watchedPackageInfo.packageName, 0);
							// Success needs both versionName and versionCode to match; null
							// versionNames compare safely.
							if (TextUtils.equals(pInfo.versionName, watchedPackageInfo.versionName) && pInfo.versionCode == watchedPackageInfo.versionCode){
								done = true;
							}
						} catch (PackageManager.NameNotFoundException e) {
						}
					}

					synchronized (WAITER) {
						try {
							WAITER.wait (watchInterval);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}

				// SUCCESS is published before notifyAll, so a woken caller reads this run's
				// outcome.
				SUCCESS.set(done);
				Log.d(TAG, "execute SXA Watcher terminate with SUCCESS = " + done + ". Will notifyAll()");

				synchronized (MONITOR) {
					MONITOR.notifyAll();
				}

				Log.d(TAG, "execute SXA Watcher terminate with SUCCESS = " + done + ". ALL NOTIFIED. Watcher will die.");
			} finally {
				this.done = true;
			} 
		}
	}

}
