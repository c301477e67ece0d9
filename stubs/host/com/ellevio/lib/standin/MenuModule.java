/*
 * Stand-in for a Honeywell imager (IT5180 of the IT5x80 family, or N3600) on a serial port. It
 * speaks the engine's serial menu protocol: SYN 'M' CR + ';'-separated menu items + '.', each item a
 * 6-character tag followed by a value, '?' (current value) or '*' (range); every item is answered
 * with its tag, value and ACK (0x06), the reply ending in '.'. SYN 'T' CR / SYN 'U' CR pull and
 * release the trigger. Decoded data goes out wrapped in the prefix and suffix set through PREBK2 and
 * SUFBK2 ("99" = all symbologies, then hex pairs; 5C 80 = the code ID).
 */
package com.ellevio.lib.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MenuModule extends ImagerModule {

	public enum Engine {
		IT5180("Product Name: IT5180-SR\r\nBoot Revision: BF000001\r\nSoftware Part Number: BF000002\r\n"
				+ "Software Revision: 3.01\r\nEngine Revision: IT5180: SR: 1.02\r\n"),
		N3600("Product Name: N3600\r\nBoot Revision: BN000001\r\nEngine Revision: N3600: 2.05: 2.05\r\n"
				+ "Software Revision: 2.05\r\n");

		final String revision;

		Engine(String revision) {
			this.revision = revision;
		}
	}

	private static final byte SYN = 0x16, CR = 0x0D;
	private static final char ACK = 0x06;
	private static final char NO_READ_CODE_ID = 0x9C;

	private final Engine engine;
	private final Map<String, String> menu = new HashMap<>();
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	public MenuModule(Engine engine) {
		super(115200, DeviceStandIn.POWER_2D_BARCODE);
		this.engine = engine;
	}

	/** The value last set for a menu tag, or null. */
	public synchronized String menuValue(String tag) {
		return menu.get(tag);
	}

	@Override
	protected void onHostBytes(byte[] data) {
		for (byte b : data) {
			pending.write(b);
			byte[] text = pending.toByteArray();
			if (text.length == 3 && text[0] == SYN && text[2] == CR && (text[1] == 'T' || text[1] == 'U')) {
				pending.reset();
				if (text[1] == 'T') startDecoding(); else stopDecoding();
			} else if (text.length > 3 && text[0] == SYN && text[1] == 'M' && text[2] == CR && b == '.') {
				pending.reset();
				onMenu(new String(text, 3, text.length - 4, StandardCharsets.ISO_8859_1));
			} else if (text[0] != SYN) {
				pending.reset();
			}
		}
	}

	private void onMenu(String command) {
		StringBuilder reply = new StringBuilder();
		for (String item : command.split(";")) {
			if (item.length() < 6) {
				continue;
			}
			String tag = item.substring(0, 6);
			String value = item.substring(6);
			if (reply.length() > 0) reply.append(';');
			synchronized (this) {
				if (tag.equals("REVINF")) {
					// The revision text is fixed per Engine constant, unlike a real engine, which
					// reports its own product name and firmware revisions.
					reply.append(tag).append(engine.revision);
				} else if (tag.equals("DEFALT")) {
					menu.clear();
					enabled.addAll(java.util.EnumSet.allOf(Barcode.Symbology.class));
					reply.append(tag);
				} else if (value.equals("?")) {
					// A tag never set answers with an empty value here, where a real engine
					// answers a '?' query with the tag's current setting, which is its default
					// when never set.
					reply.append(tag).append(menu.containsKey(tag) ? menu.get(tag) : "");
				} else if (value.equals("*")) {
					// Every tag reports the range 0-255 here, while a real engine reports each
					// tag's own range.
					reply.append(tag).append("0-255");
				} else {
					// Any tag and value are stored and acknowledged with ACK, where a real engine
					// answers an unknown tag with ENQ and an out-of-range value with NAK.
					menu.put(tag, value);
					for (Barcode.Symbology symbology : Barcode.Symbology.values()) {
						if (symbology.honeywellTag.equals(tag)) {
							if (value.equals("0")) enabled.remove(symbology); else enabled.add(symbology);
						}
					}
					reply.append(tag).append(value);
				}
			}
			reply.append(ACK);
		}
		reply.append('.');
		send(reply.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	@Override
	protected void sendDecoded(Barcode barcode) {
		send(wrap(barcode.symbology.honeywellCodeId, barcode.data));
	}

	@Override
	protected void sendNoRead() {
		if ("1".equals(menuValue("SHWNRD"))) {
			send(wrap(NO_READ_CODE_ID, "NR"));
		}
	}

	private byte[] wrap(char codeId, String data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		affix(out, menuValue("PREBK2"), codeId);
		byte[] text = data.getBytes(StandardCharsets.UTF_8);
		out.write(text, 0, text.length);
		affix(out, menuValue("SUFBK2"), codeId);
		return out.toByteArray();
	}

	/** "99" (all symbologies) then hex pairs; 5C 80 stands for the code ID. */
	private static void affix(ByteArrayOutputStream out, String hex, char codeId) {
		if (hex == null || hex.length() < 2) {
			return;
		}
		for (int i = 2; i + 1 < hex.length(); i += 2) {
			int value = Integer.parseInt(hex.substring(i, i + 2), 16);
			if (value == 0x5C && i + 3 < hex.length() && hex.substring(i + 2, i + 4).equals("80")) {
				out.write(codeId);
				i += 2;
			} else {
				out.write(value);
			}
		}
	}
}
