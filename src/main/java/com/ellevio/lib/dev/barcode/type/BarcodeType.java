/*
 * Lists the barcode symbologies a decode can report, plus NoRead and UnKnown for scans with no
 * usable result. Each constant carries a display name that toString returns. BarcodeEventManager
 * passes these values to listeners through onDecodeEvent together with the decoded text.
 */
package com.ellevio.lib.dev.barcode.type;

/**
 * 바코드 종류를 정의 합니다.
 */
public enum BarcodeType {
	/** No read */
	NoRead("No Read"),
	/** unknown */
	UnKnown("Unknown type"),
	/**
	 * Declaration order fixes each constant's ordinal() and its position in values(), so inserting
	 * a constant in the middle shifts every later one.
	 */
	AustralianPost("Australian Post"),
	AztecCode("Aztec Code"),
	BooklandEAN("Bookland EAN"),
	BritishPost("British Post"),
    CanadianPost("Canadian Post"),
    ChinaPost("China Post"),
    Codabar("Codabar"),
    CodablockF("Codablock F"),
    CodablockA("Codablock A"),
    Code11("Code 11"),
    Code128("Code 128"),
    Code16K("Code 16K"),
    Code32("Code 32"),
    Code39("Code 39"),
    Code49("Code 49"),
    Code93("Code 93"),
    ComCode("EAN-UCC Composite Code"),
    ComCodeCCAB("Composite CC-A/B"),
    ComCodeCCC("Composite CC-C"),
    D2of5("Discreate 2 of 5"),
    DataMatrix("Data Matrix"),
    EAN128("UCC/EAN-128"),
    EAN13("EAN-13"),
    EAN13CouponCode("EAN-13 with Extended Coupon Code"),
    EAN8("EAN-8"),
    I2of5("Interleaved 2 of 5"),
    IATA("IATA 2 of 5"),
    ISBT128("ISBT 128"),
    ISBT128Concat("ISBT-128 Concat."),
    JapanesePost("Japanese Post"),
    KixPost("Kix (Netherlands) Post"),
    KoreaPost("Korea Post"),
    MacroMicroPDF("Macro Micro PDF"),
    MaxiCode("MaxiCode"),
    MicroPDF("Micro PDF 417"),
    MSI("MSI"),
    MultipacketFormat(""),
    OCR("OCR"),
    ParameterFNC3("Parameter (FNC3)"),
    PDF417("PDF-417"),
    PlanetCode("Planet Code"),
    PlesseyCode("Plessey Code"),
    PosiCode("PosiCode"),
    Postnet("Postnet"),
    QRCode("QR Code"),
    MicroQR("Micro QR"),
    R2of5("Straight 2 of 5"),
    RSS("RSS"),
    ScanletWebcode("Scanlet Webcode"),
    Telepen("Telepen"),
    TLC39("TCIF Linked Code 39"),
    TriopticCode("Trioptic Code 39"),
    UPCA("UPC-A"),
    UPCE("UPC-E"),
    VeriCode("VeriCode"),
    X2of5("Matrix 2 of 5"),
    USPS4CBOneCodeInteligentMail("USPS 4CB One Code Inteligent Mail"),
    HanXin("Han Xin(Chinese-Sensible Code)"),
    Industrial2of5("Industrial 2 of 5"),
    UPUFICSPostal("UPU FICS Postal"),
	NEC2of5("NEC 2of 5"),
	InfoMail("Info Mail"),
	Postal4i("Postal-4i"),
    IntelligentMailBarCode("Intelligent Mail Bar Code"),
    SCode("S-Code");

	/** 이름 */
    private String name;

    /**
     * 생성자
     * @param name 바코드 타입 이름
     */
    private BarcodeType(String name) {
        // The display name is fixed when the constant is created and is never reassigned.
        this.name = name;
    }

    /**
	 * 바코드 타입 명칭을 반환합니다.
	 */
	public String toString() {
		// Returns the display name instead of the constant name, so Code128 prints as "Code 128"
		// in logs and string concatenation. name() and valueOf(String) still use the constant name
		// "Code128", so a display string cannot be turned back into a constant with valueOf.
		return name;
	}
	
}
