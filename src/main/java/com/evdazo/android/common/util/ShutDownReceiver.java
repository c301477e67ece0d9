/*
 * Broadcast receiver that, whatever intent arrives, logs which process it runs in and asks the
 * embedded interpreter to stop through MclEngineProxy.
 */
package com.evdazo.android.common.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evdazo.MclEngineProxy;

public class ShutDownReceiver extends BroadcastReceiver {

    private static final String TAG = "ShutDownReceiver";

    public ShutDownReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Sending Stop request to interpreter embedded in " + getProcessName(context) );
        MclEngineProxy.OnStopRequest();
    }

    private String getProcessName(Context context) {
        // Falls back to "process with pid N" when the activity manager is missing or lists no
        // process with this pid.
        int pid = android.os.Process.myPid();
        String processName = "process with pid " + pid;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Stops at the first running process whose pid matches this one.
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (pid == processInfo.pid) {
                    processName = processInfo.processName;
                    break;
                }
            }
        }
        return processName;
    }


}
