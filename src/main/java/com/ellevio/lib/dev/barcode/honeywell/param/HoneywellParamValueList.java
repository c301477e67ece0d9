/*
 * Holds an ordered list of scanner parameter entries, each a name, a value and a response status,
 * and converts them to and from semicolon-separated command text. getCommand writes each entry as
 * its name tag followed by an encoded value. parseParams goes the other way: it splits reply text
 * into segments, reads the value between the fixed-length name prefix and a trailing status
 * character, and decodes that value by parameter name and engine type. validate takes a reply to
 * an earlier request, re-encodes each stored value the way getCommand does, and records per entry
 * whether the device echoed the same text. All three methods group the names into the same kinds,
 * so adding a name or changing an encoding means editing all three switches in step.
 */
package com.ellevio.lib.dev.barcode.honeywell.param;

import com.ellevio.lib.dev.barcode.honeywell.type.AimerMode;
import com.ellevio.lib.dev.barcode.honeywell.type.AustralianPostInterpretationType;
import com.ellevio.lib.dev.barcode.honeywell.type.BeepDuration;
import com.ellevio.lib.dev.barcode.honeywell.type.BeepVolume2dType;
import com.ellevio.lib.dev.barcode.honeywell.type.CheckCharType;
import com.ellevio.lib.dev.barcode.honeywell.type.CheckDigitRequiredType;
import com.ellevio.lib.dev.barcode.honeywell.type.CodePageType;
import com.ellevio.lib.dev.barcode.honeywell.type.CodePages;
import com.ellevio.lib.dev.barcode.honeywell.type.ComCodeEmulationType;
import com.ellevio.lib.dev.barcode.honeywell.type.DecodeMode;
import com.ellevio.lib.dev.barcode.honeywell.type.GS1EmulationType;
import com.ellevio.lib.dev.barcode.honeywell.type.ImageFormatType;
import com.ellevio.lib.dev.barcode.honeywell.type.ImageGainType;
import com.ellevio.lib.dev.barcode.honeywell.type.ImageProtocolType;
import com.ellevio.lib.dev.barcode.honeywell.type.ImageRotateType;
import com.ellevio.lib.dev.barcode.honeywell.type.ImageShipEveryType;
import com.ellevio.lib.dev.barcode.honeywell.type.ImageStyleType;
import com.ellevio.lib.dev.barcode.honeywell.type.MSICheckCharType;
import com.ellevio.lib.dev.barcode.honeywell.type.OcrType;
import com.ellevio.lib.dev.barcode.honeywell.type.Orientation;
import com.ellevio.lib.dev.barcode.honeywell.type.Polarity;
import com.ellevio.lib.dev.barcode.honeywell.type.PosiCodeLimitType;
import com.ellevio.lib.dev.barcode.honeywell.type.PostalCodes2D;
import com.ellevio.lib.dev.barcode.honeywell.type.ResponseType;
import com.ellevio.lib.dev.barcode.honeywell.type.TelepenOutputType;
import com.ellevio.lib.dev.barcode.honeywell.type.Trigger2dMode;
import com.ellevio.lib.dev.barcode.honeywell.type.TryStateType;
import com.ellevio.lib.dev.barcode.type.RangeIntValue;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Entries keep insertion order and duplicates are allowed. Lookups by name return the first match.
 * The list is an unsynchronized ArrayList that is mutated in place by add and by validate through
 * setResult.
 */
public class HoneywellParamValueList {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = "Param2dValueList";

	// ===========================================================
	// Variables
	// ===========================================================

	private ArrayList<HoneywellParamValue> list = new ArrayList<HoneywellParamValue>();

	// ===========================================================
	// Constructor
	// ===========================================================

	public HoneywellParamValueList() {
	}

	/**
	 * The given entry is stored by reference, so later changes to it, including results set by
	 * validate, are visible through this list.
	 */
	public HoneywellParamValueList(HoneywellParamValue param) {
		add(param);
	}

