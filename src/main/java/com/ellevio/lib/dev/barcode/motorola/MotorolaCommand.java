/*
 * Message opcodes held as single signed bytes so each can be written to, or matched against, a raw
 * frame byte. UNKNOWN doubles as the lookup result for any byte not listed.
 */
package com.ellevio.lib.dev.barcode.motorola;

public enum MotorolaCommand {

    UNKNOWN(0x00),
    TIMEOUT(0x01),
    INVALID_CHECKSUM(0x02),
    INVALID_SOURCE_MESSAGE(0x03),
    AIM_OFF(0xC4),
    AIM_ON(0xC5),
    BEEP(0xE6),
    ACK(0xD0),
    NAK(0xD1),
    DECODE_DATA(0xF3),
    EVENT(0xF6),
    LED_OFF(0xE8),
    LED_ON(0xE7),
    PARAM_DEFAULTS(0xC8),
    PARAM_REQUEST(0xC7),
    PARAM_SEND(0xC6),
    REPLY_REVISION(0xA4),
    REQUEST_REVISION(0xA3),
    SCAN_DISABLE(0xEA),
    SCAN_ENABLE(0xE9),
    SLEEP(0xEB),
    START_DECODE(0xE4),
    STOP_DECODE(0xE5);

    /**
     * Opcodes of 0x80 and above wrap to negative values, e.g. 0xC4 becomes -60 and 0xF3 becomes
     * -13.
     */
    private byte code;

    private MotorolaCommand(int code) {
        this.code = (byte) code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Matching is byte to byte, so a frame byte of 0xD0 finds ACK despite its negative value;
     * unmatched bytes give UNKNOWN.
     */
    public static MotorolaCommand valueOf(byte code) {
        for (MotorolaCommand c : MotorolaCommand.values()) {
            if (c.getCode() == code) {
                return c;
            }
        }
        return MotorolaCommand.UNKNOWN;
    }
}
