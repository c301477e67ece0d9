/*
 * Pairs a parameter name with a loosely typed value and a response result; value and result can be
 * changed after construction, and result starts as Unknown unless it is passed in.
 */
package com.ellevio.lib.dev.barcode.honeywell.param;

import com.ellevio.lib.dev.barcode.honeywell.type.ResponseType;

public class HoneywellParamValue
{
	private HoneywellParamName name;
	private Object value;
	private ResponseType result;

	public HoneywellParamValue(HoneywellParamName name)
	{
		this.name = name;
		// An empty string instead of null, so toString shows empty brackets for the value.
		this.value = "";
		this.result = ResponseType.Unknown;
	}

	public HoneywellParamValue(HoneywellParamName name, Object value)
	{
		this.name = name;
		this.value = value;
		this.result = ResponseType.Unknown;
	}

	public HoneywellParamValue(HoneywellParamName name, Object value, ResponseType type)
	{
		this.name = name;
		this.value = value;
		this.result = type;
	}

	public HoneywellParamName getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public ResponseType getResult()
	{
		return result;
	}

	public void setResult(ResponseType result)
	{
		this.result = result;
	}

	/**
	 * An overload, not an override of Object.equals: it compares only the name, by identity, and
	 * collections that call equals(Object) never reach it.
	 */
	public boolean equals(HoneywellParamName other)
	{
		return (name == other);
	}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();

		text.append("[");
		// A null name throws NullPointerException here, while a null value or result is appended
		// as "null"; the output has the form [name], [value], [result].
		text.append(name.toString());
		text.append("]");
		text.append(", ");

		text.append("[");
		text.append(value);
		text.append("]");
		text.append(", ");

		text.append("[");
		text.append(result);
		text.append("]");

		return text.toString();
	}
}
