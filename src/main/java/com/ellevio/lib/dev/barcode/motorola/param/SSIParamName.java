/*
 * Lists the SSI parameters with their numbers and turns each number into its wire bytes once, when
 * the enum loads. toBytes() hands out those bytes, and valueOf(byte[], int) maps bytes in a
 * received message back to a name by trying each name's bytes at the given index.
 */
package com.ellevio.lib.dev.barcode.motorola.param;

/**
 * SSI parameter numbers. A number below 0xF0 is sent as one byte; 256 to 1023 as two bytes, 0xF0,
 * 0xF1 or 0xF2 followed by the low byte; higher numbers as 0xF8 followed by the 16-bit number.
 */
public enum SSIParamName
{
	Code39(0x000),
	UPC_A(0x001),
	UPC_E(0x002),
	EAN_13(0x003),
	EAN_8(0x004),
	D2of5(0x005),
	I2of5(0x006),
	Codabar(0x007),
	Code128(0x008),
	Code93(0x009),
	Code11(0x00A),
	MSI(0x00B),
	UPC_E1(0x00C),
	Trioptic_Code39(0x00D),
	UCC_EAN_128(0x00E),
	PDF417(0x00F),
	Decode_UPC_EAN_Supplementals(0x010),
	Code39_Full_ASCII_Conversion(0x011),
	Code39_Length_Min(0x012),
	Code39_Length_Max(0x013),
	D2of5_Length_Min(0x014),
	D2of5_Length_Max(0x015),
	I2of5_Length_Min(0x016),
	I2of5_Length_Max(0x017),
	Codabar_Length_Min(0x018),
	Codabar_Length_Max(0x019),
	Code93_Length_Min(0x01A),
	Code93_Length_Max(0x01B),
	Code11_Length_Min(0x01C),
	Code11_Length_Max(0x01D),
	MSI_Length_Min(0x01E),
	MSI_Length_Max(0x01F),
	UPC_A_Preamble(0x022),
	UPC_E_Preamble(0x023),
	UPC_E1_Preamble(0x024),
	Convert_UPC_E_To_A(0x025),
	Convert_UPC_E1_To_A(0x026),
	EAN_8_ZeroExtend(0x027),
	Transmit_UPC_A_CheckDigit(0x028),
	Transmit_UPC_E_CheckDigit(0x029),
	Transmit_UPC_E1_CheckDigit(0x02A),
	Transmit_Code39_CheckDigit(0x02B),
	Transmit_I2of5_CheckDigit(0x02C),
	TransmitCodeIDCharacter(0x02D),
	Transmit_MSI_CheckDigit(0x02E),
	Transmit_Code11_CheckDigit(0x02F),
	Code39_CheckDigitVerification(0x030),
	I2of5_CheckDigitVerification(0x031),
	MSI_CheckDigit(0x032),
	MSI_CheckDigitAlgorithm(0x033),
	Code11_CheckDigitVerification(0x034),
	CLSI_Editing(0x036),
	NOTIS_Editing(0x037),
	BeepAfterGoodDecode(0x038),
	BidirectionalRedundancy(0x043),
	UPC_EAN_SecurityLevel(0x04D),
	LinearCodeTypeSecurityLevels(0x04E),
	SecurityLevel(0x04F),
	Decode_UPC_EAN_SupplementalRedundancy(0x050),
	Convert_I2of5_To_EAN_13(0x052),
	Bookland_EAN(0x053),
	ISBT128(0x054),
	UCC_CouponExtendedCode(0x055),
	Convert_Code39_To_Code32(0x056),
	US_Postnet(0x059),
	US_Planet(0x05A),
	UK_Postal(0x05B),
	TransmitNoReadMessage(0x05E),
	Transmit_US_Postal_Check_Digit(0x05F),
	Transmit_UK_Postal_Check_Digit(0x060),
	Suffix1(0x068),
	Prefix(0x069),
	Suffix2(0x06A),
	InterchracterDelay(0x06E),
	Buffer_Code39(0x071),
	RedundancyLevel(0x078),
	Code128_Emulation(0x07B),
	PowerMode(0x080),
	LaserOnTime(0x088),
	TimeoutBetweenSameSymbol(0x089),
	TriggerMode(0x08A),
	BeeperVolume(0x08C),
	BeeperTone(0x091),
	TimeDelayToLowPowerMode(0x092),
	HostSerialResponseTimeout(0x09B),
	BaudRate(0x09C),
	StopBitSelect(0x09D),
	Parity(0x09E),
	SoftwareHandshaking(0x09F),
	ScanAngle(0x0BF),
	Code128_Length_Min(0x0D1),
	Code128_Length_Max(0x0D2),
	ISBT_Concatenation_Redundancy(0x0DF),
	Convert_EAN_8_To_EAN_13_Type(0x0E0),
	MicroPDF417(0x0E3),
	Code32_Prefix(0x0E7),
	ScanDataTransmissionFormat(0x0EB),
	ParameterScanning(0x0EC),
	AimDuration(0x0ED),
	DecodeDataPacketFormat(0x0EE),
	HostCharacterTimeout(0x0EF),
	/**
	 * From here on, numbers are 0x100 or more and take the two-byte form with a 0xF0 or 0xF1
	 * prefix.
	 */
	DecodeEvent(0x100),
	BootUpEvent(0x102),
	ParameterEvent(0x103),
	Japan_Postal(0x122),
	Australia_Post(0x123),
	Data_Matrix(0x124),
	QRCode(0x125),
	Maxicode(0x126),
	Netherlands_KIX_Code(0x146),
	RSS_14(0x152),
	RSS_Limited(0x153),
	RSS_Expanded(0x154),
	Composite_CC_C(0x155),
	Composite_CC_AB(0x156),
	UPC_Composite_Mode(0x158),
	Composite_TLC_39(0x173),
	Convert_GS1_DataBar_to_UPC_EAN(0x18D),
	Composite_Beep_Mode(0x18E),
	Ch2of5(0x198),
	GS1_128_Emulation_Mode_for_Composite_Codes(0x1AB),
	Decode_Mirror_Image(0x219),
	MicroQR(0x23D),
	Aztec(0x23E),
	ISBT_Concatenation(0x241),
	Check_ISBT_Table(0x242),
	Korea_3of5(0x245),
	Aztec_Inverse(0x249),
	Inverse_1D(0x24A),
	QR_Inverse(0x24B),
	Data_Matrix_Inverse(0x24C),
	USPS_4CB_OneCode_Intelligent_Mail(0x250),
	UPU_FICS_Postal(0x263),
	ISSN_EAN(0x269),
	Matrix2of5(0x26A),
	Matrix2of5_Length_Min(0x26B),
	Matrix2of5_Length_Max(0x26C),
	Matrix2of5_Check_Digit(0x26E),
	Transmit_Matrix2of5_Check_Digit(0x26F),
	BeeperFrequencyAdjustment(0x291),
	IlluminationPowerLevel(0x2CC),
	Australia_Post_Format(0x2CD),
	RSS_Limited_Security_Level(0x2D8),
	/**
	 * HanXin and HanXinInverse are the only numbers at 0x400 or above, so only they take the
	 * three-byte 0xF8 form.
	 */
	HanXin(0x48F),
	HanXinInverse(0x490);

