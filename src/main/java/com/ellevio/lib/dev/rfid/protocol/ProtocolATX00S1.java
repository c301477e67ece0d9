/*
 * Drives an RFID reader over a serial port with 8-byte request packets: MAC register reads and
 * writes, control requests (cancel, abort, resets, pause, resume, serial number) and OEM data
 * access. init() must run first to take the port from the device. beginCommand() flushes input,
 * starts a parse thread that starts a receive thread, then writes the command register. The
 * receive thread reads header and body packets into the shared PacketQueue and pauses or resumes
 * the reader as the queue or port buffer fills and drains. The parse thread pops packets and calls
 * the listener until a command-end packet stops both threads, or until endCommand() cancels and
 * joins them.
 */
package com.ellevio.lib.dev.rfid.protocol;

import com.ellevio.lib.dev.rfid.GlobalData;
import com.ellevio.lib.dev.rfid.device.Device;
import com.ellevio.lib.dev.rfid.protocol.packets.impinj.PacketChecker;
import com.ellevio.lib.dev.rfid.protocol.packets.impinj.PacketQueue;
import com.ellevio.lib.dev.rfid.protocol.packets.impinj.RfidPacketCommandBegin;
import com.ellevio.lib.dev.rfid.protocol.packets.impinj.RfidPacketCommandEnd;
import com.ellevio.lib.dev.rfid.protocol.packets.impinj.RfidPacketInventory;
import com.ellevio.lib.dev.rfid.protocol.packets.impinj.RfidPacketOemCfgRead;
import com.ellevio.lib.dev.rfid.protocol.packets.impinj.RfidPacketTagAccess;
import com.ellevio.lib.dev.rfid.protocol.type.HostPacketType;
import com.ellevio.lib.dev.rfid.protocol.type.MacCommand;
import com.ellevio.lib.dev.rfid.protocol.type.MacRegister;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.jcomm.JSerialPort;
import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.SysUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Holds one reader session: the port, two worker threads and plain boolean flags that the caller
 * and both threads read and write; the synchronous request methods read their replies straight
 * from the same port.
 */
public class ProtocolATX00S1 {

	// //////////////////////////////////////////////////////////////////////////
	// Definition
	//

	private static final String TAG = ProtocolATX00S1.class.getSimpleName();

	/**
	 * Log levels for GlobalData.isLog: LEVEL gates normal info and debug lines, DEV_LEVEL gates
	 * hex dumps of every sent and received buffer.
	 */
	private static final int LEVEL = 3;
	private static final int DEV_LEVEL = 4;

	// 송신 정의
	private static final int HEADER_PACKET_LEN = 8;
	/**
	 * Descriptor type byte that getSerialNo scans for; the byte just before it holds the
	 * descriptor's total length.
	 */
	private static final byte STRING_DESCRIPTOR = 3;
	/**
	 * First short of a register request packet: 0 for read, 1 for write; readMacRegister also
	 * requires reply bytes 0 and 1 to be 0.
	 */
	private static final short HOST_REG_REQ_ACCESS_READ = 0;
	private static final short HOST_REG_REQ_ACCESS_WRITE = 1;

	/**
	 * Byte 0 of a control packet; only REQ_CMD_READ is used, by the serial-number request, and
	 * every other control request uses REQ_CMD_WRITE.
	 */
	private static final byte REQ_CMD_READ = (byte) 0xC0;
	private static final byte REQ_CMD_WRITE = (byte) 0x40;
	/**
	 * Byte 1 of a control packet, selecting the request; bytes 2 to 7 are left zero.
	 */
	private static final byte REQ_CANCEL = 0x01;
	private static final byte REQ_SOFT_RESET = 0x02;
	private static final byte REQ_ABORT = 0x03;
	private static final byte REQ_PAUSE = 0x04;
	private static final byte REQ_RESUME = 0x05;
	private static final byte REQ_GET_SERIAL_NO = 0x06;
	private static final byte REQ_HARD_RESET = 0x07;

	// 수신 정의
	private static final byte RES_SUCCESS = (byte) 0xBF;
	private static final byte RES_CHECK = (byte) 0xFC;

	/**
	 * Packet type that the receive thread still queues after a cancel and that ends its loop.
	 */
	private static final short RFID_PACKET_TYPE_COMMAND_END = (short) 0x0001;

	// //////////////////////////////////////////////////////////////////////////
	// Size Definition
	//

	private static final int PACK_UNIT = 4;
	/**
	 * Chunk size used when the receive thread drains the port after an error.
	 */
	private static final int MAX_PACK_SIZE = 256;

	/**
	 * Size of the first serial-number read; the rest of the descriptor is read afterwards if
	 * needed.
	 */
	private static final int MIN_BYTES = 8;
	private static final int MAX_SERIAL_NO_BUFFER = 255;
	/**
	 * Port-buffer hysteresis in bytes: above 2048 the reader is paused, below 1024 it is resumed.
	 */
	private static final int MIN_READ_BUFFER_SIZE = 1024;
	private static final int MAX_READ_BUFFER_SIZE = 2048;
	/**
	 * Queue hysteresis in packets: above 100 queued packets the receive thread pauses the reader,
	 * and below 40 it resumes.
	 */
	private static final int MIN_QUEUE_SIZE = 40;
	private static final int MAX_QUEUE_SIZE = 100;

	// //////////////////////////////////////////////////////////////////////////
	// Timeout Definition
	//
	private static final int TIMEOUT_HEADER = 5000;
	private static final int TIMEOUT_PACKET = 1000;

	// //////////////////////////////////////////////////////////////////////////
	// Interface Definition
	//

	public interface IProtocolEventListener {
		/**
		 * Callbacks run on the parse thread, one per packet type it decodes; a callback that
		 * blocks stalls parsing while the receive thread keeps filling the queue.
		 */
		void onCommandBegin(RfidPacketCommandBegin packet);
		void onCommandEnd(RfidPacketCommandEnd packet);
		void onInventory(RfidPacketInventory packet);
		void onTagAccess(RfidPacketTagAccess packet);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Member Definition
	//

	/** 디바이스 핸들 */
	private Device mDevice;
	/**
	 * Null until init(); while null, writeData sends nothing yet reports success and receiveData
	 * reads nothing until its timeout.
	 */
	private JSerialPort m_SerialPort;

