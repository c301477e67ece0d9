/*
 * Callback that receives each captured screen image as a Bitmap.
 */
package com.evdazo.android.misc.utils;

import android.graphics.Bitmap;

/**
 * Receives each screen image an acquisition service captures.
 */
public interface ScreenshotListener {
    void onImage(Bitmap image);
}
