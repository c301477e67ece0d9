/*
 * Enumerates the seven MSI check character options with codes 0 to 6 and labels, converting codes
 * to decimal strings and back.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum MSICheckCharType {
	/**
	 * Three labels use a typographic apostrophe, so toString output for the Don’t Transmit options
	 * is not plain ASCII.
	 */
	ValidateType10ButDontTransmit(0, "Validate Type 10, but Don’t Transmit"),
	ValidateType10AndTransmit(1, "Validate Type 10 and Transmit"),
	Validate2Type10CharsButDontTransmit(2, "Validate 2 Type 10 Chars, but Don’t Transmit"),
	Validate2Type10CharsAndTransmit(3, "Validate 2 Type 10 Chars and Transmit"),
	ValidateType11ThenType10CharButDontTransmit(4, "Validate Type 11 then Type 10 Char, but Don’t Transmit"),
	ValidateType11ThenType10CharAndTransmit(5, "Validate Type 11 then Type 10 Char and Transmit"),
	DisableMSICheckCharacters(6, "Disable MSI Check Characters");

	private int code;
	private String name;
	MSICheckCharType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Unknown codes fall back to ValidateType10ButDontTransmit at code 0, not to
	 * DisableMSICheckCharacters.
	 */
	public static MSICheckCharType valueOf(int code)
	{
		for (MSICheckCharType e: MSICheckCharType.values())
			if (e.getCode() == code) return e;

		return MSICheckCharType.ValidateType10ButDontTransmit;
	}

}
