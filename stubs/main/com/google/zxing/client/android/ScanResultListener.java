/*
 * Stand-in for the capture classes of the ZXing Android client that the app's camera scanner
 * (ZXingScanner) was built against; that client is not served by any package registry. This
 * host has no camera: the capture view decodes nothing.
 */
package com.google.zxing.client.android;

/**
 * Receives what the capture view read: the text and the name of its barcode format.
 */
public interface ScanResultListener {
    void onScanResult(String text, String formatName);
}
