/*
 * Declares the status-notification and engine-install operations, plus a process-wide slot that
 * holds the one implementation. Callers must expect null from the holder before a notifier is
 * registered.
 */
package com.evdazo.android.common.util;

import android.app.PendingIntent;

/**
 * The agent's status notification and engine-install prompts. The background engine service
 * registers itself as the process' notifier; other parts reach it through NotifierHolder.
 */
public interface Notifier {

    boolean isEngineApkReadyToInstall();

    void launchInstallEngineActivity(String promptBody);

    /**
     * @param engineInstalled whether the engine is installed, or null to look it up
     */
    void refreshEngineInstalledStatus(Boolean engineInstalled);

    void refreshNotification(String shortMsg, int imgResPath);

    void refreshNotification(String shortMsg, int imgResPath, int notificationId);

    void refreshNotification(String shortMsg, int imgResPath, PendingIntent intent, int notificationId);

    /**
     * Holds the notifier of the process; null until one is registered.
     */
    class NotifierHolder {
        /**
         * Volatile, so a notifier registered on one thread is seen by the others without locking.
         * A later registration replaces the earlier one.
         */
        private static volatile Notifier instance;

        public static Notifier getInstance() {
            return instance;
        }

        public static void registerNotifier(Notifier notifier) {
            instance = notifier;
        }
    }
}
