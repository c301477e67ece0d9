package com.evdazo.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.WindowManager;

/**
 * Keeps the lock screen out of the desktop's way: the desktop shows over the keyguard and the
 * keyguard is disabled while the desktop is resumed.
 */
public class KeyguardUtil {

    private static KeyguardManager.KeyguardLock keyguardLock;

    public static void onCreate(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    public static synchronized void onResume(Activity activity) {
        if (keyguardLock == null) {
            KeyguardManager keyguardManager = (KeyguardManager) activity.getApplicationContext()
                    .getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock(activity.getPackageName());
        }
        keyguardLock.disableKeyguard();
    }

    public static synchronized void onPause() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }
}
