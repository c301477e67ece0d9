/*
 * Message source field values, Decoder (0) or Host (4), held as bytes for direct comparison with
 * frame data.
 */
package com.ellevio.lib.dev.barcode.motorola;

public enum MotorolaMsgSrc {

    Decoder(0x00),
    Host(0x04);

    private byte code;

    private MotorolaMsgSrc(int code) {
        this.code = (byte) code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Any byte other than 4 resolves to Decoder.
     */
    public static MotorolaMsgSrc valueOf(byte code) {
        for (MotorolaMsgSrc c : MotorolaMsgSrc.values()) {
            if (c.getCode() == code) {
                return c;
            }
        }
        return MotorolaMsgSrc.Decoder;
    }
}
