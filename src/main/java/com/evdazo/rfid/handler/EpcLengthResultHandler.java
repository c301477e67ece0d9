/*
 * Reads the EPC length from the first byte of a memory-read result and reports it in the holder as
 * a byte count that includes two extra words. Any other action state gives an empty holder.
 */
package com.evdazo.rfid.handler;

import android.util.Log;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.evdazo.rfid.RfidResultHolder;

public class EpcLengthResultHandler implements RfidResultHandler {
    private static final String RFID = "MclDroidJava-RFID";

    @Override
    public RfidResultHolder onReaderResult(final ATRfidReader reader, final ResultCode result, ActionState actionState, String epc, String data, float rssi, float phase) {
        final RfidResultHolder rfidResultHolder = new RfidResultHolder();

        if (actionState == ActionState.ReadMemory6c) {
            // Parses the first two hex characters into an 8-bit string padded with zeros; for
            // example, "30" is 48, giving "00110000", whose top five bits "00110" are 6 words, so
            // 2 * (6 + 2) = 16 bytes.
            String binaryPCDoubleByte = String.format("%8s", Long.toBinaryString(Long.parseLong(data.substring(0, 2), 16))).replaceAll(" ", "0");
            String binaryLength = binaryPCDoubleByte.substring(0, 5);
            int epcLength = Integer.parseInt(binaryLength, 2);
            Log.d(RFID, Thread.currentThread().getName() + " | EPC length for tag " + epc + " is " + epcLength + " words of 16bits");
            int byteLength = 2 * (epcLength + 2); // EPC words plus two extra words, in bytes
            rfidResultHolder.setDataInt(byteLength);
            rfidResultHolder.setResultCode(result);


        }

        return rfidResultHolder;
    }
}
