/*
 * Numbered engine types with display names; toString gives the display name and getValue gives the
 * code as text.
 */
package com.ellevio.lib.dev.barcode.honeywell.param;

public enum HoneywellEngineType
{
	None(0, "None"),
	IT5x00(1, "IT5x00 Series"),
	N3600(2, "N3600 Series");

	private int code;
	private String name;

	HoneywellEngineType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}

	public int getCode()
	{
		return code;
	}

	public String getValue()
	{
		// Decimal text of the code, for example "2" for N3600.
		return code + "";
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Linear search over values(); an unmatched code such as 7 falls back to None instead of
	 * throwing, unlike the inherited valueOf(String).
	 */
	public static HoneywellEngineType valueOf(int code)
	{
		for(HoneywellEngineType type : HoneywellEngineType.values())
		{
			if(type.getCode() == code)
				return type;
		}

		return None;
	}
}