	/**
	 * Wire encoding, fixed at construction; toBytes() returns this same array, so changing the
	 * returned array changes the name's encoding.
	 */
	private byte[] bytes;

	private SSIParamName(int number)
	{
		// Example encodings: Code39 0x000 → 00. DecodeEvent 0x100 → F0 00, since the prefix is
		// 0xF0 plus the high byte minus one. Decode_Mirror_Image 0x219 → F1 19. HanXin 0x48F → F8
		// 04 8F. The (byte) casts keep only the low eight bits.
		if (number < 0x100)
			this.bytes = new byte[] { (byte) number };
		else if (number < 0x400)
			this.bytes = new byte[] { (byte) (0xF0 + (number >> 8) - 1), (byte) number };
		else
			this.bytes = new byte[] { (byte) 0xF8, (byte) (number >> 8), (byte) number };
	}

	public byte[] toBytes()
	{
		return bytes;
	}

	/**
	 * The name whose bytes start at data[index], or null when none does.
	 */
	public static SSIParamName valueOf(byte[] data, int index)
	{
		// Names are tried in declaration order and the first full match wins. Every one-byte
		// number here is below 0xF0, so a prefix byte of 0xF0, 0xF1, 0xF2 or 0xF8 cannot be taken
		// for a one-byte name.
		for (SSIParamName name : SSIParamName.values())
		{
			byte[] bytes = name.bytes;
			// A name whose bytes would run past the end of data is skipped, so a cut-off
			// multi-byte code at the end gives null instead of an exception.
			if (index + bytes.length > data.length)
				continue;
			boolean match = true;
			for (int i = 0; i < bytes.length && match; i++)
				match = (data[index + i] == bytes[i]);
			if (match)
				return name;
		}
		return null;
	}
}
