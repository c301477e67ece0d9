/*
 * Carries the outcome of one tag operation as a plain mutable value: a result code plus an
 * optional text and number. It is filled either through the full constructor or through the
 * setters after the no-argument one, and read back through the getters.
 */
package com.evdazo.rfid;

import com.ellevio.lib.dev.rfid.type.ResultCode;

/**
 * Result of one synchronous tag operation: its result code and the data it gave (text and/or a
 * number).
 */
public class RfidResultHolder {

    /** What a wait that ended without a result gives. */
    public static final RfidResultHolder TIMEOUT_RESULT = new RfidResultHolder(null, 0, ResultCode.Timeout);

    private String dataString;
    private int dataInt;
    private ResultCode resultCode;

    /**
     * Leaves the code and text null and the number 0 until the setters fill them.
     */
    public RfidResultHolder() {
    }

    public RfidResultHolder(String dataString, int dataInt, ResultCode resultCode) {
        this.dataString = dataString;
        this.dataInt = dataInt;
        this.resultCode = resultCode;
    }

    public String getDataString() {
        return dataString;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }

    public int getDataInt() {
        return dataInt;
    }

    public void setDataInt(int dataInt) {
        this.dataInt = dataInt;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }
}
