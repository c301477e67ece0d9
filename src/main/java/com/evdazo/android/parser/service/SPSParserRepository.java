/*
 * Keeps one process-wide registry of SPS parsers keyed by alias; every call goes through a
 * synchronized map, so threads calling it at the same time see one consistent set.
 */
package com.evdazo.android.parser.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The SPS parsers of the process, each under the alias the script gave it (argument 1 of SPS).
 */
public class SPSParserRepository {

	private static final SPSParserRepository INSTANCE = new SPSParserRepository();

	/**
	 * Adding under an alias already in use replaces the earlier parser, and looking up an unknown
	 * alias returns null.
	 */
	private final Map<String, SPSParser> parsers = Collections.synchronizedMap(new HashMap<String, SPSParser>());

	public static SPSParserRepository getInstance() {
		return INSTANCE;
	}

	public void clear(String alias) {
		parsers.remove(alias);
	}

	public void addParser(String alias, SPSParser parser) {
		parsers.put(alias, parser);
	}

	public SPSParser getParser(String alias) {
		return parsers.get(alias);
	}
}
