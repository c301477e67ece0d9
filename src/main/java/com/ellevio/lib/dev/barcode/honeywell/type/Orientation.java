/*
 * Defines four reader orientations with codes 0 to 3, plus their decimal string form and labels.
 * Code times 90 gives the clockwise angle; for example, 3 means 270 clockwise, labelled
 * counterclockwise 90.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum Orientation {
	Upright(0, "Upright"),
	RotateClockWise90(1, "Rotate Clockwise 90"),
	UpsideDown(2, "Upside Down"),
	RotateCounterClockWise90(3, "Rotate Counterclockwise 90");

	private int code;
	private String name;
	Orientation(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Unknown codes give Upright.
	 */
	public static Orientation valueOf(int code)
	{
		for (Orientation e: Orientation.values())
			if (e.getCode() == code) return e;

		return Orientation.Upright;
	}

}
