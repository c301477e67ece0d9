/*
 * Keeps an ordered list of scanner parameter name/value pairs and a beep code, and converts that
 * state to and from raw forms. toBytes writes the beep code as one byte, then for each entry its
 * name bytes followed by one value byte. parseParams reads that same layout back into a new list,
 * and toInt gives one int per entry without the beep code or the names. parseSWParams decodes a
 * single int for one name. All four share the same per-name conversions: a frequency stored as an
 * offset from 2500 in steps of 10, times stored in tenths, and the host character timeout stored
 * in tens.
 */
package com.ellevio.lib.dev.barcode.motorola.param;

import com.ellevio.lib.dev.barcode.motorola.type.Code11CheckDigitVerification;
import com.ellevio.lib.dev.barcode.motorola.type.CompositeBeepMode;
import com.ellevio.lib.dev.barcode.motorola.type.DecodeUpcEanSupplementals;
import com.ellevio.lib.dev.barcode.motorola.type.Gs1DataBarLimitedSecurityLevel;
import com.ellevio.lib.dev.barcode.motorola.type.I2of5CheckDigitVerification;
import com.ellevio.lib.dev.barcode.motorola.type.LinearCodeTypeSecurityLevel;
import com.ellevio.lib.dev.barcode.motorola.type.MsiCheckDigitAlgorithm;
import com.ellevio.lib.dev.barcode.motorola.type.MsiCheckDigits;
import com.ellevio.lib.dev.barcode.motorola.type.Preamble;
import com.ellevio.lib.dev.barcode.motorola.type.RedundancyLevel;
import com.ellevio.lib.dev.barcode.motorola.type.SSIBeepCodeType;
import com.ellevio.lib.dev.barcode.motorola.type.SSIBeepToneType;
import com.ellevio.lib.dev.barcode.motorola.type.SSIBeepVolumeType;
import com.ellevio.lib.dev.barcode.motorola.type.SSIInverseType;
import com.ellevio.lib.dev.barcode.motorola.type.SSIPowerMode;
import com.ellevio.lib.dev.barcode.motorola.type.SSIScanAngleType;
import com.ellevio.lib.dev.barcode.motorola.type.SSITimeDelay;
import com.ellevio.lib.dev.barcode.motorola.type.SSITriggerMode;
import com.ellevio.lib.dev.barcode.motorola.type.ScanDataTransmissionFormat;
import com.ellevio.lib.dev.barcode.motorola.type.SecurityLevel;
import com.ellevio.lib.dev.barcode.motorola.type.TransmitCodeIdCharacter;
import com.ellevio.lib.dev.barcode.motorola.type.UpcCompositeMode;
import com.ellevio.lib.dev.barcode.motorola.type.UpcEanSecurityLevel;
import com.ellevio.lib.diagnostics.ATLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Instances are mutable and unsynchronized: every method reads or changes the same list and beep
 * code directly.
 */
public class SSIParamValueList {

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Constant Variables
	// /////////////////////////////////////////////////////////////////////////////////////////////

	private final static String TAG = "SSIParamValueList";
	/**
	 * Base frequency for BeeperFrequencyAdjustment. The encoded byte is (frequency - 2500) / 10,
	 * so 3000 is sent as 50 and 2000 as -50, and decoding computes 2500 + byte * 10.
	 */
	private static final int DEFAULT_FREQUENCY = 2500;

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Private Variables
	// /////////////////////////////////////////////////////////////////////////////////////////////

	private SSIBeepCodeType beepCode = SSIBeepCodeType.NoChange;
	/**
	 * Insertion order is kept and is the order used for serialization. Duplicate names are
	 * allowed, and lookups by name return only the first match.
	 */
	private ArrayList<SSIParamValue> list = new ArrayList<SSIParamValue>();

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Constructors
	// /////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a new instance of the SSIParamValueList class.
	 */
	public SSIParamValueList() {
	}

	/**
	 * Creates a new instance of the SSIParamValueList class.
	 */
	public SSIParamValueList(SSIParamValue value) {

		// Delegates to add, so the list starts with this single entry.
		this.add(value);
	}

