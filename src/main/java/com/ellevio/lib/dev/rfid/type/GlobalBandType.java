/*
 * Lists regulatory bands with int codes and display names; Unknown holds -1 and the rest run 0 to
 * 26 without gaps. toString returns the display name, which for entries like NorthAmerica differs
 * from name(), so the inherited valueOf(String) can't parse it: valueOf("North America") throws.
 */
package com.ellevio.lib.dev.rfid.type;

public enum GlobalBandType {
	Unknown(-1, "Unknown"),
	Korea(0, "Korea"),
	Europe(1, "Europe"),
	NorthAmerica(2, "North America"),
	China(3, "China"),
	Taiwan(4, "Taiwan"),
	Brazil(5, "Brazil"),
	Malaysia(6, "Malaysia"),
	Hongkong(7, "Hongkong"),
	Japan1W(8, "Japan (1W)"),
	Japan250mW(9, "Japan (250mW)"),
	India(10, "India"),
	Indonesia(11, "Indonesia"),
	Japan125mW(12, "Japan (125mW)"),
	Israel(13, "Israel"),
	Australia(14, "Australia"),
	Newzealand(15, "Newzealand"),
	Philippines(16, "Philippines"),
	Singapore(17, "Singapore"),
	Thailand(18, "Thailand"),
	Uruguay(19, "Uruguay"),
	Vietnam(20, "Vietnam"),
	SouthAfrica(21, "South Africa"),	
	Morocco(22, "Morocco"),
	Europe_B1(23, "Europe B1"),
	Europe_B2(24, "Europe B2"),
	Europe_B3(25, "Europe B3"),
	Peru(26, "Peru");
	
	private final int mValue;
	private final String mName;
	
	private GlobalBandType(int value, String name) {
		this.mValue = value;
		this.mName = name;
	}
	
	public int getValue() {
		return mValue;
	}
	
	@Override
	public String toString() {
		return mName;
	}
	
	/**
	 * Linear scan over values(); a code outside -1 to 26, e.g. 27, also yields Unknown, so an
	 * unmatched code looks the same as -1.
	 */
	public static GlobalBandType valueOf(int code) {
		for (GlobalBandType band : GlobalBandType.values()) {
			if (band.getValue() == code) {
				return band;
			}
		}
		
		return GlobalBandType.Unknown;
	}
}
