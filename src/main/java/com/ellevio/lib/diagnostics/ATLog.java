/*
 * Forwards log calls to android.util.Log, formatting only when needed and muting all output once
 * shutdown() has been called. The flag is volatile, so every logging thread sees the stop at once.
 */
package com.ellevio.lib.diagnostics;

import android.util.Log;

import java.util.Locale;

/**
 * Log front end of the device library. Messages are formatted with String.format(Locale.US) only
 * when arguments are given, since many are built by concatenation. After shutdown() nothing more
 * is written.
 */
public class ATLog {

	private static volatile boolean mShutdown = false;

	public static void i(String tag, String fmt, Object... args) {
		if (!mShutdown) Log.i(tag, format(fmt, args));
	}

	public static void d(String tag, String fmt, Object... args) {
		if (!mShutdown) Log.d(tag, format(fmt, args));
	}

	public static void e(String tag, String fmt, Object... args) {
		if (!mShutdown) Log.e(tag, format(fmt, args));
	}

	public static void e(String tag, Throwable t, String fmt, Object... args) {
		if (!mShutdown) Log.e(tag, format(fmt, args), t);
	}

	public static void i(String tag, String msg, Throwable t) {
		if (!mShutdown) Log.i(tag, msg, t);
	}

	public static void d(String tag, String msg, Throwable t) {
		if (!mShutdown) Log.d(tag, msg, t);
	}

	public static void e(String tag, String msg, Throwable t) {
		if (!mShutdown) Log.e(tag, msg, t);
	}

	public static void shutdown() {
		mShutdown = true;
	}

	private static String format(String fmt, Object... args) {
		// A null format logs an empty line. With no arguments the text is left untouched, so a
		// literal % in a concatenated message is not read as a format.
		if (fmt == null) return "";
		if (args == null || args.length == 0) return fmt;
		try {
			return String.format(Locale.US, fmt, args);
		} catch (Exception e) {
			return fmt;
		}
	}
}
