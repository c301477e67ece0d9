/*
 * Pairs an SSI parameter name with a value held as an untyped Object.
 */
package com.ellevio.lib.dev.barcode.motorola.param;

public class SSIParamValue
{
	private SSIParamName name;
	private Object value;

	public SSIParamValue(SSIParamName name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public SSIParamName getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		// name must not be null here; a null value prints as "null".
		return "[" + name.toString() + "], [" + value + "]";
	}
}
