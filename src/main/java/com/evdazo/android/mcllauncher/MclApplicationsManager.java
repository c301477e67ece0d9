/*
 * Singleton that finds MCL applications in the apps directory, starts one by name or code, records
 * which one is running and stops it. getAllExistingApplications builds and caches a
 * lower-case-name map; the name and code overloads of startMclApp look an entry up there and pass
 * it to the IApplicationInfo overload. That overload launches an external package, a web view or
 * the engine activity, depending on the info type. Running state lives in appStarted,
 * startedAppInfo and startAppContext; engine launches set it, and killMclApp, markMclAppAsStopped
 * or a failed launch clear it. Lifecycle listeners are called through
 * notifyMclAppLifecycleListeners.
 */
package com.evdazo.android.mcllauncher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclAppsManager;
import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.ApplicationInfo;
import com.evdazo.android.common.util.ApplicationInfoFactory;
import com.evdazo.android.common.util.ExternalApplicationInfo;
import com.evdazo.android.common.util.ExternalFilesDirNull;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.Notifier;
import com.evdazo.android.common.util.WebApplicationInfo;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.engine.IAppLauncher;
import com.evdazo.android.mcllauncher.events.AppLauncherEventManager;
import com.evdazo.android.rpc.IAppLauncherProvider;
import com.evdazo.intent.Const;
import com.evdazo.listener.MclAppLifecycleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class MclApplicationsManager implements MclAppsManager {

	public static final int MCLAPP_STOP_REQUEST_CODE = 666;

	/**
	 * Null until the first getAllExistingApplications call, then replaced as a whole on each
	 * reload. Keys are lower-cased with Locale.ENGLISH so name lookups ignore case; two apps with
	 * the same name collapse to whichever directory was read last.
	 */
	private Map<String, IApplicationInfo> applications; // Map application name (lower case) => application info
	@Deprecated
	private AtomicBoolean appStarted = new AtomicBoolean();
	private IApplicationInfo startedAppInfo; // Information about the app that is started (null if no app started)
	/**
	 * Context of the last engine launch; the built-in terminate listener reads it at call time to
	 * send the stop event. It is set to null after a launch fails with ActivityNotFoundException.
	 */
	private Context startAppContext;
	/**
	 * Iteration works on a snapshot, so a listener may add or remove listeners during
	 * notification; adding an equal listener twice has no effect.
	 */
	private CopyOnWriteArraySet<MclAppLifecycleListener> mclAppLifecycleListeners = new CopyOnWriteArraySet<MclAppLifecycleListener>();

	private static final MclApplicationsManager INSTANCE;

	static {
		// Created eagerly when the class loads, so the constructor and its listener registration
		// run exactly once.
		INSTANCE = new MclApplicationsManager();
	}

	public static MclApplicationsManager getInstance() {
		return INSTANCE;
	}


	/**
	 * Registers the built-in listener before publishing this instance through
	 * MclAppsManager.INSTANCE, so the listener is already present for any notification sent after
	 * publication.
	 */
	private MclApplicationsManager() {
		this.addMclAppLifecycleListener(new MclAppLifecycleListener() {

			@Override

			public void onStart() {
			}


			@Override
			public void onTerminate() {
				// Turns an external terminate notification into the same state reset and stop
				// event that markMclAppAsStopped() performs.
				markMclAppAsStopped(startAppContext);

			}
		});
		MclAppsManager.INSTANCE.set(this);
	}

	/**
	 * Start the first application allowed to be autostarted with name or code
	 * @param context
	 * @param nameOrCode
	 * @param launchType
	 * @return false if no allowed application matches
	 */
	@SuppressWarnings("deprecation")
	public boolean startMclAppIfAllowed(final Context context, final String nameOrCode, final String launchType) {
		try
		{
			// Uses the cached list (no forced reload), narrowed by
			// DesktopActivity.filterApplications to the apps allowed here.
			List<IApplicationInfo> apps = DesktopActivity.filterApplications(getAllExistingApplications(false));

			Log.d("MclDroidJ-AUTOSTART", "allowed apps size:" + apps.size());

			for (final IApplicationInfo applicationInfo : apps)
			{
				// Matches on name or code, ignoring case; the first match in list order wins, and
				// that order comes from HashMap values, so it is not defined.
				if(nameOrCode.equalsIgnoreCase(applicationInfo.getName()) || nameOrCode.equalsIgnoreCase(applicationInfo.getCode()))
				{
					// The splash is shown at once, and the real start is posted 200 ms later on
					// the main looper. The true returned here only means a match was found; the
					// delayed startMclApp result is discarded.
					DesktopActivity.displaySplashScreenIfDefined(applicationInfo, DesktopActivity.INSTANCE, true);

					Log.d("MclDroidJ-AUTOSTART", "Autostarting:" + nameOrCode);

					new Handler(Looper.getMainLooper()).postDelayed( new Runnable(){

						public void run(){
							startMclApp( context, applicationInfo, launchType);
						}

					}, 200);

					return true;
				}
				else
				{
					Log.d("MclDroidJ-AUTOSTART", nameOrCode + " don't match " + applicationInfo.getName() + " || " + applicationInfo.getCode());
				}
			}

			return false;
		}
		catch(SdCardNotAvailableException e)
		{
			// Missing storage is reported as an IllegalArgumentException, not as false.
			throw new IllegalArgumentException("No application with name '" + nameOrCode + "' exists !");
		}
	}

	public boolean startMclApp(Context context, String appName) {
		// Launch type defaults to "AGENT".
		return startMclApp(context, appName, "AGENT");
	}

	public boolean startMclApp(Context context, String appName, String launchType) {
		try {
			// Called only to fill the applications cache; the returned list is ignored.
			getAllExistingApplications(false);
		} catch (SdCardNotAvailableException e) {
			throw new IllegalArgumentException("No application with name '" + appName + "' exists !");
		}

		// Lower-cases with the same locale as the map keys, so "Sales" and "SALES" both find key
		// "sales".
		IApplicationInfo appInfo = applications.get(appName.toLowerCase(Locale.ENGLISH));
		if (appInfo != null && appInfo.applicationExists()) {
			return startMclApp(context, appInfo, launchType);
		} else {
			// Also thrown when an entry exists but applicationExists() reports false.
			throw new IllegalArgumentException("No application with name '" + appName + "' exists !");
		}
	}

	public boolean startMclAppWithCode(Context context, String appCode) {
		return startMclAppWithCode(context, appCode, "AGENT");
	}

	public boolean startMclAppWithCode(Context context, String appCode, String launchType) {
		try {
			getAllExistingApplications(false);
		} catch (SdCardNotAvailableException e) {
			throw new IllegalArgumentException("No application with code '" + appCode + "' exists !");
		}

		// Linear scan of the cache; codes are not keys.
		IApplicationInfo appInfo = findAppWithCode(appCode, applications);
		if (appInfo != null && appInfo.applicationExists()) {
			return startMclApp(context, appInfo, launchType);
		}
		else {
			throw new IllegalArgumentException("No application with code '" + appCode + "' exists !");
		}
	}

	/**
	 * Returns the first entry in map iteration order whose code equals appCode, ignoring case.
	 * Entries with a null code are skipped, and a null appCode matches nothing, so the result is
	 * null.
	 */
	private static IApplicationInfo findAppWithCode(String appCode, Map<String, IApplicationInfo> applications) {
		for (IApplicationInfo appInfo : applications.values()) {
			if (appInfo.getCode() != null && appInfo.getCode().equalsIgnoreCase(appCode)) {
				return appInfo;
			}
		}
		return null;
	}

	/**
	 * In agent context the remote launcher kills the app and state is cleared only if a launcher
	 * was obtained. Otherwise every running process whose name contains "engineProcess" is killed,
	 * and state is cleared even when none matched. Neither path sends the stop event or notifies
	 * listeners.
	 */
	public void killMclApp(String reason){
		// In agent context the launcher kills the app, otherwise the engine process is killed
		if (Const.isAgentContext()) {
			try {
				IAppLauncher launcher = IAppLauncherProvider.getIAppLauncher();
				if(launcher!=null) {
					Log.i("MCLDJ-AppManager", "Killing MclApp. Reason:"+reason);
					if(DesktopActivity.INSTANCE!=null) {
						// Splash removal is posted to the UI thread; INSTANCE is checked again
						// inside run() because the activity may be gone by then.
						DesktopActivity.INSTANCE.runOnUiThread(new Runnable() {
							public void run() {
								if(DesktopActivity.INSTANCE!=null) {
									DesktopActivity.INSTANCE.removePreviousSplashIfAny();
								}
							}
						});
					}
					launcher.killApp();

					this.appStarted.set(false);
					this.startedAppInfo = null;
				}
			} catch (RemoteException e) {
				// A RemoteException from the launcher leaves appStarted and startedAppInfo as they
				// were.
				Log.e("MclDroidJava", "Fail to kill MclApp", e);
			}
		} else {
			ActivityManager manager = (ActivityManager)
			MclAndroidApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> services = manager.getRunningAppProcesses();
			for (int i = 0; i < services.size(); i++) {
				if (services.get(i).processName.contains("engineProcess")) {
					Log.i("MCLDJ-AppManager", "Killing MclApp. Reason:"+reason);
					if(DesktopActivity.INSTANCE!=null) {
						DesktopActivity.INSTANCE.runOnUiThread(new Runnable() {
							public void run() {
								if(DesktopActivity.INSTANCE!=null) {
									DesktopActivity.INSTANCE.removePreviousSplashIfAny();
								}
							}
						});
					}
					android.os.Process.killProcess(services.get(i).pid);
				}
			}

			this.appStarted.set(false);
			this.startedAppInfo = null;
		}
	}

	/**
	 * Returns the first running process whose name contains "engineProcess", or null if there is
	 * none.
	 */
	public static ActivityManager.RunningAppProcessInfo getEngineProcess(){
		ActivityManager manager = (ActivityManager)
		MclAndroidApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> services = manager.getRunningAppProcesses();
		for (int i = 0; i < services.size(); i++) {
			if (services.get(i).processName.contains("engineProcess")) {
				return services.get(i);
			}
		}

		return null;
	}

	public IApplicationInfo getStartedApp() {
		return this.startedAppInfo;
	}

	/**
	 * Start the application specified by appInfo
	 * @param appInfo
	 * @return true if the app was started successfully
	 */

	@SuppressWarnings("deprecation")
	public boolean startMclApp(final Context context, IApplicationInfo appInfo, String launchType) {

		if (!appInfo.applicationExists()) {
			return false;
		}

		// Launch is refused when this engine variable holds "0", "3", "4" or "5"; a null or any
		// other value lets it go on.
		String state = MclEngineProxy.GetNamedVariable("ADM_DEVICE_STATE");
		if("0".equals(state) ||
				"3".equals(state) ||
				"4".equals(state) ||
				"5".equals(state)) {
			// No startup in these device states
			return false;
		}

		// An engine app is already running, so the engine activity is reordered to the front
		// instead of being restarted. The state fields are not changed, and the method returns
		// false even though an activity was started; "restartIfRequired" is sent only on this
		// path.
		if(appStarted.get() && appInfo instanceof ApplicationInfo) {
			disableHomeButtonIfRequired(appInfo);
			Intent intent = new Intent();
			intent.setClassName(Const.getEnginePackageName(), "com.evdazo.android.displaymanager.JdmMainActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			intent.putExtra("com.evdazo.mclapp.name", appInfo.getAppDirName());
			intent.putExtra("com.evdazo.mclapp.launchtype", launchType);
			intent.putExtra("com.evdazo.mclapp.autoLogoutOnExit", AppLauncherApplicationsConfig.getConfig().getForceLogoffOnExit(appInfo.getCode()));
			intent.putExtra("com.evdazo.mclapp.forceexitonidletimeout", AppLauncherApplicationsConfig.getConfig().getForceExitOnIdle(appInfo.getCode()));
			intent.putExtra("com.evdazo.mclapp.issystemapp", appInfo.isSystemApp());
			intent.putExtra("com.evdazo.mclapp.killprocessonexit", Const.isAgentContext() || Const.isClientContext());
			intent.putExtra("restartIfRequired","yes");

			context.startActivity(intent);

			return false;
		}
		else
		{
			// When this is triggered we need to customize and start the app
			boolean isExternal = appInfo instanceof ExternalApplicationInfo;

			// External packages go through their launcher intent from PackageManager and never
			// touch the started-app state.
			if(isExternal) {
				PackageManager packMan = context.getPackageManager();
				try {
					Intent intent = packMan.getLaunchIntentForPackage(((ExternalApplicationInfo) appInfo).getPackageName());
					if (intent == null) {
						Log.e("MclDroidJava", "No launch intent for external app:" + (
								(ExternalApplicationInfo) appInfo).
								getPackageName());
						return false;
					}
					else
					{
						// This will allow external apps to leave the kiosk mode when they are being displayed
						AbstractAppManager.getManager().forceEnableHomeButton(true);
						context.startActivity(intent);
						return true;
					}
				} catch (Exception ex) {
					Log.e("MclDroidJava", "Unexpected exception while attempting "
							+ "to launch external app:" +
							((ExternalApplicationInfo) appInfo).getPackageName(), ex);
					return false;
				}
			}

			// When we end up here, this is a regular JDM / web app
			// Let's process agent / client specific stuff

			if (appInfo instanceof WebApplicationInfo){
				Intent i = new Intent(context, WebViewActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				i.putExtra("url", ((WebApplicationInfo) appInfo).getFullUrl());
				context.startActivity(i);
				return false;
			}

			Intent intent = new Intent();

			intent.setClassName(Const.getEnginePackageName(),
			"com.evdazo.android.displaymanager.JdmMainActivity");
			// CLEAR_TASK is added outside client context only. NEW_TASK is always set because
			// context need not be an Activity.
			if(!Const.isClientContext()) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("com.evdazo.mclapp.name",
			appInfo.getAppDirName());

			intent.putExtra("com.evdazo.mclapp.launchtype", launchType);
			intent.putExtra("com.evdazo.mclapp.autoLogoutOnExit", AppLauncherApplicationsConfig.getConfig().getForceLogoffOnExit(appInfo.getCode()));
			intent.putExtra("com.evdazo.mclapp.forceexitonidletimeout", AppLauncherApplicationsConfig.getConfig().getForceExitOnIdle(appInfo.getCode()));
			intent.putExtra("com.evdazo.mclapp.issystemapp", appInfo.isSystemApp());
			intent.putExtra("com.evdazo.mclapp.killprocessonexit", Const.isAgentContext() || Const.isClientContext());


			new MclEngineProxy();

			// Splash extras are added only when the current orientation has a splash file; then
			// the portrait and landscape names are attached too, and either may be null.
			String splashFileName = appInfo.getSplashFileName(context.getResources().getConfiguration().orientation);

			if (splashFileName != null) {
				intent.putExtra("com.evdazo.mclapp.splash", splashFileName);
				intent.putExtra("com.evdazo.mclapp.splash_portrait", appInfo.getSplashFileName(Configuration.ORIENTATION_PORTRAIT));
				intent.putExtra(
						"com.evdazo.mclapp.splash_landscape",
						appInfo.getSplashFileName(Configuration.ORIENTATION_LANDSCAPE));
			}

			disableHomeButtonIfRequired(appInfo);

			// State is recorded and the start event sent before the privilege checks below. A
			// launch diverted to a privilege prompt therefore already counts as started.
			appStarted.set(true);

			startAppContext = context; // in order to be able to mark mcl app as stopped
			startedAppInfo = appInfo;

			AppLauncherEventManager.getInstance().mclAppStart(context);

			boolean extraPrivilegeNeeded = false;

			// When paired and admin rights are still needed, the engine intent is wrapped in a
			// Bundle and handed to AskAdminPrivilegeWrapperActivity instead of being started here;
			// true is returned.
			if (CloudUtils.isPaired()) {
				extraPrivilegeNeeded = DeviceAdminUtil.needToAskAdminRights(context);
				if (extraPrivilegeNeeded) {
					Intent adminIntent = new Intent(context, AskAdminPrivilegeWrapperActivity.class);
					adminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle mclAppDetails = new Bundle();
					mclAppDetails.putParcelable(AskAdminPrivilegeWrapperActivity.MCL_APP_INTENT, intent);
					adminIntent.putExtra("MCL_APP_INTENT", mclAppDetails);
					context.startActivity(adminIntent);
					return true;
				}
			} else if (Const.isClientContext()) {
				// In client context without pairing, privilege checks run only if a license file
				// exists under one of three spellings, since file names can be case-sensitive.
				File f1 = new File(FileUtils.getMCLRootDirectory(), "Mcl.lic");
				File f2 = new File(FileUtils.getMCLRootDirectory(), "mcl.lic");
				File f3 = new File(FileUtils.getMCLRootDirectory(), "MCL.lic");
				if (f1.exists() || f2.exists() || f3.exists()) {
					extraPrivilegeNeeded = DeviceAdminUtil.needToAskAdminRights(context);
					if (extraPrivilegeNeeded) {
						Intent adminIntent = new Intent(context, AskAdminPrivilegeWrapperActivity.class);
						adminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle mclAppDetails = new Bundle();
						mclAppDetails.putParcelable(AskAdminPrivilegeWrapperActivity.MCL_APP_INTENT, intent);
						adminIntent.putExtra("MCL_APP_INTENT", mclAppDetails);
						context.startActivity(adminIntent);
						return true;
					}
					// Requesting extra privileges needs an Activity; with any other context, false
					// is returned and the started state already set stays in place.
					if (AbstractAppManager.getManager().activationOfExtraPrivilegeNeeded()) {
						if (context instanceof Activity) {
							AbstractAppManager.getManager().requestExtraPrivileges((Activity) context);
							return true;
						} else {
							return false;
						}
					}
				}
			}

			Log.d("START", "Will start mclapp");

			try {
				if (!(appInfo instanceof ExternalApplicationInfo)) {
					this.appStarted.set(true);
					this.startAppContext=context;
					this.startedAppInfo=appInfo;
					AppLauncherEventManager.getInstance().mclAppStart(context);
				}

				context.startActivity(intent);
				return true;
			}
			catch (ActivityNotFoundException e)
			{
				// Here the engine package could not be resolved. If the notifier has an engine APK
				// ready, its install screen is shown; otherwise a dialog says the runtime is
				// required. Both cases then clear all three state fields.
				if (!isExternal) {
					if(Notifier.NotifierHolder.getInstance()!=null && (
							Notifier.NotifierHolder.getInstance().isEngineApkReadyToInstall())){
						Notifier.NotifierHolder.getInstance().launchInstallEngineActivity(context.getResources().getString( R.string.mcl_runtime_ready));
					}
					else {
						appStarted.set(false);
						Log.e("MclDroidJava", "Fail to start MCL APP. MCL Runtime is not installed");
						new AlertDialog.Builder(context)
						.setMessage(context.getResources().getString( R.string.mclruntime_required ))
						.setPositiveButton( "Close", null)
						.show();
					}
					appStarted.set(false);
					startAppContext = null;
					startedAppInfo = null;
				}
			}

			// Reached only after an ActivityNotFoundException.
			return false;
		}
	}

	/**
	 * System apps always lose the home button; other apps lose it only when the configuration for
	 * their code requests it. This method never re-enables it.
	 */
	private void disableHomeButtonIfRequired(IApplicationInfo appInfo) {
		if (appInfo.isSystemApp()) {
			AbstractAppManager.getManager().enableHomeButton(false);
		} else if (AppLauncherApplicationsConfig.getConfig().getApplicationDisableHomeButton(appInfo.getCode())) {
			AbstractAppManager.getManager().enableHomeButton(false);
		}
	}

	/**
	 * The stop event and the reset of startedAppInfo need a non-null context. With null, only the
	 * flag is cleared, and startedAppInfo keeps its value.
	 */
	private void markMclAppAsStopped(Context context) {
		if (this.appStarted.getAndSet(false)) {
			if(context!=null) {
				this.startedAppInfo = null;
				AppLauncherEventManager.getInstance().mclAppStop(context);
			}
		}
	}

	public void markMclAppAsStopped() {
		// Uses the context saved by the last engine launch.
		markMclAppAsStopped(startAppContext);
	}

	/**
	 * Rebuilds the cache when it is empty or forceReload is true, then returns a new list. Callers
	 * may change that list without touching the cache.
	 */
	public List<IApplicationInfo> getAllExistingApplications(boolean forceReload) throws SdCardNotAvailableException {
		if (applications == null || forceReload == true) {
			Map<String, IApplicationInfo> apps = new HashMap<String, IApplicationInfo>();

			File appsDir;
			try {
				// ExternalFilesDirNull becomes SdCardNotAvailableException, and the existing cache
				// is left as it was.
				appsDir = FileUtils.getMclAppsDirectory();
			}
			catch (ExternalFilesDirNull ex)
			{
				throw new SdCardNotAvailableException();
			}
			File[] appDirs = appsDir.listFiles();

			if (appDirs != null) {
				for (File appDir : appDirs) {
					// Each subdirectory is parsed by ApplicationInfoFactory. A null result, a null
					// name or a RuntimeException is logged and only that directory is skipped;
					// e.g. a directory whose info names the app "Sales" is stored under "sales".
					if (appDir.isDirectory()) {
						try {
							IApplicationInfo appInfo = ApplicationInfoFactory.build(appDir);
							if (appInfo == null) {
								Log.i("AppLauncher", "None of the supported .inf files exist for potential app " + appDir.getName());
							} else if (appInfo.getName() == null) {
								Log.w("AppLauncher", "_.inf from dir " + appDir.getName() + " is invalid.");
							}
							else {
								apps.put(appInfo.getName().toLowerCase(Locale.ENGLISH), appInfo);
							}
						} catch (RuntimeException ex) {
							Log.w("AppLauncher", "Error while reading app info:" + ex.getMessage(), ex);
						}
					}
				}
			} else {
				// An unreadable apps directory still replaces the cache, here with an empty map.
				Log.e("AppLauncher", "Apps dir is not a directory ! Impossible to load applications !");
			}
			// The new map is built in full and then swapped in, so readers never see a half-filled
			// cache.
			applications = apps;
		}

		return new ArrayList<IApplicationInfo>(applications.values());
	}

	/**
	 * Reflects only the flag; startedAppInfo may still be set after a stop with a null context.
	 */
	public boolean isAnyAppStarted() {
		return (this.appStarted.get());
	}

	public boolean isAppStarted(IApplicationInfo appInfo) {
		// Compares names with exact case, unlike the case-insensitive lookups used for starting.
		return (this.appStarted.get() && this.startedAppInfo != null && this.startedAppInfo.getName().equals(appInfo.getName()));
	}

	public boolean isAppStarted(String appName) {
		return (this.appStarted.get() && this.startedAppInfo != null && this.startedAppInfo.getName().equals(appName));
	}

	/**
	 * @param isStart if true, it is a event on mcl app start, otherwise on mcl app stop
	 */
	public void notifyMclAppLifecycleListeners(boolean isStart) {
		for (MclAppLifecycleListener l : this.mclAppLifecycleListeners) {
			if (isStart)
				l.onStart();
			else
				l.onTerminate();
		}
	}

	public void addMclAppLifecycleListener(MclAppLifecycleListener l) {
		this.mclAppLifecycleListeners.add(l);
	}

	public void removeMclAppLifecycleListener(MclAppLifecycleListener l) {
		this.mclAppLifecycleListeners.remove(l);
	}

	/**
	 * Returns the same flag as isAnyAppStarted.
	 */
	public boolean getAppStarted() {
		return appStarted.get();
	}

}
