/*
 * Stand-in for the capture classes of the ZXing Android client that the app's camera scanner
 * (ZXingScanner) was built against; that client is not served by any package registry. This
 * host has no camera: the view shows where the preview would be and reads nothing, so the
 * listener is never called.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.client.android.camera.CameraManager;

public class CaptureView extends FrameLayout {

    /**
     * @param scanIntent  the scan request (extra SCAN_FORMATS: the formats to read)
     * @param orientation the screen orientation (ActivityInfo)
     * @param flashMode   ALWAYS_OFF, ALWAYS_ON or AUTO
     */
    public CaptureView(Context context, Intent scanIntent, ScanResultListener listener, int orientation,
                       String flashMode, CameraManager cameraManager, int width, int height) {
        super(context);
        setBackgroundColor(Color.BLACK);
        TextView label = new TextView(context);
        label.setText("No camera");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(width, height, Gravity.CENTER));
    }
}
