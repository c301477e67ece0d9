/*
 * Stand-in for an Opticon MDI-3x00 scan engine on a serial port. Host commands come as ESC +
 * command(s) + CR; several settings may share one frame, 2-character codes as they are, 3- and
 * 4-character codes led by '[' and ']'. With ACK/NAK on ("WC", from the next frame on) each frame
 * is answered with ACK (0x06), or NAK (0x15) when it cannot be parsed; "Z1" is answered with the
 * version line. "Z" starts reading, "Y" stops it; a decoded barcode goes out as STX + 6-digit
 * length + data + code ID + CR.
 */
package com.ellevio.lib.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class OpticonModule extends ImagerModule {

	private static final byte ESC = 0x1B, CR = 0x0D, STX = 0x02, ACK = 0x06, NAK = 0x15;

	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private boolean ackNak = false;

	public OpticonModule() {
		super(9600, DeviceStandIn.POWER_2D_BARCODE);
	}

	@Override
	protected void onHostBytes(byte[] data) {
		for (byte b : data) {
			if (pending.size() == 0 && b != ESC) {
				continue;
			}
			pending.write(b);
			if (b == CR) {
				byte[] frame = pending.toByteArray();
				pending.reset();
				onCommand(new String(frame, 1, frame.length - 2, StandardCharsets.ISO_8859_1));
			}
		}
	}

	private void onCommand(String command) {
		switch (command) {
		case "Z":
			acknowledge(true);
			startDecoding();
			return;
		case "Y":
			acknowledge(true);
			stopDecoding();
			return;
		case "Z1":
			// The version line is fixed, unlike a real engine, which reports its own model and
			// firmware.
			send("MDI-3100 RB00001\r".getBytes(StandardCharsets.ISO_8859_1));
			acknowledge(true);
			return;
		}
		boolean acknowledged;
		synchronized (this) {
			acknowledged = ackNak;
		}
		int i = 0;
		boolean valid = true;
		while (i < command.length() && valid) {
			int length = 2;
			char lead = command.charAt(i);
			if (lead == '[') {
				length = 3;
				i++;
			} else if (lead == ']') {
				length = 4;
				i++;
			}
			if (i + length > command.length()) {
				valid = false;
				break;
			}
			apply(command.substring(i, i + length));
			i += length;
		}
		// a change of the ACK/NAK setting applies from the next frame on
		if (acknowledged) {
			send(new byte[] { valid ? ACK : NAK });
		}
	}

	private synchronized void apply(String code) {
		if (code.equals("WC")) {
			ackNak = true;
		} else if (code.equals("WD")) {
			ackNak = false;
		}
		for (Barcode.Symbology symbology : Barcode.Symbology.values()) {
			if (code.equals(symbology.opticonSingle)) {
				enabled.clear();
				enabled.add(symbology);
			} else if (code.equals(symbology.opticonMultiple)) {
				enabled.add(symbology);
			} else if (code.equals(symbology.opticonDisable)) {
				enabled.remove(symbology);
			}
		}
	}

	private void acknowledge(boolean ok) {
		boolean on;
		synchronized (this) {
			on = ackNak;
		}
		if (on) {
			send(new byte[] { ok ? ACK : NAK });
		}
	}

	@Override
	protected void sendDecoded(Barcode barcode) {
		byte[] text = barcode.data.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(STX);
		byte[] length = String.format("%06d", text.length).getBytes(StandardCharsets.US_ASCII);
		out.write(length, 0, length.length);
		out.write(text, 0, text.length);
		out.write(barcode.symbology.opticonCodeId);
		out.write(CR);
		send(out.toByteArray());
	}

	@Override
	protected void sendNoRead() {
		// the engine keeps quiet when it cannot read
	}
}
