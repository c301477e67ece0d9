/*
 * Carries an RFID call's return code together with an optional array of string values, both
 * replaceable through setters.
 */
package com.evdazo.android.common.util;

import com.evdazo.android.common.util.rfid.IRfidReturnValue;
import com.evdazo.android.common.util.rfid.RfidReturnValue;

public class RfidResults {
    private String[] values;
    private IRfidReturnValue rfidReturnValue;

    public RfidResults() {
        // With no arguments the result reports success, and values stays null until set.
        this(RfidReturnValue.RFID_API_SUCCESS);
    }

    public RfidResults(IRfidReturnValue rfidReturnValue) {
        this.rfidReturnValue = rfidReturnValue;
    }

    /**
     * This constructor takes the concrete RfidReturnValue, whereas the setter and the one-argument
     * constructor accept any IRfidReturnValue.
     */
    public RfidResults(String[] values, RfidReturnValue rfidReturnValue) {
        this.values = values;
        this.rfidReturnValue = rfidReturnValue;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public IRfidReturnValue getRfidReturnValue() {
        return rfidReturnValue;
    }

    public void setRfidReturnValue(IRfidReturnValue rfidReturnValue) {
        this.rfidReturnValue = rfidReturnValue;
    }
}
