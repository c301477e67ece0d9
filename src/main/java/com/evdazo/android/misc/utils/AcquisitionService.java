/*
 * Binder side of screen capture: a caller registers a ScreenshotListener to receive the captured
 * images.
 */
package com.evdazo.android.misc.utils;

/**
 * The binder of a screen acquisition service: listeners registered here receive the screen images.
 */
public interface AcquisitionService {
    void registerScreenshotListener(ScreenshotListener listener);
}
