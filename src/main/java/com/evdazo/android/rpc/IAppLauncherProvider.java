package com.evdazo.android.rpc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.evdazo.MclAppsManager;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.Notifier;
import com.evdazo.android.engine.IAppLauncher;
import com.evdazo.intent.Const;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A Service Locator that is dynamically updated with the Service Reference
 * for the AppLauncherService Binder Service.
 * 
 */
public class IAppLauncherProvider {

	// ---------------------------------------------------
	// CONSTANTS
	// ---------------------------------------------------
	private static final String TAG = "MCLSERVICE:AppLauncherService";
	
	// ---------------------------------------------------
	// MEMBER VARIABLES
	// ---------------------------------------------------
	//	this is a singleton, but not the common
	//	transparent implementation
	private static IAppLauncherProvider INSTANCE = new IAppLauncherProvider();

	//	object used for synchronization of starting and binding the service
	private static final Object[] MONITOR = new Object[0]; 
	
	//	-- class variable --
	private static AtomicBoolean IS_BINDING_IN_PROGRESS = new AtomicBoolean(false);
	
	//	-- instance variable --
	private ComponentName appLauncherServiceComponentName;
	private IAppLauncher iAppLauncher;
	private boolean isAppLauncherRunning = false;
	
	// ---------------------------------------------------
	// PUBLIC METHODS
	// ---------------------------------------------------
	public static IAppLauncher getIAppLauncher() {
		// Starting and binding is asynchronous, so iAppLauncher may still be null right after this
		// call; the wait below gives the connection callback a chance to fill it in.
		INSTANCE.ensureAppLauncherServiceAvailable(MclAndroidApplication.getAppContext());
		if (IS_BINDING_IN_PROGRESS.get()) {
			synchronized (IS_BINDING_IN_PROGRESS) {
				try {
					Log.d(TAG, "WAITING");
					// The wait lasts at most 1000 ms. On timeout or interrupt the method falls
					// through and may return null, so callers must handle a null IAppLauncher.
					IS_BINDING_IN_PROGRESS.wait(1000);
				} catch (InterruptedException e) {
				}
			}
		}
		// Null when binding failed, timed out, or the service disconnected.
		return INSTANCE.iAppLauncher;
	}
	
	public static boolean isEngineInstalled()
	{
		// This only reflects the last startService result. It stays false until getIAppLauncher
		// has been called at least once, and it is reset after a disconnect.
		boolean isAppLauncherServiceAvailable = INSTANCE.appLauncherServiceComponentName != null;
		return isAppLauncherServiceAvailable;
	}

	// ---------------------------------------------------
	// PRIVATE IMPLEMENTATION
	// ---------------------------------------------------
	/**
	 * Attempt to make sure the AppLauncherService is available, and if not, try starting it.
	 *  
	 * @param context a Context
	 * @return true if the service is available, false otherwise
	 */
	private boolean ensureAppLauncherServiceAvailable(Context context) {
		synchronized (MONITOR) {
			//	service is in the expected state, exit
			if (appLauncherServiceComponentName != null && iAppLauncher != null) {
				// Both the component and the binder are needed. A started but not yet connected
				// service falls through and gets started again.
				return true;
			}

			//	(otherwise) state is unexpected, service needs to start
			startAppLauncherService(context);

			//	return state validation
			return appLauncherServiceComponentName != null;
		}
	}

