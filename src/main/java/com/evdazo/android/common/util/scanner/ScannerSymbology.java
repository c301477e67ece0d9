/*
 * Lists the barcode symbologies. Each constant carries an MCL code, an MCL name and a 2D flag. A
 * lookup table, built on first use, maps codes back to constants.
 */
package com.evdazo.android.common.util.scanner;

import java.util.HashMap;
import java.util.Map;

public enum ScannerSymbology {
    UPC_A("UPA", "UPCA", false),
    UPC_E0("UE0", "UPCE", false),
    UPC_E1("UE1", "UPCE1", false),
    EAN_13("E13", "E13", false),
    /**
     * The code and the name can differ: this one has code "EA8" but name "E08", and lookup uses
     * only the code.
     */
    EAN_8("EA8", "E08", false),
    Standard2Of5("D25", "D25", false),
    Interleaved2Of5("I25", "I25",  false),
    Code39("C39", "C39", false),
    Codabar("COD", "CODABAR", false),
    Code128("128", "C128", false),
    Code93("C93", "C93", false),
    Code11("C11", "C11", false),
    MSI("MSI", "MSI", false),
    Code49("C49", "C49", false),
    PDF417("PDF", "PDF", true),
    UCC_EAN128("E128", "E128", false),
    Trioptic39("T39", "T39", false),
    Maxicode("MXC", "MXC", true),
    Datamatrix("DMX", "DMX", true),
    QRCode("QRC", "QRC", true),
    Micro_PDF("mPDF", "mPDF", true),
    Plessey("PLY", "PLY", false),
    Telepen("TLP", "TLP", false),
    Matrix2Of5("M25", "M25", true),
    Codablock("CBL", "CBL", true),
    Aztec("AZC", "AZC", true),
    OCR("OCR", "OCR", false),
    TCIFLinkedCode39("TLC39", "TLC39", true),
    RSS("RSS", "RSS", false),
    CompositeAB("CC-AB", "CC-AB", false),
    CompositeC("CC-C", "CC-C", false),
    MicroQRCode("mQRC", "mQRC", true),
    IATA("IATA", "IATA", false),
    Postnet("PSN", "PSN", false),
    BritishPostal("BPO", "BPO", false),
    CanadianPostal("CPO", "CPO", false),
    DutchPostal("DPO", "DPO", false),
    JapanPostal("JPO", "JPO", false),
    AustalianPostal("APO", "APO", false),
    RSS14("RSS14", "RSS14", false),
    RSSLimited("RSSLIM", "RSSLIM", false),
    RSSExpanded("RSSEXP", "RSSEXP", false),
    KEYBOARD("KB", "KB", false),
    VOICE("VO", "VO", false),
    UNKNOWN("UNKNOWN", "UNKNOWN", false),
    ISPT128("I128", "I128", false),
    Dotcode("DOTCODE", "DOTCODE", false),
    /**
     * NONE is the only constant whose MCL name is an empty string.
     */
    NONE("NONE", "", false);

    private String mclCode;
    private String mclName;
    private boolean is2D;

    /**
     * Stays null until the first call to getScannerSymbologyForMclCode.
     */
    private static Map<String, ScannerSymbology> symbologiesPerMclCode = null;

    ScannerSymbology(String mclCode, String mclName, boolean is2D) {
        this.mclCode = mclCode;
        this.mclName = mclName;
        this.is2D = is2D;
    }

    public String getMclCode() {
        return mclCode;
    }

    public String getMclName() {
        return mclName;
    }

    public boolean is2D() {
        return is2D;
    }

    /**
     * Matches the code exactly and case-sensitively: "UPA" returns UPC_A, while the name "UPCA"
     * returns null. An unknown code returns null rather than UNKNOWN. Every code in the list is
     * distinct, so no entry overwrites another.
     */
    public static ScannerSymbology getScannerSymbologyForMclCode(String mclCode) {
        if (symbologiesPerMclCode == null) {
            HashMap<String, ScannerSymbology> symbologiesMap = new HashMap<>();
            for (ScannerSymbology symbology : values()) {
                symbologiesMap.put(symbology.getMclCode(), symbology);
            }
            symbologiesPerMclCode = symbologiesMap;
        }

        return symbologiesPerMclCode.get(mclCode);
    }
}
