/*
 * Maps the three inverse reading modes to byte codes 0 to 2 with labels; it has no decimal string
 * form.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum InverseType {
	Regular(0, "Regular"),
	InverseOnly(1, "Inverse Only"),
	InverseAutodetect(2, "Inverse Autodetect");

	private byte code;
	private String name;

	InverseType(int code, String name)
	{
		this.code = (byte)code;
		this.name = name;
	}
	public byte getCode() { return code; }
	public String toString()  { return name;      }

	/**
	 * Unmatched bytes yield Regular, the same as 0.
	 */
	public static InverseType valueOf(byte code)
	{
		for (InverseType e: InverseType.values())
			if (e.getCode() == code)	return e;
		return InverseType.Regular;

	}

}
