/*
 * Pairs an Opticon parameter name with an optional value that is held as an untyped Object.
 */
package com.ellevio.lib.dev.barcode.opticon.param;

/**
 * One parameter command for the module; the value is the bytes sent after the command code, or
 * null when the command stands alone.
 */
public class OpticonParamValue
{
	private OpticonParamName name;
	private Object value;

	/**
	 * Same as passing null as the value.
	 */
	public OpticonParamValue(OpticonParamName name)
	{
		this.name = name;
		this.value = null;
	}

	public OpticonParamValue(OpticonParamName name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public OpticonParamName getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}
}
