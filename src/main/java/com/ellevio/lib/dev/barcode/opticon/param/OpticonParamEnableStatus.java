/*
 * Holds whether one Opticon symbology is enabled. The symbology is fixed at construction, and only
 * the flag can change, through setValue.
 */
package com.ellevio.lib.dev.barcode.opticon.param;

import com.ellevio.lib.dev.barcode.opticon.type.OpticonBarcodeType;

/**
 * Enable flag of one symbology.
 */
public class OpticonParamEnableStatus
{
	private OpticonBarcodeType name;
	private boolean value;

	public OpticonParamEnableStatus(OpticonBarcodeType name, boolean value)
	{
		this.name = name;
		this.value = value;
	}

	public OpticonBarcodeType getName()
	{
		return name;
	}

	public boolean getValue()
	{
		return value;
	}

	public void setValue(boolean value)
	{
		this.value = value;
	}
}
