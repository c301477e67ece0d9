/*
 * Turns a memory-read result into a holder that carries the result code and either the bank data
 * or "?" when the read failed. For any other action state the holder comes back with nothing set.
 */
package com.evdazo.rfid.handler;

import android.util.Log;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.evdazo.rfid.RfidResultHolder;

public class BankReadResultHandler implements RfidResultHandler {
    private static final String RFID = "MclDroidJava-RFID";


    @Override
    public RfidResultHolder onReaderResult(final ATRfidReader reader, final ResultCode result, ActionState actionState, String epc, String data, float rssi, float phase) {
        final RfidResultHolder rfidResultHolder = new RfidResultHolder();

        // A non-read event, for example WriteMemory6c, gives a holder with no data and no result
        // code.
        if (actionState == ActionState.ReadMemory6c) {
            if (result == ResultCode.NoError) {
                Log.d(RFID, Thread.currentThread().getName() + " | bank for tag " + epc + " is " + data);
                rfidResultHolder.setDataString(data);
            } else {
                Log.d(RFID, Thread.currentThread().getName() + " | bank for tag " + epc + " error " + result.name());
                // A failed read still yields a string, so callers always see data on a read
                // result.
                rfidResultHolder.setDataString("?");
            }
            rfidResultHolder.setResultCode(result);
        }

        return rfidResultHolder;
    }
}
