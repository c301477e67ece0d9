/*
 * Ties the three UPC composite linking modes to byte codes 0 to 2 and to labels, with a lookup
 * from code to mode.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum UpcCompositeMode
{
	UpcNeverLinked(0, "UPC Never Linked"),
	UpcAlwaysLinked(1, "UPC Always Linked"),
	AutodiscriminateUpcComposites(2, "Autodiscriminate UPC Composites");



    private byte code;

	private String name;

	private UpcCompositeMode(int code, String name)
	{
		this.code = (byte)code;
		this.name = name;
	}

	public byte getCode()
	{
		return code;
	}

	public String toString()
	{
		return name;
	}

	public static UpcCompositeMode valueOf(byte code)
	{
		for (UpcCompositeMode n : UpcCompositeMode.values())
		{
			if (n.getCode() == code)
			{
				return n;
			}
		}

		// An unknown code returns UpcAlwaysLinked, code 1, rather than the code 0 entry.
		return UpcAlwaysLinked;
	}
}
