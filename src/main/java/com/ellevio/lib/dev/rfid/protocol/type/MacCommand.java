/*
 * Maps MAC command codes to constants and back, holding each code in one byte; valueOf turns a raw
 * number into its constant, and codes with no constant resolve to CMD_NONE.
 */
package com.ellevio.lib.dev.rfid.protocol.type;

public enum MacCommand {
    CMD_NONE(0x00),
    CMD_NV_MEM_UPDATE(0x01),
    CMD_WROEM(0x02),
    CMD_RDOEM(0x03),
    CMD_ENGTEST(0x04),
    CMD_MBPRDREG(0x05),
    CMD_MBPWRREG(0x06),
    CMD_RESERVED_07(0x07),
    CMD_RESERVED_08(0x08),
    CMD_RESERVED_09(0x09),
    CMD_RESERVED_0A(0x0A),
    CMD_RESERVED_0B(0x0B),
    CMD_RDGPIO(0x0C),
    CMD_WRGPIO(0x0D),
    CMD_CFGGPIO(0x0E),
    CMD_18K6CINV(0x0F),
    CMD_18K6CREAD(0x10),
    CMD_18K6CWRITE(0x11),
    CMD_18K6CLOCK(0x12),
    CMD_18K6CKILL(0x13),
    CMD_SETPWRMGMTCFG(0x14),
    CMD_CLRERR(0x15),
    CMD_RESERVED_16(0x16),
    CMD_CWON(0x17),
    CMD_CWOFF(0x18),
    CMD_UPDATELINKPROFILE(0x19),
    CMD_RESERVED_1A(0x1a),
    CMD_CALIBRATE_GG(0x1b),
    CMD_LPROF_RDXCVRREG(0x1c),
    CMD_LPROF_WRXCVRREG(0x1d),
    CMD_18K6CBLOCKERASE(0x1e),
    CMD_18K6CBLOCKWRITE(0x1f),
    CMD_POP_SPURWATABLE(0x20),
    CMD_UPDATESENSORCOEFF(0x21),
    CMD_TX_RANDOM_DATA(0x22),
    CMD_18K6CQT(0x23),
    CMD_CALIBRATE_DC_OFFSET(0x24),
    CMD_OEM_STRING_READ(0x25),
    CMD_OEM_STRING_WRITE(0x26),
    CMD_SET_FREQUENCY(0x27),
    CMD_FLUSH_OEM(0x28),
    CMD_KEY_GEN(0x29),
    CMD_FORMAT_OEM(0x2A),
    CMD_CALIBRATE_LBT_RSSI(0x2B),
    CMD_CALIBRATE_PA_BIAS(0x2C),
    CMD_INJECT_RANDOM_TX(0x2D);

    private final byte mValue;
    MacCommand(int value) { this.mValue = (byte)value; }
    public byte getValue() { return mValue; }
    public static MacCommand valueOf(int value) {
        for(MacCommand func : MacCommand.values())
            if(func.getValue() == (byte)value)
                return func;
        // Unmatched codes land here, giving the same constant the loop already returns for 0,
        // since CMD_NONE has code 0x00.
        return MacCommand.CMD_NONE;
    }
}
