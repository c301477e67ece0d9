/*
 * Callback that receives the request code, result code and returned intent of a started activity.
 */
package com.evdazo.listener;

import android.content.Intent;

/**
 * Receives the result of an activity started through an ActivityResultProvider.
 */
public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
