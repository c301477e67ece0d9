package com.ellevio.lib.dev.barcode.opticon.param;

/**
 * Named scanner settings, each with a readable label returned by toString().
 */
public enum OpticonParamItem {

	/**
	 * Operating Mode
	 */
	StandbyMode("Standby mode"),
	/**
	 * Power Save Operation
	 */
	LowPowerMode("Low power mode"),
	/**
	 * Power Save Operation
	 */
	LowPowerModeTransitionTime("Low power mode transition time"),
	/**
	 * UPC-A Symbology
	 */
	UpcALeadingZeroCDTransmission("UPC-A Leading zero CD transmission"),
	/**
	 * UPC-E Symbology
	 */
	UpcELeadingZeroCDTransmission("UPC-E Leading zero CD transmission"),
	/**
	 * UPC-E Symbology
	 */
	UpcAEConversion("UPC-A, E conversion"),
	/**
	 * UPC-E Symbology
	 */
	UpcE1Conversion("UPC-E1 conversion"),
	/**
	 * EAN-13 Symbology
	 */
	Ean13CDTransmission("EAN13 CD transmission"),
	/**
	 * EAN-8 Symbology
	 */
	Ean8CDTransmission("EAN8 CD transmission"),
	/**
	 * ISBN conversion
	 */
	ISBNConversion("ISBN conversion"),
	/**
	 * ISSN conversion
	 */
	ISSNConversion("ISSN conversion"),
	/**
	 * ISMN conversion
	 */
	ISMNConversion("ISMN conversion"),
	/**
	 * EAN-13 supplement
	 */
	EAN13ForcedAddOn1("EAN13 forced add-on 1"),
	/**
	 * EAN-13 supplement
	 */
	EAN13ForcedAddOn2("EAN13 forced add-on 2"),
	/**
	 * Code 39 Symbology
	 */
	Code39FullAsciiConversion("Full ASCII conversion"),
	/**
	 * Code 39 Symbology
	 */
	Code39ItPharmConversion("It. Pharm conversion"),
	/**
	 * Code 39 Symbology
	 */
	Code39CDCheck("CD check"), 
	/**
	 * Code 39 Symbology
	 */
	Code39CDTransmission("CD transmission"),
	/**
	 * Code 39 Symbology
	 */
	Code39STSPTransmission("ST/SP transmission"),
	/**
	 * Code 39 Symbology
	 */
	Code39LeadingATransmission("Leading A transmission"),
	/**
	 * Code 39 Symbology
	 */
	Code39Concatenation("Concatenation"),
	/**
	 * Codabar Symbology
	 */
	CodabarABCCXConversion("ABC, CX conversion"),
	/**
	 * Codabar Symbology
	 */
	CodabarCDCheck("CD check"), 
	/**
	 * Codabar Symbology
	 */
	CodabarCDTransmission("CD transmission"),
	/**
	 * Codabar Symbology
	 */
	CodabarSpaceInsertion("Space insertion"),
	/**
	 * Codabar Symbology
	 */
	CodabarSTSPTransmission("ST/SP transmission"),
	/**
	 * S-Code Symbology
	 */
	SCodeCDTransmission("CD transmission"),
	/**
	 * S-Code Symbology
	 */
	SCodeCDCheck("CD check"),
	/**
	 * S-Code Symbology
	 */
	SCodeSpaceCheck("Space check"),
	/**
	 * S-Code Symbology
	 */
	SCodeConversion("S-Code conversion"),
	/**
	 * Code 128 Symbology
	 */
	Code128EAN128Conversion("EAN128 conversion"),
	/**
	 * Code 128 Symbology
	 */
	Code128Concatenation("Concatenation"),
	/**
	 * IATA Symbology
	 */
	IATACDCheck("CD check"),
	/**
	 * IATA Symbology
	 */
	IATACDTransmission("CD transmission"),
	/**
	 * MSI Symbology
	 */
	MSICDCheck("CD check"),
	/**
	 * MSI Symbology
	 */
	MSICDTransmission("CD transmission"),
	/**
	 * UK Symbology
	 */
	UKCDTransmission("CD transmission"),
	/**
	 * UK Symbology
	 */
	UKSpaceInsertion("Space insertion"),
	/**
	 * UK Symbology
	 */
	UKXConversion("X conversion"),
	/**
	 * Telepen Symbology
	 */
	TelepenConversionOutputMode("Conversion output mode"),
	/**
	 * Code11 Symbology
	 */
	Code11CDCheck("CD check"),
	/**
	 * Code11 Symbology
	 */
	Code11CDTransmission("CD transmission"),
	/**
	 * Korean Postal Symbology
	 */
	KoreanPostalCDTransmission("CD transmission"),
	/**
	 * Korean Postal Symbology
	 */
	KoreanPostalTransmitDash("Transmit dash"),
	/**
	 * Korean Postal Symbology
	 */
	KoreanPostalUpsideDownReading("Upside down reading"),
	/**
	 * Data Formatting
	 */
	CaseConversion("Case conversion"),
	/**
	 * Data Formatting
	 */
	CentralReading("Central reading"),
	/**
	 * Trigger Event
	 */
	AutoTrigger("Auto trigger"),
	/**
	 * Trigger Event
	 */
	AutoTriggerMode("Auto trigger mode"),
	/**
	 * Trigger Event
	 */
	AutoTriggerConditions("Auto trigger conditions"),
	/**
	 * Trigger Event
	 */
	AutoTriggerDoubleReadResetTime("Double read reset time"),
	/**
	 * Trigger Event
	 */
	AutoTriggerSleepMode("Auto trigger sleep mode"),
	/**
	 * Trigger Event
	 */
	AutoTriggerDetectionInterval("Detection interval"),
	/**
	 * 1D code mode
	 */
	DecodeMode1D("1D code code mode"),
	/**
	 * Search priority mode
	 */
	SearchPriority("Search priority mode"),
	/**
	 * Margin check
	 */
	MarginCheck("Margin check"),
	/**
	 * Redundancy availability.
	 */
	Redundancy("Redundancy"),
	/**
	 * LED illumination mode
	 */
	LedIlluminationMode("LED illumination mode"),
	/**
	 * LED illumination brightness
	 */
	LedIlluminationBrightness("LED illumination brightness"),
	/**
	 * LED illumination flicker prevention
	 */
	LedIlluminationFlickerPrevention("LED illumination flicker prevention"),
	/**
	 * LED aiming ON/OFF
	 */
	LedAimingOnOff("LED aiming ON/OFF"),
	/**
	 * LED aiming brightness
	 */
	LedAimingBrightness("LED aiming brightness"),
	/**
	 * Structured append
	 */
	StructuredAppend("Structured append"),
	/**
	 * Positive and Negative codes
	 */
	PositiveAndNegativeCodes("Positive and Negative codes"),
	/**
	 * Mirror image
	 */
	MirrorImage("Mirror image"),
	/**
	 * Buzzer loudness
	 */
	BuzzerLoudness("Buzzer loudness"),

	/**
	 * Get script
	 */
	GetScript("Get script");

	/**
	 * Labels are not unique. "CD check", "CD transmission", "Concatenation", "ST/SP transmission"
	 * and "Space insertion" appear under several symbologies, so a label cannot be mapped back to
	 * a single constant. Use name() or the constant itself when a unique key is needed.
	 */
	private String name;

	private OpticonParamItem(String name) {
		this.name = name;
	}

	/**
	 * Overrides the default, which would return the constant's identifier. Code that turns a
	 * toString() result back into a constant with valueOf(String) therefore fails, because these
	 * labels are not identifiers.
	 */
	@Override
	public String toString() {
		return this.name;
	}
}