	public HoneywellParamValueList(HoneywellParamValue[] params) {
		// Appends the elements in array order. A null array throws NullPointerException in the
		// for-each inside add.
		add(params);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public int getCount() {
		// Counts every stored entry, including duplicates and entries that getCommand leaves out
		// for the N3600 engine.
		return list.size();
	}

	public void add(HoneywellParamValue param) {
		// Null is accepted here, but getCommand and getAt call getName on every entry they reach
		// and would then throw.
		list.add(param);
	}

	public void add(HoneywellParamValue[] params) {
		// Elements are appended one by one, so entries added earlier stay ahead of these for
		// getAt.
		for (HoneywellParamValue param : params) {
			list.add(param);
		}
	}

	public void add(HoneywellParamName name) {
		// The entry's value is whatever HoneywellParamValue's one-argument constructor leaves.
		// getCommand later casts that value according to the name.
		list.add(new HoneywellParamValue(name));
	}

	public void add(HoneywellParamName name, Object value) {
		// The value must already have the Java type that getCommand expects for this name, for
		// example Boolean for on/off names or Integer for delays and lengths, or serialization
		// throws ClassCastException.
		list.add(new HoneywellParamValue(name, value));
	}

	public void add(HoneywellParamName name, Object value, ResponseType result) {
		// parseParams uses this overload so that each decoded entry carries the status character
		// read from the reply.
		list.add(new HoneywellParamValue(name, value, result));
	}

	public HoneywellParamValue getAt(HoneywellParamName name) {
		// Linear scan in insertion order. With duplicate names only the first entry is ever
		// returned, so validate updates only that one.
		for (HoneywellParamValue param : list) {
			if (param.getName().equals(name)) {
				return param;
			}
		}
		// Returns null when no entry has this name. getValueAt and validate both treat that case
		// as "not present".
		return null;
	}

	public HoneywellParamValue get(int index) {
		// An index outside 0..getCount()-1 throws IndexOutOfBoundsException instead of returning
		// null.
		return list.get(index);
	}

	public Object getValueAt(HoneywellParamName name) {
		HoneywellParamValue param = getAt(name);
		// Returns null both when the name is missing and when the stored value itself is null;
		// callers cannot tell these two cases apart.
		return param == null ? null : param.getValue();
	}

	public Object getValue(int index) {
		HoneywellParamValue param = get(index);
		// The null check only covers a null entry stored in the list, because get throws for a bad
		// index before reaching it.
		return param == null ? null : param.getValue();
	}

	public String getCommand(HoneywellEngineType engineType) {
		// Builds the request text by concatenation. For example, Beep=true followed by
		// ReadTimeout=5000 gives Beep's tag + "1;" + ReadTimeout's tag + "5000". An empty list
		// returns "".
		String text = "";
		for (HoneywellParamValue item : list) {

			if (text.isEmpty() == false) {
				// Segments are joined with ';', the same separator that validate and parseParams
				// split on.
				text += ";";
			}

			// Parameters skipped when building commands for the N3600 engine
			if (engineType == HoneywellEngineType.N3600 && HoneywellParamMenu.isNotSupportedByN3600(item.getName())) {
				continue;
			}

			// The name is read once and used both for the tag and for choosing the value encoding.
			HoneywellParamName name = item.getName();
			// The value is appended directly after the tag with no separator. The parsers recover
			// it by skipping HoneywellParamName.COMMAND_LENGTH characters.
			text += name.getTag();
			// A name with no case here contributes only its tag. This matches validate's default
			// branch, which expects an empty value for such names.
			switch (name) {
			case Revision:
			case AddPrefix:
			case AddSuffix:
			case EnterDataFormat:
				// Free-text values are written verbatim. A null String is appended as the text
				// "null", and a non-String value throws ClassCastException.
				text += (String) item.getValue();
				break;

			case ImageVga:
			case Beep:
			case Led:
			case LedAfterDecode:
			case IlluminationLights:
			case CenterWindow:
			case MultipleSymbols:
			case NoRead:
			case VideoReverse:
			case FuncCodeTransmit:
			case AllSymbol:
			case Codabar:
			case CodabarStartStopChar:
			case Code39:
			case Code39StartStopChar:
			case Code39Append:
			case Code39Pharmaceutical:
			case Code39FullAscii:
			case I2of5:
			case NEC2of5:
			case Code93:
			case Code93Append:
			case R2of5:
			case A2of5:
			case X2of5:
			case Code11:
			case Code128:
			case IsbtConcatenation:
			case Code128Append:
			case GS1128:
			case Telepen:
			case UPCA:
			case UPCACheckDigit:
			case UPCANumberSystem:
			case UPCA2DigitAdd:
			case UPCA5DigitAdd:
			case UPCAAddReq:
			case UPCAAddSep:
			case UPCACouponCode:
			case ConvertUPCAtoEAN13:
			case UPCE0:
			case UPCE0Expand:
			case UPCE0CheckDigit:
			case UPCE0NumberSystem:
			case UPCE02DigitAdd:
			case UPCE05DigitAdd:
			case UPCE0AddReq:
			case UPCE0AddSep:
			case UPCE1:
			case EAN13:
			case EAN13CheckDigit:
			case EAN132DigitAdd:
			case EAN135DigitAdd:
			case EAN13AddReq:
			case EAN13AddSep:
			case IsbnTranslate:
			case EAN8:
			case EAN8CheckDigit:
			case EAN82DigitAdd:
			case EAN85DigitAdd:
			case EAN8AddReq:
			case EAN8AddSep:
			case MSI:
			case PlesseyCode:
			case RSS14:
			case RSSLimit:
			case RSSExp:
			case PosiCode:
			case TriopticCode:
			case CodablockA:
			case CodablockF:
			case Code16K:
			case Code49:
			case PDF417:
			case MacroPDF417:
			case MicroPDF:
			case ComCode:
			case TLC39:
			case Postnet:
			case PostnetCheckDigit:
			case Planet:
			case PlanetCheckDigit:
			case BritishPost:
			case CanadianPost:
			case KixPost:
			case AustralianPost:
			case JapanesePost:
			case ChinaPost:
			case KoreaPost:
			case KoreaPostCheckDigit:
			case QRCode:
			case QRCodeAppend:
			case Matrix:
			case MatrixAppend:
			case MaxiCode:
			case AztecCode:
			case AztecAppend:
			case AztecCodeRunes:
			case HanXinCode:
			case ImageBeep:
			case ImageLed:
			case ImageTrigger:
			case ImageFilter:
			case ImageCompensation:
			case ImageHistogram:
			case ImageFlySpec:
			case ImageShipHistogram:
				// On/off names are encoded as "1" for true and "0" for false. A null value fails
				// when it is unboxed to boolean.
				text += ((boolean) item.getValue()) ? "1" : "0";
				break;

			case BeepVolume:
				// Enum-like types write their own getValue() text. validate compares the reply
				// against that same getValue() result.
				text += ((BeepVolume2dType) item.getValue()).getValue();
				break;

			case BeepFreq:
			case BeepNumber:
			case GoodReadDelay:
			case ReadTimeout:
			case LowPowerTimeout:
			case LedTimeout:
			case PresentSensitifity:
			case HandsFreeTimeout:
			case RereadDelay:
			case LedPowerLevel:
			case ImagerTimeout:
			case AimerDelay:
			case PrintWeight:
			case IntercharacterDelay:
			case IntercharacterDelayLength:
			case CharacterTriggerDelay:
			case InterfunctionDelay:
			case IntermessageDealy:
			case CodabarLengthMin:
			case CodabarLengthMax:
			case Code39LengthMin:
			case Code39LengthMax:
			case I2of5LengthMin:
			case I2of5LengthMax:
			case NEC2of5LengthMin:
			case NEC2of5LengthMax:
			case Code93LengthMin:
			case Code93LengthMax:
			case R2of5LengthMin:
			case R2of5LengthMax:
			case A2of5LengthMin:
			case A2of5LengthMax:
			case X2of5LengthMin:
			case X2of5LengthMax:
			case Code11LengthMin:
			case Code11LengthMax:
			case Code128LengthMin:
			case Code128LengthMax:
			case GS1128LengthMin:
			case GS1128LengthMax:
			case TelepenLengthMin:
			case TelepenLengthMax:
			case MSILengthMin:
			case MSILengthMax:
			case PlesseyCodeLengthMin:
			case PlesseyCodeLengthMax:
			case RSSExpLengthMin:
			case RSSExpLengthMax:
			case PosiCodeLengthMin:
			case PosiCodeLengthMax:
			case CodablockALengthMin:
			case CodablockALengthMax:
			case CodablockFLengthMin:
			case CodablockFLengthMax:
			case Code16KLengthMin:
			case Code16KLengthMax:
			case Code49LengthMin:
			case Code49LengthMax:
			case PDF417LengthMin:
			case PDF417LengthMax:
			case MicroPDFLengthMin:
			case MicroPDFLengthMax:
			case ComCodeLengthMin:
			case ComCodeLengthMax:
			case ChinaPostLengthMin:
			case ChinaPostLengthMax:
			case KoreaPostLengthMin:
			case KoreaPostLengthMax:
			case QRCodeLengthMin:
			case QRCodeLengthMax:
			case MatrixLengthMin:
			case MatrixLengthMax:
			case MaxiCodeLengthMin:
			case MaxiCodeLengthMax:
			case AztecCodeLengthMin:
			case AztecCodeLengthMax:
			case HanXinCodeLengthMin:
			case HanXinCodeLengthMax:
			case ImageFrameRate:
			case ImageDelta:
			case ImageUpdate:
			case ImageWhite:
			case ImagePercentage:
			case ImagePixelDepth:
			case ImageSharpenEdges:
			case ImageInvertX:
			case ImageInvertY:
			case ImageQuality:
			case ImageGamma:
			case ImageCropLeft:
			case ImageCropBottom:
			case ImageCropMargin:
			case ImageDocFilter:
				// The Integer is appended in decimal, so 5000 becomes "5000". validate rebuilds
				// the same text with "" + value.
				text += (Integer) item.getValue();
				break;

			case BeepDuration:
				text += ((BeepDuration) item.getValue()).getValue();
				break;

			case LedPolarity:
			case BeepPolarity:
				text += ((Polarity) item.getValue()).getValue();
				break;

			case TriggerMode:
				text += ((Trigger2dMode) item.getValue()).getValue();
				break;

			case AimerMode:
				text += ((AimerMode) item.getValue()).getValue();
				break;

			case DecodeMode:
				text += ((DecodeMode) item.getValue()).getValue();
				break;

			case RequireSequence:
			case DataFormatter:
			case CodabarConcatenation:
				text += ((TryStateType) item.getValue()).getValue();
				break;

			case WorkingOrientation:
				text += ((Orientation) item.getValue()).getValue();
				break;

			case CodabarCheckChar:
			case Code39CheckChar:
			case I2of5CheckDigit:
			case NEC2of5CheckDigit:
				text += ((CheckCharType) item.getValue()).getValue();
				break;

			case Code39CodePage:
			case Code93CodePage:
			case Code128CodePage:
				Object value = item.getValue();
				// Code page names may hold a CodePageType or a CodePages, because parseParams
				// picks the type by engine. Here the runtime class decides the branch, not the
				// engineType argument.
				if (value.getClass() == CodePageType.class) {
					text += ((CodePageType) value).getValue();
				} else {
					text += ((CodePages) value).getValue();
				}
				break;

			case Code11CheckDigit:
				text += ((CheckDigitRequiredType) item.getValue()).getValue();
				break;

			case TelepenOutput:
				text += ((TelepenOutputType) item.getValue()).getValue();
				break;

			case MSICheckChar:
				value = item.getValue();
				// MSICheckChar holds an MSICheckCharType, or a Boolean when parseParams decoded it
				// for IT5x00. The Boolean branch uses the same "1"/"0" encoding as the flag names.
				if (value.getClass() == MSICheckCharType.class) {
					text += ((MSICheckCharType) value).getValue();
				} else {
					text += ((boolean) value) == true ? "1" : "0";
				}
				break;

			case PosiCodeLimit:
				text += ((PosiCodeLimitType) item.getValue()).getValue();
				break;

			case ComCodeEmulation:
				text += ((ComCodeEmulationType) item.getValue()).getValue();
				break;

			case GS1Emulation:
				text += ((GS1EmulationType) item.getValue()).getValue();
				break;

			case QRCodePage:
			case MatrixCodePage:
			case AztecCodePage:
				text += ((CodePages) item.getValue()).getValue();
				break;

			case PostalCodes:
				text += ((PostalCodes2D) item.getValue()).getValue();
				break;

			case AustralianPostInterpretation:
				text += ((AustralianPostInterpretationType) item.getValue())
						.getValue();
				break;

			case ImageStyle:
				text += ((ImageStyleType) item.getValue()).getValue();
				break;

			case ImageGain:
				text += ((ImageGainType) item.getValue()).getValue();
				break;

			case ImageFormat:
				text += ((ImageFormatType) item.getValue()).getValue();
				break;

			case ImageRotate:
				text += ((ImageRotateType) item.getValue()).getValue();
				break;

			case ImageProtocol:
				text += ((ImageProtocolType) item.getValue()).getValue();
				break;

			case ImageShipEvery:
				text += ((ImageShipEveryType) item.getValue()).getValue();
				break;

			case OCR:
				text += ((OcrType) item.getValue()).getValue();
				break;

			case OCRTemplate:
			case OCRVarG:
			case OCRVarH:
			case OCRCheckChar:
				// OCR strings are wrapped in double quotes, so a value of ABC becomes tag +
				// "\"ABC\"". parseParams strips the quotes and validate compares against the
				// quoted form.
				text += "\"" + (String) item.getValue() + "\"";
				break;

			}
		}

		// Entries appear in list order, so the device receives the parameters in the order they
		// were added.
		return text;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public boolean validate(String text, HoneywellEngineType engineType) {

		// Each reply segment is split on ';'. String.split drops trailing empty strings, so a
		// reply ending in ';' produces no extra segment.
		String[] commands = text.split(";");
		for (String command : commands) {
			HoneywellParamName name = HoneywellParamName.valueOf(command, 0);
			// Segments whose prefix does not map to a known name are ignored, so unrelated reply
			// content does not affect the result.
			if (name == HoneywellParamName.Unknown) {
				continue;
			}

			// The value is everything between the name prefix and the last character. For example,
			// a segment of prefix + "5000" + one status character yields value "5000".
			String value = command.substring(
					HoneywellParamName.COMMAND_LENGTH, command.length() - 1);
			// The final character is decoded into the device's status for this segment. It is kept
			// only if the echoed value matches the stored one.
			ResponseType result = ResponseType.valueOf(command
					.charAt(command.length() - 1));
			HoneywellParamValue param = getAt(name);
			// Reply segments for names that were never added to this list are skipped, so only
			// requested parameters receive results.
			if (param == null) {
				continue;
			}

			// Each case re-encodes the stored value exactly as getCommand does and compares the
			// two texts. A match copies the device status into the entry, and a mismatch forces
			// InvalidValue whatever the status said. Comparison is textual, so a reply of "05"
			// does not match a stored Integer 5.
			switch (name) {
			case Revision:
			case AddPrefix:
			case AddSuffix:
			case EnterDataFormat:
				// A stored null String never equals the reply text, so that entry is marked
				// InvalidValue.
				if (value.equals((String) param.getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case ImageVga:
			case Beep:
			case Led:
			case LedAfterDecode:
			case IlluminationLights:
			case CenterWindow:
			case MultipleSymbols:
			case NoRead:
			case VideoReverse:
			case FuncCodeTransmit:
			case AllSymbol:
			case Codabar:
			case CodabarStartStopChar:
			case Code39:
			case Code39StartStopChar:
			case Code39Append:
			case Code39Pharmaceutical:
			case Code39FullAscii:
			case I2of5:
			case NEC2of5:
			case Code93:
			case Code93Append:
			case R2of5:
			case A2of5:
			case X2of5:
			case Code11:
			case Code128:
			case IsbtConcatenation:
			case Code128Append:
			case GS1128:
			case Telepen:
			case UPCA:
			case UPCACheckDigit:
			case UPCANumberSystem:
			case UPCA2DigitAdd:
			case UPCA5DigitAdd:
			case UPCAAddReq:
			case UPCAAddSep:
			case UPCACouponCode:
			case ConvertUPCAtoEAN13:
			case UPCE0:
			case UPCE0Expand:
			case UPCE0CheckDigit:
			case UPCE0NumberSystem:
			case UPCE02DigitAdd:
			case UPCE05DigitAdd:
			case UPCE0AddReq:
			case UPCE0AddSep:
			case UPCE1:
			case EAN13:
			case EAN13CheckDigit:
			case EAN132DigitAdd:
			case EAN135DigitAdd:
			case EAN13AddReq:
			case EAN13AddSep:
			case IsbnTranslate:
			case EAN8:
			case EAN8CheckDigit:
			case EAN82DigitAdd:
			case EAN85DigitAdd:
			case EAN8AddReq:
			case EAN8AddSep:
			case MSI:
			case PlesseyCode:
			case RSS14:
			case RSSLimit:
			case RSSExp:
			case PosiCode:
			case TriopticCode:
			case CodablockA:
			case CodablockF:
			case Code16K:
			case Code49:
			case PDF417:
			case MacroPDF417:
			case MicroPDF:
			case ComCode:
			case TLC39:
			case Postnet:
			case PostnetCheckDigit:
			case Planet:
			case PlanetCheckDigit:
			case BritishPost:
			case CanadianPost:
			case KixPost:
			case AustralianPost:
			case JapanesePost:
			case ChinaPost:
			case KoreaPost:
			case KoreaPostCheckDigit:
			case QRCode:
			case QRCodeAppend:
			case Matrix:
			case MatrixAppend:
			case MaxiCode:
			case AztecCode:
			case AztecAppend:
			case AztecCodeRunes:
			case HanXinCode:
			case ImageBeep:
			case ImageLed:
			case ImageTrigger:
			case ImageFilter:
			case ImageCompensation:
			case ImageHistogram:
			case ImageFlySpec:
			case ImageShipHistogram:
				// Example: stored true expects "1". A reply of "0" or "2" marks the entry
				// InvalidValue.
				if (value
						.equals(((boolean) param.getValue()) ? "1" : "0")) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case BeepVolume:
				if (value.equals(((BeepVolume2dType) param.getValue())
						.getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case BeepFreq:
			case BeepNumber:
			case GoodReadDelay:
			case ReadTimeout:
			case LowPowerTimeout:
			case LedTimeout:
			case PresentSensitifity:
			case HandsFreeTimeout:
			case RereadDelay:
			case LedPowerLevel:
			case ImagerTimeout:
			case AimerDelay:
			case PrintWeight:
			case IntercharacterDelay:
			case IntercharacterDelayLength:
			case CharacterTriggerDelay:
			case InterfunctionDelay:
			case IntermessageDealy:
			case CodabarLengthMin:
			case CodabarLengthMax:
			case Code39LengthMin:
			case Code39LengthMax:
			case I2of5LengthMin:
			case I2of5LengthMax:
			case NEC2of5LengthMin:
			case NEC2of5LengthMax:
			case Code93LengthMin:
			case Code93LengthMax:
			case R2of5LengthMin:
			case R2of5LengthMax:
			case A2of5LengthMin:
			case A2of5LengthMax:
			case X2of5LengthMin:
			case X2of5LengthMax:
			case Code11LengthMin:
			case Code11LengthMax:
			case Code128LengthMin:
			case Code128LengthMax:
			case GS1128LengthMin:
			case GS1128LengthMax:
			case TelepenLengthMin:
			case TelepenLengthMax:
			case MSILengthMin:
			case MSILengthMax:
			case PlesseyCodeLengthMin:
			case PlesseyCodeLengthMax:
			case RSSExpLengthMin:
			case RSSExpLengthMax:
			case PosiCodeLengthMin:
			case PosiCodeLengthMax:
			case CodablockALengthMin:
			case CodablockALengthMax:
			case CodablockFLengthMin:
			case CodablockFLengthMax:
			case Code16KLengthMin:
			case Code16KLengthMax:
			case Code49LengthMin:
			case Code49LengthMax:
			case PDF417LengthMin:
			case PDF417LengthMax:
			case MicroPDFLengthMin:
			case MicroPDFLengthMax:
			case ComCodeLengthMin:
			case ComCodeLengthMax:
			case ChinaPostLengthMin:
			case ChinaPostLengthMax:
			case KoreaPostLengthMin:
			case KoreaPostLengthMax:
			case QRCodeLengthMin:
			case QRCodeLengthMax:
			case MatrixLengthMin:
			case MatrixLengthMax:
			case MaxiCodeLengthMin:
			case MaxiCodeLengthMax:
			case AztecCodeLengthMin:
			case AztecCodeLengthMax:
			case HanXinCodeLengthMin:
			case HanXinCodeLengthMax:
			case ImageFrameRate:
			case ImageDelta:
			case ImageUpdate:
			case ImageWhite:
			case ImagePercentage:
			case ImagePixelDepth:
			case ImageSharpenEdges:
			case ImageInvertX:
			case ImageInvertY:
			case ImageQuality:
			case ImageGamma:
			case ImageCropLeft:
			case ImageCropBottom:
			case ImageCropMargin:
			case ImageDocFilter:
				// The stored Integer is turned into text before comparing. For example, 5000
				// matches "5000" but not "5000 " or "05000".
				if (value.equals("" + (Integer) param.getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case BeepDuration:
				if (value.equals(((BeepDuration) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case LedPolarity:
			case BeepPolarity:
				if (value.equals(((Polarity) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case TriggerMode:
				if (value.equals(((Trigger2dMode) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case AimerMode:
				if (value.equals(((AimerMode) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case DecodeMode:
				if (value.equals(((DecodeMode) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case RequireSequence:
			case DataFormatter:
			case CodabarConcatenation:
				if (value.equals(((TryStateType) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case WorkingOrientation:
				if (value.equals(((Orientation) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case CodabarCheckChar:
			case Code39CheckChar:
			case I2of5CheckDigit:
			case NEC2of5CheckDigit:
				if (value.equals(((CheckCharType) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case Code39CodePage:
			case Code93CodePage:
			case Code128CodePage:
				Object obj = param.getValue();
				// Branches on the runtime class in the same way as getCommand, so entries produced
				// by parseParams for either engine type compare correctly.
				if (obj.getClass() == CodePageType.class) {
					if (value.equals(((CodePageType) obj).getValue())) {
						param.setResult(result);
					} else {
						param.setResult(ResponseType.InvalidValue);
					}
				} else {
					if (value.equals(((CodePages) obj).getValue())) {
						param.setResult(result);
					} else {
						param.setResult(ResponseType.InvalidValue);
					}
				}
				break;

			case Code11CheckDigit:
				if (value.equals(((CheckDigitRequiredType) param.getValue())
						.getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case TelepenOutput:
				if (value.equals(((TelepenOutputType) param.getValue())
						.getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case MSICheckChar:
				obj = param.getValue();
				if (obj.getClass() == MSICheckCharType.class) {
					if (value.equals(((MSICheckCharType) obj).getValue())) {
						param.setResult(result);
					} else {
						param.setResult(ResponseType.InvalidValue);
					}
				} else {
					// This branch covers the Boolean form that parseParams produces for IT5x00.
					if (value.equals(((boolean) obj) == true ? "1" : "0")) {
						param.setResult(result);
					} else {
						param.setResult(ResponseType.InvalidValue);
					}
				}
				break;

			case PosiCodeLimit:
				if (value
						.equals(((PosiCodeLimitType) param.getValue())
								.getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case ComCodeEmulation:
				if (value
						.equals(((ComCodeEmulationType) param.getValue())
								.getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case GS1Emulation:
				if (value.equals(((GS1EmulationType) param.getValue())
						.getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case QRCodePage:
			case MatrixCodePage:
			case AztecCodePage:
				if (value.equals(((CodePages) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case PostalCodes:
				if (value.equals(((PostalCodes2D) param.getValue())
						.getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case AustralianPostInterpretation:
				if (value
						.equals(((AustralianPostInterpretationType) param
								.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case ImageStyle:
				if (value
						.equals(((ImageStyleType) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case ImageGain:
				if (value
						.equals(((ImageGainType) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case ImageFormat:
				if (value
						.equals(((ImageFormatType) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case ImageRotate:
				if (value
						.equals(((ImageRotateType) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case ImageProtocol:
				if (value
						.equals(((ImageProtocolType) param.getValue())
								.getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case ImageShipEvery:
				if (value
						.equals(((ImageShipEveryType) param.getValue())
								.getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case OCR:
				if (value.equals(((OcrType) param.getValue()).getValue())) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			case OCRTemplate:
			case OCRVarG:
			case OCRVarH:
			case OCRCheckChar:
				// The reply value still contains the quotes, because only the prefix and the
				// status character were stripped. The comparison therefore uses the quoted form.
				if (value.equals("\"" + (String) param.getValue() + "\"")) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;

			default:
				// Names without a value encoding expect nothing between the tag and the status
				// character. Any extra text marks the entry InvalidValue.
				if (value.equals("")) {
					param.setResult(result);
				} else {
					param.setResult(ResponseType.InvalidValue);
				}
				break;
			}

			// Logs each entry after its result is set. Skipped segments are not logged.
			ATLog.d(TAG, "DEBUG. validate {%s}", param.toString());
		}

		// Always returns true. The real outcome is the result stored on each matched entry, which
		// the caller must inspect.
		return true;
	}

	// ===========================================================
	// Static Methods
	// ===========================================================

	public static HoneywellParamValueList parseParams(String command,
			HoneywellEngineType engineType) {
		// Treats the text as a device reply, so values are decoded into typed objects rather than
		// ranges.
		return parseParams(command, true, engineType);
	}

	public static HoneywellParamValueList parseParams(String command,
			boolean isResponse, HoneywellEngineType engineType) {
		// Always returns a new list, never null. An empty or fully unrecognized text gives an
		// empty list.
		HoneywellParamValueList params = new HoneywellParamValueList();
		// Uses the same ';' separator as getCommand and validate.
		String[] commands = command.split(";");
		String postfix = "";
		Object value = null;
		ResponseType result = null;
		// These are declared outside the loop and reused for every segment; temp is only refreshed
		// in the reply branch.
		int temp = 0;

		// Logs the raw text through StringUtil.dump before any segment is parsed.
		ATLog.d(TAG, "DEBUG. parseParams([%s])", StringUtil.dump(command));

		for (String item : commands) {
			HoneywellParamName name = HoneywellParamName.valueOf(item, 0);
			// Unrecognized segments are skipped and add no entry.
			if (name == HoneywellParamName.Unknown) {
				continue;
			}

			// Value extraction is the same as in validate: skip the name prefix and drop the final
			// status character.
			postfix = item.substring(HoneywellParamName.COMMAND_LENGTH,
					item.length() - 1);
			if (isResponse) {
				// Every reply value is tried as an integer first. Free text, quoted OCR text or an
				// empty value throws, and temp falls back to 0. This is why text names below read
				// postfix instead of temp.
				try {
					temp = Integer.parseInt(postfix);
				} catch (Exception e) {
					temp = 0;
				}

				switch (name) {
				case Revision:
				case AddPrefix:
				case AddSuffix:
				case EnterDataFormat:
					// Free-text names keep the raw text. For example, "ABC" is stored as "ABC"
					// even though temp became 0.
					value = postfix;
					break;

				case ImageVga:
				case Beep:
				case Led:
				case LedAfterDecode:
				case IlluminationLights:
				case CenterWindow:
				case MultipleSymbols:
				case NoRead:
				case VideoReverse:
				case FuncCodeTransmit:
				case AllSymbol:
				case Codabar:
				case CodabarStartStopChar:
				case Code39:
				case Code39StartStopChar:
				case Code39Append:
				case Code39Pharmaceutical:
				case Code39FullAscii:
				case I2of5:
				case NEC2of5:
				case Code93:
				case Code93Append:
				case R2of5:
				case A2of5:
				case X2of5:
				case Code11:
				case Code128:
				case IsbtConcatenation:
				case Code128Append:
				case GS1128:
				case Telepen:
				case UPCA:
				case UPCACheckDigit:
				case UPCANumberSystem:
				case UPCA2DigitAdd:
				case UPCA5DigitAdd:
				case UPCAAddReq:
				case UPCAAddSep:
				case UPCACouponCode:
				case ConvertUPCAtoEAN13:
				case UPCE0:
				case UPCE0Expand:
				case UPCE0CheckDigit:
				case UPCE0NumberSystem:
				case UPCE02DigitAdd:
				case UPCE05DigitAdd:
				case UPCE0AddReq:
				case UPCE0AddSep:
				case UPCE1:
				case EAN13:
				case EAN13CheckDigit:
				case EAN132DigitAdd:
				case EAN135DigitAdd:
				case EAN13AddReq:
				case EAN13AddSep:
				case IsbnTranslate:
				case EAN8:
				case EAN8CheckDigit:
				case EAN82DigitAdd:
				case EAN85DigitAdd:
				case EAN8AddReq:
				case EAN8AddSep:
				case MSI:
				case PlesseyCode:
				case RSS14:
				case RSSLimit:
				case RSSExp:
				case PosiCode:
				case TriopticCode:
				case CodablockA:
				case CodablockF:
				case Code16K:
				case Code49:
				case PDF417:
				case MacroPDF417:
				case MicroPDF:
				case ComCode:
				case TLC39:
				case Postnet:
				case PostnetCheckDigit:
				case Planet:
				case PlanetCheckDigit:
				case BritishPost:
				case CanadianPost:
				case KixPost:
				case AustralianPost:
				case JapanesePost:
				case ChinaPost:
				case KoreaPost:
				case KoreaPostCheckDigit:
				case QRCode:
				case QRCodeAppend:
				case Matrix:
				case MatrixAppend:
				case MaxiCode:
				case AztecCode:
				case AztecAppend:
				case AztecCodeRunes:
				case HanXinCode:
				case ImageBeep:
				case ImageLed:
				case ImageTrigger:
				case ImageFilter:
				case ImageCompensation:
				case ImageHistogram:
				case ImageFlySpec:
				case ImageShipHistogram:
					// Only exactly 1 becomes true. Values such as "0", "2" or non-numeric text all
					// become false.
					value = temp == 1 ? true : false;
					break;

				case BeepVolume:
					// Numeric codes are mapped through each type's valueOf. What an unknown code
					// maps to depends on that type.
					value = BeepVolume2dType.valueOf(temp);
					break;

				case BeepFreq:
				case BeepNumber:
				case GoodReadDelay:
				case ReadTimeout:
				case LowPowerTimeout:
				case LedTimeout:
				case PresentSensitifity:
				case HandsFreeTimeout:
				case RereadDelay:
				case LedPowerLevel:
				case ImagerTimeout:
				case AimerDelay:
				case PrintWeight:
				case IntercharacterDelay:
				case IntercharacterDelayLength:
				case CharacterTriggerDelay:
				case InterfunctionDelay:
				case IntermessageDealy:
				case CodabarLengthMin:
				case CodabarLengthMax:
				case Code39LengthMin:
				case Code39LengthMax:
				case I2of5LengthMin:
				case I2of5LengthMax:
				case NEC2of5LengthMin:
				case NEC2of5LengthMax:
				case Code93LengthMin:
				case Code93LengthMax:
				case R2of5LengthMin:
				case R2of5LengthMax:
				case A2of5LengthMin:
				case A2of5LengthMax:
				case X2of5LengthMin:
				case X2of5LengthMax:
				case Code11LengthMin:
				case Code11LengthMax:
				case Code128LengthMin:
				case Code128LengthMax:
				case GS1128LengthMin:
				case GS1128LengthMax:
				case TelepenLengthMin:
				case TelepenLengthMax:
				case MSILengthMin:
				case MSILengthMax:
				case PlesseyCodeLengthMin:
				case PlesseyCodeLengthMax:
				case RSSExpLengthMin:
				case RSSExpLengthMax:
				case PosiCodeLengthMin:
				case PosiCodeLengthMax:
				case CodablockALengthMin:
				case CodablockALengthMax:
				case CodablockFLengthMin:
				case CodablockFLengthMax:
				case Code16KLengthMin:
				case Code16KLengthMax:
				case Code49LengthMin:
				case Code49LengthMax:
				case PDF417LengthMin:
				case PDF417LengthMax:
				case MicroPDFLengthMin:
				case MicroPDFLengthMax:
				case ComCodeLengthMin:
				case ComCodeLengthMax:
				case ChinaPostLengthMin:
				case ChinaPostLengthMax:
				case KoreaPostLengthMin:
				case KoreaPostLengthMax:
				case QRCodeLengthMin:
				case QRCodeLengthMax:
				case MatrixLengthMin:
				case MatrixLengthMax:
				case MaxiCodeLengthMin:
				case MaxiCodeLengthMax:
				case AztecCodeLengthMin:
				case AztecCodeLengthMax:
				case HanXinCodeLengthMin:
				case HanXinCodeLengthMax:
				case ImageFrameRate:
				case ImageDelta:
				case ImageUpdate:
				case ImageWhite:
				case ImagePercentage:
				case ImagePixelDepth:
				case ImageSharpenEdges:
				case ImageInvertX:
				case ImageInvertY:
				case ImageQuality:
				case ImageGamma:
				case ImageCropLeft:
				case ImageCropBottom:
				case ImageCropMargin:
				case ImageDocFilter:
					// The number is stored as an Integer, matching the cast in getCommand. A
					// non-numeric reply is stored as 0.
					value = temp;
					break;

				case BeepDuration:
					value = BeepDuration.valueOf(temp);
					break;

				case LedPolarity:
				case BeepPolarity:
					value = Polarity.valueOf(temp);
					break;

				case TriggerMode:
					value = Trigger2dMode.valueOf(temp);
					break;

				case AimerMode:
					value = AimerMode.valueOf(temp);
					break;

				case DecodeMode:
					value = DecodeMode.valueOf(temp);
					break;

				case RequireSequence:
				case DataFormatter:
				case CodabarConcatenation:
					value = TryStateType.valueOf(temp);
					break;

				case WorkingOrientation:
					value = Orientation.valueOf(temp);
					break;

				case CodabarCheckChar:
				case Code39CheckChar:
				case I2of5CheckDigit:
				case NEC2of5CheckDigit:
					value = CheckCharType.valueOf(temp);
					break;

				case Code39CodePage:
				case Code93CodePage:
				case Code128CodePage:
					// IT5x00 replies decode to CodePageType and other engines to CodePages.
					// getCommand and validate later tell the two apart by runtime class.
					if (engineType == HoneywellEngineType.IT5x00) {
						value = CodePageType.valueOf(temp);
					} else {
						value = CodePages.valueOf(temp);
					}
					break;

				case Code11CheckDigit:
					value = CheckDigitRequiredType.valueOf(temp);
					break;

				case TelepenOutput:
					value = TelepenOutputType.valueOf(temp);
					break;

				case MSICheckChar:
					// IT5x00 reports this setting as on/off, so it is stored as a Boolean using
					// the same 1-means-true rule as the flag names.
					if (engineType == HoneywellEngineType.IT5x00) {
						value = temp == 1 ? true : false;
					} else {
						value = MSICheckCharType.valueOf(temp);
					}
					break;

				case PosiCodeLimit:
					value = PosiCodeLimitType.valueOf(temp);
					break;

				case ComCodeEmulation:
					value = ComCodeEmulationType.valueOf(temp);
					break;

				case GS1Emulation:
					value = GS1EmulationType.valueOf(temp);
					break;

				case QRCodePage:
				case MatrixCodePage:
				case AztecCodePage:
					// These code page names always use CodePages, whatever the engine.
					value = CodePages.valueOf(temp);
					break;

				case PostalCodes:
					value = PostalCodes2D.valueOf(temp);
					break;

				case AustralianPostInterpretation:
					value = AustralianPostInterpretationType.valueOf(temp);
					break;

				case ImageStyle:
					value = ImageStyleType.valueOf(temp);
					break;

				case ImageGain:
					value = ImageGainType.valueOf(temp);
					break;

				case ImageFormat:
					value = ImageFormatType.valueOf(temp);
					break;

				case ImageRotate:
					value = ImageRotateType.valueOf(temp);
					break;

				case ImageProtocol:
					value = ImageProtocolType.valueOf(temp);
					break;

				case ImageShipEvery:
					value = ImageShipEveryType.valueOf(temp);
					break;

				case OCR:
					value = OcrType.valueOf(temp);
					break;

				case OCRTemplate:
				case OCRVarG:
				case OCRVarH:
				case OCRCheckChar:
					// The non-greedy pattern takes the text between the first two quotes. For
					// example, a postfix of "\"A1\"" yields A1, which getCommand would quote
					// again.
					Pattern p = Pattern.compile("\"(.*?)\"");
					Matcher m = p.matcher(postfix);
					if (m.find()) {
						value = m.group(1);
					}
					break;

				default:
					// Names without a value encoding get a null value, which matches getCommand
					// writing only their tag.
					value = null;
					break;
				}
			} else {
				// For non-reply text the value is parsed as a RangeIntValue instead of a typed
				// setting.
				value = RangeIntValue.parse(postfix);
			}

			// The last character of the segment is decoded as its status, in both the reply and
			// the non-reply paths.
			result = ResponseType.valueOf(item.charAt(item.length() - 1));
			ATLog.d(TAG, "DEBUG. parseParams - Add([%s], [%s], [%s]",
					name.toString(), temp, result.toString());
			// Entries are added in the order they appear in the reply, so getAt finds the first
			// occurrence of each name.
			params.add(name, value, result);

			if (name == HoneywellParamName.UPCA) {
				// A UPCA segment also adds a ConvertUPCAtoEAN13 entry with the same value and
				// status. If the reply later contains its own ConvertUPCAtoEAN13 segment, getAt
				// still returns this earlier copy.
				params.add(HoneywellParamName.ConvertUPCAtoEAN13, value, result);
			}
		}

		// The returned list holds one entry per recognized segment, plus one extra entry for each
		// UPCA segment.
		return params;
	}
}
