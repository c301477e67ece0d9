/*
 * Maps each scanner setting to the exact bytes sent or read for it, paired with a readable label.
 * The constants fall into multi-byte command strings (interface control, defaults and saving, low
 * power, and Single/Multiple/Disable per symbology), then single-byte code identifiers and
 * single-byte option parameters, closed by EndOfCommand. toBytes supplies the bytes that
 * OpticonParamValueList.toBytes writes, and their length decides whether a prefix byte goes in
 * front. valueOf(byte[], int) reverses the mapping by scanning the constants in declaration order
 * and returning the first one whose bytes match, so the order of constants here decides how a
 * stream is decoded.
 */
package com.ellevio.lib.dev.barcode.opticon.param;

/**
 * Declaration order is part of the behaviour: valueOf tries constants top to bottom and stops at
 * the first whose bytes are a prefix of the stream at the offset, so inserting a constant above
 * another that shares or shortens its matching prefix changes what existing data decodes to. The
 * text commands are turned into bytes with getBytes() in the platform default charset; they hold
 * only ASCII letters and digits, so in ASCII-compatible charsets each character becomes one byte,
 * which the length switch in OpticonParamValueList relies on.
 */
public enum OpticonParamName {

    // Enable ACK/NAK for serial command --------------------------------------
    Enable_AckNak("WC".getBytes(), "Enable ACK/NAK for serial command"),

    // Disable ACK/NAK for serial command -------------------------------------
    Disable_AckNak("WD".getBytes(), "Disable ACK/NAK for serial command"),

    // Prefix for all code ----------------------------------------------------
    Prefix_AllCode("RY".getBytes(), "Prefix for all code"),

    // Suffix for all code ----------------------------------------------------
    Suffix_AllCode("RZ".getBytes(), "Suffix for all code"),

    // All codes(1D, 2D) ----------------------------------------------------
    AllCodes_Single("A0".getBytes(), "All Codes(1D, 2D) Single command"),
    /**
     * AllCodes_Multiple has the same bytes as AllCodes_Single, so toBytes gives identical output
     * for both, and valueOf on A0 returns AllCodes_Single because it is declared first.
     */
    AllCodes_Multiple("A0".getBytes(), "All Codes(1D, 2D) Multiple command"),
    AllCodes_Disable("B0".getBytes(), "All Codes(1D, 2D) Disable command"),

    // All 1D codes ----------------------------------------------------
    All1DCodes_Single("BCA".getBytes(), "All 1D Codes Single command"),
    All1DCodes_Multiple("BCM".getBytes(), "All 1D Codes Multiple command"),
    All1DCodes_Disable("BCY".getBytes(), "All 1D Codes Disable command"),

    // All 2D codes ----------------------------------------------------
    All2DCodes_Single("BCB".getBytes(), "All 2D Codes Single command"),
    All2DCodes_Multiple("BCN".getBytes(), "All 2D Codes Multiple command"),
    All2DCodes_Disable("BCZ".getBytes(), "All 2D Codes Disable command"),

    // Back to custom defaults
    BackToCustomDefaults("BAP".getBytes(), "Set back to custom defaults"),

    // Back to serial interface defaults
    BackToSerialDefaults("U2".getBytes(), "Set back to serial interface defaults"),

    // Write current settings in start-up setting area
    SaveSettingsInStartUpSettingArea("Z2".getBytes(), "Write current settings in start-up setting area"),

    // Write current settings in custom default setting area
    SaveSettingsInCustomDefaultSettingArea("BAQ".getBytes(), "Write current settings in custom default setting area"),

    // Low power mode ---------------------------------------------------------

    // Disable low power mode
    LowPowerMode_Disable("XSC".getBytes(), "Disable low power mode"),

    // Sleep mode
    LowPowerMode_SleepMode("EB8".getBytes(), "Enable sleep mode"),

    // Power off mode
    LowPowerMode_PowerOffMode("EB9".getBytes(), "Enable power off mode"),

