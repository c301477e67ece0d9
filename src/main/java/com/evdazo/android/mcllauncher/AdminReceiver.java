/*
 * Relays the system's device-admin enable and disable callbacks as app-wide broadcasts of
 * Const.ADMIN_ENABLED and Const.ADMIN_DISABLED; the received intent and its extras are not passed
 * on.
 */
package com.evdazo.android.mcllauncher;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdazo.intent.Const;

/**
 * The app's device administrator: tells the desktop when the admin is enabled or disabled.
 */
public class AdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		context.sendBroadcast(new Intent(Const.ADMIN_ENABLED));
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		context.sendBroadcast(new Intent(Const.ADMIN_DISABLED));
	}
}
