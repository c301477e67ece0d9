/*
 * Stand-in for a Motorola/Zebra SSI scan engine (SE4710 2D imager or SE955 1D scanner) on a serial
 * port: it parses the host's SSI frames (length, opcode, source, status, data, 16-bit two's
 * complement checksum), keeps the parameters it is sent, answers revision and parameter requests,
 * ACKs commands, and on START_DECODE sends DECODE_DATA for the barcode in front of it.
 */
package com.ellevio.lib.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SsiModule extends ImagerModule {

	public enum Engine {
		/** Engine code 0x5B after the fourth space of the revision text. */
		SE4710("PAABLS00-001-R00 D0 SE4710 CAAABS00 ", 0x5B, DeviceStandIn.POWER_2D_BARCODE),
		/** Engine code 0x99 after the second space of the revision text. */
		SE955("NBRPLAAH SE955 ", 0x99, DeviceStandIn.POWER_1D_BARCODE);

		final String revision;
		final int engineCode;
		final int powerLine;

		Engine(String revision, int engineCode, int powerLine) {
			this.revision = revision;
			this.engineCode = engineCode;
			this.powerLine = powerLine;
		}
	}

	private static final int REQUEST_REVISION = 0xA3, REPLY_REVISION = 0xA4;
	private static final int PARAM_SEND = 0xC6, PARAM_REQUEST = 0xC7, PARAM_DEFAULTS = 0xC8;
	private static final int ACK = 0xD0, NAK = 0xD1;
	private static final int START_DECODE = 0xE4, STOP_DECODE = 0xE5, DECODE_DATA = 0xF3;
	private static final int SOURCE_DECODER = 0x00;
	private static final int NAK_RESEND = 0x01;
	private static final int PARAM_TRANSMIT_NO_READ = 0x5E;
	/** The data bytes that one frame's one-byte length leaves room for. */
	private static final int MAX_FRAME_DATA = 0xFF - 4;
	private static final int STATUS_INTERMEDIATE = 0x02;

	private final Engine engine;
	private final Map<Integer, Integer> params = new HashMap<>();
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	public SsiModule(Engine engine) {
		super(9600, engine.powerLine);
		this.engine = engine;
	}

	/** The value last set for an SSI parameter number, or null. */
	public synchronized Integer param(int number) {
		return params.get(number);
	}

	@Override
	protected void onHostBytes(byte[] data) {
		for (byte b : data) {
			// single NUL bytes wake the engine and are not part of a frame
			if (pending.size() == 0 && b == 0) {
				continue;
			}
			pending.write(b);
			byte[] frame = pending.toByteArray();
			int length = frame[0] & 0xFF;
			if (frame.length == length + 2) {
				pending.reset();
				onFrame(frame);
			}
		}
	}

	private void onFrame(byte[] frame) {
		int length = frame[0] & 0xFF;
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += frame[i] & 0xFF;
		}
		int checksum = ((frame[length] & 0xFF) << 8) | (frame[length + 1] & 0xFF);
		if (((sum + checksum) & 0xFFFF) != 0) {
			sendFrame(NAK, new byte[] { NAK_RESEND });
			return;
		}
		int opcode = frame[1] & 0xFF;
		byte[] data = new byte[length - 4];
		System.arraycopy(frame, 4, data, 0, data.length);

		switch (opcode) {
		case ACK:
		case NAK:
			break;
		case REQUEST_REVISION:
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] revision = engine.revision.getBytes(StandardCharsets.US_ASCII);
			text.write(revision, 0, revision.length);
			text.write(engine.engineCode);
			text.write(' ');
			sendFrame(REPLY_REVISION, text.toByteArray());
			break;
		case PARAM_SEND:
			storeParams(data);
			sendFrame(ACK, new byte[0]);
			break;
		case PARAM_REQUEST:
			sendFrame(PARAM_SEND, paramReply(data));
			break;
		case PARAM_DEFAULTS:
			synchronized (this) {
				params.clear();
				enabled.addAll(java.util.EnumSet.allOf(Barcode.Symbology.class));
			}
			sendFrame(ACK, new byte[0]);
			break;
		case START_DECODE:
			sendFrame(ACK, new byte[0]);
			startDecoding();
			break;
		case STOP_DECODE:
			sendFrame(ACK, new byte[0]);
			stopDecoding();
			break;
		default:
			// aim, LED, beep, scan enable/disable, sleep
			sendFrame(ACK, new byte[0]);
			break;
		}
	}

	/** [beep code] then name and one value byte per parameter. */
	private synchronized void storeParams(byte[] data) {
		int i = 1;
		while (i < data.length) {
			int[] number = new int[1];
			i = readNumber(data, i, number);
			if (i >= data.length) {
				break;
			}
			int value = data[i++] & 0xFF;
			params.put(number[0], value);
			for (Barcode.Symbology symbology : Barcode.Symbology.values()) {
				if (symbology.ssiParam == number[0]) {
					if (value != 0) enabled.add(symbology); else enabled.remove(symbology);
				}
			}
		}
	}

	private synchronized byte[] paramReply(byte[] names) {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(0xFF);
		int i = 0;
		while (i < names.length) {
			int start = i;
			int[] number = new int[1];
			i = readNumber(names, i, number);
			reply.write(names, start, i - start);
			Integer value = params.get(number[0]);
			reply.write(value == null ? 0 : value);
		}
		return reply.toByteArray();
	}

	/** SSI parameter numbers: one byte, 0xF0-0xF2 and a low byte, or 0xF8 and 16 bits. */
	private static int readNumber(byte[] data, int i, int[] number) {
		int first = data[i] & 0xFF;
		if (first >= 0xF0 && first <= 0xF2 && i + 1 < data.length) {
			number[0] = ((first - 0xF0 + 1) << 8) | (data[i + 1] & 0xFF);
			return i + 2;
		}
		if (first == 0xF8 && i + 2 < data.length) {
			number[0] = ((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF);
			return i + 3;
		}
		number[0] = first;
		return i + 1;
	}

	@Override
	protected void sendDecoded(Barcode barcode) {
		byte[] text = barcode.data.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(barcode.symbology.ssiType);
		if (barcode.symbology == Barcode.Symbology.QRCODE) {
			// 2D symbologies: type, code ID, then the data length in two bytes
			data.write(barcode.symbology.ssiCodeId);
			data.write(text.length >> 8);
			data.write(text.length);
		} else {
			data.write(barcode.symbology.ssiCodeId);
		}
		data.write(text, 0, text.length);
		byte[] all = data.toByteArray();
		// a result longer than a frame holds goes out in packets marked intermediate (status 2) but
		// the last; each one after the first starts with the type byte again
		int at = Math.min(all.length, MAX_FRAME_DATA);
		sendFrame(DECODE_DATA, at < all.length ? STATUS_INTERMEDIATE : 0, java.util.Arrays.copyOfRange(all, 0, at));
		while (at < all.length) {
			int end = Math.min(all.length, at + MAX_FRAME_DATA - 1);
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			packet.write(barcode.symbology.ssiType);
			packet.write(all, at, end - at);
			sendFrame(DECODE_DATA, end < all.length ? STATUS_INTERMEDIATE : 0, packet.toByteArray());
			at = end;
		}
	}

	@Override
	protected void sendNoRead() {
		Integer noRead;
		synchronized (this) {
			noRead = params.get(PARAM_TRANSMIT_NO_READ);
		}
		if (noRead != null && noRead != 0) {
			sendFrame(DECODE_DATA, new byte[] { 0x01, 'B', 'N', 'R' });
		}
	}

	private void sendFrame(int opcode, byte[] data) {
		sendFrame(opcode, 0, data);
	}

	private void sendFrame(int opcode, int status, byte[] data) {
		int length = 4 + data.length;
		byte[] frame = new byte[length + 2];
		frame[0] = (byte) length;
		frame[1] = (byte) opcode;
		frame[2] = SOURCE_DECODER;
		frame[3] = (byte) status;
		System.arraycopy(data, 0, frame, 4, data.length);
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += frame[i] & 0xFF;
		}
		int checksum = (-sum) & 0xFFFF;
		frame[length] = (byte) (checksum >> 8);
		frame[length + 1] = (byte) checksum;
		send(frame);
	}
}
