/*
 * Holds one barcode symbology's scanner settings as nullable fields and fills them from a
 * SmartCollection of delimited values. The constructor fixes the symbology and then runs
 * applyConfigString. That method switches on the symbology to decide which fields are read, from
 * which indices, and with which default. Most symbologies first go through
 * fillRedundancyRangeMinMax for the four shared leading fields, then read their own options from
 * the indices after those. Any field a case never touches keeps its initial value, which is null
 * for all fields except redundancy. The is-prefixed helpers turn nullable flags and enums into
 * plain booleans for callers.
 */
package com.evdazo.android.common.util.scanner;

import android.util.Log;

import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.scanner.config.CheckDigit;
import com.evdazo.android.common.util.scanner.config.CheckDigitVerify;
import com.evdazo.android.common.util.scanner.config.Direction;
import com.evdazo.android.common.util.scanner.config.EanIdentifier;
import com.evdazo.android.common.util.scanner.config.MSICheckDigitNumber;
import com.evdazo.android.common.util.scanner.config.OCRFont;
import com.evdazo.android.common.util.scanner.config.Range;
import com.evdazo.android.common.util.scanner.config.Redundancy;
import com.evdazo.android.common.util.scanner.config.Standard2Of5Format;
import com.evdazo.android.common.util.scanner.config.StartStopChar;
import com.evdazo.android.common.util.scanner.config.StartStopCharOption;
import com.evdazo.android.common.util.scanner.config.TelepenFormat;
import com.evdazo.android.common.util.scanner.config.UCCLinkMode;
import com.evdazo.android.common.util.scanner.config.UPCPreamble;
import com.evdazo.android.common.util.scanner.config.UpcEanSupplemental;

/**
 * An object containing the configurable parameters associated with a particular barcode scanner symbology,
 * and its interpretation of how to retrieve those same parameters from the delimited fields held in a
 * {@link SmartCollection}.
 */
public class ScannerSymbologyConfig {
    /**
     * Starts as NO so that symbologies whose case never calls fillRedundancyRangeMinMax report
     * redundancy as disabled. These are EAN-13, EAN-8, UPC, Postnet, OCR, Telepen and Composite
     * A/B. The shared filler overwrites this value for every other supported case.
     */
    private Redundancy redundancy = Redundancy.NO;
    private Range range;

    /**
     * Length limits come from fields 2 and 3 through the shared filler, so both stay null for
     * symbologies that skip it. maxLength can also be null for Code 49, which passes null as its
     * maximum default.
     */
    private Integer minLength;
    private Integer maxLength;

    private StartStopCharOption startStopCharOption;

    private CheckDigit checkDigit;
    /**
     * No case in applyConfigString assigns this field, so after parsing it is null unless a caller
     * uses the setter.
     */
    private Integer code11_checkDigitNumber;
    private Boolean checkDigitReport;

    private MSICheckDigitNumber msi_checkDigitNumber;

    private CheckDigitVerify checkDigitVerify;

    /**
     * Each case that has a level option reads it from the index just after its own options, so the
     * index differs per symbology: 8 for Codabar, 10 for Code 39, 4 for Code 93. Most of these
     * cases default it to 3, but Code 11 defaults it to null.
     */
    private Integer redundancyLevel;

    private Boolean convertToCode32;
    private Boolean code32Prefix;

    private Boolean convertToEAN13;
    private Boolean convertToUpcA;

    private Boolean codabar_clsiFormatting;
    private Boolean codabar_notisFormatting;

    private EanIdentifier code128_eanIdentifier; //Code 128 and UCC/EAN-128
    private Boolean code128_cip128State; //Code 128 and UCC/EAN-128
    /**
     * Kept as the raw string with default N, whereas the other Code 128 options are either
     * booleans or enum lookups.
     */
    private String code128_fnc1Separator; //Code 128 and UCC/EAN-128
    private Boolean code128_eanSubType; //Code 128 and UCC/EAN-128
    private Boolean code128_isbtSubType; //Code 128 and UCC/EAN-128

    private Boolean code39_fullAsciiConversion;
    private StartStopChar code39_startStopChar;

    private UCCLinkMode compositeAB_uccLinkMode;

    private Boolean maxiCode_carrierMsgOnly;

    private OCRFont ocr_font;
    private String ocr_templatePattern;
    private Character ocr_groupGCharacter;
    private Character ocr_groupHCharacter;
    private String ocr_checksumCharacters;
    private Direction ocr_direction;