    // UPC --------------------------------------------------------------------
    UPC_Single("J1".getBytes(), "UPC Single command"),
    UPC_Multiple("R1".getBytes(), "UPC Multiple command"),
    /**
     * Disable strings are not always as long as their Single and Multiple strings: here three
     * bytes against two, so OpticonParamValueList puts a prefix byte before the disable command
     * and none before the enable commands.
     */
    UPC_Disable("X4B".getBytes(), "UPC Disable command"),
    UPC_AddOn2_Single("J2".getBytes(), "UPC Add-on 2 Single command"),
    UPC_AddOn2_Multiple("R2".getBytes(), "UPC Add-on 2 Multiple command"),
    UPC_AddOn2_Disable("X4C".getBytes(), "UPC Add-on 2Disable command"),
    UPC_AddOn5_Single("J3".getBytes(), "UPC Add-on 5 Single command"),
    UPC_AddOn5_Multiple("R3".getBytes(), "UPC Add-on 5 Multiple command"),
    UPC_AddOn5_Disable("X4D".getBytes(), "UPC Add-on 5 Disable command"),

    // EAN-13 -----------------------------------------------------------------
    EAN13_Single("JG".getBytes(), "EAN-13 Single command"),
    EAN13_Multiple("JU".getBytes(), "EAN-13 Multiple command"),
    EAN13_Disable("DDM".getBytes(), "EAN-13 Disable command"),
    EAN13_AddOn2_Single("JH".getBytes(), "EAN-13 Add-on 2 Single command"),
    EAN13_AddOn2_Multiple("JV".getBytes(), "EAN-13 Add-on 2 Multiple command"),
    EAN13_AddOn2_Disable("X4N".getBytes(), "EAN-13 Add-on 2 Disable command"),
    EAN13_AddOn5_Single("JI".getBytes(), "EAN-13 Add-on 5 Single command"),
    EAN13_AddOn5_Multiple("JW".getBytes(), "EAN-13 Add-on 5 Multiple command"),
    EAN13_AddOn5_Disable("X4P".getBytes(), "EAN-13 Add-on 5 Disable command"),

    // EAN-8 ------------------------------------------------------------------
    EAN8_Single("JA".getBytes(), "EAN-8 Single command"),
    EAN8_Multiple("JO".getBytes(), "EAN-8 Multiple command"),
    EAN8_Disable("DDN".getBytes(), "EAN-8 Disable command"),
    EAN8_AddOn2_Single("JB".getBytes(), "EAN-8 Add-on 2 Single command"),
    EAN8_AddOn2_Multiple("JP".getBytes(), "EAN-8 Add-on 2 Multiple command"),
    EAN8_AddOn2_Disable("X4M".getBytes(), "EAN-8 Add-on 2 Disable command"),
    EAN8_AddOn5_Single("JC".getBytes(), "EAN-8 Add-on 5 Single command"),
    EAN8_AddOn5_Multiple("JQ".getBytes(), "EAN-8 Add-on 5 Multiple command"),
    EAN8_AddOn5_Disable("X4Q".getBytes(), "EAN-8 Add-on 5 Disable command"),

    // Code 39 ----------------------------------------------------------------
    Code39_Single("A2".getBytes(), "Code 39 Single command"),
    Code39_Multiple("B2".getBytes(), "Code 39 Multiple command"),
    Code39_Disable("VB".getBytes(), "Code 39 Disable command"),
    Code39_TriOptic_Single("JD".getBytes(), "Code 39 Tri-Optic Single command"),
    Code39_TriOptic_Multiple("JZ".getBytes(), "Code 39 Tri-Optic Multiple command"),
    Code39_TriOptic_Disable("DDJ".getBytes(), "Code 39 Tri-Optic Disable command"),

    // Codabar ----------------------------------------------------------------
    Codabar_Single("A3".getBytes(), "Codabar Single command"),
    Codabar_Multiple("B3".getBytes(), "Codabar Multiple command"),
    Codabar_Disable("VC".getBytes(), "Codabar Disable command"),

    // Industrial 2 of 5 ------------------------------------------------------
    Industrial2of5_Single("J7".getBytes(), "Industrial 2 of 5 Single command"),
    Industrial2of5_Multiple("R7".getBytes(), "Industrial 2 of 5 Multiple command"),
    Industrial2of5_Disable("X4K".getBytes(), "Industrial 2 of 5 Disable command"),

