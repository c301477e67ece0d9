/*
 * Reason codes carried as single bytes; unlike the neighbouring enums, this one offers no
 * code-to-constant lookup.
 */
package com.ellevio.lib.dev.barcode.motorola;

public enum MotorolaReasonCode {

    RESEND(0x01),
    BAD_CONTEXT(0x02),
    DENIED(0x06),
    CANCEL(0x0A);

    private byte reasonCode;

    private MotorolaReasonCode(int reasonCode) {
        this.reasonCode = (byte) reasonCode;
    }

    public byte getReasonCode() {
        return reasonCode;
    }
}
