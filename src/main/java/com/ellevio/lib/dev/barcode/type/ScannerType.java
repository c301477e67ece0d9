package com.ellevio.lib.dev.barcode.type;

/**
 * ScannerType enumeration
 */
public enum ScannerType {
	/** None */
	None(0, "None"),
	/** SE955 1D scanner */
	Scanner1D(1, "SE955"),
	/** IT5X80 2D scanner */
	Scanner2D(2, "IT5X80"),
	/** SE4710 2D scanner */
	Scanner2D_SE4710(3, "SE4710");
	
	/**
	 * Indices run 0 to 3 in declaration order, but lookups go through valueOf(int) rather than
	 * ordinal(), so reordering constants is harmless.
	 */
	private int index;
	private String name;
		
	private ScannerType(int index, String name) {
		this.index = index;
		this.name = name;
	}

	/**
	 * Return index.
	 */
	public int getIndex() {
		return this.index;
	}
	
	/**
	 * Return name
	 */
	public String toString() {
		return this.name;
	}
	
	/**
	 * Any index without a match, such as -1 or 4, maps to None instead of throwing, so callers
	 * cannot tell an unknown index from a real None.
	 */
	public static ScannerType valueOf(int index) {
		for(ScannerType type : values()) {
			if ( type.getIndex() == index) {
				return type;
			}
		}
		return None;
	}
}