    // Interleaved 2 of 5 ------------------------------------------------------
    Interleaved2of5_Single("J8".getBytes(), "Interleaved 2 of 5 Single command"),
    Interleaved2of5_Multiple("R8".getBytes(), "Interleaved 2 of 5 Multiple command"),
    Interleaved2of5_Disable("X4L".getBytes(), "Interleaved 2 of 5 Disable command"),

    // Interleaved 2 of 5(S-Code) ---------------------------------------------
    SCode_Single("RA".getBytes(), "Interleaved 2 of 5 S-Code Single command"),
    SCode_Multiple("R9".getBytes(), "Interleaved 2 of 5 S-Code Multiple command"),
    SCode_Disable("DDK".getBytes(), "Interleaved 2 of 5 S-Code Disable command"),

    // Code 128 ---------------------------------------------------------------
    Code128_Single("A6".getBytes(), "Code 128 Single command"),
    Code128_Multiple("B6".getBytes(), "Code 128 Multiple command"),
    Code128_Disable("VE".getBytes(), "Code 128 Disable command"),

    // Code 93 ----------------------------------------------------------------
    Code93_Single("A5".getBytes(), "Code 93 Single command"),
    Code93_Multiple("B5".getBytes(), "Code 93 Multiple command"),
    Code93_Disable("VD".getBytes(), "Code 93 Disable command"),

    // IATA -------------------------------------------------------------------
    IATA_Single("A4".getBytes(), "IATA Single command"),
    IATA_Multiple("B4".getBytes(), "IATA Multiple command"),
    IATA_Disable("VH".getBytes(), "IATA Disable command"),

    // MSI/Plessey ------------------------------------------------------------
    MSI_Plessey_Single("A7".getBytes(), "MSI/Plessey Single command"),
    MSI_Plessey_Multiple("B7".getBytes(), "MSI/Plessey Multiple command"),
    MSI_Plessey_Disable("VF".getBytes(), "MSI/Plessey Disable command"),

    // UK/Plessey -------------------------------------------------------------
    UK_Plessey_Single("A1".getBytes(), "UK/Plessey Single command"),
    UK_Plessey_Multiple("B1".getBytes(), "UK/Plessey Multiple command"),
    UK_Plessey_Disable("VA".getBytes(), "UK/Plessey Disable command"),

    // Telepen ----------------------------------------------------------------
    Telepen_Single("A9".getBytes(), "Telepen Single command"),
    Telepen_Multiple("B9".getBytes(), "Telepen Multiple command"),
    Telepen_Disable("VG".getBytes(), "Telepen Disable command"),

    // Code 11 ----------------------------------------------------------------
    Code11_Single("BLB".getBytes(), "Code 11 Single command"),
    Code11_Multiple("BLC".getBytes(), "Code 11 Multiple command"),
    Code11_Disable("BLA".getBytes(), "Code 11 Disable command"),

    // Matrix 2 of 5 ----------------------------------------------------------
    Matrix2of5_Single("AB".getBytes(), "Matrix 2 of 5 Single command"),
    Matrix2of5_Multiple("BB".getBytes(), "Matrix 2 of 5 Multiple command"),
    Matrix2of5_Disable("DDL".getBytes(), "Matrix 2 of 5 Disable command"),

    // Chinese Post Matrix 2 of 5 ---------------------------------------------
    ChinesePostMatrix2of5_Single("JE".getBytes(), "Chinese Post Matrix 2 of 5 Single command"),
    ChinesePostMatrix2of5_Multiple("JS".getBytes(), "Chinese Post Matrix 2 of 5 Multiple command"),
    ChinesePostMatrix2of5_Disable("JT".getBytes(), "Chinese Post Matrix 2 of 5 Disable command"),

    // Korean Postal Authority ------------------------------------------------
    KoreanPostalAuthority_Single("JL".getBytes(), "Korean Postal Authority Single command"),
    KoreanPostalAuthority_Multiple("WH".getBytes(), "Korean Postal Authority Multiple command"),
    KoreanPostalAuthority_Disable("WI".getBytes(), "Korean Postal Authority Disable command"),

