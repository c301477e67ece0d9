/*
 * Maps four gain levels to codes 1, 2, 4 and 8 with labels, and looks a level up from its code.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum ImageGainType {
	Light(1, "Light"),
	Medium(2, "Medium"),
	Heavy(4, "Heavy"),
	Maximum(8, "Maximum");
	private int code;
	private String name;
	ImageGainType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Codes between the defined values, such as 3, and code 0 both return Light.
	 */
	public static ImageGainType valueOf(int code)
	{
		for (ImageGainType e : ImageGainType.values()) {
			if (e.getCode() == code) return e;
		}

		return ImageGainType.Light;
	}
}
