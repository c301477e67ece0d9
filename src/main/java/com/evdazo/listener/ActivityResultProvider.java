/*
 * Starts an activity for a request code and hands its result to the given listener.
 */
package com.evdazo.listener;

import android.content.Intent;

/**
 * A context that starts an activity and blocks until its result has been handed to the listener.
 */
public interface ActivityResultProvider {

    void startExternalActivityAndWaitForResult(Intent intent, int requestCode, ActivityResultListener listener);
}
