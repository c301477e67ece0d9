/*
 * Maps barcode symbology identifiers to one-byte codes and display names. getValue formats a code
 * as two uppercase hex digits, and valueOf resolves a received character back to a constant,
 * falling back to AllSymbol.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

import java.util.Locale;

public enum Barcode2dType {
	AllSymbol(0x99, "All Symbologies"),
	AustralianPost(0x41, "Australian Post"),
	AztecCode(0x7A, "Aztex Code"),
	BritishPost(0x42, "British Post"),
	CanadianPost(0x43, "Canadian Post"),
	ChinaPost(0x51, "China Post"),
	Codabar(0x61, "Codabar"),
	CodablockF(0x71, "Codablcok F"),
	Code11(0x68, "Code 11"),
	Code128(0x6A, "Code 128"),
	Code16K(0x6F, "Code 16K"),
	Code32(0x3C, "Code 32 Pharmaceutical"),
	Code39(0x62, "Code 39"),
	Code49(0x6C, "Code 49"),
	Code93(0x69, "Code 93"),
	DataMatrix(0x77, "Data Matrix"),
	EAN13(0x64, "EAN-13"),
	EAN8(0x44, "EAN-8"),
	ComCode(0x79, "EAN-UCC Composite"),
	/**
	 * Shares 0x64 with EAN13, which is declared earlier, so valueOf resolves 0x64 to EAN13 and
	 * this constant is reachable only by name.
	 */
	EAN13CouponCode(0x64, "EAN-13 with Extended Coupon Code"),
	I2of5(0x65, "Interleaved 2 of 5"),
	JapanesePost(0x4A, "Japanese Post"),
	KixPost(0x4B, "KIX (Netherlands) Post"),
	KoreaPost(0x3F, "Korea Post"),
	X2of5(0x6D, "Matrix 2 of 5"),
	MaxiCode(0x78, "MaxiCode"),
	MicroPDF417(0x52, "MicroPDF417"),
	MSI(0x67, "MSI"),
	NoRead(0x9C, "No Read"),
	OCR(0x4F, "OCR"),
	PDF417(0x72, "PDF417"),
	PlanetCode(0x4C, "Planet Code"),
	PlesseyCode(0x6E, "Plessey Code"),
	PosiCode(0x57, "Posi Code"),
	Postnet(0x50, "Postnet"),
	QRCode(0x73, "QR Code"),
	/**
	 * Shares 0x79 with ComCode, so valueOf never returns RSS: the loop stops at ComCode, which is
	 * declared earlier.
	 */
	RSS(0x79, "RSS"),
	RSSLimited(0x7B, "RSS Limited"),
	RSSExpanded(0x7D, "RSS Expanded"),
	R2of5(0x66, "Straight 2 of 5"),
	TLC39(0x54, "TCIF Linked Code 39"),
	Telepen(0x74, "Telepen"),
	TriopticCode(0x3D, "Trioptic Code"),
	EAN128(0x49, "UCC/EAN-128(GS1-128)"),
	UPCA(0x63, "UPC-A"),
	UPCE(0x45, "UPC-E"),
	NEC2of5(0x59, "NEC 2 of 5"),
	ChineseSensible(0x48, "Chinese Sensible Code (Han Xin Code)"),
	CodablockA(0x56, "Codablock A"),
	InfoMail(0x2C, "InfoMail"),
	IntelligentMailBarCode(0x4D, "Intelligent Mail Bar Code"),
	Postal4i(0x4E, "Postal-4i"),
	VeriCode(0x76, "VeriCode");

	private byte code;
	private String name;
	Barcode2dType(int code, String name)
	{
		// Codes above 0x7F wrap to negative bytes; for example, 0x99 is stored as -103 and 0x9C as
		// -100.
		this.code = (byte)code;
		this.name = name;
	}
	public byte getCode() { return this.code; }
	/**
	 * Formatter treats a negative Byte as unsigned, so AllSymbol yields "99" rather than a
	 * sign-extended value, and Code128 yields "6A".
	 */
	public String getValue() { return String.format(Locale.US, "%02X", code); }
	public String toString() { return name;	}

	public static Barcode2dType valueOf(char code)
	{
		for (Barcode2dType e: Barcode2dType.values())
			if (e.getCode() == (byte)code)	return e;

		return Barcode2dType.AllSymbol;
	}

}
