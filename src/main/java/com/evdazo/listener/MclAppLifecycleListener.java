/*
 * Pair of callbacks for the start and the end of a script application.
 */
package com.evdazo.listener;

/**
 * Told when a script application starts and terminates.
 */
public interface MclAppLifecycleListener {

    void onStart();

    void onTerminate();
}
