/*
 * Maps tag-access operation codes to constants, holding each code as a signed byte and resolving
 * raw numbers back to a constant.
 */
package com.ellevio.lib.dev.rfid.protocol.type;

public enum AccessCommand {
    Unknown(0x00),
    Read(0xC2),
    Write(0xC3),
    Kill(0xC4),
    Lock(0xC5),
    Access(0xC6),
    BlockWrite(0xC7),
    BlockErase(0xC8),
    QT(0xC9);

    private final byte mCode;
    AccessCommand(int value) {
        mCode = (byte)value;
    }

    public int getCode() { return this.mCode; }
    public static AccessCommand valueOf(int value) {
        for(AccessCommand type : AccessCommand.values()) {
            // getCode sign-extends, so Read yields -62; the masked test also accepts the unsigned
            // 194, and unmatched values fall through to Unknown.
            if (type.getCode() == value || (type.getCode() & 0xFF) == value)
                return type;
        }
        return AccessCommand.Unknown;
    }
}
