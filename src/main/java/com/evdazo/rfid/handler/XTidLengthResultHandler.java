/*
 * Checks the first bit of the third 16-bit word of a memory-read result, stores the result code,
 * and reports a length of 6 only when that bit is set. Otherwise the data value stays unset.
 */
package com.evdazo.rfid.handler;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.evdazo.rfid.RfidResultHolder;

public class XTidLengthResultHandler implements RfidResultHandler {
    private static final String RFID = "MclDroidJava-RFID";

    @Override
    public RfidResultHolder onReaderResult(final ATRfidReader reader, final ResultCode result, ActionState actionState, String epc, String data, float rssi, float phase) {
        final RfidResultHolder rfidResultHolder = new RfidResultHolder();

        if (actionState == ActionState.ReadMemory6c) {
            rfidResultHolder.setResultCode(result);
            // Padded with zeros to 16 digits, so charAt(0) is '0' exactly when the word is under
            // 0x8000.
            String binaryXTidBank = String.format("%16s", Long.toBinaryString(Long.parseLong(data.substring(8, 12), 16))).replace(' ', '0');
            char xtidHeader = binaryXTidBank.charAt(0);
            char fileType = binaryXTidBank.charAt(10);
            // A word such as "2000" gives "0010000000000000", so no length is set and only the
            // result code is stored.
            if ('0' != binaryXTidBank.charAt(0)) {
                String binaryTidBank = String.format("%16s", Long.toBinaryString(Long.parseLong(data.substring(4, 8), 16)));
                rfidResultHolder.setDataInt(3 * 2);
            }
        }

        return rfidResultHolder;
    }
}