    // Intelligent Mail Barcode -----------------------------------------------
    IntelligentMailBarcode_Single("D5H".getBytes(), "Intelligent Mail Barcode Single command"),
    IntelligentMailBarcode_Multiple("D5F".getBytes(), "Intelligent Mail Barcode Multiple command"),
    IntelligentMailBarcode_Disable("D5G".getBytes(), "Intelligent Mail Barcode Disable command"),

    // POSTNET ----------------------------------------------------------------
    POSTNET_Single("D6C".getBytes(), "POSTNET Single command"),
    POSTNET_Multiple("D6A".getBytes(), "POSTNET Multiple command"),
    POSTNET_Disable("D6B".getBytes(), "POSTNET Disable command"),

    // JPN(Customer Barcode) --------------------------------------------------
    JPN_CustomerBarcode_Single("D5R".getBytes(), "JPN(Customer Barcode) Single command"),
    JPN_CustomerBarcode_Multiple("D5P".getBytes(), "JPN(Customer Barcode) Multiple command"),
    JPN_CustomerBarcode_Disable("D5Q".getBytes(), "JPN(Customer Barcode) Disable command"),

    // GS1 DataBar ------------------------------------------------------------
    GS1DataBar_Single("J9BC6".getBytes(), "GS1 DataBar Single command"),
    /**
     * The GS1 DataBar command strings are five bytes long, a length OpticonParamValueList.toBytes
     * gives no prefix byte, so they are written bare like the two-byte commands.
     */
    GS1DataBar_Multiple("JXBCI".getBytes(), "GS1 DataBar Multiple command"),
    GS1DataBar_Disable("SJBCU".getBytes(), "GS1 DataBar Disable command"),
    GS1DataBarLimited_Single("JJBC6".getBytes(), "GS1 DataBar Limited Single command"),
    GS1DataBarLimited_Multiple("JYBCI".getBytes(), "GS1 DataBar Limited Multiple command"),
    GS1DataBarLimited_Disable("SKBCU".getBytes(), "GS1 DataBar Limited Disable command"),
    GS1DataBarExpanded_Single("JKBC6".getBytes(), "GS1 DataBar Expanded Single command"),
    GS1DataBarExpanded_Multiple("DRBCI".getBytes(), "GS1 DataBar Expanded Multiple command"),
    GS1DataBarExpanded_Disable("SLBCU".getBytes(), "GS1 DataBar Expanded Disable command"),

    // Composite ----------------------------------------------------------------
    CompositeGS1DataBar_Multiple("BHE".getBytes(), "Composite GS1 DataBar Multiple command"),
    CompositeGS1DataBar_Disable("BHF".getBytes(), "Composite GS1 DataBar Disable command"),
    /**
     * The GS1-128 composite entries reuse the bytes BHE and BHF from the GS1 DataBar composite
     * entries above, so valueOf decodes those bytes as CompositeGS1DataBar_Multiple or
     * CompositeGS1DataBar_Disable.
     */
    CompositeGS1128_Multiple("BHE".getBytes(), "Composite GS1-128 Multiple command"),
    CompositeGS1128_Disable("BHF".getBytes(), "Composite GS1-128 Disable command"),
    CompositeEAN_Mutiple("D1V".getBytes(), "Composite EAN Multiple command"),
    CompositeEAN_Disable("D1W".getBytes(), "Composite EAN Disable command"),
    /**
     * CompositeUPC shares D1V and D1W with CompositeEAN in the same way, so valueOf resolves those
     * bytes to the EAN entries declared just above.
     */
    CompositeUPC_Mutiple("D1V".getBytes(), "Composite UPC Multiple command"),
    CompositeUPC_Disable("D1W".getBytes(), "Composite UPC Disable command"),

    // PDF417 -----------------------------------------------------------------
    PDF417_Single("BC3".getBytes(), "PDF417 Single command"),
    PDF417_Multiple("BCF".getBytes(), "PDF417 Multiple command"),
    PDF417_Disable("BCR".getBytes(), "PDF417 Disable command"),
    MicroPDF417_Single("BC4".getBytes(), "Micro PDF417 Single command"),
    MicroPDF417_Multiple("BCG".getBytes(), "Micro PDF417 Multiple command"),
    MicroPDF417_Disable("BCS".getBytes(), "Micro PDF417 Disable command"),

