/*
 * Maps three rotations to codes 1 to 3 with labels; no constant has code 0.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum ImageRotateType {
	Right90(1, "90 Right"),
	Right180(2, "180 Right"),
	Left90(3, "90 Left");
	private int code;
	private String name;
	ImageRotateType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Unmatched codes, 0 included, return Right90, the constant for code 1.
	 */
	public static ImageRotateType valueOf(int code)
	{
		for (ImageRotateType e : ImageRotateType.values()) {
			if (e.getCode() == code) return e;
		}

		return ImageRotateType.Right90;
	}
}