    private Boolean pdf_macroPDF;
    private Boolean pdf_controlHeader;
    private Boolean pdf_fileName;
    private Boolean pdf_segmentCount;
    private Boolean pdf_timeStamp;
    private Boolean pdf_sender;
    private Boolean pdf_address;
    private Boolean pdf_fileSize;
    private Boolean pdf_checkSum;

    private Standard2Of5Format standard2Of5Format;

    private TelepenFormat telepenFormat;

    private UPCPreamble upc_Preamble;
    private Boolean upc_transmitNumberSystem;

    /**
     * applyConfigString assigns none of the supplemental, validation, security, linear, bookland
     * or coupon fields; they change only through their setters. isSup2Enabled and isSup5Enabled
     * read the supplemental value.
     */
    private UpcEanSupplemental upcEan_supplemental;
    private Integer upcEan_supplementalValidationNumber;
    private Integer upcEan_security;
    private Boolean upcEan_linear;
    private Boolean upcEan_bookland;
    private Boolean upcEan_coupon;

    /**
     * Final and set once by the constructor, so every call to applyConfigString takes the same
     * switch branch and rewrites the same group of fields.
     */
    private final ScannerSymbology symbology;

    /**
     * Delegates to the two-argument constructor with a SmartCollection built from an empty string,
     * so the same per-symbology switch runs as when a real field list is supplied.
     */
    public ScannerSymbologyConfig(ScannerSymbology symbology) {
        this(symbology, new SmartCollection(""));
    }

    /**
     * The symbology must be assigned before applyConfigString runs because that method switches on
     * it. A null symbology would make the enum switch throw a NullPointerException.
     */
    public ScannerSymbologyConfig(ScannerSymbology symbology, SmartCollection scannerSymbologyLims) {
        this.symbology = symbology;
        applyConfigString(scannerSymbologyLims);
    }

