/*
 * Stand-in for a printed barcode held in front of a simulated imager's window: a symbology and the
 * data it encodes. Each symbology carries what the simulated modules need: its SSI symbology code,
 * Symbol code ID and enabling parameter; its Honeywell code ID and menu tag; its Opticon code ID
 * and enable/disable commands.
 */
package com.ellevio.lib.standin;

public final class Barcode {

	public enum Symbology {
		CODE39(0x01, 'B', 0x000, 'b', "C39ENA", 0x56, "A2", "B2", "VB"),
		CODE128(0x03, 'D', 0x008, 'j', "128ENA", 0x54, "A6", "B6", "VE"),
		EAN13(0x0B, 'A', 0x003, 'd', "E13ENA", 0x42, "JG", "JU", "DDM"),
		QRCODE(0x1C, 'P', 0x125, 's', "QRCENA", 0x75, "BC1", "BCD", "BCP");

		final int ssiType;
		final char ssiCodeId;
		final int ssiParam;
		final char honeywellCodeId;
		final String honeywellTag;
		final int opticonCodeId;
		final String opticonSingle;
		final String opticonMultiple;
		final String opticonDisable;

		Symbology(int ssiType, char ssiCodeId, int ssiParam, char honeywellCodeId, String honeywellTag,
				int opticonCodeId, String opticonSingle, String opticonMultiple, String opticonDisable) {
			this.ssiType = ssiType;
			this.ssiCodeId = ssiCodeId;
			this.ssiParam = ssiParam;
			this.honeywellCodeId = honeywellCodeId;
			this.honeywellTag = honeywellTag;
			this.opticonCodeId = opticonCodeId;
			this.opticonSingle = opticonSingle;
			this.opticonMultiple = opticonMultiple;
			this.opticonDisable = opticonDisable;
		}
	}

	public final Symbology symbology;
	public final String data;

	public Barcode(Symbology symbology, String data) {
		this.symbology = symbology;
		this.data = data;
	}
}
