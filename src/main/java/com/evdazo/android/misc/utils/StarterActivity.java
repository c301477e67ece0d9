/*
 * Lets a service get an activity result by starting this short-lived activity. The activity binds
 * back to the service, launches the target activity for a result, passes the result to the
 * service's binder through onTargetActivityResult, and then finishes. The calling service's intent
 * and the target's intent travel as extras, and the service's binder must implement
 * ActivityResultCallback.
 */
package com.evdazo.android.misc.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

public class StarterActivity extends Activity implements ServiceConnection {

	public static final String TARGET_ACTIVITY_INTENT = "TARGET_ACTIVITY_INTENT";
	public static final String CALLING_SERVICE_INTENT = "CALLING_SERVICE_INTENT";
	public static final String TARGET_ACTIVITY_REQUESTCODE = "TARGET_ACTIVITY_REQUESTCODE";

	private ActivityResultCallback callingService;


	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context may be a service, and Android refuses
	 * to start an activity from outside an activity without a new task.
	 */
	public static void startActivityForResult(Context context, Intent callingService, Intent targetActivity, int requestCode) {
		Intent starterIntent = new Intent(context, StarterActivity.class);
		starterIntent.putExtra(TARGET_ACTIVITY_INTENT, targetActivity);
		starterIntent.putExtra(CALLING_SERVICE_INTENT, callingService);
		starterIntent.putExtra(TARGET_ACTIVITY_REQUESTCODE, requestCode);
		starterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(starterIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Recreated: the target is already running and onActivityResult binds again.
			return;
		}
		Intent callingServiceIntent = getIntent().getParcelableExtra(CALLING_SERVICE_INTENT);
		// Flags of 0 mean the binding does not create the service, so the connection only arrives
		// once the calling service is running.
		bindService(callingServiceIntent, this, 0);
	}

	@Override
	protected void onDestroy() {
		try {
			// unbindService throws IllegalArgumentException when nothing is bound, for example
			// after onActivityResult has already unbound or after a recreation that skipped
			// binding.
			unbindService(this);
		} catch (IllegalArgumentException ignored) {}
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The instanceof check holds only for a binder object from this process, so the calling
		// service has to run in the same process.
		if (service instanceof ActivityResultCallback) {
			callingService = (ActivityResultCallback) service;
		} else {
			throw new IllegalStateException("Calling service must have a Binder implementing ActivityResultCallback");
		}
		Intent targetActivity = getIntent().getParcelableExtra(TARGET_ACTIVITY_INTENT);
		int requestCode = getIntent().getIntExtra(TARGET_ACTIVITY_REQUESTCODE, 200);
		startActivityForResult(targetActivity, requestCode);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (callingService != null) {
			callingService.onTargetActivityResult(requestCode, resultCode, data);
			try {
				unbindService(this);
			} catch (IllegalArgumentException ignored) {}
			finish();
		} else {
			// connection to the calling service is gone, bind again to deliver the result
			Intent callingServiceIntent = getIntent().getParcelableExtra(CALLING_SERVICE_INTENT);
			// Inside this anonymous connection, this refers to the connection itself, so it
			// unbinds exactly the binding made here.
			bindService(callingServiceIntent, new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					callingService = (ActivityResultCallback) service;
					callingService.onTargetActivityResult(requestCode, resultCode, data);
					try {
						unbindService(this);
					} catch (IllegalArgumentException ignored) {}
					finish();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {}
			}, 0);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the reference sends a later onActivityResult down the rebinding path.
		callingService = null;
	}
}
