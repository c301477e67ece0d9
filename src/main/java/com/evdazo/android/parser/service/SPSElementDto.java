/*
 * Immutable carrier for one element's name, type letter and value as passed from a script to an
 * SPSParser write. JsonSPSParser treats the name as a path and the letter through makeValue.
 */
package com.evdazo.android.parser.service;

/**
 * One (name, type, value) element handed to SPS SET / ADDOBJECT / IMPORT. The name is a path
 * relative to the node it is written under; the type is the script's type letter or null.
 */
public class SPSElementDto {

	private final String name;
	private final Character type;
	private final String value;

	public SPSElementDto(String name, Character type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Character getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
