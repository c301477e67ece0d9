/*
 * Single-method callback that receives the parameters of each inventory event, the tag events
 * first and the closing 0 last.
 */
package com.evdazo.android.common.util.rfid;

import com.evdazo.MclEventParameters;

/**
 * Receives the events of an inventory: one per tag (numbered from 1), then 0 when it ends.
 */
public interface RfidResultReceiver {
    void onRfidRead(MclEventParameters parameters);
}
