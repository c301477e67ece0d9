/*
 * Stand-in for the capture classes of the ZXing Android client that the app's camera scanner
 * (ZXingScanner) was built against; that client is not served by any package registry. Only its
 * class is used here, to address the scan intent (action com.google.zxing.client.android.SCAN).
 */
package com.google.zxing.client.android;

import android.app.Activity;

/**
 * Empty here, unlike ZXing's CaptureActivity, which scans with the camera.
 */
public class CaptureActivity extends Activity {
}
