package com.evdazo.android.rpc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.evdazo.android.agent.IBackgroundEngine;
import com.evdazo.intent.Const;

/**
 * A Service Locator that is dynamically updated with the Service Reference
 * for the BackgroundEngineService Binder Service.
 * 
 */
public class IBackgroundEngineProvider {

	// ---------------------------------------------------
	// CONSTANTS
	// ---------------------------------------------------
	private static final String TAG = "MCLSERVICE:BackgroundEngineService";
	
	// ---------------------------------------------------
	// MEMBER VARIABLES
	// ---------------------------------------------------
	//	this is a singleton, but not the common
	//	transparent implementation
	private static IBackgroundEngineProvider INSTANCE = new IBackgroundEngineProvider();

	//	-- instance variable --
	private ComponentName backgroundEngineServiceComponentName;
	private IBackgroundEngine iBackgroundEngine;
	private boolean isBackgroundEngineRunning = false;
	
	// ---------------------------------------------------
	// PUBLIC METHODS
	// ---------------------------------------------------
	public static IBackgroundEngine getIBackgroundEngine(Context context) {
		// Binding completes asynchronously with no wait, so the first call, and any call before
		// onServiceConnected, returns null.
		INSTANCE.ensureBackgroundEngineServiceAvailable(context);
		return INSTANCE.iBackgroundEngine;
	}

	// ---------------------------------------------------
	// PRIVATE IMPLEMENTATION
	// ---------------------------------------------------
	/**
	 * Attempt to make sure the BackgroundEngineService is available, and if not, try starting it.
	 *  
	 * @param context a Context
	 * @return true if the service is available, false otherwise
	 */
	private boolean ensureBackgroundEngineServiceAvailable(Context context) {
			//	service is in the expected state, exit
			if (backgroundEngineServiceComponentName != null && iBackgroundEngine != null) {
				// Unlike the app launcher provider, this check and the start below run without a
				// lock, so concurrent callers may each start and bind.
				return true;
			}

			//	(otherwise) state is unexpected, service needs to start
			startBackgroundEngineService(context);

			//	return state validation
			return backgroundEngineServiceComponentName != null;
	}

	/**	attempt to spawn and bind to the BinderService **/
	private void startBackgroundEngineService(Context context)
	{
		// start the service
		Intent localIntent = new Intent();
		localIntent.setClassName(Const.getAgentPackageName(), "com.evdazo.android.agent.BackgroundEngineService");
		// A null result means the agent service could not be found. In that case no bind is
		// attempted and the getter returns null.
		backgroundEngineServiceComponentName = context.startService(localIntent);

		// A bind is only issued while no binder is held. A pending bind is not tracked, so
		// repeated early calls bind again.
		if (backgroundEngineServiceComponentName != null && iBackgroundEngine == null) {
			// create the explicit bind Intent
			Intent iBackgroundEngineBindServiceIntent = new Intent("com.evdazo.android.BACKGROUNDENGINE");
			iBackgroundEngineBindServiceIntent.setComponent(new ComponentName(Const.getAgentPackageName(), "com.evdazo.android.agent.BackgroundEngineService"));
			
			// This allows binding even when the agent package is in the stopped state.
			iBackgroundEngineBindServiceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			context.bindService(iBackgroundEngineBindServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	// ---------------------------------------------------
	// BINDER SERVICE CODE
	// ---------------------------------------------------
	private ServiceConnection mConnection = new ServiceConnection(){
		public void onServiceConnected(ComponentName name, IBinder localBinder){
			// Only this field is updated on connect; backgroundEngineServiceComponentName was
			// already set by startService.
			iBackgroundEngine = IBackgroundEngine.Stub.asInterface(localBinder);
			isBackgroundEngineRunning = true;
			Log.d(TAG, "CONNECTED !!!");
		}

		public void onServiceDisconnected(ComponentName name){
			Log.d(TAG, "DISCONNECTED !!!");
			
			//	update status
			backgroundEngineServiceComponentName = null;
			// Clearing both fields forces the next getIBackgroundEngine call to restart and rebind
			// the service.
			iBackgroundEngine = null;
			isBackgroundEngineRunning = false;
		}
	};
		
}