	/** 데이터 수신 처리 스레드 */
	private Thread mRecvThread;
	/**
	 * Loop flag of the receive thread; set by that thread on start, cleared by stop(), by the
	 * parse thread on command end, and by the receive thread on command end or error.
	 */
	private boolean mIsAliveRecv;

	/** 파싱 처리 스레드 */
	private Thread mParseThread;
	/**
	 * Loop flag of the parse thread; set when it starts, cleared by stop() and on a command-end
	 * packet.
	 */
	private boolean mIsAliveParse;
	/**
	 * Guards endCommand() so that cancel is sent once per command; only beginCommand() clears it.
	 */
	private boolean mIsEndprocess;
	/** 상태 */
	private boolean mIsPaused;
	/**
	 * Set by sendCancel(); while true, no new pause is requested and the receive thread drops
	 * every packet except command end.
	 */
	private boolean mIsCanceled;
	/**
	 * Set when the parse thread handles command end, cleared by start().
	 */
	private boolean mIsEndInventory;
	/** 인터페이스 */
	private IProtocolEventListener mListener;
	/** 패킷 검사 객체 */
	private PacketChecker mPackChecker;
	/** 패킷 수신 버퍼 */
	private PacketQueue mQueue;

	/**
	 * 생성자
	 *
	 * @param dev 디바이스
	 */
	public ProtocolATX00S1(Device dev) {
		// 디바이스 핸들
		mDevice = dev;
		m_SerialPort = null;

		// 수신 처리
		mRecvThread = null;
		mIsAliveRecv = false;

		// 파싱 처리
		mParseThread = null;
		mIsAliveParse = false;
		mIsEndprocess = false;
		mListener = null;
		// 상태 정의
		mIsPaused = false;
		mIsCanceled = false;
		mIsEndInventory = false;

		// 핸들러 설정
		mPackChecker = new PacketChecker();
		// Receive thread pushes into this queue and parse thread pops from it; beginCommand()
		// clears it before each command.
		mQueue = new PacketQueue();
	}

	// //////////////////////////////////////////////////////////////////////////
	// Start/Stop
	//

	/**
	 * 프로토콜 핸들러를 시작한다.
	 *
	 */
	public void start(final IProtocolEventListener listener) {

		// Only stores the listener and clears state; no thread starts here, as beginCommand()
		// starts the threads.
		mListener = listener;
		mIsPaused = false;
		mIsCanceled = false;
		mIsEndInventory = false;

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. start()");
		}
	}

