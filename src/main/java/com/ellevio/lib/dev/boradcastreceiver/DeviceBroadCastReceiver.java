/*
 * Listens for the system shutdown broadcast and tears down the device library: it finishes the
 * scan manager, releases the wake lock, and then shuts down logging.
 */
package com.ellevio.lib.dev.boradcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellevio.lib.dev.ATScanManager;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.SysUtil;

public class DeviceBroadCastReceiver extends BroadcastReceiver {

	private String TAG;
	
	public DeviceBroadCastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		TAG = DeviceBroadCastReceiver.class.getSimpleName();

		// Any other action falls through and nothing happens.
		if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {

			// ALL equipment release
			ATLog.d(TAG, "SkyChatEventReceiver received ACTION_SHUTDOWN");
			
			ATLog.d(TAG, "+++ onDestroy");
			
			// framework. finish call
			ATScanManager.finish();
			
			// first lock release
			SysUtil.wakeUnlock();

			ATLog.d(TAG, "--- onDestroy");
			
			// Logging is shut down last, so the messages written above are still recorded.
			ATLog.shutdown();
			
		}
		
	}	

}
