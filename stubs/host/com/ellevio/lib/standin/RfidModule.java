/*
 * Stand-in for the UHF RFID module (an R2000-class MAC) on a serial port, holding a few simulated
 * tags. It answers the host's 8-byte requests: register writes (01 00, address, value) and reads
 * (00 00, address -> 00 00, address, value), control requests (40, code) and the serial number
 * request (C0 06 -> string descriptor). Writing HST_CMD starts a command, answered with host
 * packets (8-byte header: version, flags, type, body length in 32-bit words, reserved; bodies as
 * the packet classes of the library read them): command-begin, inventory packets, a tag-access
 * packet after the singulated tag's inventory packet, OEM-read packets, command-end. Values are
 * little-endian. Continuous inventory repeats rounds until the host cancels.
 */
package com.ellevio.lib.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RfidModule extends SimulatedModule {

	// MAC registers
	private static final int MAC_VER = 0x0000, MAC_INFO = 0x0001;
	private static final int HST_OEM_ADDR = 0x0500, HST_OEM_DATA = 0x0501;
	private static final int HST_ANT_DESC_DWELL = 0x0705, HST_ANT_DESC_RFPOWER = 0x0706, HST_ANT_DESC_INV_CNT = 0x0707;
	private static final int HST_TAGMSK_DESC_SEL = 0x0800, HST_TAGMSK_DESC_CFG = 0x0801, HST_TAGMSK_BANK = 0x0802,
			HST_TAGMSK_PTR = 0x0803, HST_TAGMSK_LEN = 0x0804, HST_TAGMSK_0_3 = 0x0805, HST_TAGMSK_28_31 = 0x080C;
	private static final int HST_QUERY_CFG = 0x0900, HST_INV_CFG = 0x0901;
	private static final int HST_INV_EPC_MATCH_CFG = 0x0911, HST_INV_EPCDAT_0_3 = 0x0912;
	private static final int HST_TAGACC_BANK = 0x0A02, HST_TAGACC_PTR = 0x0A03, HST_TAGACC_CNT = 0x0A04,
			HST_TAGACC_LOCKCFG = 0x0A05, HST_TAGACC_ACCPWD = 0x0A06, HST_TAGACC_KILLPWD = 0x0A07,
			HST_TAGWRDAT_SEL = 0x0A08, HST_TAGWRDAT_0 = 0x0A09, HST_TAGWRDAT_15 = 0x0A18;
	private static final int HST_CMD = 0xF000;
	// MAC commands
	private static final int CMD_WROEM = 0x02, CMD_RDOEM = 0x03, CMD_18K6CINV = 0x0F, CMD_18K6CREAD = 0x10,
			CMD_18K6CWRITE = 0x11, CMD_18K6CLOCK = 0x12, CMD_18K6CKILL = 0x13;
	// host packets
	private static final int PKT_COMMAND_BEGIN = 0x0000, PKT_COMMAND_END = 0x0001, PKT_INVENTORY = 0x0005,
			PKT_TAG_ACCESS = 0x0006, PKT_OEMCFG_READ = 0x3007;
	// tag and MAC access errors
	private static final int TAG_ERR_OVERRUN = 0x03, TAG_ERR_LOCKED = 0x04;
	private static final int MAC_ERR_NO_REPLY = 3, MAC_ERR_PASSWORD = 4, MAC_ERR_ZERO_KILL_PASSWORD = 5;

	private static final String SERIAL_NO = "ATX00S1-00042";
	private static final int VERSION = 0x01020300;
	/** Low nibble 2: an R2000-class MAC. */
	private static final int TARGET_R2000 = 2;
	private static final int OEM_GLOBAL_BAND = 172;

	private final List<SimulatedTag> tags = new ArrayList<>();
	private final Map<Integer, Integer> registers = new HashMap<>();
	private final Map<Integer, Integer> oem = new HashMap<>();
	private final Map<Integer, Integer> writeData = new HashMap<>();
	private final int[][] masks = new int[8][13];
	private final ByteArrayOutputStream request = new ByteArrayOutputStream();
	private volatile boolean cancel;
	private volatile boolean paused;
	private final long start = System.currentTimeMillis();

	public RfidModule() {
		super(115200, DeviceStandIn.POWER_RFID_DEVICE);
		registers.put(MAC_VER, VERSION);
		registers.put(MAC_INFO, TARGET_R2000);
		registers.put(HST_ANT_DESC_DWELL, 2000);
		registers.put(HST_ANT_DESC_RFPOWER, 300);
		registers.put(HST_ANT_DESC_INV_CNT, 0);
		oem.put(OEM_GLOBAL_BAND, 0);
	}

	/** Puts a tag in the module's field. */
	public synchronized SimulatedTag add(SimulatedTag tag) {
		tags.add(tag);
		return tag;
	}

	/** The value last written to a MAC register. */
	public synchronized int register(int address) {
		// A register never written reads as 0 here, where a real MAC register holds its reset
		// default.
		Integer value = registers.get(address);
		return value == null ? 0 : value;
	}

	@Override
	void receive(SerialLink from, byte[] data) {
		// the MAC answers requests as they come in, before the host reads
		if (isPowered()) {
			onHostBytes(data);
		}
	}

	@Override
	protected void onHostBytes(byte[] data) {
		for (byte b : data) {
			request.write(b);
			if (request.size() == 8) {
				byte[] req = request.toByteArray();
				request.reset();
				onRequest(req);
			}
		}
	}

	private void onRequest(byte[] req) {
		int first = req[0] & 0xFF;
		if (first == 0x01 && req[1] == 0) {
			writeRegister(u16(req, 2), s32(req, 4));
		} else if (first == 0x00 && req[1] == 0) {
			int address = u16(req, 2);
			byte[] reply = new byte[8];
			put16(reply, 2, address);
			put32(reply, 4, register(address));
			sendNow(reply);
		} else if (first == 0x40) {
			switch (req[1]) {
			case 0x01: cancel = true; break;
			case 0x04: paused = true; break;
			case 0x05: paused = false; break;
			default:
				sendNow(new byte[] { 0x40, req[1], (byte) 0xBF, (byte) 0xFC, (byte) 0xBF, (byte) 0xFC, (byte) 0xBF, (byte) 0xFC });
				break;
			}
		} else if (first == 0xC0 && req[1] == 0x06) {
			// The serial number is fixed for every simulated module, unlike a real module, which
			// reports its own.
			byte[] text = SERIAL_NO.getBytes(StandardCharsets.UTF_16LE);
			byte[] descriptor = new byte[2 + text.length];
			descriptor[0] = (byte) descriptor.length;
			descriptor[1] = 0x03;
			System.arraycopy(text, 0, descriptor, 2, text.length);
			sendNow(descriptor);
		}
	}

	private synchronized void writeRegister(int address, int value) {
		registers.put(address, value);
		int mask = register(HST_TAGMSK_DESC_SEL) & 0x07;
		if (address >= HST_TAGMSK_DESC_CFG && address <= HST_TAGMSK_28_31) {
			masks[mask][address - HST_TAGMSK_DESC_CFG] = value;
		} else if (address >= HST_TAGWRDAT_0 && address <= HST_TAGWRDAT_15) {
			writeData.put(register(HST_TAGWRDAT_SEL) * 16 + (address - HST_TAGWRDAT_0), value);
		} else if (address == HST_CMD) {
			command(value & 0xFF);
		}
	}

	private void command(int cmd) {
		switch (cmd) {
		case CMD_RDOEM: {
			int address = register(HST_OEM_ADDR);
			Integer value = oem.get(address);
			byte[] body = new byte[8];
			put32(body, 0, address);
			put32(body, 4, value == null ? 0 : value);
			sendNow(concat(begin(cmd), packet(PKT_OEMCFG_READ, 0, body), end(0)));
			break;
		}
		case CMD_WROEM:
			oem.put(register(HST_OEM_ADDR), register(HST_OEM_DATA));
			sendNow(concat(begin(cmd), end(0)));
			break;
		case CMD_18K6CINV:
			cancel = false;
			later(this::inventory);
			break;
		case CMD_18K6CREAD:
		case CMD_18K6CWRITE:
		case CMD_18K6CLOCK:
		case CMD_18K6CKILL:
			cancel = false;
			later(() -> access(cmd));
			break;
		default:
			// CLRERR and the other commands need no packets here
			break;
		}
	}

	private void inventory() {
		stream(begin(CMD_18K6CINV));
		boolean continuous;
		synchronized (this) {
			continuous = ((register(HST_INV_CFG) >> 6) & 0xFF) == 0;
		}
		do {
			for (SimulatedTag tag : singulate()) {
				stream(inventoryPacket(tag));
				if (!continuous) break;
			}
			pause(30);
		} while (continuous && !cancel);
		stream(end(0));
	}

	/** Runs the selects (when the inventory is set to), then gives the tags the query addresses. */
	private synchronized List<SimulatedTag> singulate() {
		List<SimulatedTag> found = new ArrayList<>();
		boolean select = ((register(HST_INV_CFG) >> 14) & 0x01) != 0;
		int sel = (register(HST_QUERY_CFG) >> 7) & 0x03;
		for (SimulatedTag tag : tags) {
			if (tag.killed) continue;
			if (select) {
				for (int[] mask : masks) {
					if ((mask[0] & 0x01) != 0 && ((mask[0] >> 1) & 0x07) == 4) {
						tag.sl = selectAction((mask[0] >> 4) & 0x07, matches(tag, mask), tag.sl);
					}
				}
			}
			if (sel < 2 || (sel == 3) == tag.sl) {
				found.add(tag);
			}
		}
		return found;
	}

	private static boolean selectAction(int action, boolean match, boolean sl) {
		switch (action) {
		case 0: return match;
		case 1: return match || sl;
		case 2: return match && sl;
		case 3: return match != sl;
		case 4: return !match;
		case 5: return !match && sl;
		case 6: return !match || sl;
		default: return match == sl;
		}
	}

	/** The mask's bits against the tag's bank memory from the mask's bit pointer. */
	private static boolean matches(SimulatedTag tag, int[] mask) {
		byte[] memory = tag.banks[mask[1] & 0x03];
		int pointer = mask[2];
		int length = mask[3] & 0xFF;
		for (int i = 0; i < length; i++) {
			int maskBit = bit(registersToBytes(mask, 4), i);
			int bitIndex = pointer + i;
			if (bitIndex / 8 >= memory.length || bit(memory, bitIndex) != maskBit) {
				return false;
			}
		}
		return true;
	}

	private void access(int cmd) {
		stream(begin(cmd));
		SimulatedTag tag = singulateForAccess();
		if (tag != null) {
			stream(inventoryPacket(tag));
			stream(accessPacket(tag, cmd));
		}
		stream(end(0));
	}

	/** The first live tag that matches the EPC given for the access (any tag without one). */
	private synchronized SimulatedTag singulateForAccess() {
		int cfg = register(HST_INV_EPC_MATCH_CFG);
		for (SimulatedTag tag : tags) {
			if (tag.killed) continue;
			if ((cfg & 0x01) == 0) return tag;
			int length = (cfg >> 2) & 0x1FF;
			int offset = (cfg >> 11) & 0x1FF;
			int[] regs = new int[(length + 31) / 32];
			for (int i = 0; i < regs.length; i++) regs[i] = register(HST_INV_EPCDAT_0_3 + i);
			byte[] data = registersToBytes(regs, 0);
			boolean match = true;
			for (int i = 0; i < length && match; i++) {
				int bitIndex = 32 + offset + i;
				match = bitIndex / 8 < tag.banks[1].length && bit(tag.banks[1], bitIndex) == bit(data, i);
			}
			if (match != ((cfg & 0x02) != 0)) return tag;
		}
		return null;
	}

	private synchronized byte[] accessPacket(SimulatedTag tag, int cmd) {
		int password = register(HST_TAGACC_ACCPWD);
		boolean secured = tag.accessPassword() == 0 || password == tag.accessPassword();
		int tagError = 0, macError = 0, written = 0;
		byte[] data = new byte[0];
		int bank = register(HST_TAGACC_BANK) & 0x03;
		int pointer = register(HST_TAGACC_PTR);
		int count = register(HST_TAGACC_CNT);
		if (password != 0 && !secured) {
			macError = MAC_ERR_PASSWORD;
		} else if (cmd == CMD_18K6CREAD) {
			byte[] memory = tag.banks[bank];
			if (count == 0) count = memory.length / 2 - pointer;
			if (bank == 0 && !secured && (tag.locked[SimulatedTag.KILL_PWD] || tag.locked[SimulatedTag.ACCESS_PWD])) {
				tagError = TAG_ERR_LOCKED;
			} else if ((pointer + count) * 2 > memory.length || count <= 0) {
				tagError = TAG_ERR_OVERRUN;
			} else {
				data = new byte[count * 2];
				System.arraycopy(memory, pointer * 2, data, 0, data.length);
			}
		} else if (cmd == CMD_18K6CWRITE) {
			byte[] memory = tag.banks[bank];
			int area = bank == 0 ? (pointer < 2 ? SimulatedTag.KILL_PWD : SimulatedTag.ACCESS_PWD) : bank + 1;
			if (tag.permalocked[area] && tag.locked[area] || tag.locked[area] && !secured) {
				tagError = TAG_ERR_LOCKED;
			} else if ((pointer + count) * 2 > memory.length) {
				tagError = TAG_ERR_OVERRUN;
			} else {
				for (int i = 0; i < count; i++) {
					int word = writeData.getOrDefault(i, 0);
					int index = (word >>> 16) & 0xFFFF;
					memory[(pointer + index) * 2] = (byte) (word >> 8);
					memory[(pointer + index) * 2 + 1] = (byte) word;
				}
				written = count;
			}
		} else if (cmd == CMD_18K6CLOCK) {
			if (!secured) {
				macError = MAC_ERR_NO_REPLY;
			} else {
				int lock = register(HST_TAGACC_LOCKCFG);
				for (int area = 0; area < 5; area++) {
					int shift = (4 - area) * 2;
					int action = (lock >> shift) & 0x03;
					int mask = (lock >> (10 + shift)) & 0x03;
					if ((mask & 0x02) != 0) tag.locked[area] = (action & 0x02) != 0;
					if ((mask & 0x01) != 0) tag.permalocked[area] = (action & 0x01) != 0;
				}
			}
		} else if (cmd == CMD_18K6CKILL) {
			int killPassword = register(HST_TAGACC_KILLPWD);
			if (tag.killPassword() == 0) {
				macError = MAC_ERR_ZERO_KILL_PASSWORD;
			} else if (killPassword != tag.killPassword()) {
				macError = MAC_ERR_PASSWORD;
			} else {
				tag.killed = true;
			}
		}
		int padding = (4 - data.length % 4) % 4;
		byte[] body = new byte[12 + data.length + padding];
		put32(body, 0, millis());
		body[4] = (byte) (cmd == CMD_18K6CREAD ? 0xC2 : cmd == CMD_18K6CWRITE ? 0xC3 : cmd == CMD_18K6CKILL ? 0xC4 : 0xC5);
		body[5] = (byte) tagError;
		put16(body, 6, macError);
		put16(body, 8, written);
		System.arraycopy(data, 0, body, 12, data.length);
		int flags = (padding << 6) | (tagError != 0 || macError != 0 ? 0x01 : 0);
		return packet(PKT_TAG_ACCESS, flags, body);
	}

	private byte[] inventoryPacket(SimulatedTag tag) {
		byte[] pcEpc;
		synchronized (this) {
			pcEpc = tag.pcEpc();
		}
		int padding = (4 - pcEpc.length % 4) % 4;
		byte[] body = new byte[8 + pcEpc.length + padding];
		put32(body, 0, millis());
		put16(body, 4, tag.rssi);
		put16(body, 6, 32);
		System.arraycopy(pcEpc, 0, body, 8, pcEpc.length);
		return packet(PKT_INVENTORY, padding << 6, body);
	}

	private byte[] begin(int cmd) {
		byte[] body = new byte[8];
		put32(body, 0, cmd);
		put32(body, 4, millis());
		return packet(PKT_COMMAND_BEGIN, 0, body);
	}

	private byte[] end(int status) {
		byte[] body = new byte[8];
		put32(body, 0, millis());
		put32(body, 4, status);
		return packet(PKT_COMMAND_END, 0, body);
	}

	private static byte[] packet(int type, int flags, byte[] body) {
		byte[] packet = new byte[8 + body.length];
		packet[0] = 1;
		packet[1] = (byte) flags;
		put16(packet, 2, type);
		put16(packet, 4, body.length / 4);
		System.arraycopy(body, 0, packet, 8, body.length);
		return packet;
	}

	/** Sends a packet of a running command, held back while the host has paused the module. */
	private void stream(byte[] packet) {
		while (paused && !cancel) {
			pause(10);
		}
		pause(5);
		sendNow(packet);
	}

	private int millis() {
		return (int) (System.currentTimeMillis() - start);
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) out.write(part, 0, part.length);
		return out.toByteArray();
	}

	/** Register values from index from on, as the bytes they hold (lowest byte first). */
	private static byte[] registersToBytes(int[] regs, int from) {
		byte[] bytes = new byte[(regs.length - from) * 4];
		for (int i = from; i < regs.length; i++) {
			put32(bytes, (i - from) * 4, regs[i]);
		}
		return bytes;
	}

	/** Bit i of the data, counting from the most significant bit of the first byte. */
	private static int bit(byte[] data, int i) {
		return (data[i / 8] >> (7 - i % 8)) & 0x01;
	}

	private static int u16(byte[] data, int off) {
		return (data[off] & 0xFF) | ((data[off + 1] & 0xFF) << 8);
	}

	private static int s32(byte[] data, int off) {
		return (data[off] & 0xFF) | ((data[off + 1] & 0xFF) << 8) | ((data[off + 2] & 0xFF) << 16) | ((data[off + 3] & 0xFF) << 24);
	}

	private static void put16(byte[] data, int off, int value) {
		data[off] = (byte) value;
		data[off + 1] = (byte) (value >> 8);
	}

	private static void put32(byte[] data, int off, int value) {
		data[off] = (byte) value;
		data[off + 1] = (byte) (value >> 8);
		data[off + 2] = (byte) (value >> 16);
		data[off + 3] = (byte) (value >> 24);
	}
}
