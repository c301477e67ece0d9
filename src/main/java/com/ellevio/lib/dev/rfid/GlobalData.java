/*
 * Holds a single process-wide log level. isLog returns true for any level at or below it.
 */
package com.ellevio.lib.dev.rfid;

public class GlobalData {
	
	private static int mLevel;
	
	public static int getLogLevel() {
		return mLevel;
	}
	
	public static void setLogLevel(int level) {
		mLevel = level;
	}
	
	public static boolean isLog(int level) {
		// With mLevel set to 3, levels 0 to 3 pass and 4 does not. The level starts at 0, so only
		// level 0 and lower pass until setLogLevel is called.
		return level <= mLevel;
	}


}
