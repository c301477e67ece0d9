/*
 * Turns a lock result into a holder carrying the reader's data and result code, and returns an
 * empty holder for any other action state.
 */
package com.evdazo.rfid.handler;

import android.util.Log;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.evdazo.rfid.RfidResultHolder;

public class LockResultHandler implements RfidResultHandler {
    private static final String RFID = "MclDroidJava-RFID";

    @Override
    public RfidResultHolder onReaderResult(final ATRfidReader reader, final ResultCode result, ActionState actionState, String epc, String data, float rssi, float phase) {
        final RfidResultHolder rfidResultHolder = new RfidResultHolder();

        // Data and code are copied whatever the result code; callers decide success from it.
        if (actionState == ActionState.Lock) {
            Log.d(RFID, Thread.currentThread().getName() + " | lock " + epc + " is " + data);
            rfidResultHolder.setDataString(data);
            rfidResultHolder.setResultCode(result);
        }

        return rfidResultHolder;
    }
}
