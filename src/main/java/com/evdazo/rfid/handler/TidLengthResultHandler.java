/*
 * Reads the TID header from a memory-read result, stores the result code and reports a length of
 * 24 in the holder. Any other action state leaves the holder empty.
 */
package com.evdazo.rfid.handler;

import android.util.Log;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.evdazo.rfid.RfidResultHolder;

public class TidLengthResultHandler implements RfidResultHandler {
    private static final String RFID = "MclDroidJava-RFID";


    @Override
    public RfidResultHolder onReaderResult(final ATRfidReader reader, final ResultCode result, ActionState actionState, String epc, String data, float rssi, float phase) {
        final RfidResultHolder rfidResultHolder = new RfidResultHolder();

        if (actionState == ActionState.ReadMemory6c) {
            rfidResultHolder.setResultCode(result);
            // Eight hex characters become a 32-bit string padded with zeros; for example,
            // "E2001234" gives "11100010000000000001001000110100", where charAt(8) is the first
            // bit of the second byte, here '0'.
            String binaryTidBank = String.format("%32s", Long.toBinaryString(Long.parseLong(data.substring(0, 8), 16))).replaceAll(" ", "0");
            Log.d(RFID, "TID:" + binaryTidBank);

            // both branches report a length of 24
            if ('0' == binaryTidBank.charAt(8)) {
                rfidResultHolder.setDataInt(3 * 8);
            } else {
                String binaryXTidBank = String.format("%16s", Long.toBinaryString(Long.parseLong(data.substring(4, 8), 16)));
                rfidResultHolder.setDataInt(3 * 8);
            }
        }

        return rfidResultHolder;
    }
}
