/*
 * Stand-in for the capture classes of the ZXing Android client that the app's camera scanner
 * (ZXingScanner) was built against; that client is not served by any package registry. The
 * capture view decodes the camera's preview frames with the served zxing core.
 */
package com.google.zxing.client.android;

/**
 * Receives what the capture view read: the text and the name of its barcode format.
 */
public interface ScanResultListener {
    void onScanResult(String text, String formatName);
}