    /**
     * Read the values associated with this symbology from the given collection. Fields that are missing
     * fall back to symbology-specific defaults; unsupported symbologies are logged and ignored.
     *
     * @param scannerSymbologyLims The data fields of the sub-config that only applies to this symbology
     */
    public void applyConfigString(SmartCollection scannerSymbologyLims) {
        // Every read passes 5 as its first argument, then a field index, then the default to fall
        // back to. Enum-valued options are mapped from their code string through that enum's
        // getForMclCode. A repeat call rewrites only the fields of this symbology's case and
        // leaves the rest as they were.
        switch (symbology) {
            case Aztec:
                // Aztec passes null for the redundancy default, which the filler turns into Y. Its
                // effective defaults therefore match the Y, V and 0 used by most cases; only the
                // 3750 maximum is its own.
                fillRedundancyRangeMinMax(null, "V", 0, 3750, scannerSymbologyLims);
                break;
            case Codabar:
                fillRedundancyRangeMinMax("Y", "V", 0, 55, scannerSymbologyLims);
                // Codabar options follow the four shared fields at indices 4 to 8: start/stop
                // option, check digit, CLSI formatting, NOTIS formatting, then redundancy level.
                setStartStopCharOption(StartStopCharOption.getForMclCode(scannerSymbologyLims.safeGetString(5, 4, "N")));
                setCheckDigit(CheckDigit.getForMclCode(scannerSymbologyLims.safeGetString(5, 5, "N")));
                setCodabar_clsiFormatting(scannerSymbologyLims.safeGetBoolean(5, 6, false));
                setCodabar_notisFormatting(scannerSymbologyLims.safeGetBoolean(5, 7, false));
                setRedundancyLevel(scannerSymbologyLims.safeGetInt(5, 8, 3));
                break;
            case Codablock:
                // Codablock passes 0 as its maximum-length default, so with field 3 absent
                // maxLength becomes 0 rather than null.
                fillRedundancyRangeMinMax(null, "V", 0, 0, scannerSymbologyLims);
                break;
            case Code11:
                fillRedundancyRangeMinMax("Y", "V", 0, 80, scannerSymbologyLims);
                // Code 11 reads the check digit from index 5 and the report flag from index 4. Its
                // redundancy level at index 6 defaults to null rather than 3.
                setCheckDigit(CheckDigit.getForMclCode(scannerSymbologyLims.safeGetString(5, 5, "Y")));
                setCheckDigitReport(scannerSymbologyLims.safeGetBoolean(5, 4, false));
                setRedundancyLevel(scannerSymbologyLims.safeGetInt(5, 6, null));
                break;
            case Code128:
                fillRedundancyRangeMinMax("Y", "V", 0, 63, scannerSymbologyLims);
                setCode128_eanIdentifier(EanIdentifier.getForMclCode(scannerSymbologyLims.safeGetString(5, 4, "N")));
                setCode128_cip128State(scannerSymbologyLims.safeGetBoolean(5, 5, false));
                setCode128_fnc1Separator(scannerSymbologyLims.safeGetString(5, 6, "N"));
                setCode128_eanSubType(scannerSymbologyLims.safeGetBoolean(5, 7, false));
                setCode128_isbtSubType(scannerSymbologyLims.safeGetBoolean(5, 8, false));
                setRedundancyLevel(scannerSymbologyLims.safeGetInt(5, 9, 3));
                break;
            case UCC_EAN128:
                // Reads the same indices as Code 128; only the default at index 7 differs. A
                // config without field 7 therefore yields eanSubType true here and false for plain
                // Code 128.
                fillRedundancyRangeMinMax("Y", "V", 0, 63, scannerSymbologyLims);
                setCode128_eanIdentifier(EanIdentifier.getForMclCode(scannerSymbologyLims.safeGetString(5, 4, "N")));
                setCode128_cip128State(scannerSymbologyLims.safeGetBoolean(5, 5, false));
                setCode128_fnc1Separator(scannerSymbologyLims.safeGetString(5, 6, "N"));
                setCode128_eanSubType(scannerSymbologyLims.safeGetBoolean(5, 7, true));
                setCode128_isbtSubType(scannerSymbologyLims.safeGetBoolean(5, 8, false));
                setRedundancyLevel(scannerSymbologyLims.safeGetInt(5, 9, 3));
                break;
            case Code39:
                fillRedundancyRangeMinMax("Y", "V", 0, 40, scannerSymbologyLims);
                // Code 39 has the widest option set, at indices 4 to 10, including the Code 32
                // conversion and prefix flags at 8 and 9. Its start/stop character defaults to the
                // code string "*".
                setCheckDigit(CheckDigit.getForMclCode(scannerSymbologyLims.safeGetString(5, 4, "Y")));
                setCode39_fullAsciiConversion(scannerSymbologyLims.safeGetBoolean(5, 5, false));
                setStartStopCharOption(StartStopCharOption.getForMclCode(scannerSymbologyLims.safeGetString(5, 6, "N")));
                setCode39_startStopChar(StartStopChar.getForMclCode(scannerSymbologyLims.safeGetString(5, 7, "*")));
                setConvertToCode32(scannerSymbologyLims.safeGetBoolean(5, 8, false));
                setCode32Prefix(scannerSymbologyLims.safeGetBoolean(5, 9, false));
                setRedundancyLevel(scannerSymbologyLims.safeGetInt(5, 10, 3));
                break;
            case Code49:
                // All four defaults are null. Inside the filler, redundancy, range and min length
                // fall back to Y, V and 0, while maxLength receives null as its default.
                fillRedundancyRangeMinMax(null, null, null, null, scannerSymbologyLims);
                break;
            case Code93:
                fillRedundancyRangeMinMax("Y", "V", 0, 63, scannerSymbologyLims);
                setRedundancyLevel(scannerSymbologyLims.safeGetInt(5, 4, 3));
                break;
            case CompositeAB:
                // Composite A/B skips the shared filler, so its link mode is read from index 0 and
                // redundancy keeps its initial NO.
                setCompositeAB_uccLinkMode(UCCLinkMode.getForMclCode(scannerSymbologyLims.safeGetString(5, 0, "N")));
                break;
            case Datamatrix:
                fillRedundancyRangeMinMax("Y", "V", 0, 1500, scannerSymbologyLims);
                break;
            case EAN_13:
                // EAN-13 and EAN-8 have no shared leading fields, so their options start at index
                // 0, and the check-digit report defaults to true.
                setCheckDigitReport(scannerSymbologyLims.safeGetBoolean(5, 0, true));
                break;
            case EAN_8:
                setCheckDigitReport(scannerSymbologyLims.safeGetBoolean(5, 0, true));
                setConvertToEAN13(scannerSymbologyLims.safeGetBoolean(5, 1, false));
                break;
            case Interleaved2Of5:
                fillRedundancyRangeMinMax("Y", "V", 0, 55, scannerSymbologyLims);
                // Interleaved 2 of 5 keeps three separate check-digit settings: the check digit at
                // index 4, the report flag at 5 and the verify mode at 6.
                setCheckDigit(CheckDigit.getForMclCode(scannerSymbologyLims.safeGetString(5, 4, "N")));
                setCheckDigitReport(scannerSymbologyLims.safeGetBoolean(5, 5, false));
                setCheckDigitVerify(CheckDigitVerify.getForMclCode(scannerSymbologyLims.safeGetString(5, 6, "N")));
                setConvertToEAN13(scannerSymbologyLims.safeGetBoolean(5, 7, false));
                setRedundancyLevel(scannerSymbologyLims.safeGetInt(5, 8, 3));
                break;
            case Matrix2Of5:
                fillRedundancyRangeMinMax("Y", "V", 0, 80, scannerSymbologyLims);
                setRedundancyLevel(scannerSymbologyLims.safeGetInt(5, 4, 3));
                break;
            case Maxicode:
                fillRedundancyRangeMinMax("Y", "V", 0, 150, scannerSymbologyLims);
                // Defaults to null rather than false, so callers see an unset flag when index 4 is
                // absent.
                setMaxiCode_carrierMsgOnly(scannerSymbologyLims.safeGetBoolean(5, 4, null));
                break;
            case Micro_PDF:
                fillRedundancyRangeMinMax("Y", "V", 0, 2750, scannerSymbologyLims);
                break;
            case MSI:
                fillRedundancyRangeMinMax("Y", "V", 0, 48, scannerSymbologyLims);
                // The MSI check-digit count defaults to code "1". Unlike Code 11 and Interleaved 2
                // of 5, the report flag here defaults to true.
                setMsi_checkDigitNumber(MSICheckDigitNumber.getForMclCode(scannerSymbologyLims.safeGetString(5, 4, "1")));
                setCheckDigitReport(scannerSymbologyLims.safeGetBoolean(5, 5, true));
                setRedundancyLevel(scannerSymbologyLims.safeGetInt(5, 6, 3));
                break;
            case OCR:
                // OCR skips the shared filler and reads from index 0 with null for every default.
                // When the font and direction fields are absent, getForMclCode therefore receives
                // null. The group G and H values are single characters read with safeGetChar.
                setOcr_font(OCRFont.getForMclCode(scannerSymbologyLims.safeGetString(5, 0, null)));
                setOcr_templatePattern(scannerSymbologyLims.safeGetString(5, 1, null));
                setOcr_groupGCharacter(scannerSymbologyLims.safeGetChar(5, 2, null));
                setOcr_groupHCharacter(scannerSymbologyLims.safeGetChar(5, 3, null));
                setOcr_checksumCharacters(scannerSymbologyLims.safeGetString(5, 4, null));
                setOcr_direction(Direction.getForMclCode(scannerSymbologyLims.safeGetString(5, 5, null)));
                break;
            case PDF417:
                fillRedundancyRangeMinMax("Y", "V", 0, 2710, scannerSymbologyLims);
                // Each PDF417 macro flag defaults to null rather than false, so an absent field
                // leaves the flag unset instead of disabled.
                setPdf_macroPDF(scannerSymbologyLims.safeGetBoolean(5, 0, null));
                setPdf_controlHeader(scannerSymbologyLims.safeGetBoolean(5, 1, null));
                setPdf_fileName(scannerSymbologyLims.safeGetBoolean(5, 2, null));
                setPdf_segmentCount(scannerSymbologyLims.safeGetBoolean(5, 3, null));
                setPdf_timeStamp(scannerSymbologyLims.safeGetBoolean(5, 4, null));
                setPdf_sender(scannerSymbologyLims.safeGetBoolean(5, 5, null));
                setPdf_address(scannerSymbologyLims.safeGetBoolean(5, 6, null));
                setPdf_fileSize(scannerSymbologyLims.safeGetBoolean(5, 7, null));
                setPdf_checkSum(scannerSymbologyLims.safeGetBoolean(5, 8, null));
                break;
            case Plessey:
                fillRedundancyRangeMinMax("Y", "V", 0, 80, scannerSymbologyLims);
                setCheckDigitReport(scannerSymbologyLims.safeGetBoolean(5, 4, true));
                setRedundancyLevel(scannerSymbologyLims.safeGetInt(5, 5, 3));
                break;
            case Postnet:
                setCheckDigitReport(scannerSymbologyLims.safeGetBoolean(5, 0, true));
                break;
            case QRCode:
                fillRedundancyRangeMinMax("Y", "V", 0, 3500, scannerSymbologyLims);
                break;
            case RSS:
                fillRedundancyRangeMinMax("Y", "V", 0, 80, scannerSymbologyLims);
                break;
            case Standard2Of5:
                fillRedundancyRangeMinMax("Y", "V", 0, 55, scannerSymbologyLims);
                setCheckDigit(CheckDigit.getForMclCode(scannerSymbologyLims.safeGetString(5, 4, "N")));
                // The format code defaults to I; the check digit and redundancy level use the same
                // defaults as Interleaved 2 of 5.
                setStandard2Of5Format(Standard2Of5Format.getForMclCode(scannerSymbologyLims.safeGetString(5, 5, "I")));
                setRedundancyLevel(scannerSymbologyLims.safeGetInt(5, 6, 3));
                break;
            case Telepen:
                // Telepen uses the safeGetString overload that takes no field index, with A as the
                // default code.
                setTelepenFormat(TelepenFormat.getForMclCode(scannerSymbologyLims.safeGetString(5, "A")));
                break;
            case UPC_A:
                // UPC-A sets this value without consulting the config, so index 0 controls only
                // whether the check digit is reported.
                setCheckDigit(CheckDigit.TRANSMITTED); //Always transmitted
                setCheckDigitReport(scannerSymbologyLims.safeGetBoolean(5, 0, true));
                setUpc_Preamble(UPCPreamble.getForMclCode(scannerSymbologyLims.safeGetString(5, 1, "N")));
                setConvertToEAN13(scannerSymbologyLims.safeGetBoolean(5, 2, false));
                // Must run after setUpc_Preamble because it reads the value just stored. Only
                // NO_PREAMBLE gives false, so any other preamble, including a null lookup result,
                // gives true.
                setUpc_transmitNumberSystem(getUpc_Preamble() == UPCPreamble.NO_PREAMBLE ? false : true);
                break;
            // UPC-E0 and UPC-E1 share one branch and read the same indices. Index 2 is their
            // conversion to UPC-A rather than to EAN-13, and checkDigit stays untouched.
            case UPC_E0:
            case UPC_E1:
                setCheckDigitReport(scannerSymbologyLims.safeGetBoolean(5, 0, true));
                setUpc_Preamble(UPCPreamble.getForMclCode(scannerSymbologyLims.safeGetString(5, 1, "N")));
                setConvertToUpcA(scannerSymbologyLims.safeGetBoolean(5, 2, false));
                setUpc_transmitNumberSystem(getUpc_Preamble() == UPCPreamble.NO_PREAMBLE ? false : true);
                break;
            case Dotcode:
                // Dotcode is the only case whose range default is R, and its maximum default is
                // Integer.MAX_VALUE.
                fillRedundancyRangeMinMax(null, "R", 0, Integer.MAX_VALUE, scannerSymbologyLims);
                break;
            default:
                // No field is assigned here, so an unsupported symbology keeps redundancy NO and
                // every other field null, unless a setter has changed them.
                Log.w("MclDroidJava", "PCS - SCAN: unsupported symbology config received '" + symbology + "'. Ignoring");
        }
    }