    // Codablock F ------------------------------------------------------------
    CodablockF_Single("D4R".getBytes(), "Codablock F Single command"),
    CodablockF_Multiple("D4P".getBytes(), "Codablock F Multiple command"),
    CodablockF_Disable("D4Q".getBytes(), "Codablock F Disable command"),

    // Data Matrix, Aztec, QRCode, Maxi Code ----------------------------------
    QRCode_Single("BC1".getBytes(), "QR Code Single command"),
    QRCode_Multiple("BCD".getBytes(), "QR Code Multiple command"),
    QRCode_Disable("BCP".getBytes(), "QR Code Disable command"),
    MicroQR_Single("D38".getBytes(), "Micro QR Single command"),
    MicroQR_Multiple("D2U".getBytes(), "Micro QR Multiple command"),
    MicroQR_Disable("D2V".getBytes(), "Micro QR Disable command"),
    DataMatrix_ECC200_Single("BC0".getBytes(), "Data Matrix(ECC 200) Single command"),
    DataMatrix_ECC200_Multiple("BCC".getBytes(), "Data Matrix(ECC 200) Multiple command"),
    DataMatrix_ECC200_Disable("BCO".getBytes(), "Data Matrix(ECC 200) Disable command"),
    DataMatrix_ECC000_140_Single("BG2".getBytes(), "Data Matrix(ECC 000-140) Single command"),
    DataMatrix_ECC000_140_Multiple("BG0".getBytes(), "Data Matrix(ECC 000-140) Multiple command"),
    DataMatrix_ECC000_140_Disable("BG1".getBytes(), "Data Matrix(ECC 000-140) Disable command"),
    AztecCode_Single("BC5".getBytes(), "Aztec Code Single command"),
    AztecCode_Multiple("BCH".getBytes(), "Aztec Code Multiple command"),
    AztecCode_Disable("BCT".getBytes(), "Aztec Code Disable command"),
    AztecRunes_Single("BF4".getBytes(), "Aztec Runes Single command"),
    AztecRunes_Multiple("BF2".getBytes(), "Aztec Runes Multiple command"),
    AztecRunes_Disable("BF3".getBytes(), "Aztec Runes Disable command"),
    ChineseSensibleCode_Single("D4K".getBytes(), "Chinese-sensible(HanXin) Code Single command"),
    ChineseSensibleCode_Multiple("D4L".getBytes(), "Chinese-sensible(HanXin) Code Multiple command"),
    ChineseSensibleCode_Disable("D4M".getBytes(), "Chinese-sensible(HanXin) Code Disable command"),
    MaxiCode_Single("BC2".getBytes(), "Maxi Code Single command"),
    MaxiCode_Multiple("BCE".getBytes(), "Maxi Code Multiple command"),
    MaxiCode_Disable("BCQ".getBytes(), "Maxi Code Disable command"),

