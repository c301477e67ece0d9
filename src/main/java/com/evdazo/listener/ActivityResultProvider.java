package com.evdazo.listener;

import android.content.Intent;

/**
 * A context that can start an activity on behalf of a caller and hand it the result; the call
 * returns once the result has been handed to the listener.
 */
public interface ActivityResultProvider {
    void startExternalActivityAndWaitForResult(Intent intent, int requestCode, ActivityResultListener listener);
}
