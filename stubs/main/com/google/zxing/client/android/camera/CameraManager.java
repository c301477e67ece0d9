/*
 * Stand-in for the capture classes of the ZXing Android client that the app's camera scanner
 * (ZXingScanner) was built against; that client is not served by any package registry. This
 * host has no camera to manage: it keeps the screen orientation the preview is shown in.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;

public class CameraManager {

    private int screenOrientation;

    /**
     * The context is ignored here, while ZXing's CameraManager keeps it to configure the camera.
     */
    public CameraManager(Context context) {
    }

    public void setScreen_orientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public int getScreen_orientation() {
        return screenOrientation;
    }
}
