/*
 * Maps pixel sampling choices to codes 1 to 3 with labels, and converts a code back to a constant.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum ImageShipEveryType {
	First(1, "First Pixel"),
	Second(2, "2nd Pixel"),
	Third(3, "3nd Pixel");

	private int code;
	private String name;
	ImageShipEveryType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Anything outside 1 to 3, including 0, yields First.
	 */
	public static ImageShipEveryType valueOf(int code)
	{
		for (ImageShipEveryType e: ImageShipEveryType.values())
			if (e.getCode() == code)	return e;

		return ImageShipEveryType.First;
	}

}