	/**
	 * Creates a new instance of the SSIParamValueList class.
	 */
	public SSIParamValueList(SSIParamValue... values) {

		// Uses the array overload of add. A null array reference makes the for-each loop there
		// throw NullPointerException.
		this.add(values);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Public Methods
	// /////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the beep code.
	 */
	public SSIBeepCodeType getBeepCode() {

		return beepCode;
	}

	/**
	 * Sets the beep code.
	 */
	public void setBeepCode(SSIBeepCodeType beepCode) {

		this.beepCode = beepCode;
	}

	/**
	 * Gets the number of parameters.
	 */
	public int getCount() {

		// Counts parameter entries only; the beep code byte that toBytes adds is not included.
		return this.list.size();
	}

	/*
	 * Inserts SSI Param Value item into SSI param value list
	 */
	public void add(SSIParamValue value) {

		// Appends without checking. toBytes and toInt later cast the entry's value to the type its
		// name expects, so a mismatched value only fails at serialization time with a
		// ClassCastException.
		this.list.add(value);
	}

	/**
	 * Appends the elements in array order, after any existing entries.
	 */
	public void add(SSIParamValue[] values) {

		for (SSIParamValue value : values)
			this.list.add(value);
	}

	/**
	 * The value's runtime type must match what toBytes casts to for this name, for example Boolean
	 * for the symbology switches, Integer for the lengths and Float for the times.
	 */
	public void add(SSIParamName name, Object value) {

		this.list.add(new SSIParamValue(name, value));
	}

	/**
	 * Linear scan that returns the first entry with this name, or null when there is none.
	 */
	public SSIParamValue getAt(SSIParamName name) {

		for (SSIParamValue value : this.list) {

			if (value.getName().equals(name))
				return value;
		}

		return null;
	}

	/**
	 * Position is the insertion order; an out-of-range index throws IndexOutOfBoundsException from
	 * ArrayList.
	 */
	public SSIParamValue get(int index) {

		return this.list.get(index);
	}

	/**
	 * The name must already be in the list. getAt returns null otherwise, and calling getValue on
	 * it throws NullPointerException.
	 */
	public Object getValueAt(SSIParamName name) {

		ATLog.d(TAG, "name : %s", name.toString());
		return this.getAt(name).getValue();
	}

	public Object getValue(int index) {

		// Returns the raw Object; callers cast it according to the entry's name.
		SSIParamValue value = this.list.get(index);
		return value.getValue();
	}

	/**
	 * Serializes as [beep code][name bytes][value byte][name bytes][value byte]... Every value is
	 * reduced to a single byte. An entry whose name has no case in the switch contributes its name
	 * bytes but no value byte.
	 */
	public byte[] toBytes() {

		ATLog.d(TAG, "+++ toBytes");

		// ByteArrayOutputStream.write(int) declares no exception. Only the byte[] overload needs
		// the try block below.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// write(int) keeps only the low 8 bits of the code.
		stream.write(this.beepCode.getCode());

		for (SSIParamValue value : this.list) {

			SSIParamName name = value.getName();

			try {

				// Name bytes come first. Their length comes from the name itself, and parseParams
				// uses that same length to step over them.
				stream.write(name.toBytes());

			} catch (IOException e) {

				// If the name cannot be written, the whole entry is skipped, so no value byte is
				// written without its name.
				ATLog.e(TAG, e, "ERROR. Failed to write %s parameter name", name.toString());
				continue;
			}

			switch (name) {

			case BeeperVolume:
				// Enum-typed values write the low byte of getCode(). The cast requires the stored
				// value to be exactly this type.
				stream.write(((SSIBeepVolumeType) value.getValue()).getCode());
				break;

			case BeeperTone:
				stream.write(((SSIBeepToneType) value.getValue()).getCode());
				break;

			case BeeperFrequencyAdjustment:
				// Example: 3000 becomes (3000 - 2500) / 10 = 50, or 0x32. 2000 becomes -50, which
				// goes out as 0xCE. Integer division truncates toward zero, so 2505 becomes 0.
				stream.write(((byte) ((((Integer) value.getValue()).intValue() - DEFAULT_FREQUENCY) / 10) & 0xFF));
				break;

			case LaserOnTime:
			case AimDuration:
			case TimeoutBetweenSameSymbol:
			case HostSerialResponseTimeout:
				// Seconds are sent in tenths. For example, 0.5f becomes 5, and 25.5f becomes 255,
				// whose byte cast is -1 but which is written as 0xFF. Values above 25.5 wrap
				// around.
				stream.write(((byte) (((Float) value.getValue()).floatValue() * 10)));
				break;

			case ScanAngle:
				stream.write(((SSIScanAngleType) value.getValue()).getCode());
				break;

			case PowerMode:
				stream.write(((SSIPowerMode) value.getValue()).getCode());
				break;

			case TriggerMode:
				stream.write(((SSITriggerMode) value.getValue()).getCode());
				break;

			case BeepAfterGoodDecode:
			case TransmitNoReadMessage:
			case ParameterScanning:
			case BidirectionalRedundancy:

			case UPC_A:
			case UPC_E:
			case UPC_E1:
			case EAN_8:
			case EAN_13:
			case Bookland_EAN:
			case Transmit_UPC_A_CheckDigit:
			case Transmit_UPC_E_CheckDigit:
			case Transmit_UPC_E1_CheckDigit:
			case Convert_UPC_E_To_A:
			case Convert_UPC_E1_To_A:
			case EAN_8_ZeroExtend:
			case UCC_CouponExtendedCode:
			case Convert_EAN_8_To_EAN_13_Type:
			case ISSN_EAN:

			case Code128:
			case UCC_EAN_128:
			case ISBT128:
			case ISBT_Concatenation:
			case Check_ISBT_Table:

			case Code39:
			case Trioptic_Code39:
			case Convert_Code39_To_Code32:
			case Code32_Prefix:
			case Code39_CheckDigitVerification:
			case Transmit_Code39_CheckDigit:
			case Code39_Full_ASCII_Conversion:
			case Buffer_Code39:

			case Code93:

			case Code11:
			case Transmit_Code11_CheckDigit:

			case I2of5:
			case Transmit_I2of5_CheckDigit:
			case Convert_I2of5_To_EAN_13:

			case D2of5:
			case Codabar:
			case CLSI_Editing:
			case NOTIS_Editing:
			case MSI:
			case Transmit_MSI_CheckDigit:
			case Ch2of5:

			case Matrix2of5:
			case Matrix2of5_Check_Digit:
			case Transmit_Matrix2of5_Check_Digit:
			case Korea_3of5:

			case US_Postnet:
			case US_Planet:
			case Transmit_US_Postal_Check_Digit:
			case UK_Postal:
			case Transmit_UK_Postal_Check_Digit:
			case Japan_Postal:
			case Australia_Post:
			case Netherlands_KIX_Code:
			case USPS_4CB_OneCode_Intelligent_Mail:
			case UPU_FICS_Postal:

			case RSS_14:
			case RSS_Limited:
			case RSS_Expanded:
			case Convert_GS1_DataBar_to_UPC_EAN:

			case Composite_CC_C:
			case Composite_CC_AB:
			case Composite_TLC_39:
			case GS1_128_Emulation_Mode_for_Composite_Codes:

			case PDF417:
			case MicroPDF417:
			case Code128_Emulation:

			case Data_Matrix:
			case Maxicode:
			case QRCode:
			case MicroQR:
			case Aztec:
			case HanXin:

			case SoftwareHandshaking:

			case DecodeEvent:
			case BootUpEvent:
			case ParameterEvent:
				// Booleans become exactly 0x01 or 0x00. parseParams reads any positive byte back
				// as true.
				stream.write((byte) (((Boolean) value.getValue()).booleanValue() ? 0x01 : 0x00));
				break;

			case TimeDelayToLowPowerMode:
				stream.write(((SSITimeDelay) value.getValue()).getCode());
				break;

			case Decode_UPC_EAN_Supplementals:
				stream.write(((DecodeUpcEanSupplementals) value.getValue()).getCode());
				break;

			case Decode_UPC_EAN_SupplementalRedundancy:

			case Code128_Length_Min:
			case Code128_Length_Max:
			case ISBT_Concatenation_Redundancy:

			case Code39_Length_Min:
			case Code39_Length_Max:
			case Code93_Length_Min:
			case Code93_Length_Max:
			case Code11_Length_Min:
			case Code11_Length_Max:
			case I2of5_Length_Min:
			case I2of5_Length_Max:
			case D2of5_Length_Min:
			case D2of5_Length_Max:
			case Codabar_Length_Min:
			case Codabar_Length_Max:
			case MSI_Length_Min:
			case MSI_Length_Max:
			case Matrix2of5_Length_Min:
			case Matrix2of5_Length_Max:
			case Australia_Post_Format:
			case Data_Matrix_Inverse:
			case Decode_Mirror_Image:
			case QR_Inverse:
			case Aztec_Inverse:

			case Prefix:
			case Suffix1:
			case Suffix2:

			case BaudRate:
			case Parity:
			case DecodeDataPacketFormat:
			case StopBitSelect:
			case InterchracterDelay:
			case IlluminationPowerLevel:
				// Only the low 8 bits are sent, so 300 goes out as 44. Each such value is also
				// logged with its name.
				stream.write((byte) (((Integer) value.getValue()).intValue() & 0x000000FF));
				ATLog.d(TAG, "name: %s, value: %s", name.toString(), ((Integer) value.getValue()).toString());
				break;

			case UPC_A_Preamble:
			case UPC_E_Preamble:
			case UPC_E1_Preamble:
				stream.write(((Preamble) value.getValue()).getCode());
				break;

			case Code11_CheckDigitVerification:
				stream.write(((Code11CheckDigitVerification) value.getValue()).getCode());
				break;

			case I2of5_CheckDigitVerification:
				stream.write(((I2of5CheckDigitVerification) value.getValue()).getCode());
				break;

			case MSI_CheckDigit:
				stream.write(((MsiCheckDigits) value.getValue()).getCode());
				break;

			case MSI_CheckDigitAlgorithm:
				stream.write(((MsiCheckDigitAlgorithm) value.getValue()).getCode());
				break;

			case Inverse_1D:
				stream.write(((SSIInverseType) value.getValue()).getCode());
				break;

			case RSS_Limited_Security_Level:
				stream.write(((Gs1DataBarLimitedSecurityLevel) value.getValue()).getCode());
				break;

			case UPC_Composite_Mode:
				stream.write(((UpcCompositeMode) value.getValue()).getCode());
				break;

			case Composite_Beep_Mode:
				stream.write(((CompositeBeepMode) value.getValue()).getCode());
				break;

			case HanXinInverse:
				// HanXinInverse uses the same SSIInverseType values as Inverse_1D.
				stream.write(((SSIInverseType) value.getValue()).getCode());
				break;

			case LinearCodeTypeSecurityLevels:
				stream.write(((LinearCodeTypeSecurityLevel) value.getValue()).getCode());
				break;

			case UPC_EAN_SecurityLevel:
				stream.write(((UpcEanSecurityLevel) value.getValue()).getCode());
				break;

			case RedundancyLevel:
				// Written as its own entry. parseParams, however, turns the byte of either
				// RedundancyLevel or LinearCodeTypeSecurityLevels into entries for both names.
				stream.write(((RedundancyLevel) value.getValue()).getCode());

				break;

			case SecurityLevel:
				// As with RedundancyLevel, parseParams decodes this byte into both SecurityLevel
				// and UPC_EAN_SecurityLevel entries.
				stream.write(((SecurityLevel) value.getValue()).getCode());
				break;

			case TransmitCodeIDCharacter:
				stream.write(((TransmitCodeIdCharacter) value.getValue()).getCode());
				break;

			case ScanDataTransmissionFormat:
				stream.write(((ScanDataTransmissionFormat) value.getValue()).getCode());
				break;

			case HostCharacterTimeout:
				// Stored in tens: 200 is sent as 20, and parseParams multiplies by 10 again. 2550
				// becomes 255, which is written as 0xFF.
				stream.write(((byte) (((Integer) value.getValue()).intValue() / 10)));
				break;

			}
		}

		try {

			// Returns null if flush reports an IOException, so callers must handle a null result.
			stream.flush();

		} catch (IOException e) {

			ATLog.e(TAG, e, "ERROR. Failed to flush parameter values");
			return null;
		}

		ATLog.d(TAG, "--- toBytes");

		// Returns a new array holding everything written, beginning with the beep code byte.
		return stream.toByteArray();
	}

	/**
	 * Produces one int per entry, in list order, holding only the converted value, with no beep
	 * code and no name. Unlike toBytes, most integers are not masked to a byte, so results can be
	 * negative or above 255.
	 */
	public int[] toInt() {
		ATLog.d(TAG, "+++ toInt");
		// Sized to the list, but i only advances when a case matches. Entries whose names have no
		// case add nothing, which moves later values forward and leaves zeros at the end of the
		// array.
		int[] ret = new int[this.list.size()];
		int i = 0;
		for (SSIParamValue value : this.list) {

			SSIParamName name = value.getName();

			switch (name) {

			case BeeperVolume:
				ret[i++] = ((SSIBeepVolumeType) value.getValue()).getCode();
				break;

			case BeeperTone:
				ret[i++] = ((SSIBeepToneType) value.getValue()).getCode();
				break;

			case BeeperFrequencyAdjustment:
				// Not masked: 2000 gives -50 here, where toBytes sends 0xCE.
				ret[i++] = (((Integer) value.getValue()).intValue() - DEFAULT_FREQUENCY) / 10;
				break;

			case LaserOnTime:
			case AimDuration:
			case TimeoutBetweenSameSymbol:
			case HostSerialResponseTimeout:
				// Goes through a byte cast, so the result is signed. 25.5f gives 255, which
				// becomes -1, and anything above 12.7 seconds comes out negative.
				ret[i++] = ((byte) (((Float) value.getValue()).floatValue() * 10));
				break;

			case ScanAngle:
				ret[i++] = ((SSIScanAngleType) value.getValue()).getCode();
				break;

			case PowerMode:
				ret[i++] = ((SSIPowerMode) value.getValue()).getCode();
				break;

			case TriggerMode:
				ret[i++] = ((SSITriggerMode) value.getValue()).getCode();
				break;

			case BeepAfterGoodDecode:
			case TransmitNoReadMessage:
			case ParameterScanning:
			case BidirectionalRedundancy:

				// 1D
			case UPC_A:
			case UPC_E:
			case UPC_E1:
			case EAN_8:
			case EAN_13:
			case Bookland_EAN:
			case Transmit_UPC_A_CheckDigit:
			case Transmit_UPC_E_CheckDigit:
			case Transmit_UPC_E1_CheckDigit:
			case Convert_UPC_E_To_A:
			case Convert_UPC_E1_To_A:
			case EAN_8_ZeroExtend:
			case UCC_CouponExtendedCode:
			case Convert_EAN_8_To_EAN_13_Type:
			case ISSN_EAN:

			case Code128:
			case UCC_EAN_128:
			case ISBT128:
			case ISBT_Concatenation:
			case Check_ISBT_Table:

			case Code39:
			case Trioptic_Code39:
			case Convert_Code39_To_Code32:
			case Code32_Prefix:
			case Code39_CheckDigitVerification:
			case Transmit_Code39_CheckDigit:
			case Code39_Full_ASCII_Conversion:
			case Buffer_Code39:

			case Code93:

			case Code11:
			case Transmit_Code11_CheckDigit:

			case I2of5:
			case Transmit_I2of5_CheckDigit:
			case Convert_I2of5_To_EAN_13:

			case D2of5:
			case Codabar:
			case CLSI_Editing:
			case NOTIS_Editing:
			case MSI:
			case Transmit_MSI_CheckDigit:
			case Ch2of5:

			case Matrix2of5:
			case Matrix2of5_Check_Digit:
			case Transmit_Matrix2of5_Check_Digit:
			case Korea_3of5:

			case US_Postnet:
			case US_Planet:
			case Transmit_US_Postal_Check_Digit:
			case UK_Postal:
			case Transmit_UK_Postal_Check_Digit:
			case Japan_Postal:
			case Australia_Post:
			case Netherlands_KIX_Code:
			case USPS_4CB_OneCode_Intelligent_Mail:
			case UPU_FICS_Postal:

			case RSS_14:
			case RSS_Limited:
			case RSS_Expanded:
			case Convert_GS1_DataBar_to_UPC_EAN:

			case Composite_CC_C:
			case Composite_CC_AB:
			case Composite_TLC_39:
			case GS1_128_Emulation_Mode_for_Composite_Codes:

			case PDF417:
			case MicroPDF417:
			case Code128_Emulation:

			case Data_Matrix:
			case Maxicode:
			case QRCode:
			case MicroQR:
			case Aztec:
			case HanXin:

			case SoftwareHandshaking:

			case DecodeEvent:
			case BootUpEvent:
			case ParameterEvent:
				// Exactly 1 or 0, the same values toBytes writes.
				ret[i++] = ((Boolean) value.getValue()).booleanValue() ? 0x01 : 0x00;
				break;

			case TimeDelayToLowPowerMode:
				ret[i++] = ((SSITimeDelay) value.getValue()).getCode();
				break;

			case IlluminationPowerLevel:
				// Unboxed as given, with no masking, unlike the low-byte mask applied in toBytes.
				ret[i++] = (Integer) value.getValue();
				break;
			case Decode_UPC_EAN_Supplementals:
				ret[i++] = ((DecodeUpcEanSupplementals) value.getValue()).getCode();
				break;

			case Decode_UPC_EAN_SupplementalRedundancy:

			case Code128_Length_Min:
			case Code128_Length_Max:
			case ISBT_Concatenation_Redundancy:

			case Code39_Length_Min:
			case Code39_Length_Max:
			case Code93_Length_Min:
			case Code93_Length_Max:
			case Code11_Length_Min:
			case Code11_Length_Max:
			case I2of5_Length_Min:
			case I2of5_Length_Max:
			case D2of5_Length_Min:
			case D2of5_Length_Max:
			case Codabar_Length_Min:
			case Codabar_Length_Max:
			case MSI_Length_Min:
			case MSI_Length_Max:
			case Matrix2of5_Length_Min:
			case Matrix2of5_Length_Max:
			case Australia_Post_Format:
			case Data_Matrix_Inverse:
			case Decode_Mirror_Image:
			case QR_Inverse:
			case Aztec_Inverse:

			case Prefix:
			case Suffix1:
			case Suffix2:

			case BaudRate:
			case Parity:
			case DecodeDataPacketFormat:
			case StopBitSelect:
			case InterchracterDelay:
				// The value is reported as given, without masking
				ret[i++] = ((Integer) value.getValue()).intValue();
				break;
			case UPC_A_Preamble:
			case UPC_E_Preamble:
			case UPC_E1_Preamble:
				// Enum-typed entries give their getCode() value unchanged.
				ret[i++] = ((Preamble) value.getValue()).getCode();
				break;

			case Code11_CheckDigitVerification:
				ret[i++] = ((Code11CheckDigitVerification) value.getValue()).getCode();
				break;

			case I2of5_CheckDigitVerification:
				ret[i++] = ((I2of5CheckDigitVerification) value.getValue()).getCode();
				break;

			case MSI_CheckDigit:
				ret[i++] = ((MsiCheckDigits) value.getValue()).getCode();
				break;

			case MSI_CheckDigitAlgorithm:
				ret[i++] = ((MsiCheckDigitAlgorithm) value.getValue()).getCode();
				break;

			case Inverse_1D:
				ret[i++] = ((SSIInverseType) value.getValue()).getCode();
				break;

			case RSS_Limited_Security_Level:
				ret[i++] = ((Gs1DataBarLimitedSecurityLevel) value.getValue()).getCode();
				break;

			case UPC_Composite_Mode:
				ret[i++] = ((UpcCompositeMode) value.getValue()).getCode();
				break;

			case Composite_Beep_Mode:
				ret[i++] = ((CompositeBeepMode) value.getValue()).getCode();
				break;

			case HanXinInverse:
				ret[i++] = ((SSIInverseType) value.getValue()).getCode();
				break;

			case LinearCodeTypeSecurityLevels:
				ret[i++] = ((LinearCodeTypeSecurityLevel) value.getValue()).getCode();
				break;

			case UPC_EAN_SecurityLevel:
				ret[i++] = ((UpcEanSecurityLevel) value.getValue()).getCode();
				break;

			case RedundancyLevel:
				ret[i++] = ((RedundancyLevel) value.getValue()).getCode();
				break;

			case SecurityLevel:
				ret[i++] = ((SecurityLevel) value.getValue()).getCode();
				break;

			case TransmitCodeIDCharacter:
				ret[i++] = ((TransmitCodeIdCharacter) value.getValue()).getCode();
				break;

			case ScanDataTransmissionFormat:
				ret[i++] = ((ScanDataTransmissionFormat) value.getValue()).getCode();
				break;

			case HostCharacterTimeout:
				// The byte cast makes large timeouts negative. 2000 gives 200, which becomes -56,
				// while toBytes sends the same value as 0xC8.
				ret[i++] = ((byte) (((Integer) value.getValue()).intValue() / 10));
				break;

			}
		}

		ATLog.d(TAG, "--- toInt");
		return ret;
	}

	/**
	 * Reverses toBytes. data[0] is the beep code, followed by name bytes and one value byte per
	 * entry. An empty array throws ArrayIndexOutOfBoundsException at data[0], and a name in the
	 * last bytes with no value byte after it throws at its read.
	 */
	public static SSIParamValueList parseParams(byte[] data) {
		SSIParamValueList list = new SSIParamValueList();
		
		list.setBeepCode(SSIBeepCodeType.valueOf(data[0]));
		
		// Parameter parsing starts after the beep code byte.
		int index = 1;

		while (index < data.length) {

			// Tries to match a parameter name at this offset. A null result is handled by the skip
			// below.
			SSIParamName paramName = SSIParamName.valueOf(data, index);

			if (paramName != null) {

				// Moves past the name by the length of its own encoding, so index now points at
				// the value byte.
				index += paramName.toBytes().length;

				switch (paramName) {

				case BeeperVolume:
					list.add(paramName, SSIBeepVolumeType.valueOf(data[index++]));
					break;

				case BeeperTone:
					list.add(paramName, SSIBeepToneType.valueOf(data[index++]));
					break;

				case BeeperFrequencyAdjustment:
					// The byte is read signed: 0xCE is -50 and gives 2000, while 0x32 gives 3000.
					// The result ranges from 1220 to 3770.
					list.add(paramName, (DEFAULT_FREQUENCY + (data[index++] * 10)));
					break;

				case LaserOnTime:
				case AimDuration:
				case TimeoutBetweenSameSymbol:
				case HostSerialResponseTimeout:
					// Masked to 0 to 255 first, then converted to tenths of a second. For example,
					// 5 gives 0.5 and 0xFF gives 25.5, and the result is stored as a Float.
					list.add(paramName, ((data[index++] & 0xFF) / 10f));
					break;

				case ScanAngle:
					list.add(paramName, SSIScanAngleType.valueOf(data[index++]));
					break;

				case PowerMode:
					list.add(paramName, SSIPowerMode.valueOf(data[index++]));
					break;

				case TriggerMode:
					list.add(paramName, SSITriggerMode.valueOf(data[index++]));
					break;

				case BeepAfterGoodDecode:
				case TransmitNoReadMessage:
				case ParameterScanning:
				case BidirectionalRedundancy:

				case UPC_A:
				case UPC_E:
				case UPC_E1:
				case EAN_8:
				case EAN_13:
				case Bookland_EAN:
				case Transmit_UPC_A_CheckDigit:
				case Transmit_UPC_E_CheckDigit:
				case Transmit_UPC_E1_CheckDigit:
				case Convert_UPC_E_To_A:
				case Convert_UPC_E1_To_A:
				case EAN_8_ZeroExtend:
				case UCC_CouponExtendedCode:
				case Convert_EAN_8_To_EAN_13_Type:
				case ISSN_EAN:

				case Code128:
				case UCC_EAN_128:
				case ISBT128:
				case ISBT_Concatenation:
				case Check_ISBT_Table:

				case Code39:
				case Trioptic_Code39:
				case Convert_Code39_To_Code32:
				case Code32_Prefix:
				case Code39_CheckDigitVerification:
				case Transmit_Code39_CheckDigit:
				case Code39_Full_ASCII_Conversion:
				case Buffer_Code39:

				case Code93:

				case Code11:
				case Transmit_Code11_CheckDigit:

				case I2of5:
				case Transmit_I2of5_CheckDigit:
				case Convert_I2of5_To_EAN_13:

				case D2of5:
				case Codabar:
				case CLSI_Editing:
				case NOTIS_Editing:
				case MSI:
				case Transmit_MSI_CheckDigit:
				case Ch2of5:

				case Matrix2of5:
				case Matrix2of5_Check_Digit:
				case Transmit_Matrix2of5_Check_Digit:
				case Korea_3of5:

				case US_Postnet:
				case US_Planet:
				case Transmit_US_Postal_Check_Digit:
				case UK_Postal:
				case Transmit_UK_Postal_Check_Digit:
				case Japan_Postal:
				case Australia_Post:
				case Netherlands_KIX_Code:
				case USPS_4CB_OneCode_Intelligent_Mail:
				case UPU_FICS_Postal:

				case RSS_14:
				case RSS_Limited:
				case RSS_Expanded:
				case Convert_GS1_DataBar_to_UPC_EAN:

				case Composite_CC_C:
				case Composite_CC_AB:
				case Composite_TLC_39:
				case GS1_128_Emulation_Mode_for_Composite_Codes:

				case PDF417:
				case MicroPDF417:
				case Code128_Emulation:

				case Data_Matrix:
				case Maxicode:
				case QRCode:
				case MicroQR:
				case Aztec:
				case HanXin:

				case SoftwareHandshaking:

				case DecodeEvent:
				case BootUpEvent:
				case ParameterEvent:
					// Compared as a signed byte, so 0x01 to 0x7F give true, while 0x00 and 0x80 to
					// 0xFF give false.
					list.add(paramName, ((data[index++]) > 0));
					break;

				case TimeDelayToLowPowerMode:
					list.add(paramName, SSITimeDelay.valueOf(data[index++]));
					break;

				case Decode_UPC_EAN_Supplementals:
					list.add(paramName, DecodeUpcEanSupplementals.valueOf(data[index++]));
					break;

				case Decode_UPC_EAN_SupplementalRedundancy:

				case Code128_Length_Min:
				case Code128_Length_Max:
				case ISBT_Concatenation_Redundancy:

				case Code39_Length_Min:
				case Code39_Length_Max:
				case Code93_Length_Min:
				case Code93_Length_Max:
				case Code11_Length_Min:
				case Code11_Length_Max:
				case I2of5_Length_Min:
				case I2of5_Length_Max:
				case D2of5_Length_Min:
				case D2of5_Length_Max:
				case Codabar_Length_Min:
				case Codabar_Length_Max:
				case MSI_Length_Min:
				case MSI_Length_Max:
				case Matrix2of5_Length_Min:
				case Matrix2of5_Length_Max:
				case Australia_Post_Format:
				case Data_Matrix_Inverse:
				case Decode_Mirror_Image:
				case QR_Inverse:
				case Aztec_Inverse:

				case Prefix:
				case Suffix1:
				case Suffix2:

				case BaudRate:
				case Parity:
				case DecodeDataPacketFormat:
				case StopBitSelect:
				case InterchracterDelay:
					// Masked so the stored Integer is 0 to 255; 0xC8 gives 200, not -56.
					list.add(paramName, (int) (data[index++] & 0xFF));
					break;

				case UPC_A_Preamble:
				case UPC_E_Preamble:
				case UPC_E1_Preamble:
					list.add(paramName, Preamble.valueOf(data[index++]));
					break;

				case Code11_CheckDigitVerification:
					list.add(paramName, Code11CheckDigitVerification.valueOf(data[index++]));
					break;

				case I2of5_CheckDigitVerification:
					list.add(paramName, I2of5CheckDigitVerification.valueOf(data[index++]));
					break;

				case MSI_CheckDigit:
					list.add(paramName, MsiCheckDigits.valueOf(data[index++]));
					break;

				case MSI_CheckDigitAlgorithm:
					list.add(paramName, MsiCheckDigitAlgorithm.valueOf(data[index++]));
					break;

				case Inverse_1D:
					list.add(paramName, SSIInverseType.valueOf(data[index++]));
					break;

				case RSS_Limited_Security_Level:
					list.add(paramName, Gs1DataBarLimitedSecurityLevel.valueOf(data[index++]));
					break;

				case UPC_Composite_Mode:
					list.add(paramName, UpcCompositeMode.valueOf(data[index++]));
					break;

				case Composite_Beep_Mode:
					list.add(paramName, CompositeBeepMode.valueOf(data[index++]));
					break;

				case HanXinInverse:
					list.add(paramName, SSIInverseType.valueOf(data[index++]));
					break;

				case LinearCodeTypeSecurityLevels:
				case RedundancyLevel:
					// One byte yields both the redundancy and the linear security level
					list.add(SSIParamName.RedundancyLevel, RedundancyLevel.valueOf(data[index]));
					// index advances only on this second read, so both decoders see the same byte,
					// and RedundancyLevel is always added first.
					list.add(SSIParamName.LinearCodeTypeSecurityLevels, LinearCodeTypeSecurityLevel.valueOf(data[index++]));
					break;

				case UPC_EAN_SecurityLevel:
				case SecurityLevel:
					// One byte yields both the security and the UPC/EAN security level
					list.add(SSIParamName.SecurityLevel, SecurityLevel.valueOf(data[index]));
					// Same pattern as above: SecurityLevel is added first, and index advances only
					// on the second read.
					list.add(SSIParamName.UPC_EAN_SecurityLevel, UpcEanSecurityLevel.valueOf(data[index++]));
					break;

				case TransmitCodeIDCharacter:
					list.add(paramName, TransmitCodeIdCharacter.valueOf(data[index++]));
					break;

				case ScanDataTransmissionFormat:
					list.add(paramName, ScanDataTransmissionFormat.valueOf(data[index++]));
					break;

				case HostCharacterTimeout:
					// Masked and scaled up by ten: 0x14 gives 200 and 0xFF gives 2550.
					list.add(paramName, (Integer) (0xFF & (int) data[index++]) * 10);
					break;

				}

			} else {

				// An unrecognized name moves forward by just one byte. The next byte is then tried
				// as the start of a name, so parsing continues instead of stopping.
				index++;
			}
		}
		
		return list;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Public Static Methods
	// /////////////////////////////////////////////////////////////////////////////////////////////


	public static Object parseSWParams(SSIParamName paramName, int data) {
		// Decodes one int value for the given name, with the same conversions parseParams applies
		// to a byte. The int is not masked first. Enum decoders get only its low 8 bits through
		// the byte cast, so 0x101 is decoded as 0x01. Names with no case here leave value null;
		// these include LinearCodeTypeSecurityLevels, UPC_EAN_SecurityLevel and
		// IlluminationPowerLevel.
		Object value = null;

		switch (paramName) {

		case BeeperVolume:
			value = SSIBeepVolumeType.valueOf((byte) data);
			break;

		case BeeperTone:
			value = SSIBeepToneType.valueOf((byte) data);
			break;

		case BeeperFrequencyAdjustment:
			// No byte range limit applies here: 50 gives 3000, and 100 gives 3500, which one
			// signed byte cannot carry.
			value = (DEFAULT_FREQUENCY + (data * 10));
			break;

		case LaserOnTime:
		case AimDuration:
		case TimeoutBetweenSameSymbol:
		case HostSerialResponseTimeout:
			// Tenths of a second without masking: 5 gives 0.5 and -5 gives -0.5, returned as a
			// Float.
			value = (data / 10f);
			break;

		case ScanAngle:
			value = SSIScanAngleType.valueOf((byte) data);
			break;

		case PowerMode:
			value = SSIPowerMode.valueOf((byte) data);
			break;

		case TriggerMode:
			value = SSITriggerMode.valueOf((byte) data);
			break;

		case BeepAfterGoodDecode:
		case TransmitNoReadMessage:
		case ParameterScanning:
		case BidirectionalRedundancy:

		case UPC_A:
		case UPC_E:
		case UPC_E1:
		case EAN_8:
		case EAN_13:
		case Bookland_EAN:
		case Transmit_UPC_A_CheckDigit:
		case Transmit_UPC_E_CheckDigit:
		case Transmit_UPC_E1_CheckDigit:
		case Convert_UPC_E_To_A:
		case Convert_UPC_E1_To_A:
		case EAN_8_ZeroExtend:
		case UCC_CouponExtendedCode:
		case Convert_EAN_8_To_EAN_13_Type:
		case ISSN_EAN:

		case Code128:
		case UCC_EAN_128:
		case ISBT128:
		case ISBT_Concatenation:
		case Check_ISBT_Table:

		case Code39:
		case Trioptic_Code39:
		case Convert_Code39_To_Code32:
		case Code32_Prefix:
		case Code39_CheckDigitVerification:
		case Transmit_Code39_CheckDigit:
		case Code39_Full_ASCII_Conversion:
		case Buffer_Code39:

		case Code93:

		case Code11:
		case Transmit_Code11_CheckDigit:

		case I2of5:
		case Transmit_I2of5_CheckDigit:
		case Convert_I2of5_To_EAN_13:

		case D2of5:
		case Codabar:
		case CLSI_Editing:
		case NOTIS_Editing:
		case MSI:
		case Transmit_MSI_CheckDigit:
		case Ch2of5:

		case Matrix2of5:
		case Matrix2of5_Check_Digit:
		case Transmit_Matrix2of5_Check_Digit:
		case Korea_3of5:

		case US_Postnet:
		case US_Planet:
		case Transmit_US_Postal_Check_Digit:
		case UK_Postal:
		case Transmit_UK_Postal_Check_Digit:
		case Japan_Postal:
		case Australia_Post:
		case Netherlands_KIX_Code:
		case USPS_4CB_OneCode_Intelligent_Mail:
		case UPU_FICS_Postal:

		case RSS_14:
		case RSS_Limited:
		case RSS_Expanded:
		case Convert_GS1_DataBar_to_UPC_EAN:

		case Composite_CC_C:
		case Composite_CC_AB:
		case Composite_TLC_39:
		case GS1_128_Emulation_Mode_for_Composite_Codes:

		case PDF417:
		case MicroPDF417:
		case Code128_Emulation:

		case Data_Matrix:
		case Maxicode:
		case QRCode:
		case MicroQR:
		case Aztec:
		case HanXin:

		case SoftwareHandshaking:

		case DecodeEvent:
		case BootUpEvent:
		case ParameterEvent:
			// Any positive int is true; zero and negatives are false.
			value = (data > 0);
			break;

		case TimeDelayToLowPowerMode:
			value = SSITimeDelay.valueOf((byte) data);
			break;

		case Decode_UPC_EAN_Supplementals:
			value = DecodeUpcEanSupplementals.valueOf((byte) data);
			break;

		case Decode_UPC_EAN_SupplementalRedundancy:

		case Code128_Length_Min:
		case Code128_Length_Max:
		case ISBT_Concatenation_Redundancy:

		case Code39_Length_Min:
		case Code39_Length_Max:
		case Code93_Length_Min:
		case Code93_Length_Max:
		case Code11_Length_Min:
		case Code11_Length_Max:
		case I2of5_Length_Min:
		case I2of5_Length_Max:
		case D2of5_Length_Min:
		case D2of5_Length_Max:
		case Codabar_Length_Min:
		case Codabar_Length_Max:
		case MSI_Length_Min:
		case MSI_Length_Max:
		case Matrix2of5_Length_Min:
		case Matrix2of5_Length_Max:
		case Australia_Post_Format:
		case Data_Matrix_Inverse:
		case Decode_Mirror_Image:
		case QR_Inverse:
		case Aztec_Inverse:

		case Prefix:
		case Suffix1:
		case Suffix2:

		case BaudRate:
		case Parity:
		case DecodeDataPacketFormat:
		case StopBitSelect:
		case InterchracterDelay:
			// Returned as the boxed Integer exactly as passed in, with no range check.
			value = data;
			break;

		case UPC_A_Preamble:
		case UPC_E_Preamble:
		case UPC_E1_Preamble:
			value = Preamble.valueOf((byte) data);
			break;

		case Code11_CheckDigitVerification:
			value = Code11CheckDigitVerification.valueOf((byte) data);
			break;

		case I2of5_CheckDigitVerification:
			value = I2of5CheckDigitVerification.valueOf((byte) data);
			break;

		case MSI_CheckDigit:
			value = MsiCheckDigits.valueOf((byte) data);
			break;

		case MSI_CheckDigitAlgorithm:
			value = MsiCheckDigitAlgorithm.valueOf((byte) data);
			break;

		case Inverse_1D:
			value = SSIInverseType.valueOf((byte) data);
			break;

		case RSS_Limited_Security_Level:
			value = Gs1DataBarLimitedSecurityLevel.valueOf((byte) data);
			break;

		case UPC_Composite_Mode:
			value = UpcCompositeMode.valueOf((byte) data);
			break;

		case Composite_Beep_Mode:
			value = CompositeBeepMode.valueOf((byte) data);
			break;

		case HanXinInverse:
			value = SSIInverseType.valueOf((byte) data);
			break;

		case RedundancyLevel:
			// Only RedundancyLevel is produced here, unlike parseParams, which also adds a
			// LinearCodeTypeSecurityLevels entry from the same value.
			value = RedundancyLevel.valueOf((byte) data);
			break;

		case SecurityLevel:
			// Only SecurityLevel is produced here, unlike parseParams, which also adds a
			// UPC_EAN_SecurityLevel entry.
			value = SecurityLevel.valueOf((byte) data);
			break;

		case TransmitCodeIDCharacter:
			value = TransmitCodeIdCharacter.valueOf((byte) data);
			break;

		case ScanDataTransmissionFormat:
			value = ScanDataTransmissionFormat.valueOf((byte) data);
			break;

		case HostCharacterTimeout:
			// The same tens scaling as parseParams, without masking: 20 gives 200.
			value = data * 10;
			break;

		}
		// Null when the name has no case above, so callers must check before casting.
		return value;
	}

}
