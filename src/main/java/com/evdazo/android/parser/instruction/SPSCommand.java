/*
 * One constant per sub-command of the SPS script function, chosen by its upper-case name.
 */
package com.evdazo.android.parser.instruction;

/**
 * The sub-commands of the SPS script function (argument 2), matched by name in upper case.
 */
public enum SPSCommand {
	LOADXML, LOADJSON, NEWXML, NEWJSON, EXPORT, IMPORT, CLOSE, SELECT, NEXT, GET, GETOBJECT, ADD, SETPROPERTY, ADDOBJECT, SET, SAVE
}