	/**	attempt to spawn and bind to the BinderService **/
	private void startAppLauncherService(Context context)
	{
	synchronized (MONITOR) {
		// start the service
		Intent localIntent = new Intent();
		localIntent.setClassName(Const.getEnginePackageName(), "com.evdazo.android.engine.AppLauncherService");
		// startService returns null when no matching service exists, which is how a missing engine
		// package is detected here.
		appLauncherServiceComponentName = context.startService(localIntent);

		if (appLauncherServiceComponentName != null) {
			// This skips a second bind while a binder is already held. A bind that is still
			// pending is not detected, so repeated calls before connection issue another
			// bindService.
			if (iAppLauncher == null) {
				// create the explicit bind Intent
				Intent iAppLauncherBindServiceIntent = new Intent("com.evdazo.android.APPLAUNCHER");
				iAppLauncherBindServiceIntent.setComponent(new ComponentName(Const.getEnginePackageName(), "com.evdazo.android.engine.AppLauncherService"));

				// This lets the bind reach the engine package even if it is in the stopped state.
				iAppLauncherBindServiceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				Log.d(TAG, "bind service");
				
				// The flag is true only if bindService accepted the request; a refused bind leaves
				// callers with nothing to wait on.
				IS_BINDING_IN_PROGRESS.set(context.bindService(iAppLauncherBindServiceIntent, mConnection, Context.BIND_AUTO_CREATE));
			}
		}
		else if (Notifier.NotifierHolder.getInstance() != null) {
			// The UI is told the engine is absent only when a notifier is currently registered.
			Notifier.NotifierHolder.getInstance().refreshEngineInstalledStatus(false);
		}
	}
	}

	// ---------------------------------------------------
	// BINDER SERVICE CODE
	// ---------------------------------------------------
	private ServiceConnection mConnection = new ServiceConnection(){
		public void onServiceConnected(ComponentName name, IBinder localBinder){
			iAppLauncher = IAppLauncher.Stub.asInterface(localBinder);
			isAppLauncherRunning = true;
			Log.d(TAG, "CONNECTED !!!");
			
			///	status flag, to ensure synchronization
			IS_BINDING_IN_PROGRESS.set(false);
			
			//	notify it has finished binding - 
			synchronized (IS_BINDING_IN_PROGRESS) {
				Log.d(TAG, "NOTIFY CONNECTED !!!");
				IS_BINDING_IN_PROGRESS.notifyAll();
			}
			
			//	notify the UI to update, if it is currently running:
			if (Notifier.NotifierHolder.getInstance() != null) {
				Notifier.NotifierHolder.getInstance().refreshEngineInstalledStatus(true);
			}
		}

		public void onServiceDisconnected(ComponentName name){
			Log.d(TAG, "DISCONNECTED !!!");
			
			//	mark apps as stopped 
			try {
				// Failures while marking apps stopped are swallowed so the state reset below
				// always runs.
				MclAppsManager
				.INSTANCE
				.get()
				.markMclAppAsStopped();
			}
			catch (RuntimeException runtimeException) {
				//	ignored
			}
			
			//	update status
			appLauncherServiceComponentName = null;
			// Clearing both fields makes the next getIAppLauncher call start and bind again.
			iAppLauncher = null;
			isAppLauncherRunning = false;
		}
	};
		
	/**
	 * UTILITY: create an EXPLICIT Intent from an IMPLICIT Intent
	 * 
	 * @param context a Context
	 * @param intent an Implicit Intent
	 * @return an Explicit Intent, or null if unresolvable
	 */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent intent) {
	    PackageManager pm = context.getPackageManager();
	    List<ResolveInfo> resolveInfo = pm.queryIntentServices(intent, 0);
	    // Zero or multiple matches are treated as unresolvable, so an ambiguous intent never picks
	    // an arbitrary service.
	    if (resolveInfo == null || resolveInfo.size() != 1) {
	        return null;
	    }
	    ResolveInfo serviceInfo = resolveInfo.get(0);
	    String packageName = serviceInfo.serviceInfo.packageName;
	    String className = serviceInfo.serviceInfo.name;
	    ComponentName component = new ComponentName(packageName, className);

	    // This copies the original intent so its action, extras and flags carry over unchanged;
	    // only the component is added.
	    Intent explicitIntent = new Intent(intent);
	    explicitIntent.setComponent(component);

	    return explicitIntent;
	}
}
