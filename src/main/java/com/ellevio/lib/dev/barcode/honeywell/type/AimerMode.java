/*
 * Maps the three aimer settings to codes 0 to 2, giving each a decimal string form and a display
 * label.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum AimerMode {
	Off(0, "Off"),
	Concurrent(1, "Concurrent"),
	Interlaced(2, "Interlaced");
	private int code;
	private String name;
	AimerMode(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int getCode() { return this.code; }
	public String getValue() { return "" + code; }
	public String toString() { return name; }

	/**
	 * Overloads the built-in valueOf(String) by parameter type; a code with no constant, such as
	 * 5, yields Interlaced.
	 */
	public static AimerMode valueOf(int code)
	{
		for (AimerMode e : AimerMode.values())
			if (e.getCode() == code) return e;
		return AimerMode.Interlaced;
	}

}
