/*
 * The operations fall into navigation (select, next), reading into script variables or strings
 * (get, getObject, getValue, getAllValues) and writing (add, setValue, addObject, setProperty,
 * saveTo). Missing values met by get and getObject are reported through the MclEnvironment passed
 * in.
 */
package com.evdazo.android.parser.service;

import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A structured document (XML or JSON) seen through a set of selected nodes with a cursor on the
 * current one. A loaded or new document's set is its root; select gives a parser over the nodes
 * an expression finds from the current node, sharing the same document, on its first node.
 * Paths are relative to the current node ("" is the node itself).
 */
public interface SPSParser {

	/**
	 * Releases the document held by this parser.
	 */
	void close();

	/** The nodes found from the current node, or null when there are none. */
	SPSParser select(String expression);

	/** Moves to the next node of the set; false once the set is exhausted. */
	boolean next();

	/** Sets each variable to the value its path gives. */
	void get(Map<String, MclVariable> expressions, MclEnvironment environment);

	/** Like get, with the paths taken from the node that path gives. */
	void getObject(String path, Map<String, MclVariable> expressions, MclEnvironment environment);

	/**
	 * Adds a value named name under the current node; type is the implementation's type letter,
	 * and null means its default.
	 */
	void add(String name, String value, Character type);

	/**
	 * Sets an implementation option by name from its values.
	 */
	void setProperty(String property, String[] values);

	/** Adds an object named objectName under the node that path gives, holding the elements. */
	void addObject(String path, String objectName, List<SPSElementDto> elements);

	/**
	 * Writes each element's value at its path from the current node.
	 */
	void setValue(List<SPSElementDto> elements);

	/**
	 * Serialises the current node into the variable as text.
	 */
	void saveTo(MclVariable variable);

	/**
	 * Serialises the current node into the file.
	 */
	void saveTo(File file);

	/** Adds the value of every leaf under the nodes that path gives, in document order. */
	void getAllValues(String path, List<String> values);

	/** The value that path gives ("" when it finds nothing). */
	String getValue(String path);
}