    // Code identifiers --------------------------------------------------------
    UPCA(new byte[]{0x43}, "UPC-A"),
    /**
     * From here on each constant is one raw byte rather than text, so valueOf compares it with a
     * single stream byte, and it is reached only when no multi-byte command above matched at that
     * offset, including one whose first byte is the same and whose later bytes happen to follow in
     * the stream. Code identifier values lie between 0x30 and 0x79 and option values between 0x01
     * and 0x29, so the two groups never share a byte.
     */
    UPCE(new byte[]{0x44}, "UPC-E"),
    EAN13(new byte[]{0x42}, "EAN-13"),
    EAN8(new byte[]{0x41}, "EAN-8"),
    Code39(new byte[]{0x56}, "Code"),
    Codabar(new byte[]{0x52}, "Codabar"),
    Industrial2of5(new byte[]{0x4F}, "Industrial 2 of 5"),
    Interleaved2of5(new byte[]{0x4E}, "Interleaved 2 of 5"),
    SCode(new byte[]{0x67}, "S-Code"),
    Matrix2of5(new byte[]{0x51}, "Matrix 2 of 5"),
    ChinesePost(new byte[]{0x77}, "Chinese Post"),
    IATA(new byte[]{0x50}, "IATA"),
    MSI_Plessey(new byte[]{0x5A}, "MSI/Plessey"),
    Telepen(new byte[]{0x64}, "Telepen"),
    UK_Plessey(new byte[]{0x61}, "UK/Plessey"),
    Code128(new byte[]{0x54}, "Code 128"),
    Code93(new byte[]{0x55}, "Code 93"),
    Code11(new byte[]{0x62}, "Code 11"),
    KoreanPostalAuthority(new byte[]{0x63}, "Korean Postal Authority"),
    IntelligentMailBarCode(new byte[]{0x30}, "Intelligent Mail Bar Code"),
    POSTNET(new byte[]{0x33}, "POSTNET"),
    GS1_Databar(new byte[]{0x79}, "GS1 Databar"),
    CodablockF(new byte[]{0x45}, "Codablock F"),
    DataMatrix(new byte[]{0x74}, "Data Matrix"),
    Aztec(new byte[]{0x6F}, "Aztec"),
    ChineseSensibleCode(new byte[]{0x65}, "Chinese Sensible Code"),
    QRCode(new byte[]{0x75}, "QR Code"),
    MicroQRCode(new byte[]{0x6A}, "Micro QR Code"),
    MaxiCode(new byte[]{0x76}, "Maxi Code"),
    PDF417(new byte[]{0x72}, "PDF417"),
    MicroPDF417(new byte[]{0x73}, "Micro PDF417"),
    JapanesePost(new byte[]{0x32}, "Japanese Post"),
    AustralianPost(new byte[]{0x34}, "Australian Post"),

    // Option parameters -------------------------------------------------------
    // UPC
    UpcALeadingZeroCDTransmission(new byte[]{0x01}, "UPC-A Leading zero CD transmission"),
    UpcELeadingZeroCDTransmission(new byte[]{0x02}, "UPC-E Leading zero CD transmission"),
    UpcAEConversion(new byte[]{0x03}, "UPC-A, E conversion"),
    /**
     * Ean13CDTransmission below also uses 0x04, so both produce the same byte from toBytes and
     * valueOf returns UpcE1Conversion for that byte.
     */
    UpcE1Conversion(new byte[]{0x04}, "UPC-E1 conversion"),

    // EAN-13
    Ean13CDTransmission(new byte[]{0x04}, "EAN13 CD transmission"),

    // EAN-8
    Ean8CDTransmission(new byte[]{0x05}, "EAN8 CD transmission"),

    // EAN-13 & EAN-8
    ISBNConversion(new byte[]{0x06}, "ISBN conversion"),
    ISSNConversion(new byte[]{0x07}, "ISSN conversion"),
    ISMNConversion(new byte[]{0x08}, "ISMN conversion"),
    EAN13ForcedAddOn1(new byte[]{0x09}, "EAN13 forced add-on 1"),
    EAN13ForcedAddOn2(new byte[]{0x0A}, "EAN13 forced add-on 2"),

    // Code 39
    Code39FullAsciiConversion(new byte[]{0x0B}, "Full ASCII conversion"),
    Code39ItPharmConversion(new byte[]{0x0C}, "It. Pharm conversion"),
    /**
     * Several option labels repeat across symbologies, such as CD check and CD transmission, so
     * toString does not identify a constant; the constant itself or its bytes must be used for
     * that.
     */
    Code39CDCheck(new byte[]{0x0D}, "CD check"),
    Code39CDTransmission(new byte[]{0x0E}, "CD transmission"),
    Code39STSPTransmission(new byte[]{0x0F}, "ST/SP transmission"),
    Code39LeadingATransmission(new byte[]{0x10}, "Leading A transmission"),
    Code39Concatenation(new byte[]{0x11}, "Concatenation"),

    // Codabar
    CodabarABCCXConversion(new byte[]{0x12}, "ABC, CX conversion"),
    CodabarCDCheck(new byte[]{0x13}, "CD check"),
    CodabarCDTransmission(new byte[]{0x14}, "CD transmission"),
    CodabarSpaceInsertion(new byte[]{0x15}, "Space insertion"),
    CodabarSTSPTransmission(new byte[]{0x16}, "ST/SP transmission"),

