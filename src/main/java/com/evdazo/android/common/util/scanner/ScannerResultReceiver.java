/*
 * Callback that receives a decoded barcode with its symbology and supplies its Context.
 */
package com.evdazo.android.common.util.scanner;

import android.content.Context;

public interface ScannerResultReceiver {
    boolean scanComplete(String barcode, ScannerSymbology symbologyEnum, String symbologyName);
    Context getContext();
}
