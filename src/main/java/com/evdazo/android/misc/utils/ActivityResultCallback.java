/*
 * Lets a service binder receive the result of an activity started on its behalf, with the request
 * code, result code and data intent.
 */
package com.evdazo.android.misc.utils;

import android.content.Intent;

/**
 * Implemented by the binder of a service that has StarterActivity start an activity for it; the
 * activity's result is handed back through it.
 */
public interface ActivityResultCallback {
    void onTargetActivityResult(int requestCode, int resultCode, Intent data);
}
