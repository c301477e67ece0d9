/*
 * Forwards three broadcast actions to the shared AppLauncherEventManager instance: power
 * connected, power disconnected and the manager's own alarm action. The alarm intent is passed
 * along so the manager can read it. Every other action is ignored.
 */
package com.evdazo.android.mcllauncher.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the power and alarm broadcasts registered by the desktop to the AppLauncherEventManager.
 * The end of an MCL app reaches the manager through MclApplicationsManager's lifecycle listener
 * (mclAppStop), so it is not handled a second time here.
 */
public class AppLauncherEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constants are the receivers of equals, so a null action fails every test and the
        // broadcast is dropped.
        String action = intent.getAction();
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            AppLauncherEventManager.getInstance().powerConnected(context);
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            AppLauncherEventManager.getInstance().powerDisconnected(context);
        } else if (AppLauncherEventManager.EVENT_ALARM_ACTION.equals(action)) {
            AppLauncherEventManager.getInstance().alarmEvent(context, intent);
        }
    }
}