    // S-Code
    SCodeCDTransmission(new byte[]{0x17}, "CD transmission"),
    SCodeCDCheck(new byte[]{0x18}, "CD check"),
    SCodeSpaceCheck(new byte[]{0x19}, "Space check"),
    SCodeConversion(new byte[]{0x1A}, "S-Code conversion"),

    // Code 128
    Code128EAN128Conversion(new byte[]{0x1B}, "EAN128 conversion"),
    Code128Concatenation(new byte[]{0x1C}, "Concatenation"),

    // IATA
    IATACDCheck(new byte[]{0x1D}, "CD check"),
    IATACDTransmission(new byte[]{0x1E}, "CD transmission"),

    // MSI/Plessey
    MSICDCheck(new byte[]{0x1F}, "CD check"),
    MSICDTransmission(new byte[]{0x20}, "CD transmission"),

    // UK/Plessey
    UKCDTransmission(new byte[]{0x21}, "CD transmission"),
    UKSpaceInsertion(new byte[]{0x22}, "Space insertion"),
    UKXConversion(new byte[]{0x23}, "X conversion"),

    // Telepen
    TelepenConversionOutputMode(new byte[]{0x24}, "Conversion output mode"),

    // Code 11
    Code11CDCheck(new byte[]{0x25}, "CD check"),
    Code11CDTransmission(new byte[]{0x26}, "CD transmission"),

    // Korean Postal Authority
    KoreanPostalCDTransmission(new byte[]{0x27}, "CD transmission"),
    KoreanPostalTransmitDash(new byte[]{0x28}, "Transmit dash"),
    KoreanPostalUpsideDownReading(new byte[]{0x29}, "Upside down reading"),

    /**
     * EndOfCommand is the only four-byte constant, so it is the only one that
     * OpticonParamValueList.toBytes writes after its four-digit command ID byte.
     */
    EndOfCommand("FFFF".getBytes(), "End of command");

    /**
     * Command text for commands, one raw byte for identifiers and options; its length decides
     * prefixing in OpticonParamValueList and how many stream bytes valueOf compares.
     */
    private byte[] bytes;
    /**
     * Readable label returned by toString; separate from Enum.name(), which still returns the
     * constant identifier.
     */
    private String name;

    /**
     * Keeps the given array itself rather than a copy, so toBytes returns this same array on every
     * call.
     */
    private OpticonParamName(byte[] bytes, String name) {
        this.bytes = bytes;
        this.name = name;
    }

    /**
     * Returns the label, so Enum.valueOf(String), which expects the constant identifier, cannot
     * parse this text back; the byte overload below is the reverse mapping for streams.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the stored array; OpticonParamValueList writes it verbatim after any prefix byte.
     */
    public byte[] toBytes() {
        return bytes;
    }

    // Find the corresponding command ID from data stream
    public static OpticonParamName valueOf(byte[] parameter, int offset) {
        // Compares each constant's bytes with the stream from offset and returns the first full
        // match; bytes after the match are ignored. Example: for a stream starting J1 at offset 0,
        // every constant above UPC_Single fails on its first byte and UPC_Single matches both
        // bytes, so it is returned even if more bytes follow. A null stream throws
        // NullPointerException at parameter.length, and a negative offset can throw
        // ArrayIndexOutOfBoundsException.
        for (OpticonParamName p : values()) {
            // When match is true, the corresponding command ID is found
            boolean match = true;

            // The length of this array alone sets how many stream bytes are compared for this
            // constant.
            byte[] bytes = p.toBytes();
            for (int i = 0; i < bytes.length; i++) {
                // A constant longer than what remains cannot match: for a stream holding only J,
                // UPC_Single matches its first byte but its second position lies past the end, so
                // it is rejected.
                if (offset + i < parameter.length) {
                    // The &= keeps match false after any differing byte; the loop still runs to
                    // the end of the constant rather than stopping early.
                    match &= (bytes[i] == parameter[offset + i]);
                } else {
                    // Positions past the end of the stream count as mismatches.
                    match &= false;
                }
            }

            // Check the command ID is a correct one
            if (match) return p;
        }

        // No constant matched at this offset, which is always the case when offset is at or past
        // the end of the stream, since every constant has at least one byte.
        return null;
    }

}