    /**
     * Reads redundancy, range, min length and max length from the first four fields.
     * Null defaults for redundancy, range and min length fall back to "Y", "V" and 0.
     */
    private void fillRedundancyRangeMinMax(String defaultRedundancyCode, String defaultRangeCode, Integer defaultMinLength, Integer maxLength, SmartCollection scannerSymbologyLims) {
        // Redundancy and range are stored as enum lookups of the code string, not as raw text.
        setRedundancy(Redundancy.getForMclCode(scannerSymbologyLims.safeGetString(5, 0, defaultRedundancyCode == null ? "Y" : defaultRedundancyCode)));
        setRange(Range.getForMclCode(scannerSymbologyLims.safeGetString(5, 1, defaultRangeCode == null ? "V" : defaultRangeCode)));
        setMinLength(scannerSymbologyLims.safeGetInt(5, 2, defaultMinLength == null ? 0 : defaultMinLength));
        // Unlike the three values above, maxLength has no built-in fallback: the caller's value,
        // possibly null, is passed straight through as the default.
        setMaxLength(scannerSymbologyLims.safeGetInt(5, 3, maxLength));
    }

    public Redundancy getRedundancy() {
        return redundancy;
    }

    public void setRedundancy(Redundancy redundancy) {
        this.redundancy = redundancy;
    }