	/**
	 * 프로토콜 핸들러를 중지한다.
	 *
	 */
	public void stop() {
		// Without a parse thread, no session is running and there is nothing to stop.
		if (mParseThread == null)
			return;

		// Clearing both flags lets each loop exit at its next check; joining the parse thread also
		// waits for the receive thread, because the parse thread joins it before returning.
		mIsAliveParse = false;
		mIsAliveRecv = false;

		try {
			mParseThread.join();
		} catch (InterruptedException e) {
			ATLog.e(TAG, "ERROR. stop() - Failed to wait for stop parse thread", e);
		}

		mParseThread = null;
		mListener = null;

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. stop()");
		}
	}

	/**
	 * Takes the serial port from the device and resets the state flags.
	 */
	public void init() {

		// Must run before any I/O; getAvailableSize() uses the port without a null check.
		m_SerialPort = mDevice.getSerialPort();

		mIsPaused = false;
		mIsCanceled = false;

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. init()");
		}
	}

	/**
	 * To begin MAC Command
	 *
	 * @param cmd Command
	 */
	public void beginCommand(final MacCommand cmd) {

		// Local Value Initialize
		mIsPaused = false;
		// Flags from an earlier session are cleared first so that a leftover cancel or pause does
		// not drop packets or block requests in the new one.
		mIsCanceled = false;
		mIsAliveRecv = false;
		mIsAliveParse = false;
		mIsEndprocess = false;

		// Flush Read Data
		if (m_SerialPort!=null)
			m_SerialPort.flush();
		// Stale port bytes and queued packets are discarded so the new threads see only replies to
		// this command.
		mQueue.clear();

		// Run process
		mParseThread = new Thread(mParseProc);
		// The parse thread starts the receive thread itself, and the command is written right
		// after; replies that arrive before the receive thread runs wait in the port buffer.
		mParseThread.start();

		// To Run Command
		writeMacRegister(MacRegister.HST_CMD, cmd.getValue());

		ATLog.i(TAG, "INFO. beginCommand(%s)", cmd);
	}

	/**
	 * To end MAC Command
	 */
	public void endCommand() {
		// No worker thread means no command is running.
		if ((mRecvThread == null)
			&& (mParseThread == null))
			return;

		ATLog.i(TAG, "INFO. $endCommand - mIsEndprocess(%s)", mIsEndprocess);

		// A second call before the next beginCommand() returns here without sending another
		// cancel.
		if (mIsEndprocess)
			return;

		mIsEndprocess = true;
		// Cancel makes the receive thread drop everything but the command-end packet, which stops
		// the parse loop; the join below then waits for both threads to finish.
		sendCancel();

		if (mParseThread != null) {
			if (mParseThread.isAlive())
			{
				try {
					mParseThread.join();
				} catch (InterruptedException e) {
					ATLog.e(TAG, "ERROR. endCommand() - Failed to wait for stop parse thread", e);
				}

				mParseThread = null;
			}
		}

		ATLog.i(TAG, "INFO. endCommand()");
	}

	/**
	 * Writes the given command to HST_CMD without starting worker threads, so any reply packets
	 * stay in the port until something reads them.
	 */
	public void sendClrErr(final MacCommand cmd)
	{
		if (mIsPaused) {
			sendResume();
		}

		writeMacRegister(MacRegister.HST_CMD, cmd.getValue());

		ATLog.i(TAG, "INFO. sendClrErr()");
	}


	// //////////////////////////////////////////////////////////////////////////
	// Mac Register Access
	//

	/**
	 * To write data to Mac Register
	 *
	 * @param addr Register address
	 * @param data Data for write
	 * @return TRUE/FALSE
	 */
	public boolean writeMacRegister(final MacRegister addr, final int data) {
		// The reader is resumed first because a paused reader holds its output; each register
		// access does the same.
		if (mIsPaused) {
			sendResume();
		}

		// Packet layout: bytes 0-1 access type, bytes 2-3 register address, bytes 4-7 value,
		// encoded by BitConvert.
		byte[] sendPack = new byte[HEADER_PACKET_LEN];

		// Convert structure to byte buffer
		try {
			BitConvert.fromShort(HOST_REG_REQ_ACCESS_WRITE, sendPack, 0);
			BitConvert.fromShort(addr.getValue(), sendPack, 2);
			BitConvert.fromInteger(data, sendPack, 4);
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. writeMacRegister(%s, %d) - Failed to convert MAC register packet", addr, data);
			return false;
		}

		if (!writeData(sendPack)) {
			ATLog.e(TAG, "ERROR. writeMacRegister(%s, %d) - Failed to send MAC register packet", addr, data);
			return false;
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. writeMacRegister(%s, %d)", addr, data);
		}

		// Each successful write blocks for 10 ms, so writeOemData spends at least 30 ms on its
		// three register writes.
		SysUtil.sleep(10);

		return true;
	}

	/**
	 * To read data from Mac Register
	 *
	 * @param addr Register address
	 * @return Register value, or -1 on failure
	 */
	public int readMacRegister(final MacRegister addr) {
		// Returns -1 on any failure, so a register whose value is -1 reads the same as a failure.
		if (mIsPaused) {
			sendResume();
		}

		byte[] sendPack = new byte[HEADER_PACKET_LEN];
		byte[] recvPack = new byte[HEADER_PACKET_LEN];

		// Convert structure to byte buffer
		try {
			BitConvert.fromShort(HOST_REG_REQ_ACCESS_READ, sendPack, 0);
			BitConvert.fromShort(addr.getValue(), sendPack, 2);
			BitConvert.fromInteger(0, sendPack, 4);
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. readMacRegister(%s) - Failed to convert request packet", addr);
			return -1;
		}

		if (!writeData(sendPack)) {
			ATLog.e(TAG, "ERROR. readMacRegister(%s) - Failed to send request packet", addr);
			return -1;
		}

		// The reply must be exactly 8 bytes within 1000 ms; fewer bytes count as failure.
		if (receiveData(recvPack, TIMEOUT_PACKET) != HEADER_PACKET_LEN) {
			ATLog.e(TAG, "ERROR. readMacRegister(%s) - Failed to invalid response packet length", addr);
			return -1;
		}

		// Bytes 0 and 1 of a read reply must both be zero, matching the read access type.
		if ((recvPack[0] != HOST_REG_REQ_ACCESS_READ)
				|| (recvPack[1] != HOST_REG_REQ_ACCESS_READ)) {
			ATLog.e(TAG, "ERROR. readMacRegister(%s) - Failed to response unknown packet", addr);
			return -1;
		}

		short word = 0;
		int data = 0;

		try {
			word = BitConvert.toShort(recvPack, 2);
			data = BitConvert.toInteger(recvPack, 4);
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. readMacRegister(%s) - Failed to convert response packet", addr);
			return -1;
		}

		// The reply echoes the register address in bytes 2-3; a different address means the reply
		// belongs to another request.
		if (word != addr.getValue()) {
			ATLog.e(TAG, "ERROR. readMacRegister(%s) - Failed to miss match response with request", addr);
			return -1;
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. readMacRegister(%s) - [%d]", addr, data);
		}

		return data;
	}

	// //////////////////////////////////////////////////////////////////////////
	// OEM Data Access
	//
	public boolean writeOemData(final int address, final int data) {
		// Address and value are loaded into their registers before the write command is issued, so
		// the order of these three writes matters.
		writeMacRegister(MacRegister.HST_OEM_ADDR, address);
		writeMacRegister(MacRegister.HST_OEM_DATA, data);
		writeMacRegister(MacRegister.HST_CMD, MacCommand.CMD_WROEM.getValue());

		byte[] recvBuffer = new byte[HEADER_PACKET_LEN];
		HostPacketType type = HostPacketType.RFID_PACKET_TYPE_UNKNOWN;
		byte[] body = null;
		boolean loop = true;

		// Reads reply packets until command end; a command-begin packet or any other packet type
		// is logged and the loop goes on to the next header.
		while (loop) {
			// Check packet header
			if (receiveData(recvBuffer, TIMEOUT_HEADER) != 8) {
				ATLog.e( TAG, "ERROR. writeOemData(0x%08X, %d) - Failed to receive header timeout", address, data);
				return false;
			}

			//Checking header...
			short nDataLen = mPackChecker.checkHeader(recvBuffer);
			if (nDataLen < 0) {
				ATLog.e( TAG, "ERROR. writeOemData(0x%08X, %d) - Failed to invalidate header [%d]", address, data, nDataLen);
				return false;
			}

			try {
				type = HostPacketType.valueOf(BitConvert.toShort(
						recvBuffer, 2));
			} catch (Exception e) {
				ATLog.e( TAG, e, "ERROR. writeOemData(0x%08X, %d) - Failed to invalid reader at packet body", address, data);
				return false;
			}

			// For example, a header length of 2 gives an 8-byte body read within 1000 ms.
			int bodySize = nDataLen * PACK_UNIT;
			if (bodySize > 0) {
				body = new byte[bodySize];

				if (receiveData(body, bodySize, TIMEOUT_PACKET) != bodySize) {
					ATLog.e( TAG, "ERROR. writeOemData(0x%08X, %d) - Failed to receive packet body timeout", address, data);
					return false;
				}
			}

			// Failure to parse a packet is only logged; once command end arrives the method
			// returns true, whatever that packet reports.
			switch (type) {
			case RFID_PACKET_TYPE_COMMAND_BEGIN: {
				try {
					RfidPacketCommandBegin packet = new RfidPacketCommandBegin(
							recvBuffer[1], body);

					if (GlobalData.isLog(LEVEL)) {
						ATLog.d( TAG, "DEBUG. writeOemData(0x%08X, %d) - [%s] [%s]", address, data, type, packet);
					}
				} catch (Exception e) {
					ATLog.e( TAG, e, "ERROR. writeOemData(0x%08X, %d) - Failed to parsing packet [%s]", address, data, type);
				}

				break;
			}
			case RFID_PACKET_TYPE_COMMAND_END: {
				try {
					RfidPacketCommandEnd packet = new RfidPacketCommandEnd(body);

					if (GlobalData.isLog(LEVEL)) {
						ATLog.d( TAG, "DEBUG. writeOemData(0x%08X, %d) - [%s] [%s]", address, data, type, packet);
					}
				} catch (Exception e) {
					ATLog.e( TAG, e, "ERROR. writeOemData(0x%08X, %d) - Failed to parsing packet [%s]", address, data, type);
				}

				loop = false;

				break;
			}
			default: {
				if (body != null) {
					if (GlobalData.isLog(LEVEL)) {
						ATLog.d( TAG, "DEBUG. writeOemData(0x%08X, %d) - [%s] [%s]", address, data, type, HexUtil.dump(body));
						break;
					}
					if (GlobalData.isLog(LEVEL)) {
						ATLog.d( TAG, "DEBUG. writeOemData(0x%08X, %d) - [%s]", address, data, type);
					}
				}
				break;
			}
			}
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i( TAG, "INFO. writeOemData(0x%08X, x%x)", address, data);
		}

		return true;
	}

	/**
	 * Writes values to consecutive addresses one call at a time and stops at the first failure,
	 * leaving the values written so far in place.
	 */
	public boolean writeOemData(final int address, final int[] data) {
		if (data == null) {
			ATLog.e(TAG, "ERROR. writeOemData(0x%08X, [NULL]) - Failed to invalid values", address);
			return false;
		}

		int current = address;

		for (int i = 0; i < data.length; i++) {
			if (!writeOemData(current, data[i])) {
				ATLog.e(TAG, "ERROR. writeOemData(0x%08X, [%s]) - Failed to write oem data [%d, 0x%08X, %d]", address, StringUtil.getIntArray(data), i, current, data[i]);
				return false;
			} else {
				current++;

				// If the next address after an increment is -1, the method returns false even
				// after the last value; for example, a start of 0xFFFFFFFE with one value writes
				// it and then returns false.
				if (current == -1) {
					ATLog.e(TAG, "ERROR. writeOemData(0x%08X, [%s]) - Failed to unknown oem address [%d, 0x%08X, %d]", address, StringUtil.getIntArray(data), i + 1, current, data[i]);
					return false;
				}
			}
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. writeOemData(0x%08X, [%s])", address, StringUtil.getIntArray(data));
		}

		return true;
	}

	public int readOemData(final int address) {
		// The address register is written before the read command, as the command reads from it.
		writeMacRegister(MacRegister.HST_OEM_ADDR, address);
		writeMacRegister(MacRegister.HST_CMD, MacCommand.CMD_RDOEM.getValue());

		byte[] recvBuffer = new byte[HEADER_PACKET_LEN];
		int data = 0;
		HostPacketType type = HostPacketType.RFID_PACKET_TYPE_UNKNOWN;
		byte[] body = null;
		boolean loop = true;

		// Same packet loop as the write path, but it also takes the value from an OEM config-read
		// packet.
		while (loop) {
			// Wait Header
			if (receiveData(recvBuffer, TIMEOUT_HEADER) != HEADER_PACKET_LEN) {
				ATLog.e(TAG, "ERROR. readOemData(0x%08X) - Failed to receive header timeout", address);
				return -1;
			}

			// Checking header...
			short nDataLen = mPackChecker.checkHeader(recvBuffer);

			if (nDataLen < 0) {
				ATLog.e(TAG, "ERROR. readOemData(0x%08X) - Failed to invalidate header [%d]", address, nDataLen);
				return -1;
			}

			try {
				type = HostPacketType.valueOf(BitConvert.toShort(recvBuffer, 2));
			} catch (Exception e) {
				ATLog.e(TAG, e, "ERROR. readOemData(0x%08X) - Failed to invalid reader at packet body", address);
				return -1;
			}

			// Receive packet...
			int bodySize = nDataLen * PACK_UNIT;

			if (bodySize > 0) {
				body = new byte[bodySize];

				if (receiveData(body, bodySize, TIMEOUT_PACKET) != bodySize) {
					ATLog.e(TAG, "ERROR. readOemData(0x%08X) - Failed to receive packet body timeout", address);
					return -1;
				}
			}

			switch (type) {
				case RFID_PACKET_TYPE_OEMCFG_READ: {
					try {
						RfidPacketOemCfgRead cfg = new RfidPacketOemCfgRead(body);

						// A reply for another address is ignored and data keeps its earlier value,
						// which is 0 when no matching reply arrives.
						if (cfg.getAddress() != address) {
							ATLog.e(TAG, "ERROR. readOemData(0x%08X) - Failed to unknown response address [%s] [%s]", address, type, cfg);
							break;
						}

						data = cfg.getValue();

						if (GlobalData.isLog(LEVEL)) {
							ATLog.d(TAG, "DEBUG. readOemData(0x%08X) - [%s] [%s]", address, type, cfg);
						}
					} catch (Exception e) {
						ATLog.e(TAG, e, "ERROR. readOemData(0x%08X) - Failed to parsing packet [%s]", address, type);
					}

					break;
				}
				case RFID_PACKET_TYPE_COMMAND_BEGIN: {
					try {
						RfidPacketCommandBegin packet = new RfidPacketCommandBegin(recvBuffer[1], body);

						if (GlobalData.isLog(LEVEL)) {
							ATLog.d(TAG, "DEBUG. readOemData(0x%08X) - [%s] [%s]", address, type, packet);
						}
					} catch (Exception e) {
						ATLog.e(TAG, e, "ERROR. readOemData(0x%08X) - Failed to parsing packet [%s]", address, type);
					}

					break;
				}
				case RFID_PACKET_TYPE_COMMAND_END: {
					try {
						RfidPacketCommandEnd packet = new RfidPacketCommandEnd(body);

						if (GlobalData.isLog(LEVEL)) {
							ATLog.d(TAG, "DEBUG. readOemData(0x%08X) - [%s] [%s]", address, type, packet);
						}
					} catch (Exception e) {
						ATLog.e(TAG, e, "ERROR. readOemData(0x%08X) - Failed to parsing packet [%s]", address, type);
					}

					// The value is returned only after command end arrives; failures before that
					// return -1.
					loop = false;

					break;
				}
				default: {
					if (body != null) {
						if (GlobalData.isLog(LEVEL)) {
							ATLog.d(TAG, "DEBUG. readOemData(0x%08X) - [%s] [%s]", address, type, HexUtil.dump(body));
							break;
						}
						if (GlobalData.isLog(LEVEL)) {
							ATLog.d(TAG, "DEBUG. readOemData(0x%08X) - [%s]", address, type);
						}
					}

					break;
				}
			}
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. readOemData(0x%08X) - [%d]", address, data);
		}

		return data;
	}

	/**
	 * Reads count consecutive addresses, each with its own command; a failed read leaves -1 in
	 * that slot and the loop goes on, and a negative count throws NegativeArraySizeException.
	 */
	public int[] readOemData(final int address, final int count) {
		int[] value = new int[count];

		for (int i = 0; i < count; i++) {
			int current = address + i;
			value[i] = readOemData(current);

			// The check comes after the read, so address -1 is still read and the method returns
			// with the remaining slots at 0.
			if (current == -1) {
				ATLog.e(TAG, "ERROR. readOemData(0x%08X) - Failed to unknown oem address [%d]", address, i + 1);
				return value;
			}
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. readOemData(0x%08X) - [%s]", address, StringUtil.getIntArray(value));
		}

		return value;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Packet Send
	//

	/**
	 * To send cancel command
	 */
	public void sendCancel() {
		if (mIsPaused) {
			sendResume();
		}

		// The flag is set before sending, so the receive thread starts dropping packets even if
		// the write fails.
		mIsCanceled = true;

		byte[] sendPack = new byte[HEADER_PACKET_LEN];

		sendPack[0] = REQ_CMD_WRITE;
		sendPack[1] = REQ_CANCEL;

		// No reply is read here; whatever the reader sends next is left on the port.
		if (!writeData(sendPack)) {
			ATLog.e(TAG, "ERROR. sendCancel() - Failed to send request cancel packet");
			return;
		}

		ATLog.i(TAG, "INFO. sendCancel()");
	}

	public boolean sendAbort() {
		if (mIsPaused) {
			sendResume();
		}

		byte[] sendPack = new byte[HEADER_PACKET_LEN];

		sendPack[0] = REQ_CMD_WRITE;
		sendPack[1] = REQ_ABORT;

		if (!writeData(sendPack)) {
			ATLog.e(TAG, "ERROR. sendAbort() - Failed to send request abort packet");
			return false;
		}

		// The reply is read into the request buffer, overwriting it; bytes 0 and 1 must echo the
		// request.
		if (receiveData(sendPack, TIMEOUT_PACKET) != HEADER_PACKET_LEN) {
			ATLog.e(TAG, "ERROR. sendAbort() - Failed to invalid response size");
			return false;
		}

		if ((sendPack[0] != REQ_CMD_WRITE)
				|| (sendPack[1] != REQ_ABORT)
				|| (sendPack[2] != RES_SUCCESS)
				|| (sendPack[3] != RES_CHECK)
				|| (sendPack[4] != RES_SUCCESS)
				|| (sendPack[5] != RES_CHECK)
				|| (sendPack[7] != RES_CHECK)) {
			ATLog.e(TAG, "ERROR. sendAbort() - Failed to invalid response format");
			return false;
		}

		// True only when byte 6 is RES_SUCCESS; a well-formed reply with any other byte there
		// returns false.
		boolean ret = (sendPack[6] == RES_SUCCESS);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. sendAbort() - [%s]", ret);
		}

		return ret;
	}

	/**
	 * Same exchange and reply check as sendAbort, with the soft-reset request code.
	 */
	public boolean sendSoftReset() {
		if (mIsPaused) {
			sendResume();
		}

		byte[] sendPack = new byte[HEADER_PACKET_LEN];

		sendPack[0] = REQ_CMD_WRITE;
		sendPack[1] = REQ_SOFT_RESET;

		if (!writeData(sendPack)) {
			ATLog.e(TAG, "ERROR. sendSoftReset() - Failed to send request soft reset packet");
			return false;
		}

		if (receiveData(sendPack, TIMEOUT_PACKET) != HEADER_PACKET_LEN) {
			ATLog.e(TAG, "ERROR. sendSoftReset() - Failed to invalid response size");
			return false;
		}

		if ((sendPack[0] != REQ_CMD_WRITE)
				|| (sendPack[1] != REQ_SOFT_RESET)
				|| (sendPack[2] != RES_SUCCESS)
				|| (sendPack[3] != RES_CHECK)
				|| (sendPack[4] != RES_SUCCESS)
				|| (sendPack[5] != RES_CHECK)
				|| (sendPack[7] != RES_CHECK)) {
			ATLog.e(TAG, "ERROR. sendSoftReset() - Failed to invalid response format");
			return false;
		}

		boolean ret = (sendPack[6] == RES_SUCCESS);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. sendSoftReset() - [%s]", ret);
		}

		return ret;
	}

	/**
	 * Same exchange and reply check as sendAbort, with the hard-reset request code.
	 */
	public boolean sendHardReset() {
		if (mIsPaused) {
			sendResume();
		}

		byte[] sendPack = new byte[HEADER_PACKET_LEN];

		sendPack[0] = REQ_CMD_WRITE;
		sendPack[1] = REQ_HARD_RESET;

		if (!writeData(sendPack)) {
			ATLog.e(TAG, "ERROR. sendHardReset() - Failed to send request hard reset packet");
			return false;
		}

		if (receiveData(sendPack, TIMEOUT_PACKET) != HEADER_PACKET_LEN) {
			ATLog.e(TAG, "ERROR. sendHardReset() - Failed to invalid response size");
			return false;
		}

		if ((sendPack[0] != REQ_CMD_WRITE)
				|| (sendPack[1] != REQ_HARD_RESET)
				|| (sendPack[2] != RES_SUCCESS)
				|| (sendPack[3] != RES_CHECK)
				|| (sendPack[4] != RES_SUCCESS)
				|| (sendPack[5] != RES_CHECK)
				|| (sendPack[7] != RES_CHECK)) {
			ATLog.e(TAG, "ERROR. sendHardReset() - Failed to invalid response format");
			return false;
		}

		boolean ret = (sendPack[6] == RES_SUCCESS);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. sendHardReset() - [%s]", ret);
		}

		return ret;
	}

	public void sendPause() {
		// Returns when already paused, so pause is sent at most once until a resume clears the
		// flag.
		if (mIsPaused)
			return;

		// The flag is set before the write, so a failed pause still counts as paused and the next
		// request first sends a resume.
		mIsPaused = true;

		byte[] sendPack = new byte[HEADER_PACKET_LEN];

		sendPack[0] = REQ_CMD_WRITE;
		sendPack[1] = REQ_PAUSE;

		if (!writeData(sendPack)) {
			ATLog.e(TAG, "ERROR. sendPause() - Failed to send request pause packet");
			return;
		}

		ATLog.i(TAG, "INFO. sendPause()");
	}

	public void sendResume() {
		if (!mIsPaused)
			return;

		byte[] sendPack = new byte[HEADER_PACKET_LEN];

		sendPack[0] = REQ_CMD_WRITE;
		sendPack[1] = REQ_RESUME;

		if (!writeData(sendPack)) {
			ATLog.e(TAG, "ERROR. sendResume() - Failed to send request resume packet");
			return;
		}

		// Cleared only after a successful write, so a failed resume leaves the state paused and
		// the next request tries again.
		mIsPaused = false;

		ATLog.i(TAG, "INFO. sendResume()");
	}

	public String getSerialNo() {
		String serialNo = "";

		byte[] sendPack = new byte[HEADER_PACKET_LEN];

		sendPack[0] = REQ_CMD_READ;
		sendPack[1] = REQ_GET_SERIAL_NO;

		byte[] recvPack = new byte[MAX_SERIAL_NO_BUFFER];

		// Leftover port bytes are flushed first so they cannot shift the descriptor scan below.
		resetBuffer();

		if (!writeData(sendPack)) {
			ATLog.e(TAG, "ERROR. getSerialNo() - Failed to send request serial number packet");
			return "";
		}

		// Only 8 bytes are read at first; the descriptor can start anywhere in them.
		int recvSize = receiveData(recvPack, MIN_BYTES, TIMEOUT_PACKET);

		int serialNoSize = 0;
		int serialNoPos = 0;

		// Locate the string descriptor: [length][0x03][UTF-16LE text]
		for (int i = 0; i < recvSize; i++) {
			// Only the first 3 found at index 1 or later counts, and the byte before it gives the
			// length; a length byte of 128 or more is negative as a Java byte, so no string is
			// built.
			if ((recvPack[i] == STRING_DESCRIPTOR) && (i > 0)) {
				serialNoSize = recvPack[i - 1];
				serialNoPos = i - 1;
				break;
			}
		}

		if (serialNoSize > 0) {
			if ((recvSize >= 2) && (recvSize < serialNoSize)) {
				// Reads the missing tail after the bytes already held; for example, with 8 bytes
				// read and a 26-byte descriptor at index 1, 7 bytes are held and 19 more are read
				// into offset 8.
				if (receiveData(recvPack, recvSize, serialNoSize - (recvSize - serialNoPos), TIMEOUT_PACKET) < serialNoSize - (recvSize - serialNoPos)) {
					ATLog.e(TAG, "ERROR. getSerialNo() - Failed to receive timeout");
					return "";
				}
			}

			try {
				// The 2-byte descriptor header is skipped, so a 26-byte descriptor gives 24 bytes,
				// or 12 UTF-16LE characters, before trimming.
				serialNo = new String(recvPack, serialNoPos + 2, serialNoSize - 2, "utf-16le").trim();
			} catch (UnsupportedEncodingException e) {
				ATLog.e(TAG, e, "ERROR. getSerialNo() - Failed to convert receive serial no");
				return "";
			}
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getSerialNo() - [%s]", serialNo);
		}

		return serialNo;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Stream Access
	//

	private boolean writeData(final byte[] data) {
		if (data == null) {
			ATLog.e(TAG, "ERROR. writeData() - Failed to invalid send buffer");
			return false;
		}

		return writeData(data, 0, data.length);
	}

	private boolean writeData(final byte[] data, final int offset, final int size) {
		if (data == null) {
			ATLog.e(TAG, "ERROR. writeData(%d, %d) - Failed to invalid send buffer", offset, size);
			return false;
		}

		try {
			ByteBuffer inBuffer = ByteBuffer.wrap(data);

			// With no port, nothing is sent but true is still returned.
			if (m_SerialPort != null)
				m_SerialPort.write(inBuffer, offset, size);
		} catch (IOException e) {
			ATLog.e(TAG, e, "ERROR. writeData([%s], %d, %d) - Failed to send data", HexUtil.dump(data, offset, size), offset, size);
			return false;
		}

		if (GlobalData.isLog(DEV_LEVEL)) {
			ATLog.d(TAG, "SEND. [%4d] [%s]", size, HexUtil.dump(data, offset, size));
		}

		return true;
	}

	private void resetBuffer() {
		if (m_SerialPort != null)
			m_SerialPort.flush();
	}

	private int getAvailableSize() {
		// A negative result is treated as a reader error by the receive thread.
		return m_SerialPort.available();
	}

	/**
	 * Reads enough bytes to fill the whole buffer.
	 */
	private int receiveData(final byte[] data, final int timeout) {
		if (data == null)
		{
		    ATLog.e( TAG, "ERROR. receiveData(%d) - Failed to invalid receive buffer", timeout);
			return 0;
		}
		return receiveData(data, 0, data.length, timeout);
	}

    /**
     * Reads size bytes from offset 0.
     */
    private int receiveData(final byte[] data, final int size, final int timeout) {
		return receiveData(data, 0, size, timeout);
	}

	/**
	 * Returns how many bytes arrived, possibly fewer than size when the timeout expires, and 0 on
	 * an IOException; the timeout runs from the start of the call and is not reset by progress.
	 */
	private int receiveData(final byte[] data, final int start, final int size, final int timeout) {
		if (data == null)
		{
		    ATLog.e( TAG, "ERROR. receiveData(%d, %d, %d) - Failed to invalid receive buffer", start, size, timeout);
			return 0;
		}
			int readSize = 0;
			int remainSize = size;
			long prevTime = System.currentTimeMillis();
			try {
				ByteBuffer inBuffer = ByteBuffer.wrap(data);

				while (true)
				{
					// With no port, the loop only ends here, so the call lasts the full timeout
					// and returns 0.
					if ((prevTime + timeout) <= System.currentTimeMillis())
					{
						ATLog.e(TAG, "ERROR. receiveData([%s]) - Failed to timeout", HexUtil.dump(data));
						break;
					}

					if (m_SerialPort!=null)
					{
						int recvLen  = m_SerialPort.read(inBuffer, start + readSize, remainSize);
						if (recvLen > 0)
						{
							// A read that returns a single byte is not counted, and the next read
							// reuses the same offset.
							if (recvLen >= 2)
							{
								readSize += recvLen;
								remainSize -= recvLen;
								if (readSize >= size)
									break;
							}
							else	// Single stray byte is skipped
							{
								ATLog.d(TAG, "DEBUG. receiveData(%d, %d, %d) - Skip data [0x%02X]", start, size, timeout, data[start]);
							}
						}
						else {
							// Waits 100 ms when a read returns nothing, so a reply can arrive up
							// to 100 ms before it is noticed.
							SysUtil.sleep(100);
						}
					}
				}
			} catch (IOException e) {
				ATLog.e(TAG, e, "ERROR. receiveData(%d, %d, %d) - Failed to receive data", start, size, timeout);
				return 0;
			}

 		if (GlobalData.isLog(DEV_LEVEL)) {
			ATLog.i(TAG, "RECV. [%4d] [%s]", readSize, HexUtil.dump(data, start, readSize));
		}

		return readSize;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Thread Process
	//

	/**
	 * 리더에 입력 버퍼에 있는 데이터를 수신하고 큐에 패킷을 삽입한다.
	 */
	private Runnable mRecvProc = new Runnable() {
		@Override
		public void run() {
			// recvStatus records a pause requested because the queue filled, kept apart from
			// mIsPaused, which the port-buffer checks below use.
			int packetSize;
			int recvTimeout;
			int availableSize;
			int queCount = 0;
			boolean recvStatus = false;
			short packetType;
			byte packetFlags;
			byte[] packetHeader = new byte[HEADER_PACKET_LEN];
			byte[] packetData = null;

			mIsAliveRecv = true;

			if (GlobalData.isLog(LEVEL)) {
				ATLog.i(TAG, "+++ INFO. $mRecvProc.run()");
			}

			while (mIsAliveRecv) {
				queCount = mQueue.size();

				// Check pause condition
				if ((queCount > MAX_QUEUE_SIZE) && (!recvStatus) && (!mIsCanceled)) {
					sendPause();
					recvStatus = true;
					ATLog.d(TAG, "### DEBUG. $mRecvProc.run() - Paused queue [%d]", queCount);
				} else if ((queCount < MIN_QUEUE_SIZE) && (recvStatus)) {
					sendResume();
					recvStatus = false;
					ATLog.d(TAG, "### DEBUG. $mRecvProc.run() - Resume queue [%d]", queCount);
				}

				// To invalid reader at header
				availableSize = getAvailableSize();

				// The local endCommand clears mIsAliveRecv, so this continue ends the loop.
				if (availableSize < 0) {
					ATLog.e(TAG, "ERROR. $mRecvProc.run() - Failed to invalid reader at header");
					endCommand(0);
					continue;
				} else if ((availableSize > MAX_READ_BUFFER_SIZE) && (!mIsPaused) && (!mIsCanceled)) {
					sendPause();

					ATLog.d(TAG, "### DEBUG. $mRecvProc.run() - Paused header [%d]", availableSize);
				} else if ((availableSize < MIN_READ_BUFFER_SIZE) && (mIsPaused)) {
					sendResume();

					ATLog.d(TAG, "### DEBUG. $mRecvProc.run() - Resume header [%d]", availableSize);
				}

				// To packet header
				if (availableSize < HEADER_PACKET_LEN) {
					SysUtil.sleep(100);
					continue;
				}

				if (receiveData(packetHeader, TIMEOUT_HEADER) != HEADER_PACKET_LEN) {
					ATLog.e(TAG, "ERROR. $mRecvProc.run() - Failed to receive header timeout");
					endCommand(0);
					continue;
				}

				// A negative result means a bad header; otherwise it is the body length in 4-byte
				// units.
				packetSize = mPackChecker.checkHeader(packetHeader);

				if (packetSize < 0) {
					ATLog.e(TAG, "ERROR. $mRecvProc.run() - Failed to invalidate header [%d]", packetSize);
					endCommand(0);
					continue;
				} else {
					try {
						packetType = BitConvert.toShort(packetHeader, 2);
						packetFlags = packetHeader[1];
					} catch (Exception e) {
						ATLog.e(TAG, e, "ERROR. $mRecvProc.run() - Failed to invalidate packet type");
						endCommand(0);
						continue;
					}
				}

				// To Receive packet data
				if (packetSize > 0) {
					packetData = new byte[packetSize * PACK_UNIT];

					recvTimeout = TIMEOUT_PACKET;

					while (mIsAliveRecv) {
						// Check avaible size
						availableSize = getAvailableSize();

						if (availableSize < 0) {
							ATLog.e(TAG, "ERROR. $mRecvProc.run() - Failed to invalid reader at packet body");
							endCommand(0);

							continue;
						} else if ((availableSize > MAX_READ_BUFFER_SIZE) && (!mIsPaused) && (!mIsCanceled)) {
							sendPause();

							if (GlobalData.isLog(LEVEL)) {
								ATLog.d(TAG, "### DEBUG. $mRecvProc.run() - Paused packet [%d]", availableSize);
							}
						} else if ((availableSize < MIN_READ_BUFFER_SIZE) && (mIsPaused)) {
							sendResume();

							if (GlobalData.isLog(LEVEL)) {
								ATLog.d(TAG, "### DEBUG. $mRecvProc.run() - Resume packet [%d]", availableSize);
							}
						}

						if (availableSize < (packetSize * PACK_UNIT)) {
							ATLog.d(TAG, "### DEBUG. $mRecvProc.run() -  Less Packet 2 [%d, %d]", availableSize, packetSize * PACK_UNIT);
							SysUtil.sleep(100);
							continue;
						}

						if (receiveData(packetData, packetSize * PACK_UNIT, recvTimeout) != packetSize * PACK_UNIT) {
							ATLog.e(TAG, "ERROR. $mRecvProc.run() - Failed to receive packet body timeout");
							endCommand(0);
							continue;
						} else {
							break;
						}
					}
				}

				// After an error the flag is already false, so no partial packet is queued.
				if (mIsAliveRecv) {
					// Queue Push
					if ((!mIsCanceled) || (packetType == RFID_PACKET_TYPE_COMMAND_END)) {
						mQueue.pushPacket(packetType, packetFlags, packetData);
					}

					// Command end is the normal exit of the receive loop.
					if (packetType == RFID_PACKET_TYPE_COMMAND_END) {
						mIsAliveRecv = false;
					}
				}

				SysUtil.sleep(2);
			}

			if (GlobalData.isLog(LEVEL)) {
				ATLog.i(TAG, "--- INFO. $mRecvProc.run()");
			}
		}

		// Cancels the command, drains the port in chunks of up to 256 bytes until nothing is left,
		// pushes a packet built from code into the queue, and stops the receive loop.
		private void endCommand(final int code) {
			byte[] buffer = new byte[MAX_PACK_SIZE];

			if (GlobalData.isLog(LEVEL)) {
				ATLog.d(TAG, "+++ DEBUG. endCommand()");
			}

			sendCancel();

			while (true) {
				int nBytes = getAvailableSize();

				if (nBytes <= 0)
					break;

				if (nBytes > MAX_PACK_SIZE) {
					nBytes = MAX_PACK_SIZE;
				}

				receiveData(buffer, nBytes, TIMEOUT_PACKET);
			}

			mQueue.pushPacket(code);
			mIsAliveRecv = false;

			if (GlobalData.isLog(LEVEL)) {
				ATLog.d(TAG, "--- DEBUG. endCommand()");
			}
		}
	};

	/**
	 * 큐에 삽입된 데이터 패킷을 분석해서 메시지를 전송한다.
	 */
	private Runnable mParseProc = new Runnable() {
		// Runs until it handles a command-end packet or stop() clears its flag; it starts the
		// receive thread so that both live for one command.
		@Override
		public void run() {
			PacketQueue.PacketData data;

			mIsAliveParse = true;

			if (GlobalData.isLog(LEVEL)) {
				ATLog.i(TAG, "+++ INFO. $mParseProc.run()");
			}

			mRecvThread = new Thread(mRecvProc);
			mRecvThread.start();

			while (mIsAliveParse) {
				// Polls the queue every 100 ms while it is empty.
				if (mQueue.size() <= 0) {
					SysUtil.sleep(100);
					continue;
				}

				data = mQueue.popPacket();

				if (data == null) {
					ATLog.e(TAG, "ERROR. $mParseProc.run() - Data buffer is NULL !!!!!!!");
					SysUtil.sleep(2);
					continue;
				}

				// Without a listener, the popped packet is discarded rather than put back.
				if (mListener == null) {
					SysUtil.sleep(5);
					continue;
				}

				switch (data.getType()) {
				case RFID_PACKET_TYPE_COMMAND_BEGIN: {
					try {
						RfidPacketCommandBegin packet = new RfidPacketCommandBegin(
								data.getFlags(), data.getData());

						ATLog.d(TAG, "DEBUG. $mParseProc.run() - RFID_PACKET_TYPE_COMMAND_BEGIN [%s] [%s]", data.getType(), packet);

						mListener.onCommandBegin(packet);
					} catch (Exception e) {
						ATLog.e(TAG,  e, "ERROR. $mParseProc.run() - [%s]", data);
					}

					break;
				}
				// Command end stops both loops, so the receive thread ends even if it missed the
				// flag.
				case RFID_PACKET_TYPE_COMMAND_END: {
					try {
						RfidPacketCommandEnd packet = new RfidPacketCommandEnd(
								data.getData());

						ATLog.d(TAG, "DEBUG. $mParseProc.run() - RFID_PACKET_TYPE_COMMAND_END [%s] [%s]", data.getType(), packet);

						mListener.onCommandEnd(packet);
					} catch (Exception e) {
						ATLog.e(TAG,  e, "ERROR. $mParseProc.run() - [%s]", data);
					}

					mIsAliveParse = false;
					mIsAliveRecv = false;
					mIsEndInventory = true;
					break;
				}
				case RFID_PACKET_TYPE_18K6C_INVENTORY: {

					try {
						RfidPacketInventory packet = new RfidPacketInventory(
								data.getFlags(), data.getData());

						if (GlobalData.isLog(LEVEL)) {
							ATLog.d(TAG, "DEBUG. $mParseProc.run() - RFID_PACKET_TYPE_18K6C_INVENTORY[%s] [%s]", data.getType(), packet);
						}

						mListener.onInventory(packet);
					} catch (Exception e) {

						ATLog.e(TAG, e, "ERROR. $mParseProc.run() - [%s]", data);
					}

					break;
				}
				case RFID_PACKET_TYPE_18K6C_TAG_ACCESS: {
					try {
						RfidPacketTagAccess packet = new RfidPacketTagAccess(
								data.getFlags(), data.getData());

						if (GlobalData.isLog(LEVEL)) {
							ATLog.d(TAG, "DEBUG. $mParseProc.run() - [%s] [%s]", data.getType(), packet);
						}

						mListener.onTagAccess(packet);
					} catch (Exception e) {
						ATLog.e(TAG,  e, "ERROR. $mParseProc.run() - [%s]", data);
					}

					break;
				}
				// Packets of other types are only logged.
				default: {
					if (GlobalData.isLog(LEVEL)) {
						ATLog.i(TAG, "EVENT. $mParseProc.run() - [%s]", data);
					}
					SysUtil.sleep(5);
					break;
				}
				}
			}

			// Joining the receive thread here means anyone who joins this thread, such as stop()
			// or endCommand(), also waits for the receive thread.
			if ((mRecvThread != null) && (mRecvThread.isAlive())) {
				try {
					mRecvThread.join();
				} catch (InterruptedException e) {
					ATLog.e(TAG, "ERROR. endCommand() - Failed to wait for stop receive thread", e);
				}

				mRecvThread = null;
			}

			if (GlobalData.isLog(LEVEL)) {
				ATLog.i(TAG, "--- INFO. $mParseProc.run()");
			}
		}
	};
}
