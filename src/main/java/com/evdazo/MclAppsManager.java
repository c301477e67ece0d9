/*
 * Declares the calls that start, kill or mark stopped an MCL application, plus a process-wide
 * holder for the current manager.
 */
package com.evdazo;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts and stops the MCL applications of the device (implemented by the desktop's
 * MclApplicationsManager, which publishes itself in INSTANCE).
 */
public interface MclAppsManager {

    /**
     * The manager of the process, and whether an application package is being unzipped (no
     * application may start meanwhile).
     */
    class Holder extends AtomicReference<MclAppsManager> {
        /**
         * Kept apart from the reference itself, so the unzip flag can be set and checked even
         * before any manager is published.
         */
        public final AtomicBoolean isUnzipping = new AtomicBoolean(false);
    }

    /**
     * Interface fields are implicitly static and final, so every caller in the class loader shares
     * this one holder.
     */
    Holder INSTANCE = new Holder();

    /**
     * @return false when no application has that name, or another one is running
     */
    boolean startMclApp(Context context, String appName);

    void killMclApp(String reason);

    void markMclAppAsStopped();
}