    /**
     * A null redundancy counts as disabled, just like NO. For example, Composite A/B, which keeps
     * its initial NO, returns false.
     */
    public boolean isRedundancyEnabled() {
        return redundancy != null && redundancy != Redundancy.NO;
    }

    public Range getRange() {
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public StartStopCharOption getStartStopCharOption() {
        return startStopCharOption;
    }

    public void setStartStopCharOption(StartStopCharOption startStopCharOption) {
        this.startStopCharOption = startStopCharOption;
    }

    public CheckDigit getCheckDigit() {
        return checkDigit;
    }

    public void setCheckDigit(CheckDigit checkDigit) {
        this.checkDigit = checkDigit;
    }

    public Integer getCode11_checkDigitNumber() {
        return code11_checkDigitNumber;
    }

    public void setCode11_checkDigitNumber(Integer code11_checkDigitNumber) {
        this.code11_checkDigitNumber = code11_checkDigitNumber;
    }

    public MSICheckDigitNumber getMsi_checkDigitNumber() {
        return msi_checkDigitNumber;
    }

    public void setMsi_checkDigitNumber(MSICheckDigitNumber msi_checkDigitNumber) {
        this.msi_checkDigitNumber = msi_checkDigitNumber;
    }

    public Boolean getCheckDigitReport() {
        return checkDigitReport;
    }

    public void setCheckDigitReport(Boolean checkDigitReport) {
        this.checkDigitReport = checkDigitReport;
    }

    public CheckDigitVerify getCheckDigitVerify() {
        return checkDigitVerify;
    }

    public void setCheckDigitVerify(CheckDigitVerify checkDigitVerify) {
        this.checkDigitVerify = checkDigitVerify;
    }

    public Integer getRedundancyLevel() {
        return redundancyLevel;
    }

    public void setRedundancyLevel(Integer redundancyLevel) {
        this.redundancyLevel = redundancyLevel;
    }

    public Boolean getConvertToCode32() {
        return convertToCode32;
    }

    public void setConvertToCode32(Boolean convertToCode32) {
        this.convertToCode32 = convertToCode32;
    }

    public Boolean getCode32Prefix() {
        return code32Prefix;
    }

    public void setCode32Prefix(Boolean code32Prefix) {
        this.code32Prefix = code32Prefix;
    }

    public Boolean getConvertToEAN13() {
        return convertToEAN13;
    }

    public void setConvertToEAN13(Boolean convertToEAN13) {
        this.convertToEAN13 = convertToEAN13;
    }

    /**
     * Null-safe view of convertToEAN13: null, the state for symbologies that never read the flag,
     * yields false, while the Boolean getter above returns the raw value.
     */
    public boolean isConvertToEAN13() {
        return convertToEAN13 != null && convertToEAN13;
    }

    public Boolean getConvertToUpcA() {
        return convertToUpcA;
    }

    /**
     * Applies the same null-to-false rule to the UPC-A conversion flag, which only the UPC-E cases
     * assign.
     */
    public boolean isConvertToUpcA() {
        return convertToUpcA != null && convertToUpcA;
    }

    public void setConvertToUpcA(Boolean convertToUpcA) {
        this.convertToUpcA = convertToUpcA;
    }

    public Boolean getCodabar_clsiFormatting() {
        return codabar_clsiFormatting;
    }

    public void setCodabar_clsiFormatting(Boolean codabar_clsiFormatting) {
        this.codabar_clsiFormatting = codabar_clsiFormatting;
    }

    public Boolean getCodabar_notisFormatting() {
        return codabar_notisFormatting;
    }

    public void setCodabar_notisFormatting(Boolean codabar_notisFormatting) {
        this.codabar_notisFormatting = codabar_notisFormatting;
    }

    public EanIdentifier getCode128_eanIdentifier() {
        return code128_eanIdentifier;
    }

    public void setCode128_eanIdentifier(EanIdentifier code128_eanIdentifier) {
        this.code128_eanIdentifier = code128_eanIdentifier;
    }

    public Boolean getCode128_cip128State() {
        return code128_cip128State;
    }

    public void setCode128_cip128State(Boolean code128_cip128State) {
        this.code128_cip128State = code128_cip128State;
    }

    public String getCode128_fnc1Separator() {
        return code128_fnc1Separator;
    }

    public void setCode128_fnc1Separator(String code128_fnc1Separator) {
        this.code128_fnc1Separator = code128_fnc1Separator;
    }

    public Boolean getCode128_eanSubType() {
        return code128_eanSubType;
    }

    public void setCode128_eanSubType(Boolean code128_eanSubType) {
        this.code128_eanSubType = code128_eanSubType;
    }

    public Boolean getCode128_isbtSubType() {
        return code128_isbtSubType;
    }

    public void setCode128_isbtSubType(Boolean code128_isbtSubType) {
        this.code128_isbtSubType = code128_isbtSubType;
    }

    public Boolean getCode39_fullAsciiConversion() {
        return code39_fullAsciiConversion;
    }

    public void setCode39_fullAsciiConversion(Boolean code39_fullAsciiConversion) {
        this.code39_fullAsciiConversion = code39_fullAsciiConversion;
    }

    public StartStopChar getCode39_startStopChar() {
        return code39_startStopChar;
    }

    public void setCode39_startStopChar(StartStopChar code39_startStopChar) {
        this.code39_startStopChar = code39_startStopChar;
    }

    public UCCLinkMode getCompositeAB_uccLinkMode() {
        return compositeAB_uccLinkMode;
    }

    public void setCompositeAB_uccLinkMode(UCCLinkMode compositeAB_uccLinkMode) {
        this.compositeAB_uccLinkMode = compositeAB_uccLinkMode;
    }

    public Boolean getMaxiCode_carrierMsgOnly() {
        return maxiCode_carrierMsgOnly;
    }

    public void setMaxiCode_carrierMsgOnly(Boolean maxiCode_carrierMsgOnly) {
        this.maxiCode_carrierMsgOnly = maxiCode_carrierMsgOnly;
    }

    public OCRFont getOcr_font() {
        return ocr_font;
    }

    public void setOcr_font(OCRFont ocr_font) {
        this.ocr_font = ocr_font;
    }

    public String getOcr_templatePattern() {
        return ocr_templatePattern;
    }

    public void setOcr_templatePattern(String ocr_templatePattern) {
        this.ocr_templatePattern = ocr_templatePattern;
    }

    public Character getOcr_groupGCharacter() {
        return ocr_groupGCharacter;
    }

    public void setOcr_groupGCharacter(Character ocr_groupGCharacter) {
        this.ocr_groupGCharacter = ocr_groupGCharacter;
    }

    public Character getOcr_groupHCharacter() {
        return ocr_groupHCharacter;
    }

    public void setOcr_groupHCharacter(Character ocr_groupHCharacter) {
        this.ocr_groupHCharacter = ocr_groupHCharacter;
    }

    public String getOcr_checksumCharacters() {
        return ocr_checksumCharacters;
    }

    public void setOcr_checksumCharacters(String ocr_checksumCharacters) {
        this.ocr_checksumCharacters = ocr_checksumCharacters;
    }

    public Direction getOcr_direction() {
        return ocr_direction;
    }

    public void setOcr_direction(Direction ocr_direction) {
        this.ocr_direction = ocr_direction;
    }

    public Boolean getPdf_macroPDF() {
        return pdf_macroPDF;
    }

    public void setPdf_macroPDF(Boolean pdf_macroPDF) {
        this.pdf_macroPDF = pdf_macroPDF;
    }

    public Boolean getPdf_controlHeader() {
        return pdf_controlHeader;
    }

    public void setPdf_controlHeader(Boolean pdf_controlHeader) {
        this.pdf_controlHeader = pdf_controlHeader;
    }

    public Boolean getPdf_fileName() {
        return pdf_fileName;
    }

    public void setPdf_fileName(Boolean pdf_fileName) {
        this.pdf_fileName = pdf_fileName;
    }

    public Boolean getPdf_segmentCount() {
        return pdf_segmentCount;
    }

    public void setPdf_segmentCount(Boolean pdf_segmentCount) {
        this.pdf_segmentCount = pdf_segmentCount;
    }

    public Boolean getPdf_timeStamp() {
        return pdf_timeStamp;
    }

    public void setPdf_timeStamp(Boolean pdf_timeStamp) {
        this.pdf_timeStamp = pdf_timeStamp;
    }

    public Boolean getPdf_sender() {
        return pdf_sender;
    }

    public void setPdf_sender(Boolean pdf_sender) {
        this.pdf_sender = pdf_sender;
    }

    public Boolean getPdf_address() {
        return pdf_address;
    }

    public void setPdf_address(Boolean pdf_address) {
        this.pdf_address = pdf_address;
    }

    public Boolean getPdf_fileSize() {
        return pdf_fileSize;
    }

    public void setPdf_fileSize(Boolean pdf_fileSize) {
        this.pdf_fileSize = pdf_fileSize;
    }

    public Boolean getPdf_checkSum() {
        return pdf_checkSum;
    }

    public void setPdf_checkSum(Boolean pdf_checkSum) {
        this.pdf_checkSum = pdf_checkSum;
    }

    public Standard2Of5Format getStandard2Of5Format() {
        return standard2Of5Format;
    }

    public void setStandard2Of5Format(Standard2Of5Format standard2Of5Format) {
        this.standard2Of5Format = standard2Of5Format;
    }

    public TelepenFormat getTelepenFormat() {
        return telepenFormat;
    }

    public void setTelepenFormat(TelepenFormat telepenFormat) {
        this.telepenFormat = telepenFormat;
    }

    public UPCPreamble getUpc_Preamble() {
        return upc_Preamble;
    }

    public void setUpc_Preamble(UPCPreamble upc_Preamble) {
        this.upc_Preamble = upc_Preamble;
    }

    /**
     * After parsing, this holds a non-null value only for the UPC-A and UPC-E cases, derived from
     * the preamble rather than read from a field.
     */
    public Boolean getUpc_transmitNumberSystem() {
        return upc_transmitNumberSystem;
    }

    public void setUpc_transmitNumberSystem(Boolean upc_transmitNumberSystem) {
        this.upc_transmitNumberSystem = upc_transmitNumberSystem;
    }

    public UpcEanSupplemental getUpcEan_supplemental() {
        return upcEan_supplemental;
    }

    public void setUpcEan_supplemental(UpcEanSupplemental upcEan_supplemental) {
        this.upcEan_supplemental = upcEan_supplemental;
    }

    public Integer getUpcEan_supplementalValidationNumber() {
        return upcEan_supplementalValidationNumber;
    }

    public void setUpcEan_supplementalValidationNumber(Integer upcEan_supplementalValidationNumber) {
        this.upcEan_supplementalValidationNumber = upcEan_supplementalValidationNumber;
    }

    public Integer getUpcEan_security() {
        return upcEan_security;
    }

    public void setUpcEan_security(Integer upcEan_security) {
        this.upcEan_security = upcEan_security;
    }

    public Boolean getUpcEan_linear() {
        return upcEan_linear;
    }

    public void setUpcEan_linear(Boolean upcEan_linear) {
        this.upcEan_linear = upcEan_linear;
    }

    public Boolean getUpcEan_bookland() {
        return upcEan_bookland;
    }

    public void setUpcEan_bookland(Boolean upcEan_bookland) {
        this.upcEan_bookland = upcEan_bookland;
    }

    public Boolean getUpcEan_coupon() {
        return upcEan_coupon;
    }

    public void setUpcEan_coupon(Boolean upcEan_coupon) {
        this.upcEan_coupon = upcEan_coupon;
    }

    /**
     * SUPPLEMENTAL_2_PLUS_5 makes both this method and isSup5Enabled return true. A null
     * supplemental, which is the state after applyConfigString, makes both return false.
     */
    public boolean isSup2Enabled() {
        return upcEan_supplemental == UpcEanSupplemental.SUPPLEMENTAL_2 || upcEan_supplemental == UpcEanSupplemental.SUPPLEMENTAL_2_PLUS_5;
    }

    public boolean isSup5Enabled() {
        return upcEan_supplemental == UpcEanSupplemental.SUPPLEMENTAL_5 || upcEan_supplemental == UpcEanSupplemental.SUPPLEMENTAL_2_PLUS_5;
    }

    /**
     * Null-safe: Codabar, Code 39 and the other cases that never read the report flag leave it
     * null, which yields false.
     */
    public boolean isCheckDigitReport() {
        return getCheckDigitReport() != null && getCheckDigitReport();
    }

    public ScannerSymbology getSymbology() {
        return symbology;
    }
}
