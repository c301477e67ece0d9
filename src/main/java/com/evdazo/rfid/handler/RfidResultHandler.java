/*
 * Contract for the result handlers: turn one reader result event into a holder with what was
 * extracted from it.
 */
package com.evdazo.rfid.handler;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.evdazo.rfid.RfidResultHolder;

public interface RfidResultHandler {

    /**
     * The handlers shown here return a new holder each time and fill it only for the action state
     * they handle.
     */
    RfidResultHolder onReaderResult(ATRfidReader reader, ResultCode resultCode, ActionState actionState, String epc, String data, float rssi, float phase);
}
