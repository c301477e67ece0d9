/*
 * Reacts to package manager broadcasts that name an evdazo package. It empties the APK install
 * directory, notifies the app lifecycle listeners and brings up this app's launcher activity.
 */
package com.evdazo.android.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evdazo.android.mcllauncher.ApkInstallDirObserver;
import com.evdazo.android.mcllauncher.MclApplicationsManager;

/**
 * Receiver for notifications sent by the android package manager.
 */
public class PackageInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, final Intent intent) {
		Log.i("MclDroidJava", "PackageInstallReceiver Receive intent : " + intent.getAction() + " data:" + intent.getDataString());

		
		// The data string has the form "package:<name>", so the match below is a substring search
		// rather than an equality test.
		String packageName = intent.getDataString();

		if (packageName != null && packageName.indexOf("com.evdazo.android") > -1) {
			ApkInstallDirObserver.purgeApkInstallDir(context);
			MclApplicationsManager.getInstance().notifyMclAppLifecycleListeners(false
					);
			Intent startLaunchActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// `getLaunchIntentForPackage` returns null when the package has no launcher activity,
			// so the start is skipped in that case.
			if (startLaunchActivity != null) {
				context.startActivity(startLaunchActivity);
			}
		}
	}
}
