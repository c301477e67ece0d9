/*
 * Lists the eight layouts of prefix, data and suffixes with their byte codes and labels, and maps
 * a code back to its layout.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum ScanDataTransmissionFormat
{
	/**
	 * In the codes, 4 adds the prefix, 1 the first suffix and 2 the second, so 5 = 4 + 1 is Prefix
	 * Data Suffix1 and 7 has all three.
	 */
	Data(0, "Data"),
	DataSuffix1(1, "Data Suffix1"),
	DataSuffix2(2, "Data Suffix2"),
	DataSuffix1Suffix2(3, "Data Suffix1 Suffix2"),
	PrefixData(4, "Prefix Data"),
	PrefixDataSuffix1(5, "Prefix Data Suffix1"),
	PrefixDataSuffix2(6, "Prefix Data Suffix2"),
	PrefixDataSuffix1Suffix2(7, "Prefix Data Suffix1 Suffix2");



    private byte code;

	private String name;

	private ScanDataTransmissionFormat(int code, String name)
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

	public static ScanDataTransmissionFormat valueOf(byte code)
	{
		for (ScanDataTransmissionFormat n : ScanDataTransmissionFormat.values())
		{
			if (n.getCode() == code)
			{
				return n;
			}
		}

		return Data;
	}
}
