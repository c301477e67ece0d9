/*
 * Maps each symbology the scanner can report to a one-byte type code and a display name, so a code
 * byte taken from scanner output can be turned into a type with valueOf(byte) and shown through
 * toString. The type codes are not unique across constants, so the lookup depends on declaration
 * order. Unknown holds code 0x00.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

/**
 * Opticon 장비의 바코드 타입을 정의 하는 열거타입 클래스 입니다.
 * 
 */
public enum OpticonBarcodeType {
	Unknown					   (0x00, "Unknown"),
	UPCA                       (0x43, "UPC-A"),
	UPCA_AddOn2                (0x46, "UPC-A add on 2"),
	UPCA_AddOn5                (0x47, "UPC-A add on 5"),
	UPCE                       (0x44, "UPC-E"),
	UPCE_AddOn2                (0x48, "UPC-E add on 2"),
	UPCE_AddOn5                (0x49, "UPC-E add on 5"),
	EAN13                      (0x42, "EAN-13"),
	EAN13_AddOn2               (0x4C, "EAN-13 add on 2"),
	EAN13_AddOn5               (0x4D, "EAN-13 add on 5"),
	EAN8                       (0x41, "EAN-8"),
	EAN8_AddOn2                (0x4A, "EAN-8 add on 2"),
	EAN8_AddOn5                (0x4B, "EAN-8 add on 5"),
	Code39                     (0x56, "Code 39"),
	Code39_FullASCII           (0x57, "Code 39 Full ASCII"),
	ItalianPharmaceutical      (0x59, "Italian Pharmaceutical"),
	Codabar                    (0x52, "Codabar"),
	Codabar_ABC                (0x53, "Codabar ABC"),
	Codabar_CX                 (0x66, "Codabar CX"),
	Industrial2of5             (0x4F, "Industrial 2 of 5"),
	Interleaved2of5            (0x4E, "Interleaved 2 of 5"),
	SCode                      (0x67, "S-Code"),
	Matrix2of5                 (0x51, "Matrix 2 of 5"),
	ChinesePost                (0x77, "Chinese Post"),
	IATA                       (0x50, "IATA"),
	MSI_Plessey                (0x5A, "MSI/Plessey"),
	Telepen                    (0x64, "Telepen"),
	UK_Plessey                 (0x61, "UK/Plessey"),
	Code128                    (0x54, "Code 128"),
	/**
	 * Shares 0x54 with Code128, which is declared earlier, so valueOf(byte) returns Code128 for
	 * that code.
	 */
	GS1_128                    (0x54, "GS1-128"),
	Code93                     (0x55, "Code 93"),
	Code11                     (0x62, "Code 11"),
	KoreanPostalAuthority      (0x63, "Korean Postal Authority"),
	IntelligentMailBarCode     (0x30, "Intelligent Mail Bar Code"),
	POSTNET                    (0x33, "POSTNET"),
	GS1_Databar                (0x79, "GS1 Databar"),
	CC_A                       (0x6D, "CC-A"),
	CC_B                       (0x6E, "CC-B"),
	CC_C                       (0x6C, "CC-C"),
	CodablockF                 (0x45, "Codablock F"),
	DataMatrix                 (0x74, "Data Matrix"),
	Aztec                      (0x6F, "Aztec"),
	/**
	 * Shares 0x6F with Aztec, which is declared earlier, so valueOf(byte) returns Aztec for that
	 * code.
	 */
	AztecRunes                 (0x6F, "Aztec Runes"),
	ChineseSensibleCode        (0x65, "Chinese Sensible Code"),
	QRCode                     (0x75, "QR Code"),
	MicroQRCode                (0x6A, "Micro QR Code"),
	MaxiCode                   (0x76, "Maxi Code"),
	PDF417                     (0x72, "PDF417"),
	MicroPDF417                (0x73, "Micro PDF417"),
	JapanesePost               (0x32, "Japanese Post"),
	AustralianPost             (0x34, "Australian Post"),
	BritishPost                (0x37, "British Post");
	
	/**
	 * Set by the constructor for every constant; held as a byte so it compares directly with a
	 * byte read from scanner data.
	 */
	private byte code = 0;
	private String name;
	private OpticonBarcodeType(int value, String name) {
		// Every literal passed in is at most 0x79, below 0x80, so the narrowing cast keeps each
		// value unchanged and positive.
		this.code = (byte)value;
		this.name = name;
	}
	
	/**
	 * 바코드 타입 코드 정보를 반환 합니다.
	 * @return 바코드 타입 코드
	 */
	public byte getCode() {
		return code;
	}
	
	@Override
	public String toString() {
		return name;
	}

	/**
	 * 인자로 입력된 값에 해당하는 바코드 타입 정보를 반환 합니다.
	 * @param code 바코드 타입 코드
	 * @return 바코드 타입
	 */
	public static OpticonBarcodeType valueOf(byte code) {
		// Walks values() in declaration order and returns the first match, so 0x54 yields Code128
		// and 0x6F yields Aztec; 0x00 yields Unknown, while a byte that matches no constant
		// returns null rather than Unknown, so callers need a null check.
		for (OpticonBarcodeType type : OpticonBarcodeType.values()) {
			if (type.getCode() == code) return type;
		}
		return null;
	}
}
