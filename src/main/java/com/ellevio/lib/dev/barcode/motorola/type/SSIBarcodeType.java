/*
 * Identifies the symbology of decoded data from a one-byte type code and pairs each constant with
 * a display label. Codes are matched as signed bytes, so entries from 0x88 upward are stored
 * negative and still match raw bytes read from a message. Unlike the setting enums, valueOf
 * returns null for a code with no constant. Callers must therefore check the result before calling
 * toString or getCode.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSIBarcodeType {

    Unknown(0x00, "Unknown"),
    Code39(0x01, "Code 39"),
    Codabar(0x02, "Codabar"),
    Code128(0x03, "Code 128"),
    D2of5(0x04, "Discreate 2 of 5"),
    IATA(0x05, "IATA 2 of 5"),
    I2of5(0x06, "Interleaved 2 of 5"),
    Code93(0x07, "Code 93"),
    UPCA(0x08, "UPC-A"),
    UPCE(0x09, "UPC-E"),
    EAN8(0x0A, "EAN-8"),
    EAN13(0x0B, "EAN-13"),
    Code11(0x0C, "Code 11"),
    MSI(0x0E, "MSI"),
    EAN128(0x0F, "UCC/EAN-128"),
    UPCE1(0x10, "UPC-E1"),
    PDF417(0x11, "PDF-417"),
    Code39FullASCII(0x13, "Code 39 Full ASCII"),
    TriopticCode39(0x15, "Trioptic Code 39"),
    BooklandEAN(0x16, "Bookland EAN"),
    CouponCode(0x17, "Coupon Code"),
    ISBT128(0x19, "ISBT 128"),
    MicroPDF(0x1A, "Micro PDF"),
    DataMatrix(0x1B, "Data Matrix"),
    QRCode(0x1C, "QR Code"),
    Postnet(0x1E, "Postnet (US)"),
    Planet(0x1F, "Planet (US)"),
    Code32(0x20, "Code 32"),
    ISBT128Concat(0x21, "ISBT-128 Concat."),
    PostalJapan(0x22, "Postal (Japan)"),
    PostalAustralia(0x23, "Postal (Australia)"),
    PostalDutch(0x24, "Postal (Dutch)"),
    Maxicode(0x25, "Maxicode"),
    PostbarCA(0x26, "Postbar (CA)"),
    PostalUK(0x27, "Postal (UK)"),
    MacroPDF417(0x28, "Macro PDF-417"),
    MicroQR(0x2C, "Micro QR"),
    AztecCode(0x2D, "Aztec Code"),
    RSS14(0x30, "RSS-14"),
    RSSLimited(0x31, "RSS Limited"),
    RSSExpanded(0x32, "RSS Expanded"),
    ParameterFNC3(0x33, "Parameter (FNC3)"),
    USPS4CBOneCodeInteligentMail(0x34, "USPS 4CB One Code Inteligent Mail"),
    UPUFICSPostal(0x35, "UPU FICS Postal"),
    ScanletWebcode(0x37, "Scanlet Webcode"),
    Matrix2of5(0x39, "Matrix 2 of 5"),
    UPCA_2(0x48, "UPC-A + 2"),
    UPCE_2(0x49, "UPC-E + 2"),
    EAN8_2(0x4A, "EAN-8 + 2"),
    EAN13_2(0x4B, "EAN-13 + 2"),
    UPCE1_2(0x50, "UPC-E1 + 2"),
    CCA_EAN128(0x51, "Composite (CC-A + EAN-128)"),
    CCA_EAN13(0x52, "Composite (CC-A + EAN-13)"),
    CCA_EAN8(0x53, "Composite (CC-A + EAN-8)"),
    CCA_RSSExpanded(0x54, "Composite (CC-A + RSS Expanded)"),
    CCA_RSSLimited(0x55, "Composite (CC-A + RSS Limited)"),
    CCA_RSS14(0x56, "Composite (CC-A + RSS-14)"),
    CCA_UPCA(0x57, "Composite (CC-A + UPC-A)"),
    CCA_UPCE(0x58, "Composite (CC-A + UPC-E)"),
    CCC_EAN128(0x59, "Composite (CC-C + EAN-128)"),
    TLC39(0x5A, "TLC-39"),
    CCB_EAN128(0x61, "Composite (CC-B + EAN-128"),
    CCB_EAN13(0x62, "Composite (CC-B + EAN-13"),
    CCB_EAN8(0x63, "Composite (CC-B + EAN-8"),
    CCB_RSSExpanded(0x64, "Composite (CC-B + RSS Expanded"),
    CCB_RSSLimited(0x65, "Composite (CC-B + RSS Limited"),
    CCB_RSS14(0x66, "Composite (CC-B + RSS-14"),
    CCB_UPCA(0x67, "Composite (CC-B + UPC-A"),
    CCB_UPCE(0x68, "Composite (CC-B + UPC-E"),
    UPCA_5(0x88, "UPCA + 5"),
    UPCE_5(0x89, "UPCE + 5"),
    EAN8_5(0x8A, "EAN-8 + 5"),
    EAN13_5(0x8B, "EAN-13 + 5"),
    UPCE1_5(0x90, "UPCE1 + 5"),
    MultipacketFormat(0x99, "Multipacket Format"),
    HanXin(0xB7, "Han Xin(Chinese-Sensible Code)"),
    MacroMicroPDF(0x9A, "Macro Micro PDF");

    /**
     * Signed byte form of the code: UPCA_5 (0x88) is -120 and HanXin (0xB7) is -73.
     */
    private byte code;
    private String name;
    
    private SSIBarcodeType(int code, String name) {
        this.code = (byte) code;
        this.name = name;
    }

    public byte getCode() {
        return this.code;
    }

    /**
     * Returns the label, e.g. "Composite (CC-A + EAN-13)" for CCA_EAN13, while
     * Enum.valueOf(String) and name() still use the identifier.
     */
    public String toString() {
        return this.name;
    }
    
    /**
     * Scans in declaration order. Each code appears once, so order does not affect the match even
     * though HanXin sits between 0x99 and 0x9A. Gaps such as 0x0D or 0x12 return null, and Unknown
     * comes back only for an exact 0.
     */
    public static SSIBarcodeType valueOf(byte code) {
        for (SSIBarcodeType t : SSIBarcodeType.values()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        return null;
    }
}
