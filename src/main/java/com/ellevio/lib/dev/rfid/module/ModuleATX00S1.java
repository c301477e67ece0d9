/*
 * Drives one RFID reader module through ProtocolATX00S1. It caches reader settings in memory,
 * writes them to MAC registers just before each inventory or tag-access command, and turns the
 * protocol's packet callbacks back into listener events. A command starts in requestCommand, which
 * rejects a second command while mLastCommand is set, and finishes in onCommandEnd, which either
 * retries a one-shot command on a new thread or clears mLastCommand and reports the new action.
 * Inventory packets are kept in mTagAccess so that a following tag-access packet can be reported
 * together with the tag it reached. An optional watchdog thread cancels a command once
 * mOperationTime milliseconds pass, and band setup rewrites the OEM channel table.
 */
package com.ellevio.lib.dev.rfid.module;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.ellevio.lib.dev.rfid.GlobalData;
import com.ellevio.lib.dev.rfid.device.Device;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.module.atx00s1.param.HstInvAlg0Param;
import com.ellevio.lib.dev.rfid.module.atx00s1.param.HstInvAlg2Param;
import com.ellevio.lib.dev.rfid.module.atx00s1.param.HstInvCfgParam;
import com.ellevio.lib.dev.rfid.module.atx00s1.param.HstQueryCfgParam;
import com.ellevio.lib.dev.rfid.module.atx00s1.type.HstQueryCfgSel;
import com.ellevio.lib.dev.rfid.module.atx00s1.type.HstQueryCfgSession;
import com.ellevio.lib.dev.rfid.module.atx00s1.type.HstQueryCfgTarget;
import com.ellevio.lib.dev.rfid.module.event.IModuleEventListener;
import com.ellevio.lib.dev.rfid.param.EpcMatchParam;
import com.ellevio.lib.dev.rfid.param.LockParam;
import com.ellevio.lib.dev.rfid.param.RangeValue;
import com.ellevio.lib.dev.rfid.param.SelectionMask6c;
import com.ellevio.lib.dev.rfid.param.SelectionMask6cItem;
import com.ellevio.lib.dev.rfid.param.SelectionMask6cList;
import com.ellevio.lib.dev.rfid.protocol.ProtocolATX00S1;
import com.ellevio.lib.dev.rfid.protocol.packets.impinj.RfidPacketCommandBegin;
import com.ellevio.lib.dev.rfid.protocol.packets.impinj.RfidPacketCommandEnd;
import com.ellevio.lib.dev.rfid.protocol.packets.impinj.RfidPacketInventory;
import com.ellevio.lib.dev.rfid.protocol.packets.impinj.RfidPacketTagAccess;
import com.ellevio.lib.dev.rfid.protocol.type.AccessCommand;
import com.ellevio.lib.dev.rfid.protocol.type.MacCommand;
import com.ellevio.lib.dev.rfid.protocol.type.MacError;
import com.ellevio.lib.dev.rfid.protocol.type.MacRegister;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.GlobalBandType;
import com.ellevio.lib.dev.rfid.type.InventorySession;
import com.ellevio.lib.dev.rfid.type.InventoryTarget;
import com.ellevio.lib.dev.rfid.type.MaskActionType;
import com.ellevio.lib.dev.rfid.type.MaskTargetType;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.dev.rfid.type.SelectFlagType;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.ATDeviceManager;
import com.ellevio.lib.system.device.type.ATDeviceType;
import com.ellevio.lib.util.HexUtil;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.SysUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The class is its own protocol event listener (start passes this), so mLastCommand, mTagAccess
 * and mIsCanceled are written both by the public command methods and by the callbacks; command
 * issue, retry, stop and timeout all synchronize on mProtocol.
 */
@SuppressLint("NewApi")

public class ModuleATX00S1 implements ProtocolATX00S1.IProtocolEventListener {

	// MARK: Private Members

	private static final String			TAG								= ModuleATX00S1.class.getSimpleName();

	/**
	 * Verbosity threshold passed to GlobalData.isLog; most informational and debug logging here is
	 * gated on it, while errors and a few module-info lines log unconditionally.
	 */
	private static final int 			LEVEL							= 2;

	/**
	 * Name prefix used when the serial starts with SERIAL_NO_AT900MI or MAC_INFO reports
	 * TARGET_R2000; getModuleInfo appends the firmware digits to it.
	 */
	private static final String VERSION_NAME_I2000 = "AT900MI";

	private static final String SERIAL_NO_AT900MI = "IDRO900MI";

	private static final int DEFAULT_RETRY_COUNT = 7;
	/**
	 * getModuleInfo gives up once an empty serial read pushes the attempt count past this value,
	 * so at most six reads happen.
	 */
	private static final int MAX_RETRY_COUNT = 5;
	/**
	 * Milliseconds slept before the first serial read and between empty reads in getModuleInfo.
	 */
	private static final int RETRY_TIME = 500;

	/**
	 * Used when a caller passes a null or empty password; passwords are eight hex characters,
	 * parsed by HexUtil.toInteger into one 32-bit register value.
	 */
	private static final String DEFAULT_PASSWORD = "00000000";
	private static final int DEFAULT_PASSWORD_LENGTH = 8;

	private static final int BYTE_BIT = 8;
	private static final int DWORD_BIT = 32;
	private static final int WORD_LEN = 2;
	private static final int DWORD_LEN = 4;

	/**
	 * Upper bound on the hex data string for writeMemory and blockWrite; 256 characters give 64
	 * words under the four-characters-per-word count.
	 */
	private static final int MAX_WRITE_DATA_LEN = 256;
	/**
	 * Write data sits in up to MAX_WRITE_SEL banks of MAX_WRITE_INDEX registers, chosen through
	 * HST_TAGWRDAT_SEL, so 128 registers in all; at one word per register, 64 words never leave
	 * the first four banks.
	 */
	private static final int MAX_WRITE_SEL = 8;
	private static final int MAX_WRITE_INDEX = 16;

	/**
	 * Number of selection-mask descriptor slots addressed through HST_TAGMSK_DESC_SEL; the list
	 * getter and setter walk all of them.
	 */
	private static final int MAX_SELECTION_MASK_COUNT = 8;
	/**
	 * Number of frequency-channel slots, both in the MAC HST_RFTC_FRQCH registers and in the OEM
	 * channel table that setGlobalBand rewrites.
	 */
	private static final int MAX_FREQ_CHANNEL_COUNT = 50;

	// Max Power Values

	private static final int MIN_RF_POWER = 100;
	/**
	 * Upper bounds for mPowerRange; getMaxRfPower picks one from the stored global band, and the
	 * XC1003 cap is used for the AT500S-1 family.
	 */
	private static final int MAX_RF_POWER_20dBm = 200;
	private static final int MAX_RF_POWER_21dBm = 210;
	private static final int MAX_RF_POWER_24dBm = 240;
	private static final int MAX_RF_POWER_27dBm = 270;
	private static final int MAX_RF_POWER_30dBm = 300;
	private static final int MAX_XC1003_RF_POWER = 260;

	private static final String SERIAL_NO_ATM500S_1 = "ATM500S-1";
	private static final String SERIAL_NO_AT500S_1 = "ImpinjSerialNum01";

	/**
	 * Values of the low nibble of MAC_INFO that getModuleInfo compares against to pick the module
	 * family when the serial prefix does not match.
	 */
	private static final int TARGET_R2000 = 2;
	private static final int TARGET_R1000 = 1;
	private static final int TARGET_R500 = 3;

	private static final String VERSION_NAME_AT500S_1 = "AT500S-1";
	private static final String VERSION_NAME_XC1003_1 = "XC1003-1";

	/**
	 * Default and init-time antenna cycle count; setAntennaCycleCount masks to 16 bits, so this is
	 * also the largest value it keeps.
	 */
	private static final int MAX_ANT_CYCLES = 0xffff;

	/**
	 * Owns the device link; every register, OEM and command exchange goes through it, and it
	 * doubles as the lock object for command issue, retry, stop and timeout.
	 */
	private ProtocolATX00S1 				mProtocol;

	/**
	 * Receives tag, access-result and action-changed events; null until start, and callbacks
	 * return early or skip notification while it is null.
	 */
	private IModuleEventListener 			mListener;

	private String 							mSerialNo;			// ATX00S1 Serial No
	private String 							mVersion;			// ATX00S1 Version

	/**
	 * Allowed RF power span; the constructor sets the widest one, getModuleInfo narrows it, and
	 * getAntennaInfo then clamps mPowerLevel into it.
	 */
	private RangeValue 						mPowerRange;
	/**
	 * Cached antenna and power settings; they reach the module only when setInventoryParam or
	 * setTagAccessParam writes them before a command, so their setters take effect at the next
	 * command.
	 */
	private int 							mAntCycles;			// Antenna Cycles
	private int 							mInvCount;			// Inventory Count
	private int 							mDWellTime;			// DWell Time
	private int 							mPowerLevel;
	/**
	 * Watchdog limit in milliseconds for one command; 0 disables the watchdog thread and lets
	 * onCommandEnd retry failed one-shot commands with no time limit.
	 */
	private int 							mOperationTime;		// MacProtocolTimeout
	/**
	 * In-memory images of the query, inventory and algorithm registers, loaded by getInventoryInfo
	 * and edited by the select, session, target and mask setters; the edits reach the module at
	 * the next setInventoryParam or setTagAccessParam.
	 */
	private HstQueryCfgParam 				mQueryCfg;
	private HstInvCfgParam 					mInvCfg;
	private HstInvAlg0Param 				mInvAlg0;
	private HstInvAlg2Param 				mInvAlg2;
	private MacCommand 						mPrevCommand;
	/**
	 * Command the module is running, or CMD_NONE when idle; requestCommand refuses to start
	 * another while it is set, and onCommandEnd or a failed retry returns it to CMD_NONE.
	 */
	private MacCommand 						mLastCommand;
	/**
	 * Request/response handshake helper; while it reports waiting, onCommandBegin skips the
	 * action-changed event.
	 */
	private SyncMacCommand 					mSyncMacCmd;
	/**
	 * Last inventory packet seen since the current command began; onTagAccess needs it to report
	 * which tag was accessed, and onCommandEnd treats null as a failed one-shot command.
	 */
	private RfidPacketInventory 			mTagAccess;

	/**
	 * True for continuous inventory; it selects the match-repeat value, the Inventory6cMulti
	 * action, and keeps onCommandEnd from retrying inventory.
	 */
	private boolean 						mIsContinuousMode;		// 연속동작 확인 Flag
	/**
	 * Set by stopOperation and the watchdog so that onCommandEnd ends the command instead of
	 * retrying it; each new command clears it.
	 */
	private boolean 						mIsCanceled;			// 취소 Flag
	private Thread 							mOperationThread;		// OperationThread
	/**
	 * Loop flag for procOperation; cleared by endOperation to stop the thread and by the thread
	 * itself on timeout.
	 */
	private boolean 						mIsOperationAlive;		// OperationThread Alive Flag
	/**
	 * Start time from SystemClock.elapsedRealtime, set by the access methods after their request
	 * and by procOperation when it starts; both the watchdog and the retry decision measure
	 * elapsed time from it.
	 */
	private long 							mOperationTick;			// 동작 Tick

	/**
	 * Enabled channel slots sorted by frequency, built lazily by getFreqChannel on the first
	 * channel query and reused by later calls.
	 */
	private FreqChanItem[] 				mFreqChannels;					// 사용 가능한 주파수 채널 목록

	// MARK: Constructor

	public ModuleATX00S1(Device device) {
		// Only the protocol object is created from the device; no I/O happens here.
		mProtocol = new ProtocolATX00S1(device);

		mSerialNo = "";
		mVersion = "";

		// Widest range until getModuleInfo identifies the module and narrows it.
		mPowerRange = new RangeValue(MIN_RF_POWER, MAX_RF_POWER_30dBm);
		mAntCycles = MAX_ANT_CYCLES;

		mInvCount = 0;
		mDWellTime = 0;
		mPowerLevel = 0;
		mOperationTime = 0;

		mQueryCfg = new HstQueryCfgParam();
		mInvCfg = new HstInvCfgParam();
		mInvAlg0 = new HstInvAlg0Param();
		mInvAlg2 = new HstInvAlg2Param();

		mPrevCommand = MacCommand.CMD_NONE;
		mLastCommand = MacCommand.CMD_NONE;
		mSyncMacCmd = new SyncMacCommand();

		mIsContinuousMode = false;
		mTagAccess = null;

		mIsCanceled = false;
		mOperationThread = null;
		mIsOperationAlive = false;
		mOperationTick = 0;
		mFreqChannels = null;
	}

	/**
	 * Resets the command and watchdog state left by an earlier session, then registers this object
	 * with the protocol so its packet callbacks arrive here.
	 */
	public void start(IModuleEventListener listener) {
		mPrevCommand = MacCommand.CMD_NONE;
		mLastCommand = MacCommand.CMD_NONE;
		mIsContinuousMode = false;
		mTagAccess = null;
		mIsCanceled = false;
		mOperationThread = null;
		mIsOperationAlive = false;
		mOperationTick = 0;

		mListener = listener;

		mProtocol.start(this);

		ATLog.i(TAG, "INFO. start()");
	}

	/**
	 * Stops the protocol only; cached settings and command state are kept until the next start.
	 */
	public void stop() {
		mProtocol.stop();

		ATLog.i(TAG, "INFO. stop()");
	}

	/**
	 * Initializes the protocol, then loads module identity, antenna settings and inventory
	 * registers in that order; getAntennaInfo clamps power against the range getModuleInfo has
	 * just set, so the order matters. Failures propagate as ATRfidReaderException.
	 */
	public void init() throws ATRfidReaderException {
		mProtocol.init();

		getModuleInfo();
		getAntennaInfo();
		getInventoryInfo();

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. init()");
		}
	}

	/**
	 * Derives the public action from mLastCommand; inventory reads as Multi or Single from
	 * mIsContinuousMode, and any other command, including CMD_NONE, reads as Stop.
	 */
	public ActionState getAction() {
		switch (mLastCommand) {
			case CMD_18K6CINV:
				return mIsContinuousMode ? ActionState.Inventory6cMulti : ActionState.Inventory6cSingle;
			case CMD_18K6CREAD:
				return ActionState.ReadMemory6c;
			case CMD_18K6CWRITE:
				return ActionState.WriteMemory6c;
			case CMD_18K6CLOCK:
				return ActionState.Lock;
			case CMD_18K6CKILL:
				return ActionState.Kill;
			case CMD_18K6CBLOCKERASE:
				return ActionState.BlockErase;
			case CMD_18K6CBLOCKWRITE:
				return ActionState.BlockWrite;
			default:
				return ActionState.Stop;
		}
	}

	/**
	 * Uses the same mapping over mLastCommand as getAction.
	 */
	public ActionState getPrevAction() {
		switch (mLastCommand) {
			case CMD_18K6CINV:
				return mIsContinuousMode ? ActionState.Inventory6cMulti : ActionState.Inventory6cSingle;
			case CMD_18K6CREAD:
				return ActionState.ReadMemory6c;
			case CMD_18K6CWRITE:
				return ActionState.WriteMemory6c;
			case CMD_18K6CLOCK:
				return ActionState.Lock;
			case CMD_18K6CKILL:
				return ActionState.Kill;
			case CMD_18K6CBLOCKERASE:
				return ActionState.BlockErase;
			case CMD_18K6CBLOCKWRITE:
				return ActionState.BlockWrite;
			default:
				return ActionState.Stop;
		}
	}

	/**
	 * Returns the value cached by getModuleInfo; empty before init.
	 */
	public String getSerialNo() {
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getSerialNo() - [%s]", mSerialNo);
		}
		return mSerialNo;
	}

	public String getVersion() {
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getVersion() - [%s]", mVersion);
		}
		return mVersion;
	}

	/**
	 * Range set by getModuleInfo; before init it is the constructor's 100 to 300.
	 */
	public RangeValue getPowerRange() {
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getPowerRange() - [%s]", mPowerRange);
		}
		return mPowerRange;
	}

	public int getOperationTime() {
		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getOperationTime() - [%d]", mOperationTime);
		}
		return mOperationTime;
	}

	/**
	 * Read by the watchdog and by the retry check in onCommandEnd; a running watchdog reads the
	 * field on each poll, so a change affects it immediately.
	 */
	public void setOperationTime(int time) {
		mOperationTime = time;

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setOperationTime(%d)", time);
		}
	}

	/**
	 * Starts a single or continuous inventory: caches the mode, writes all inventory registers,
	 * begins CMD_18K6CINV and arms the watchdog when mOperationTime is positive. A register
	 * failure or a busy module returns that error code and leaves the watchdog unarmed.
	 */
	public ResultCode inventory(boolean multi) {
		// Stored before setInventoryParam because it selects the match-repeat value written there.
		mIsContinuousMode = multi;

		// Clear Flag
		mIsCanceled = false;
		try {
			setInventoryParam();
		} catch (ATRfidReaderException e) {
			ATLog.e(TAG, e, "ERROR. inventory(%s) - Failed to set inventory parameter [%s]", multi, e.getCode());
			return e.getCode();
		}

		try {
			requestCommand(MacCommand.CMD_18K6CINV);
		} catch (ATRfidReaderException e) {
			ATLog.e(TAG, e, "ERROR. inventory(%s) - Failed to request command [%s]", multi, e.getCode());
			return e.getCode();
		}

		// Started after the command so the watchdog's tick counts from when the command was
		// issued.
		beginOperation();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. inventory(%s)", multi);
		}

		return ResultCode.NoError;
	}

	/**
	 * Sets up the access registers and begins CMD_18K6CREAD for count words at address in bank;
	 * the data arrives later through onInventory and onTagAccess. A tag-access setup failure
	 * returns InvalidParameter rather than the exception's own code.
	 */
	public ResultCode readMemory(BankType bank, int address, int count, String password, EpcMatchParam epc) {
		// Cleared so onCommandEnd and onTagAccess only see the inventory packet of this command.
		mTagAccess = null;
		mIsCanceled = false;

		// 비밀번호 확인
		if (StringUtil.isNullOrEmpty(password)) {
			// Null or empty passwords become the default; shorter ones are padded with trailing
			// zeros, so "1234" becomes "12340000", and longer ones pass unchanged to the hex
			// parse.
			password = DEFAULT_PASSWORD;
		} else if (password.length() != DEFAULT_PASSWORD_LENGTH) {
			password = PadRight(password);
		}

		try {
			setTagAccessParam(false, epc);
		} catch (ATRfidReaderException e) {
			ATLog.e(TAG, e, "ERROR. readMemory(%s, %d, %d, [%s], [%s]) - Failed to set tag access parameter [%s]",
					bank, address, count, "********", (epc == null ? "NULL" : epc), e.getCode());
			return ResultCode.InvalidParameter;
		}

		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_DESC_CFG, 0x07);

		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_BANK, bank.getValue());			// Bank
		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_PTR, address);			// Address
		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_CNT, count);			// Word Count

		// Password
		try {
			// HexUtil.toInteger throws on a non-hex password, which is reported as
			// InvalidParameter before any command is sent.
			mProtocol.writeMacRegister(MacRegister.HST_TAGACC_ACCPWD, HexUtil.toInteger(password));
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. readMemory(%s, %d, %d, [%s], [%s]) - Invalid password Fomat", bank, address, count, "********", (epc == null ? "NULL" : epc));
			return ResultCode.InvalidParameter;
		}

		try {
			requestCommand(MacCommand.CMD_18K6CREAD);
		} catch (ATRfidReaderException e) {
			ATLog.e(TAG, e, "ERROR. readMemory(%s, %d, %d, [%s], [%s]) - Failed to request command [%s]",
					bank, address, count, "********", (epc == null ? "NULL" : epc), e.getCode());
			return e.getCode();
		}

		// Start of the retry window checked in onCommandEnd; access commands arm no watchdog
		// thread, so here the window only limits retries.
		mOperationTick = SystemClock.elapsedRealtime();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. readMemory(%s, %d, %d, [%s], [%s])",
					bank, address, count, "********", (epc == null ? "NULL" : epc));
		}

		return ResultCode.NoError;
	}

	/**
	 * Writes hex data to a tag: checks the data, sets up access registers, loads one word per
	 * HST_TAGWRDAT register, then begins CMD_18K6CWRITE. The data checks run before mTagAccess and
	 * mIsCanceled are reset, so a rejected call leaves the previous command's state untouched.
	 */
	public ResultCode writeMemory(BankType bank, int address, String data, String password, EpcMatchParam epc) {
		// 비밀번호 확인
		if (StringUtil.isNullOrEmpty(password)) {
			password = DEFAULT_PASSWORD;
		} else if (password.length() != DEFAULT_PASSWORD_LENGTH) {
			password = PadRight(password);
		}

		if (data == null) {
			ATLog.e(TAG, "ERROR. writeMemory(%s, %d, [%s], [%s], [%s]) - Failed to invalid parameter", bank, address, StringUtil.toString(data, "NULL"), "********", (epc == null ? "NULL" : epc));
			return ResultCode.InvalidParameter;
		}

		if ((data.length() <= 0) || (data.length() > MAX_WRITE_DATA_LEN)) {
			ATLog.e(TAG, "ERROR. writeMemory(%s, %d, [%s], [%s], [%s]) - Failed to invalid write data length", bank, address, StringUtil.toString(data, "NULL"), "********", (epc == null ? "NULL" : epc));
			return ResultCode.InvalidParameter;
		}

		mTagAccess = null;
		mIsCanceled = false;

		try {
			setTagAccessParam(false, epc);
		} catch (ATRfidReaderException e) {
			ATLog.e(TAG, e, "ERROR. writeMemory(%s, %d, [%s], [%s], [%s]) - Failed to set tag access parameter [%s]",
					bank, address, StringUtil.toString(data, "NULL"), "********", (epc == null ? "NULL" : epc), e.getCode());
			return ResultCode.InvalidParameter;
		}

		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_DESC_CFG, 0x07);

		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_BANK, bank.getValue());			// Bank
		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_PTR, address);			// Address

		// Word Count
		int count = (int)Math.ceil((double)data.length() / (double)DWORD_LEN);
		// The word count rounds the string length up to whole four-character words and pads with
		// '0'; "ABC" gives count 1 and "ABC0", and "123456789" gives count 3 and twelve
		// characters.
		String writeData = StringUtil.padRight(data, count * DWORD_LEN, '0');

		if(GlobalData.isLog(LEVEL)) {
			ATLog.d(TAG, "@@@@ DEBUG. writeMemory [%d] [%s]", count, writeData);
		}

		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_CNT, count);		// Word Count

		// Data
		boolean bValid = true;
		// Walks the data across the selector banks; bValid turns false once the last word is
		// placed, which ends both loops.
		int dataIdx = 0;

		for (int selCnt = 0; (selCnt < MAX_WRITE_SEL) && bValid; selCnt++) {
			// Selects which bank of sixteen HST_TAGWRDAT registers the writes below address.
			mProtocol.writeMacRegister(MacRegister.HST_TAGWRDAT_SEL, selCnt);

			if(GlobalData.isLog(LEVEL)) {
				ATLog.d(TAG, "@@@@ DEBUG. HST_TAGWRDAT_SEL : %d", selCnt);
			}

			for (int regCnt = 0; (regCnt < MAX_WRITE_INDEX) && bValid; regCnt++) {
				int value = 0;

				// Word index in the high half, word data in the low half
				if (dataIdx < count) {
					int pos = dataIdx * WORD_LEN;

					try {
						// Each register carries the word index in its high 16 bits and the data
						// word in its low 16, so "12345678" fills two registers with indices 0 and
						// 1 in their high halves. A non-hex character returns InvalidParameter
						// before the command starts, with earlier data registers already written.
						value = (dataIdx << 16) + (HexUtil.toShort(writeData, pos) & 0xffff);
					} catch (Exception e) {
						ATLog.e(TAG, e, "ERROR. Invalid Data Fomat ([%s])", StringUtil.toString(writeData, "NULL"));
						return ResultCode.InvalidParameter;
					}

				} else {
					bValid = false;
				}

				if(GlobalData.isLog(LEVEL)) {
					ATLog.d(TAG, "@@@@ DEBUG. Make Value : [%08X] {%d, %d, %d/%d, %s}", value, selCnt, regCnt, dataIdx, count, bValid);
				}

				// The register for the last word is still written below; the cleared bValid then
				// stops the loops.
				dataIdx++;
				if (dataIdx >= count) {
					bValid = false;
				}

				// Registers from HST_TAGWRDAT_0 on are consecutive MAC addresses, so regCnt is an
				// offset into them.
				MacRegister macReg = MacRegister.valueOf(MacRegister.HST_TAGWRDAT_0.getValue() + regCnt);

				mProtocol.writeMacRegister(macReg, value);

				if(GlobalData.isLog(LEVEL)) {
					ATLog.d(TAG, "@@@@ DEBUG. %s : %08X", macReg, value);
				}
			}
		}

		// Password
		try {
			mProtocol.writeMacRegister(MacRegister.HST_TAGACC_ACCPWD, HexUtil.toInteger(password));
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. Invalid password Fomat ([%s])", "********");
			return ResultCode.InvalidParameter;
		}

		try {
			// A retry from onCommandEnd reissues the same command without rewriting any register,
			// so it reuses everything written above.
			requestCommand(MacCommand.CMD_18K6CWRITE);
		} catch (ATRfidReaderException e) {
			ATLog.e(TAG, e, "ERROR. writeMemory(%s, %d, [%s], [%s], [%s]) - Failed to request command [%s]",
					bank, address, StringUtil.toString(data, "NULL"), "********", (epc == null ? "NULL" : epc), e.getCode());
			return e.getCode();
		}

		mOperationTick = SystemClock.elapsedRealtime();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. writeMemory(%s, %d, [%s], [%s], [%s])",
					bank, address, StringUtil.toString(data, "NULL"), "********", (epc == null ? "NULL" : epc));
		}

		return ResultCode.NoError;
	}

	/**
	 * Writes the lock configuration from param and the access password, then begins CMD_18K6CLOCK;
	 * unlike the memory commands, no bank, pointer or count is written.
	 */
	public ResultCode lock(LockParam param, String password, EpcMatchParam epc) {
		mTagAccess = null;
		mIsCanceled = false;

		// 비밀번호 확인
		if (StringUtil.isNullOrEmpty(password)) {
			password = DEFAULT_PASSWORD;
		} else if (password.length() != DEFAULT_PASSWORD_LENGTH) {
			password = PadRight(password);
		}

		try {
			setTagAccessParam(false, epc);
		} catch (ATRfidReaderException e) {
			ATLog.e(TAG, e, "ERROR. lock([%s], [%s], [%s]) - Failed to set tag access parameter [%s]",
					(param == null ? "NULL" : param), "********", (epc == null ? "NULL" : epc), e.getCode());
			return ResultCode.InvalidParameter;
		}

		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_LOCKCFG, param.getValue());

		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_DESC_CFG, 0x07);

		// Password
		try {
			mProtocol.writeMacRegister(MacRegister.HST_TAGACC_ACCPWD, HexUtil.toInteger(password));
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. Invalid password Fomat ([%s])", "********");
			return ResultCode.InvalidParameter;
		}

		try {
			requestCommand(MacCommand.CMD_18K6CLOCK);
		} catch (ATRfidReaderException e) {
			ATLog.e(TAG, e, "ERROR. lock([%s], [%s], [%s]) - Failed to request command [%s]",
					(param == null ? "NULL" : param), "********", (epc == null ? "NULL" : epc), e.getCode());
			return e.getCode();
		}

		mOperationTick = SystemClock.elapsedRealtime();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. lock([%s], [%s], [%s])",
					(param == null ? "NULL" : param), "********", (epc == null ? "NULL" : epc));
		}

		return ResultCode.NoError;
	}

	/**
	 * Follows the lock flow, but loads the password into HST_TAGACC_KILLPWD rather than the
	 * access-password register.
	 */
	public ResultCode kill(String password, EpcMatchParam epc) {

		mTagAccess = null;
		mIsCanceled = false;

		// 비밀번호 확인
		if (StringUtil.isNullOrEmpty(password)) {
			password = DEFAULT_PASSWORD;
		} else if (password.length() != DEFAULT_PASSWORD_LENGTH) {
			password = PadRight(password);
		}

		try {
			setTagAccessParam(false, epc);
		} catch (ATRfidReaderException e) {
			ATLog.e(TAG, e, "ERROR. kill([%s], [%s]) - Failed to set tag access parameter [%s]",
					"********", (epc == null ? "NULL" : epc), e.getCode());
			return ResultCode.InvalidParameter;
		}

		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_DESC_CFG, 0x07);

		// Password
		try {
			mProtocol.writeMacRegister(MacRegister.HST_TAGACC_KILLPWD, HexUtil.toInteger(password));
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. Invalid password Fomat ([%s])", "********");
			return ResultCode.InvalidParameter;
		}

		try {
			requestCommand(MacCommand.CMD_18K6CKILL);
		} catch (ATRfidReaderException e) {
			ATLog.e(TAG, e, "ERROR. kill([%s], [%s]) - Failed to request command [%s]", "********", (epc == null ? "NULL" : epc), e.getCode());
			return e.getCode();
		}

		mOperationTick = SystemClock.elapsedRealtime();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. kill([%s], [%s])", "********", (epc == null ? "NULL" : epc));
		}

		return ResultCode.NoError;
	}

	/**
	 * Same flow as writeMemory, except that each data register holds two data words instead of an
	 * index and a word, and the command is CMD_18K6CBLOCKWRITE.
	 */
	public ResultCode blockWrite(BankType bank, int address, String data, String password, EpcMatchParam epc) {

		// 비밀번호 확인
		if (StringUtil.isNullOrEmpty(password)) {
			password = DEFAULT_PASSWORD;
		} else if (password.length() != DEFAULT_PASSWORD_LENGTH) {
			password = PadRight(password);
		}

		if (data == null) {
			ATLog.e(TAG, "ERROR. blockWrite(%s, %d, [%s], [%s], [%s]) - Failed to invalid parameter", bank, address, StringUtil.toString(data, "NULL"), "********", (epc == null ? "NULL" : epc));
			return ResultCode.InvalidParameter;
		}

		if ((data.length() <= 0) || (data.length() > MAX_WRITE_DATA_LEN)) {
			ATLog.e(TAG, "ERROR. blockWrite(%s, %d, [%s], [%s], [%s]) - Failed to invalid write data length", bank, address, StringUtil.toString(data, "NULL"), "********", (epc == null ? "NULL" : epc));
			return ResultCode.InvalidParameter;
		}

		mTagAccess = null;
		mIsCanceled = false;

		// Set Parameter
		try {
			setTagAccessParam(false, epc);
		} catch (ATRfidReaderException e) {
			ATLog.e(TAG, e, "ERROR. blockWrite(%s, %d, [%s], [%s], [%s]) - Failed to set tag access parameter [%s]", bank, address, StringUtil.toString(data, "NULL"), "********", (epc == null ? "NULL" : epc), e.getCode());
			return ResultCode.InvalidParameter;
		}

		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_DESC_CFG, 0x07);

		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_BANK, bank.getValue());			// Bank
		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_PTR, address);			// Address

		// Word Count
		int count = (int)Math.ceil((double)data.length()/4.0);
		// count is in words with the same rounding as writeMemory; nine characters give 3 words
		// and twelve padded characters.
		String writeData = StringUtil.padRight(data, (count * DWORD_LEN), '0');
		mProtocol.writeMacRegister(MacRegister.HST_TAGACC_CNT, count);				// Word Count

		// Data
		int datCnt = 0;
		boolean bValid = true;
		// datCnt advances by two per register, so ceil(count / 2) registers are written; with
		// count 3, register 0 gets words 0 and 1 and register 1 gets word 2 alone.
		for (int selCnt = 0; (selCnt < MAX_WRITE_SEL) && bValid; selCnt++) {
			mProtocol.writeMacRegister(MacRegister.HST_TAGWRDAT_SEL, selCnt);

			for (int regCnt = 0; (regCnt < MAX_WRITE_INDEX) && bValid; regCnt++) {
				// Word (Low)
				int value;
				if (datCnt < count) {
					int pos = datCnt * WORD_LEN;
					try {
						// The even word goes in the low 16 bits, masked so its sign does not spill
						// into the high half.
						value = HexUtil.toShort(writeData, pos) & 0xffff;
					} catch (Exception e) {
						ATLog.e(TAG, e, "ERROR. Invalid Data Fomat ([%s])", StringUtil.toString(writeData, "NULL"));
						return ResultCode.InvalidParameter;
					}

				} else {
					value = 0;
					bValid = false;
				}

				// Word (High)
				datCnt++;
				if (datCnt < count) {
					int pos = datCnt * WORD_LEN;
					try {
						// The odd word is shifted into the high 16 bits; the shift drops the
						// sign-extension bits, so the sum equals a bitwise OR of the two halves.
						value = value + (int)(HexUtil.toShort(writeData, pos) << 16);
					} catch (Exception e) {
						ATLog.e(TAG, e, "ERROR. Invalid Data Fomat ([%s])", StringUtil.toString(writeData, "NULL"));
						return ResultCode.InvalidParameter;
					}
				} else {
					bValid = false;
				}

				// After a register whose high word was missing or was the last word, bValid is
				// false and the loops stop.
				datCnt++;
				if (datCnt >= count) {
					bValid = false;
				}

				MacRegister macReg = MacRegister.valueOf(MacRegister.HST_TAGWRDAT_0.getValue() + regCnt);

				mProtocol.writeMacRegister(macReg, value);
			}
		}

		// Password
		try {
			mProtocol.writeMacRegister(MacRegister.HST_TAGACC_ACCPWD, HexUtil.toInteger(password));
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. blockWrite(%s, %d, [%s], [%s], [%s]) - Invalid password Fomat", bank, address, StringUtil.toString(data, "NULL"), "********", (epc == null ? "NULL" : epc));
			return ResultCode.InvalidParameter;
		}

		try {
			requestCommand(MacCommand.CMD_18K6CBLOCKWRITE);
		} catch (ATRfidReaderException e) {
			ATLog.e(TAG, e, "ERROR. blockWrite(%s, %d, [%s], [%s], [%s]) - Failed to request command [%s]",
					bank, address, StringUtil.toString(data, "NULL"), "********", (epc == null ? "NULL" : epc), e.getCode());
			return e.getCode();
		}

		mOperationTick = SystemClock.elapsedRealtime();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. blockWrite(%s, %d, [%s], [%s], [%s])",
					bank, address, StringUtil.toString(data, "NULL"), "********", (epc == null ? "NULL" : epc));
		}

		return ResultCode.NoError;
	}

	/**
	 * Cancels whatever runs: the flag stops onCommandEnd from retrying, the watchdog is joined and
	 * dropped, and the protocol is told to end the command only when one is outstanding.
	 * mLastCommand itself is left for onCommandEnd to clear, and the result is always NoError.
	 */
	public ResultCode stopOperation() {
		synchronized (mProtocol) {
			mIsCanceled = true;
			endOperation();

			if (mLastCommand != MacCommand.CMD_NONE) {
				mProtocol.endCommand();
			}
			if (GlobalData.isLog(LEVEL)) {
				ATLog.i(TAG, "INFO. stopOperation()");
			}
		}
		return ResultCode.NoError;
	}

	/**
	 * Touches no register or field; it only logs and reports success.
	 */
	public ResultCode defaultProperties() {
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. defaultProperties()");
		}
		return ResultCode.NoError;
	}

	public int getPowerLevel() {
		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getPowerLevel() - [%d]", mPowerLevel);
		}
		return mPowerLevel;
	}

	/**
	 * Stored without checking mPowerRange; written to HST_ANT_DESC_RFPOWER at the next inventory
	 * or access setup.
	 */
	public void setPowerLevel(int power){
		mPowerLevel = power;

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setPowerLevel(%d)", power);
		}
	}

	public int getAntennaCycleCount() {
		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getAntennaCycleCount() - [%d]", mAntCycles);
		}

		return mAntCycles;
	}

	/**
	 * Keeps only the low 16 bits, so 0x12345 is stored as 0x2345.
	 */
	public void setAntennaCycleCount(int cycle) {
		mAntCycles = (cycle & 0xffff);

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setAntennaCycleCount(%d)", mAntCycles);
		}
	}

	public int getDWellTime() {
		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getDWellTime() - [%d]", mDWellTime);
		}
		return mDWellTime;
	}

	/**
	 * Cached only; setInventoryParam writes it, while setTagAccessParam leaves the module's dwell
	 * register as last written.
	 */
	public void setDWellTime(int time) {
		mDWellTime = time;

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setDWellTime(%d)", mDWellTime);
		}
	}

	public int getInventoryRoundCount() {
		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getInventoryRoundCount() - [%d]", mInvCount);
		}

		return mInvCount;
	}

	/**
	 * Cached only, and like dwell time it is sent only by setInventoryParam.
	 */
	public void setInventoryRoundCount(int count) {
		mInvCount = count;
		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryRoundCount(%d)", mInvCount);
		}
	}

	/**
	 * Unlike the cached settings, inventory on-time and the idle time below are read and written
	 * directly on the module register.
	 */
	public int getInventoryTime() throws ATRfidReaderException {
		int value = mProtocol.readMacRegister(MacRegister.HST_PROTSCH_TXTIME_ON);

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getInventoryTime() - [%d]", value);
		}

		return value;
	}

	public void setInventoryTime(int time) throws ATRfidReaderException {
		mProtocol.writeMacRegister(MacRegister.HST_PROTSCH_TXTIME_ON, time);

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryTime(%d)", time);
		}
	}

	public int getIdleTime() throws ATRfidReaderException {
		int value = mProtocol.readMacRegister(MacRegister.HST_PROTSCH_TXTIME_OFF);

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getIdleTime() - [%d]", value);
		}

		return value;
	}

	public void setIdleTime(int time) throws ATRfidReaderException {
		mProtocol.writeMacRegister(MacRegister.HST_PROTSCH_TXTIME_OFF, time);

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setIdleTime(%d)", time);
		}
	}

	/**
	 * Translates the cached query select field; All and All1 both read as All, and an unmatched
	 * value falls back to All.
	 */
	public SelectFlagType getSelectFlag() throws ATRfidReaderException {
		SelectFlagType value = SelectFlagType.All;

		switch (mQueryCfg.getSel()) {
			case All:
			case All1:
				value = SelectFlagType.All;
				break;
			case SL:
				value = SelectFlagType.Assert;
				break;
			case NotSL:
				value = SelectFlagType.Deassert;
				break;
		}

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getSelectFlag() - [%s]", value);
		}

		return value;
	}

	/**
	 * Edits only mQueryCfg; selecting All always stores HstQueryCfgSel.All, never All1.
	 */
	public void setSelectFlag(SelectFlagType value) throws ATRfidReaderException{
		switch (value) {
			case All:
				mQueryCfg.setSel(HstQueryCfgSel.All);
				break;
			case Deassert:
				mQueryCfg.setSel(HstQueryCfgSel.NotSL);
				break;
			case Assert:
				mQueryCfg.setSel(HstQueryCfgSel.SL);
				break;
		}

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setSelectFlag(%s)", value);
		}
	}

	/**
	 * Reads the session from the cached query image, not the module; S0 is returned if no case
	 * matches.
	 */
	public InventorySession getInventorySession() throws ATRfidReaderException {
		InventorySession value = InventorySession.S0;

		switch (mQueryCfg.getSession()) {
			case S0:
				value = InventorySession.S0;
				break;
			case S1:
				value = InventorySession.S1;
				break;
			case S2:
				value = InventorySession.S2;
				break;
			case S3:
				value = InventorySession.S3;
				break;
		}

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getInventorySession() - [%s]", value);
		}

		return value;
	}

	/**
	 * Cached only; the session reaches the module inside HST_QUERY_CFG at the next command setup.
	 */
	public void setInventorySession(InventorySession value) throws ATRfidReaderException {
		switch (value) {
			case S0:
				mQueryCfg.setSession(HstQueryCfgSession.S0);
				break;
			case S1:
				mQueryCfg.setSession(HstQueryCfgSession.S1);
				break;
			case S2:
				mQueryCfg.setSession(HstQueryCfgSession.S2);
				break;
			case S3:
				mQueryCfg.setSession(HstQueryCfgSession.S3);
				break;
		}

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventorySession(%s)", value);
		}
	}

	/**
	 * A nonzero flip flag in algorithm 2 means AB whatever the stored target; otherwise the query
	 * target picks A or B.
	 */
	public InventoryTarget getInventoryTarget() throws ATRfidReaderException {
		InventoryTarget value = InventoryTarget.A;

		if (mInvAlg2.getFlipAB() > 0) {
			value = InventoryTarget.AB;

		} else {
			if (mQueryCfg.getTarget() == HstQueryCfgTarget.A) {
				value = InventoryTarget.A;
			} else {
				value = InventoryTarget.B;
			}
		}

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getInventoryTarget() - [%s]", value);
		}

		return value;
	}

	/**
	 * AB is stored as target A with flip enabled, the combination getInventoryTarget reads back as
	 * AB.
	 */
	public void setInventoryTarget(InventoryTarget value) throws ATRfidReaderException {
		switch (value) {
			case A:
				mQueryCfg.setTarget(HstQueryCfgTarget.A);
				mInvAlg2.setFlipAb(0);
				break;
			case B:
				mQueryCfg.setTarget(HstQueryCfgTarget.B);
				mInvAlg2.setFlipAb(0);
				break;
			case AB:
				mQueryCfg.setTarget(HstQueryCfgTarget.A);
				mInvAlg2.setFlipAb(1);
				break;
		}

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryTarget(%s)", value);
		}
	}

	/**
	 * Reads the auto-select bit of the cached inventory configuration, not the module.
	 */
	public boolean getUseSelectionMask() throws ATRfidReaderException {
		boolean value = mInvCfg.isAutoSel();

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getUseSelectionMask() - [%s]", value);
		}

		return value;
	}

	public void setUseSelectionMask(boolean enable) throws ATRfidReaderException {
		mInvCfg.setAutoSel(enable);

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setUseSelectionMask(%s)", enable);
		}
	}

	/**
	 * Reads one mask slot straight from the module: the descriptor word splits into used (bit 0),
	 * target (bits 1-3), action (bits 4-6) and truncate (bit 7), and bank, pointer, length and
	 * mask bytes are read only for a used slot.
	 */
	public SelectionMask6c getSelectionMask(int index) throws ATRfidReaderException {
		SelectionMask6c mask = new SelectionMask6c();

		// The selector must be written first; the descriptor, bank, pointer, length and mask
		// registers then refer to that slot.
		mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_DESC_SEL, index);

		int reg = mProtocol.readMacRegister(MacRegister.HST_TAGMSK_DESC_CFG);

		mask.setUsed((reg & 0x01) > 0);
		mask.setTarget(MaskTargetType.valueOf((reg >> 1) & 0x07));
		mask.setAction(MaskActionType.valueOf((reg >> 4) & 0x07));
		mask.setTruncate(((reg >> 7) & 0x01) > 0);

		if (mask.isUsed()) {
			reg = mProtocol.readMacRegister(MacRegister.HST_TAGMSK_BANK);
			mask.setBank(BankType.valueOf(reg & 0x03));

			reg = mProtocol.readMacRegister(MacRegister.HST_TAGMSK_PTR);
			mask.setPointer(reg);

			reg = mProtocol.readMacRegister(MacRegister.HST_TAGMSK_LEN);
			mask.setLength(reg & 0xff);

			// Length is in bits and the byte count rounds up, so a 12-bit mask reads 2 bytes and a
			// 33-bit mask 5.
			int maskLen = (int)Math.ceil((double)mask.getLength() / (double)BYTE_BIT);
			byte[] maskArray = new byte[maskLen];

			MacRegister regStart = MacRegister.HST_TAGMSK_0_3;

			// Bytes come out of each 32-bit mask register low byte first, with a new register read
			// every fourth byte; bytes 0-3 come from HST_TAGMSK_0_3 and byte 4 from the next
			// register.
			for (int i=0; i<maskLen; i++) {
				if ((i % 4) == 0) {
					MacRegister newReg = MacRegister.valueOf(regStart.getValue() + (i / 4));
					reg = mProtocol.readMacRegister(newReg);
				}

				maskArray[i] = (byte)(reg & 0xff);
				reg = reg >> 8;
			}

			mask.setMask(HexUtil.toHexString(maskArray, maskLen));
		}

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getSelectionMask(%d) - [%s]", index, mask);
		}

		return mask;
	}

	/**
	 * Writes one mask slot; an unused mask clears only the descriptor word and leaves the slot's
	 * other registers as they were.
	 */
	public void setSelectionMask(int index, SelectionMask6c mask) throws ATRfidReaderException {
		mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_DESC_SEL, index);

		if (mask.isUsed() == false) {
			mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_DESC_CFG, 0);
			return;
		}

		// The descriptor word uses the layout getSelectionMask decodes, with bit 0 forced on;
		// target 2, action 1 and truncate off give 1 | 4 | 16 = 0x15.
		int value = (1
				| ((mask.getTarget().getValue() & 0x07) << 1)
				| ((mask.getAction().getValue() & 0x07) << 4)
				| ((mask.getTruncate() ? 1 : 0) << 7));

		mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_DESC_CFG, value);

		value = (mask.getBank().getValue() & 0x03);
		mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_BANK, value);

		value = mask.getPointer();
		mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_PTR, value);

		value = mask.getLength() & 0xff;
		mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_LEN, value);

		byte[] maskArray = null;

		try {
			maskArray = HexUtil.toBytes(mask.getMask());
		} catch (Exception e) {
			ATLog.e(TAG, e, "INFO. setSelectionMask(%d, [%s]) - Invalid selection mask parameter", index, mask);
			throw new ATRfidReaderException(ResultCode.InvalidParameter);
		}

		// The mask hex must decode to at most 32 bytes, the size of this zero-filled buffer; bytes
		// past the decoded mask stay zero.
		byte[] bytes = new byte[32];
		System.arraycopy(maskArray, 0, bytes, 0, maskArray.length);

		// value still holds the bit length here, so the bytes sent round up to whole registers: 40
		// bits give ceil(1.25) * 4 = 8 bytes, two registers, and a zero length sends none.
		int maskLen = (int)Math.ceil((double)value / 32.0) * 4;
		MacRegister regStart = MacRegister.HST_TAGMSK_0_3;

		// Packs four bytes little-endian into each register and writes it when the fourth byte
		// lands, the reverse of the read order in getSelectionMask.
		for (int i=0; i<maskLen; i++) {
			int offset = i % 4;
			if (offset == 0) {
				value = 0;
			}

			value = value | ((bytes[i] & 0xff) << (offset * 8));

			if (offset == 3) {
				MacRegister newReg = MacRegister.valueOf(regStart.getValue() + (i / 4));
				mProtocol.writeMacRegister(newReg, value);
			}
		}

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setSelectionMask(%d, [%s])", index, mask);
		}
	}

	/**
	 * Collects only slots whose used bit is set, so a list position can differ from the slot
	 * number when earlier slots are empty.
	 */
	public SelectionMask6cList getSelectionMaskList() throws ATRfidReaderException {
		SelectionMask6cList list = new SelectionMask6cList();

		for (int index=0; index<MAX_SELECTION_MASK_COUNT; index++) {
			mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_DESC_SEL, index);

			int reg = mProtocol.readMacRegister(MacRegister.HST_TAGMSK_DESC_CFG);

			if ((reg & 0x01) > 0) {
				SelectionMask6cItem mask = new SelectionMask6cItem();
				mask.setTarget(MaskTargetType.valueOf((reg >> 1) & 0x07));
				mask.setAction(MaskActionType.valueOf((reg >> 4) & 0x07));
				mask.setTruncate(((reg >> 7) & 0x01) > 0);

				reg = mProtocol.readMacRegister(MacRegister.HST_TAGMSK_BANK);
				mask.setBank(BankType.valueOf(reg & 0x03));

				reg = mProtocol.readMacRegister(MacRegister.HST_TAGMSK_PTR);
				mask.setPointer(reg);

				reg = mProtocol.readMacRegister(MacRegister.HST_TAGMSK_LEN);
				mask.setLength(reg & 0xff);

				int maskLen = (int)Math.ceil((double)mask.getLength() / (double)BYTE_BIT);
				byte[] maskArray = new byte[maskLen];

				MacRegister regStart = MacRegister.HST_TAGMSK_0_3;

				for (int i=0; i<maskLen; i++) {
					if ((i % 4) == 0) {
						MacRegister newReg = MacRegister.valueOf(regStart.getValue() + (i / 4));
						reg = mProtocol.readMacRegister(newReg);
					}

					maskArray[i] = (byte)(reg & 0xff);
					reg = reg >> 8;
				}

				mask.setMask(HexUtil.toHexString(maskArray, maskLen));
				list.add(mask);
			}
		}

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getSelectionMaskList() - [%s]", list);
		}

		return list;
	}

	/**
	 * Writes list items into slots from 0 up and clears the descriptor of each remaining slot up
	 * to MAX_SELECTION_MASK_COUNT; items past that count are not written.
	 */
	public void setSelectionMaskList(SelectionMask6cList maskList) throws ATRfidReaderException {
		for (int index=0; index<MAX_SELECTION_MASK_COUNT; index++) {
			mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_DESC_SEL, index);

			if (index < maskList.size()) {
				SelectionMask6cItem mask = maskList.get(index);

				int value = (1
						| ((mask.getTarget().getValue() & 0x07) << 1)
						| ((mask.getAction().getValue() & 0x07) << 4)
						| ((mask.getTruncate() ? 1 : 0) << 7));

				mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_DESC_CFG, value);

				value = (mask.getBank().getValue() & 0x03);
				mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_BANK, value);

				value = mask.getPointer();
				mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_PTR, value);

				value = mask.getLength() & 0xff;
				mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_LEN, value);

				byte[] maskArray = null;

				try {
					maskArray = HexUtil.toBytes(mask.getMask());
				} catch (Exception e) {
					ATLog.e(TAG, e, "INFO. setSelectionMaskList([%s]) - Invalid selection mask parameter", maskList);
					throw new ATRfidReaderException(ResultCode.InvalidParameter);
				}

				// Here the size comes from the decoded byte count rather than the length field,
				// rounded up to whole 4-byte registers: 5 bytes give ceil(40 / 32) * 4 = 8 bytes.
				int maskLen = (int)Math.ceil(((double)maskArray.length * (double)BYTE_BIT) / (double)DWORD_BIT) * 4;
				byte[] bytes = new byte[maskLen];
				System.arraycopy(maskArray, 0, bytes, 0, maskArray.length);

				MacRegister regStart = MacRegister.HST_TAGMSK_0_3;

				for (int i=0; i<maskLen; i++) {
					int offset = (i % 4);
					if (offset == 0) {
						value = 0;
					}

					value = value | ((bytes[i] & 0xff) << (offset * 8));

					if (offset == 3) {
						MacRegister newReg = MacRegister.valueOf(regStart.getValue() + (i / 4));
						mProtocol.writeMacRegister(newReg, value);
					}
				}

			} else {
				mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_DESC_CFG, 0);
			}
		}

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setSelectionMaskList([%s])", maskList);
		}
	}

	/**
	 * 현재 설정된 Global Band 불러오기
	 * */
	public GlobalBandType getGlobalBand() throws ATRfidReaderException {
		// The band is the OEM word at address 172, the same word setGlobalBand writes; any failure
		// to read or map it is logged and reported as Vietnam instead of thrown.
		GlobalBandType value;

		try {
			int read = mProtocol.readOemData(172);
			value = GlobalBandType.valueOf(read);
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. getGlobalBand() - Failed to get global band");
			return GlobalBandType.Vietnam;
		}

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getGlobalBand() - [%s]", value);
		}

		return value;
	}

	/**
	 * Global Band 설정
	 * */
	public boolean setGlobalBand(GlobalBandType band) throws ATRfidReaderException {

		// Picks a base value, a channel count and two spacing values for the band, stores the band
		// in OEM word 172, then rewrites the OEM channel table of MAX_FREQ_CHANNEL_COUNT slots,
		// reading each word back. A mismatched read-back makes the result false but the remaining
		// entries are still written; an unlisted band throws InvalidParameter before any OEM
		// write.
		int value;
		// Defaults for bands that set only some values: 10 channels, slot step 2 and high-word
		// spacing 24; Hongkong, Vietnam, Thailand and Singapore keep all three.
		int channelCount = 10;
		int channelSpacing = 2;
		int spacing = 24;

		// Slot-to-channel table for the shuffled bands; entries left at 0xff mark slots without a
		// channel.
		int[] table = new int[MAX_FREQ_CHANNEL_COUNT];

		switch (band) {

			case China:
				value = 7365;
				channelCount = 16;
				channelSpacing = 2;
				spacing = 48;
				break;

			case India:
				value = 8651;
				channelCount = 4;
				channelSpacing = 6;
				spacing = 60;
				break;

			case Europe: // Europe
				value = 8657;
				channelCount = 4;
				channelSpacing = 6;
				spacing = 60;
				break;
			case SouthAfrica:
				value = 9156;
				channelCount = 17;
				spacing = 60;
				break;
			case Morocco:
				value = 8677;
				channelCount = 2;
				spacing = 60;
				break;
			case Europe_B1: // Europe
				value = 8651;
				channelCount = 3;
				spacing = 60;
				break;
			case Europe_B2: // Europe
				value = 8657;
				spacing = 60;
				break;
			case Europe_B3: // Europe
				value = 8677;
				channelCount = 2;
				spacing = 60;
				break;
			case NorthAmerica: // 미국
				value = 3611;
				channelCount = MAX_FREQ_CHANNEL_COUNT;
				break;

			case Japan1W: // Japan
				value = 9168;
				channelCount = 21;
				spacing = 60;

				// Japan bands also write OEM word 171, 0x3f for Japan1W and 0x00 for the two
				// lower-power variants, before the band itself is stored.
				mProtocol.writeOemData(171, 0x3f);
				break;

			case Japan250mW: // Japan : 250mW
				value = 9168;
				channelCount = 34;
				spacing = 60;

				mProtocol.writeOemData(171, 0x00);
				break;

			case Japan125mW: // Japan : 125mW
				value = 9168;
				channelCount = 34;
				spacing = 60;

				mProtocol.writeOemData(171, 0x00);
				break;

			case Korea:
				value = 9173;
				channelCount = 6;
				channelSpacing = 6;
				spacing = 60;
				break;

			case Australia:
				value = 3681;
				channelCount = 12;
				break;

			case Newzealand:
				value = 3689;
				channelCount = 11;
				break;

			case Taiwan:
				value = 3689;
				channelCount = 12;
				break;

			case Hongkong:
				value = 3680;
				break;

			case Malaysia:
				value = 3677;
				channelCount = 8;
				break;

			case Thailand:
			case Singapore:
				value = 3681;
				break;

			case Indonesia:
				value = 3693;
				channelCount = 4;
				break;

			case Philippines:
				value = 3673;
				channelCount = 4;
				break;

			case Vietnam:
				value = 3681;
				break;

			case Peru:
				value = 3661;
				channelCount = 25;
				break;

			case Brazil:
				value = 3611;
				channelCount = 50;
				break;

			case Uruguay:
				value = 3665;
				channelCount = 23;
				break;

			case Israel:
				value = 3665;
				channelCount = 1;
				break;

			default:
				ATLog.e(TAG, String.format("ERROR. setGlobalBand(%s) - Failed to invalid parameter", band));
				throw new ATRfidReaderException(ResultCode.InvalidParameter);
		}

		boolean result = true;

		// Stored before the table, so getGlobalBand reads the new band even if a table read-back
		// later mismatches.
		mProtocol.writeOemData(172, band.getValue());

		if (band == GlobalBandType.Europe || band == GlobalBandType.Japan125mW || band == GlobalBandType.Japan1W || band == GlobalBandType.Japan250mW) {
		}

        // Japan bands use a fixed, unshuffled layout: within channelCount only slots 0, 6, 12 and
        // 18-33 get a channel, with frequency word i * channelSpacing + value; Japan1W with 21
        // channels enables 6 slots and the two 34-channel variants enable 19.
        if (band == GlobalBandType.Japan125mW || band == GlobalBandType.Japan1W || band == GlobalBandType.Japan250mW) {
            for (int i = 0; i < MAX_FREQ_CHANNEL_COUNT; i++) {
                if (i < channelCount) {
					if (i == 0 || i == 6 || i == 12 || (i >= 18 && i <= 33)) {
						// Each slot owns three consecutive OEM words from 0xBC: the enable word (3
						// for a slot with a channel, 1 otherwise), the frequency word and a fixed
						// third word; slot 2 uses 0xC2, 0xC3 and 0xC4.
						int addr = (0xBC + (i * 0x03));
						mProtocol.writeOemData(addr, (3));
                        int check = mProtocol.readOemData(addr);
						if (check != 3) {
							ATLog.e(TAG, String.format("DEBUG. Invalid Value -  : Addr(x%x) , set(x%x) , get(x%x)" , addr, 3, check));
							result = false;
                        }

						// Frequency entry: base + slot * spacing, spacing value in the high word
						int freq = (i * channelSpacing + value) | (spacing << 16);
						// The frequency word puts base plus slot step in the low half and spacing
						// from bit 16 up; Japan slot 6 gives 6 * 2 + 9168 = 9180 with 60 << 16,
						// i.e. 0x003C23DC.
						addr = (0xBD + (i * 0x03));
						mProtocol.writeOemData(addr, freq);
						check = mProtocol.readOemData(addr);
						if (check != freq) {
							ATLog.e(TAG, String.format("DEBUG. Invalid Value -  : Addr(x%x) , set(x%x) , get(x%x)" , addr, freq, check));
							result = false;
						}

						addr = (0xBE + (i * 0x03));
						mProtocol.writeOemData(addr, (0x14070100));
						check = mProtocol.readOemData(addr);
						if (check != 0x14070100) {
							ATLog.e(TAG, String.format("DEBUG. Invalid Value -  : Addr(x%x) , set(x%x) , get(x%x)" , addr, 0x14070100, check));
							result = false;
						}

					} else {
                        int addr = (0xBC + (i * 0x03));
						mProtocol.writeOemData(addr, (1));
						int check = mProtocol.readOemData(addr);
						if (check != 1) {
							ATLog.e(TAG, String.format("DEBUG. Invalid Value -  : Addr(x%x) , set(x%x) , get(x%x)" , addr, 1, check));
							result = false;
                        }

					}

                } else {
                    // Slots at or past channelCount get the same enable word as skipped slots, so
                    // each of the 50 entries is rewritten.
                    int addr = (0xBC + (i * 0x03));
					mProtocol.writeOemData(addr, (1));
					int check = mProtocol.readOemData(addr);
					if (check != (1)) {
						ATLog.e(TAG, String.format("DEBUG. Invalid Value -  : Addr(x%x) , set(x%x) , get(x%x)" , addr, 1, check));
						result = false;
                    }
                }
            }

        } else {
			// Other bands get a random order: table[0..channelCount-1] becomes a shuffle of
			// 0..channelCount-1 and the remaining entries stay 0xff.
			Random rnd = new Random();

			// 채널 테이블 초기화
			for (int i = 0; i < MAX_FREQ_CHANNEL_COUNT; i++) {
				table[i] = 0xff;
			}

			for (int i = 0; i < channelCount; i++) {
				boolean exist = false;
				// A draw already present earlier in the table is rejected by stepping i back and
				// drawing again, so each channel number appears once; with channelCount 1 the only
				// possible draw is 0.
				int channel = (rnd.nextInt(MAX_FREQ_CHANNEL_COUNT) % channelCount);

				for (int j = 0; j < i; j++) {
					if (table[j] == channel) {
						exist = true;
						break;
					}
				}

				if (exist) {
					i = i - 1;
					continue;
				}

				table[i] = channel;
			}

			// 채널 테이블 확인
			if (GlobalData.isLog(LEVEL)) {
				ATLog.d(TAG, "DEBUG. Channel Table");
			}
			for (int i = 0; i < MAX_FREQ_CHANNEL_COUNT; i++) {
				if (GlobalData.isLog(LEVEL)) {
					ATLog.d(TAG, String.format("DEBUG. %2d : %d", i, table[i]));
				}
			}

			// Brazil fills all 50 slots; table entries 10 to 24 get enable value 1 and keep their
			// old frequency words, and every other entry gets 3 plus its frequency and third
			// words.
			if (band == GlobalBandType.Brazil) {
				for (int i = 0; i < MAX_FREQ_CHANNEL_COUNT; i++) {
					int en;
					if (table[i] > 9 && table[i] < 25) {
						en = 0x01;
					} else {
						en = 0x03;
					}

					int addr = (0xBC + (i * 0x03));
					mProtocol.writeOemData(addr, (en));
                    int check = mProtocol.readOemData(addr);
                    if (check != en) {
                        ATLog.e(TAG, String.format("DEBUG. Invalid Value -  : Addr(x%x) , set(x%x) , get(x%x)" , addr, en, check));
                        result = false;
                    }

					if (table[i] <= 9 || table[i] >= 25) {
						addr = (0xBD + (i * 0x03));
						int freq = (table[i] * channelSpacing + value) | (spacing << 16);
						mProtocol.writeOemData(addr, freq);
						check = mProtocol.readOemData(addr);
						if (check != freq) {
							ATLog.e(TAG, String.format("DEBUG. Invalid Value -  : Addr(x%x) , set(x%x) , get(x%x)" , addr, freq, check));
							result = false;
                        }

						addr = (0xBE + (i * 0x03));
						mProtocol.writeOemData(addr, (0x14070100));
						check = mProtocol.readOemData(addr);
						if (check != 0x14070100) {
							ATLog.e(TAG, String.format("DEBUG. Invalid Value -  : Addr(x%x) , set(x%x) , get(x%x)" , addr, 0x14070100, check));
							result = false;
                        }
					}
				}

			} else {
				// Slots holding a table entry get enable value 3 and their frequency word; 0xff
				// slots get 1 and nothing else. Korea entry 2, for example, gives 2 * 6 + 9173 =
				// 9185 with 60 << 16, i.e. 0x003C23E1.
				for (int i = 0; i < MAX_FREQ_CHANNEL_COUNT; i++) {
					int en = 0x01;

					if (table[i] == 0xff) {
						en = 0x01;
					} else {
						en = 0x03;
					}

					int addr = (0xBC + (i * 0x03));
					mProtocol.writeOemData(addr, (en));
					int check = mProtocol.readOemData(addr);
					if (check != en) {
						ATLog.e(TAG, String.format("DEBUG. Invalid Value -  : Addr(x%x) , set(x%x) , get(x%x)" , addr, en, check));
						result = false;
                    }

					if (table[i] != 0xff) {
						addr = (0xBD + (i * 0x03));
						int freq = (table[i] * channelSpacing + value) | (spacing << 16);
						mProtocol.writeOemData(addr, freq);
						check = mProtocol.readOemData(addr);
						if (check != freq) {
							ATLog.e(TAG, String.format("DEBUG. Invalid Value -  : Addr(x%x) , set(x%x) , get(x%x)" , addr, freq, check));
							result = false;
                        }

						if (band == GlobalBandType.Europe || band == GlobalBandType.India) {
							mProtocol.writeOemData(0xBE, 0x14070300);
						}


						addr = (0xBE + (i * 0x03));
						mProtocol.writeOemData(addr, (0x14070100));
						check = mProtocol.readOemData(addr);
						if (check != 0x14070100) {
							ATLog.e(TAG, String.format("DEBUG. Invalid Value -  : Addr(x%x) , set(x%x) , get(x%x)" , addr, 0x14070100, check));
							result = false;
                        }
					}
				}
			}
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, String.format("INFO. setGlobalBand(%s)", band));
		}

		return result;

	}

	/**
	 * 사용 주파수 채널 개수
	 */
	public int getFreqChannelCount() throws ATRfidReaderException {
		// Builds the channel cache on first use; a failure while building is rethrown as
		// InvalidInstance.
		if (mFreqChannels == null) {
			try {
				getFreqChannel();
			} catch (ATRfidReaderException e) {
				ATLog.e(TAG, e, "ERROR. getFreqChannelCount() - Failed to invalid freq channel array");
				throw new ATRfidReaderException(ResultCode.InvalidInstance);
			}
		}

		int count = mFreqChannels.length;

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getFreqChannelCount() - [%d]", count);
		}

		return count;
	}

	public boolean isUseFreqChannel(int index) throws ATRfidReaderException {
		if (mFreqChannels == null) {
			try {
				getFreqChannel();

			} catch (ATRfidReaderException e) {
				ATLog.e(TAG, "ERROR. isUseFreqChannel(%d) - Failed to invalid freq channel array", index);
				throw new ATRfidReaderException(ResultCode.InvalidInstance);
			}
		}

		// Indexes refer to positions in the frequency-sorted cache, not to hardware slot numbers.
		if ((index >= mFreqChannels.length) || (index < 0)) {
			ATLog.e(TAG, "ERROR. isUseFreqChannel(%d) - Failed to invalid parameter", index);
			throw new ATRfidReaderException(ResultCode.InvalidParameter);
		}

		boolean result = mFreqChannels[index].isUse();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. isUseFreqChannel(%d) - [%s]", index, result);
		}

		return result;
	}

	public void setUseFreqChannel(int index, boolean use) throws ATRfidReaderException {
		if (mFreqChannels == null) {
			try {
				getFreqChannel();

			} catch (ATRfidReaderException e) {
				ATLog.e(TAG, "ERROR. setUseFreqChannel(%d, %s) - Failed to invalid freq channel array", index, use);
				throw new ATRfidReaderException(ResultCode.InvalidInstance);
			}
		}

		if ((index >= mFreqChannels.length) || (index < 0)) {
			ATLog.e(TAG, "ERROR. setUseFreqChannel(%d, %s) - Failed to invalid parameter", index, use);
			throw new ATRfidReaderException(ResultCode.InvalidParameter);
		}

		// The cached slot number maps the sorted index back to the hardware slot selected below.
		int slot = mFreqChannels[index].getSlot();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setUseFreqChannel - Index[%d], Ch[%d]", index, slot);
		}

		mProtocol.writeMacRegister(MacRegister.HST_RFTC_FRQCH_SEL, slot);
		mProtocol.writeMacRegister(MacRegister.HST_RFTC_FRQCH_CFG, (use ? 0x01 : 0x00));

		// The cache flag changes only when the read-back matches; on a mismatch the error is
		// logged and the call still returns normally.
		if (mProtocol.readMacRegister(MacRegister.HST_RFTC_FRQCH_CFG) == (use ? 0x01 : 0x00)) {
			mFreqChannels[index].setUse(use);

		} else {
			ATLog.e(TAG, "ERROR. Failed to set Freqeuncy Channel(%d, %s)", index, use);
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setUseFreqChannel(%d, %s)", index, use);
		}
	}

	/**
	 * Freqeuncy Channel 주파수 불러오기
	 * */
	public int getChannelFreq(int index) throws ATRfidReaderException {
		if (mFreqChannels == null) {
			try {
				getFreqChannel();

			} catch (ATRfidReaderException e) {
				ATLog.e(TAG, e, "ERROR. getChannelFreq(%d) - Failed to invalid freq channel array", index);
				throw new ATRfidReaderException(ResultCode.InvalidInstance);
			}
		}

		if ((index >= mFreqChannels.length) || (index < 0)) {
			ATLog.e(TAG, "ERROR. getChannelFreq(%d) - Failed to invalid parameter", index);
			throw new ATRfidReaderException(ResultCode.InvalidParameter);
		}

		// The frequency comes from the cache computed in getFreqChannel, not from a fresh register
		// read.
		int value = mFreqChannels[index].getFrequency();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getChannelFreq(%d) - [%d]", index, value);
		}

		return value;
	}

	/**
	 * Wrappers around the protocol's OEM access that add logging; failures surface through the
	 * return value, not exceptions.
	 */
	public boolean writeOemData(int address, int data) {
		if (!mProtocol.writeOemData(address, data)) {
			ATLog.e(TAG, "ERROR. writeOemData(0x%08X, %d) - Failed to write oem data", address, data);
			return false;
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. writeOemData(0x%08X, %d)", address, data);
		}

		return true;
	}

	public boolean writeOemData(int address, int[] data) {
		if (!mProtocol.writeOemData(address, data)) {
			ATLog.e(TAG, "ERROR. writeOemData(0x%08X, [%s]) - Failed to write oem data", address, StringUtil.getIntArray(data));
			return false;
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. writeOemData(0x%08X, [%s])", address, StringUtil.getIntArray(data));
		}

		return true;
	}

	public int readOemData(int address) {
		int value = mProtocol.readOemData(address);
		// A negative value is the failure signal checked here, and it is passed back to the caller
		// unchanged.
		if (value < 0) {
			ATLog.e(TAG, "ERROR. readOemData(0x%08X) - Failed to read oem data", address);
			return value;
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. readOemData(0x%08X) - [%d]", address, value);
		}

		return value;
	}

	public int[] readOemData(int address, int count) {
		int[] values = mProtocol.readOemData(address, count);
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. readOemData(0x%08X, %d) - [%s]", address, count, StringUtil.getIntArray(values));
		}
		return values;
	}

	/**
	 * Request MAC Command
	 * */
	private void requestCommand(MacCommand cmd) throws ATRfidReaderException {
		// Only one command at a time: a set mLastCommand throws Busy. It is set before
		// beginCommand so a second request sees it at once, even before onCommandBegin overwrites
		// it from the begin packet.
		if(mLastCommand != MacCommand.CMD_NONE) {
			ATLog.e(TAG, "ERROR. requestCommand(%s) - Failed to buzy [%s]", cmd, mLastCommand);
			throw new ATRfidReaderException(ResultCode.Busy);
		}

		mPrevCommand = mLastCommand;
		mLastCommand = cmd;

		synchronized (mProtocol) {
			mProtocol.beginCommand(cmd);
		}

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. requestCommand(%s)", cmd);
		}
	}

	/**
	 * Retry Command
	 * */
	private void retryCommand() throws ATRfidReaderException {
		// Reissues mLastCommand using the registers already loaded; with no command outstanding it
		// throws Busy, which the retry thread in onCommandEnd treats as the end of the command.
		if(mLastCommand == MacCommand.CMD_NONE) {
			ATLog.e(TAG, "ERROR. retryCommand() - Failed to retry [%s]", mLastCommand);
			throw new ATRfidReaderException(ResultCode.Busy);
		}

		synchronized (mProtocol) {
			mProtocol.beginCommand(mLastCommand);
		}

		if(GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. retryCommand() - [%s]", mLastCommand);
		}
	}

	/**
	 * Padright Logic
	 * */
	private String PadRight(String srcData) {
		// Appends '0' up to DEFAULT_PASSWORD_LENGTH; with eight or more characters the loop count
		// is zero or negative and the string comes back unchanged.
		String data = srcData;
		int length = DEFAULT_PASSWORD_LENGTH - data.length();
		for (int i=0; i < length; i++) {
			data = data + "0";
		}

		return data;
	}

	/**
	 * Get Max RF Power
	 * */
	private int getMaxRfPower() {
		// Maps the stored band to a power cap: Japan125mW 210, Japan250mW 240, Europe_B1 200,
		// Morocco, Philippines and Europe_B3 270, all others 300. Because getGlobalBand reports
		// read failures as Vietnam, such a failure also yields 300.
		int maxRf;
		try {
			GlobalBandType band = getGlobalBand();

			switch (band)
			{
				case Japan125mW:
					maxRf = MAX_RF_POWER_21dBm;
					break;
				case Japan250mW:
					maxRf = MAX_RF_POWER_24dBm;
					break;
				case Europe_B1:
					maxRf = MAX_RF_POWER_20dBm;
					break;
				case Morocco:
				case Philippines:
				case Europe_B3:
					maxRf = MAX_RF_POWER_27dBm;
					break;
				default:
					maxRf = MAX_RF_POWER_30dBm;
					break;
			}

		} catch (ATRfidReaderException e) {
			ATLog.e(TAG, e, "ERROR. getMaxRfPower() - Failed to load global band");
			maxRf = MAX_RF_POWER_30dBm;
		}

		ATLog.i(TAG, "INFO. getMaxRfPower() - Max Power : [%d]", maxRf);

		return maxRf;
	}

	/**
	 * Get Module Info
	 * */
	private void getModuleInfo() throws ATRfidReaderException {
		// Sleep
		SysUtil.sleep(RETRY_TIME);

		// Serial No 확인
		int retryCount = 0;
		// Polls the serial number: the count rises before each read, and an empty result beyond
		// MAX_RETRY_COUNT throws InvalidResponse, so there are at most six reads with 500 ms
		// sleeps between them.
		mSerialNo = "";

		while (mSerialNo.equals("")) {
			retryCount++;
			mSerialNo = mProtocol.getSerialNo();

			if(mSerialNo.equals("")){
				// Serial 확인 최대 횟수 초과시 Exception 발생
				if (retryCount > MAX_RETRY_COUNT) {
					ATLog.e(TAG, "ERROR. getModuleInfo() - Failed to get serial number [%d]", retryCount);
					throw new ATRfidReaderException(ResultCode.InvalidResponse);
				}

				// Sleep
				SysUtil.sleep(RETRY_TIME);
			}
		}

		ATLog.i(TAG, "INFO. getModuleInfo() - Serial No : [%s]", mSerialNo);

		// Module Version
		int version = mProtocol.readMacRegister(MacRegister.MAC_VER);

		// Module Target Info
		int targetInfo = (mProtocol.readMacRegister(MacRegister.MAC_INFO) & 0x0F);
		ATLog.i(TAG, "INFO. getModuleInfo() - Target Info : [%d]", targetInfo);

		String versionName = "";

		// Version 정보 저장

		if (mSerialNo.startsWith(SERIAL_NO_AT900MI) || (TARGET_R2000 == targetInfo)) {
			// The module family is chosen by serial prefix or by the MAC_INFO target nibble; the
			// R2000 family takes its power cap from the stored band and the R500 family a fixed
			// cap. A module matching neither keeps an empty name and the previous power range.
			versionName = VERSION_NAME_I2000;
			int maxRfPower = getMaxRfPower();
			mPowerRange = new RangeValue(MIN_RF_POWER, maxRfPower);

		// AT500S-1 모듈 인 경우
		} else if (mSerialNo.startsWith(SERIAL_NO_AT500S_1) || mSerialNo.startsWith(SERIAL_NO_ATM500S_1) || (TARGET_R500 == targetInfo)) {
			// XC1003 Handheld Device
			if (ATDeviceManager.getDeviceType() == ATDeviceType.XCRF1003) {
				versionName = VERSION_NAME_XC1003_1;

			} else {
				versionName = VERSION_NAME_AT500S_1;
			}

			mPowerRange = new RangeValue(MIN_RF_POWER, MAX_XC1003_RF_POWER);
		}

		// Firmware digits are the top three bytes of MAC_VER, so 0x01020300 formats as the name
		// followed by " v1.2.3"; Locale.US keeps the digits ASCII.
		mVersion = String.format(Locale.US, "%s v%d.%d.%d", versionName,
				(version >> 24) & 0xff,
				(version >> 16) & 0xff,
				(version >> 8) & 0xff);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getModuleInfo() - Version : [%s]", mVersion);
		}
	}

	/**
	 * Get Antenna Info
	 * */
	private void getAntennaInfo() throws ATRfidReaderException {
		// The cycle count is not read from the module; each init resets it to MAX_ANT_CYCLES,
		// replacing any value set earlier.
		mAntCycles = MAX_ANT_CYCLES;
		ATLog.i(TAG, "INFO. getAntennaInfo() - Antenna Cycles : [0x%08X]", mAntCycles);

		mDWellTime = mProtocol.readMacRegister(MacRegister.HST_ANT_DESC_DWELL);
		ATLog.i(TAG, "INFO. getAntennaInfo() - DWell Time : [%d]", mDWellTime);

		mInvCount = mProtocol.readMacRegister(MacRegister.HST_ANT_DESC_INV_CNT);
		ATLog.i(TAG, "INFO. getAntennaInfo() - Inventory Count : [0x%08X]", mInvCount);

		// The read power is clamped into mPowerRange, so a register value of 310 under a 100 to
		// 300 range becomes 300.
		mPowerLevel = mProtocol.readMacRegister(MacRegister.HST_ANT_DESC_RFPOWER);

		// Max Value 확인
		if (mPowerLevel > mPowerRange.getMax()) {
			mPowerLevel = mPowerRange.getMax();
		}

		// Min Value 확인
		if (mPowerLevel < mPowerRange.getMin()) {
			mPowerLevel = mPowerRange.getMin();
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getAntennaInfo() - Power Level : [%d]", mPowerLevel);
		}
	}

	/**
	 * Get Inventory Info
	 * */
	private void getInventoryInfo() throws ATRfidReaderException{
		// Seeds the cached register images from the module so later setters edit current values;
		// HST_INV_SEL is only logged, since the setup methods write it from the algorithm in
		// mInvCfg.
		int reg = mProtocol.readMacRegister(MacRegister.HST_QUERY_CFG);
		mQueryCfg.setValue(reg);
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getInventoryInfo() - Query Config : [%s] [0x%08X]", mQueryCfg, mQueryCfg.getValue());
		}

		reg = mProtocol.readMacRegister(MacRegister.HST_INV_CFG);
		mInvCfg.setValue(reg);
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getInventoryInfo() - Inventory Config : [%s] [0x%08X]", mInvCfg, mInvCfg.getValue());
		}

		reg = mProtocol.readMacRegister(MacRegister.HST_INV_SEL);
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getInventoryInfo() - Inventory Sel : [%s] [0x%08X]", reg, reg);
		}

		// Alogritm 0 설정 로드
		reg = mProtocol.readMacRegister(MacRegister.HST_INV_ALG_PARM_0);
		mInvAlg0.setValue(reg);
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getInventoryInfo() - Inventory Algorithm 0 : [%s] [0x%08X]", mInvAlg0, mInvAlg0.getValue());
		}

		// Alogritm 2 설정 로드
		reg = mProtocol.readMacRegister(MacRegister.HST_INV_ALG_PARM_2);
		mInvAlg2.setValue(reg);
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getInventoryInfo() - Inventory Algorithm 2 : [%s] [0x%08X]", mInvAlg2, mInvAlg2.getValue());
		}
	}

	/**
	 * Set Inventory Parameter
	 * */
	private void setInventoryParam() throws ATRfidReaderException {
		// Match-repeat 0 for continuous mode and 1 for a single pass; the value goes into mInvCfg
		// before mInvCfg is written below.
		if (mIsContinuousMode) {
			mInvCfg.setMatchRep(0);
		} else {
			mInvCfg.setMatchRep(1);
		}

		// Antenna Cycles
		mProtocol.writeMacRegister(MacRegister.HST_ANT_CYCLES, mAntCycles);
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryParam() - Antenna Cycles : [0x%08X]", mAntCycles);
		}

		mProtocol.writeMacRegister(MacRegister.HST_ANT_DESC_RFPOWER, mPowerLevel);
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryParam() - Power Level : [%d]", mPowerLevel);
		}

		mProtocol.writeMacRegister(MacRegister.HST_ANT_DESC_DWELL, mDWellTime);
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryParam() - DWell Time : [%d]", mDWellTime);
		}

		mProtocol.writeMacRegister(MacRegister.HST_ANT_DESC_INV_CNT, mInvCount);
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryParam() - Inventory Count : [0x%08X]", mInvCount);
		}

		mProtocol.writeMacRegister(MacRegister.HST_QUERY_CFG, mQueryCfg.getValue());
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryParam() - Query Config : [%s] [0x%08X]", mQueryCfg, mQueryCfg.getValue());
		}

		mProtocol.writeMacRegister(MacRegister.HST_INV_CFG, mInvCfg.getValue());
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryParam() - Inventory Config : [%s] [0x%08X]", mInvCfg, mInvCfg.getValue());
		}

		// The inventory selector takes the algorithm number held in the cached inventory
		// configuration.
		mProtocol.writeMacRegister(MacRegister.HST_INV_SEL, mInvCfg.getAlgorithm());
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryParam() - Inventory Sel : [0x%08X]", mInvCfg.getAlgorithm());
		}

		mProtocol.writeMacRegister(MacRegister.HST_INV_ALG_PARM_0, mInvAlg0.getValue());
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryParam() - Inventory Algorithm 0 : [%s] [0x%08X]", mInvAlg0, mInvAlg0.getValue());
		}

		// After the algorithm registers, EPC matching is switched off so a filter left by an
		// earlier tag access does not limit inventory.
		mProtocol.writeMacRegister(MacRegister.HST_INV_ALG_PARM_2, mInvAlg2.getValue());
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryParam() - Inventory Algorithm 2 : [%s] [0x%08X]", mInvAlg2, mInvAlg2.getValue());
		}

		// EPC Match Configuration 설정
		mProtocol.writeMacRegister(MacRegister.HST_INV_EPC_MATCH_CFG, 0);
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setTagAccessParam() - EPC Matching Configuration : [0x00000000]");
		}
	}

	/**
	 * Set Tag Access Parameter
	 * */
	private void setTagAccessParam(boolean multi, EpcMatchParam epc) throws ATRfidReaderException {
		// Writes the same registers as setInventoryParam except dwell time and inventory count,
		// then either loads an EPC match filter or clears it. Every caller in this class passes
		// multi false, so access commands run with match-repeat 1.
		if (multi) {
			mInvCfg.setMatchRep(0);
		} else {
			mInvCfg.setMatchRep(1);
		}

		// Antenna Cycles
		mProtocol.writeMacRegister(MacRegister.HST_ANT_CYCLES, mAntCycles);
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setTagAccessParam() - Antenna Cycles : [0x%08X]", mAntCycles);
		}

		mProtocol.writeMacRegister(MacRegister.HST_ANT_DESC_RFPOWER, mPowerLevel);
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setTagAccessParam() - Power Level : [%d]", mPowerLevel);
		}

		mProtocol.writeMacRegister(MacRegister.HST_QUERY_CFG, mQueryCfg.getValue());
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setTagAccessParam() - Query Config : [%s] [0x%08X]", mQueryCfg, mQueryCfg.getValue());
		}

		mProtocol.writeMacRegister(MacRegister.HST_INV_CFG, mInvCfg.getValue());
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setTagAccessParam() - Inventory Config : [%s] [0x%08X]", mInvCfg, mInvCfg.getValue());
		}

		mProtocol.writeMacRegister(MacRegister.HST_INV_SEL, mInvCfg.getAlgorithm());
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setTagAccessParam() - Inventory Sel : [0x%08X]", mInvCfg.getAlgorithm());
		}

		mProtocol.writeMacRegister(MacRegister.HST_INV_ALG_PARM_0, mInvAlg0.getValue());
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setTagAccessParam() - Inventory Algorithm 0 : [%s] [0x%08X]", mInvAlg0, mInvAlg0.getValue());
		}

		mProtocol.writeMacRegister(MacRegister.HST_INV_ALG_PARM_2, mInvAlg2.getValue());
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setTagAccessParam() - Inventory Algorithm 2 : [%s] [0x%08X]", mInvAlg2, mInvAlg2.getValue());
		}

		// EPC Matching Check
		if (epc != null) {
			// EPC Match 가 설정된 경우

			// EPC Matching Configuration
			mProtocol.writeMacRegister(MacRegister.HST_INV_EPC_MATCH_CFG, epc.getValue());
			if (GlobalData.isLog(LEVEL)) {
				ATLog.i(TAG, "INFO. setTagAccessParam() - EPC Matching Configuration : [%s] [0x%08X]", epc, epc.getValue());
			}

			byte[] epcData;

			try {
				// Hex EPC data is decoded here; a bad string throws InvalidParameter after the
				// match configuration register has already been written.
				epcData = HexUtil.toBytes(epc.getData());
			} catch (Exception e) {
				ATLog.e(TAG, e, "ERROR. setTagAccessParam() - Failed to invalid epc data");
				throw new ATRfidReaderException(ResultCode.InvalidParameter);
			}

			// Rounds the byte count up to whole 4-byte registers: a 12-byte EPC fills 3 registers
			// and a 13-byte one 4, the tail zero-padded.
			int count = (int)Math.ceil(((double)epcData.length * (double)BYTE_BIT) / (double)DWORD_BIT) * DWORD_LEN;
			byte[] bytes = new byte[count];

			System.arraycopy(epcData, 0, bytes, 0, epcData.length);

			int value = 0x00;
			MacRegister regStart = MacRegister.HST_INV_EPCDAT_0_3;
			// Same little-endian packing as the selection masks, into consecutive registers from
			// HST_INV_EPCDAT_0_3.
			for (int i=0; i<count; i++) {
				int offset = i % DWORD_LEN;
				if (offset == 0) {
					value = 0;
				}

				value = value | ((bytes[i] & 0xFF) << (offset * BYTE_BIT));

				if (offset == 3) {
					MacRegister macReg = MacRegister.valueOf(regStart.getValue() + (i / DWORD_LEN));
					mProtocol.writeMacRegister(macReg, value);

					if (GlobalData.isLog(LEVEL)) {
						ATLog.i(TAG, "INFO. setTagAccessParam() - %s : [0x%08X]", macReg, value);
					}
				}
			}
		} else {
			mProtocol.writeMacRegister(MacRegister.HST_INV_EPC_MATCH_CFG, 0);
			if (GlobalData.isLog(LEVEL)) {
				ATLog.i(TAG, "INFO. setTagAccessParam() - EPC Matching Configuration : [0x00000000]");
			}
		}
	}

	/**
	 * 주파수 채널 정보 불러오기
	 * */
	private void getFreqChannel() throws ATRfidReaderException {
		// Scans every slot, keeps each one whose enable bit is set together with its frequency,
		// and sorts them ascending; with no enabled slot, mFreqChannels is left as it was.
		List<FreqChanItem> channelList = new ArrayList<>();
		boolean en;
		int pllDiv, slot, freq;

		for (slot = 0; slot < MAX_FREQ_CHANNEL_COUNT; slot++) {
			mProtocol.writeMacRegister(MacRegister.HST_RFTC_FRQCH_SEL, slot);

			int value = mProtocol.readMacRegister(MacRegister.HST_RFTC_FRQCH_CFG);
			en = ((value & 0x01) > 0);

			if (en) {
				pllDiv = mProtocol.readMacRegister(MacRegister.HST_RFTC_FRQCH_DESC_PLLDIVMULT);

				// The PLL register holds the multiplier in its low 16 bits and the divider in the
				// high 16; integer division runs first, so DIV_RAT 48 and MULT_RAT 3611 give
				// 125000 * 3611 = 451375000.
				int MULT_RAT = pllDiv & 0xFFFF;
				int DIV_RAT = (pllDiv >>> 16) & 0xFFFF;
				freq = 24000000 / (DIV_RAT * 4) * MULT_RAT;

				if (GlobalData.isLog(LEVEL)) {
					ATLog.d(TAG, "@@@@ DEBUG. MULT_RAT : %d, DIV_RAT : %d, FREQ : %d", MULT_RAT, DIV_RAT, freq);
				}

				channelList.add(new FreqChanItem(slot, freq));
			}
		}

		// Sorting compares nine-digit zero-padded strings, which for non-negative values below
		// 10^9 gives ascending numeric order.
		if (channelList.size() > 0) {
			// Sort List
			Collections.sort(channelList, new Comparator<FreqChanItem>() {
				@Override
				public int compare(FreqChanItem lhs, FreqChanItem rhs) {
					Collator collator = Collator.getInstance();
					return collator.compare(String.format(Locale.US, "%09d", lhs.getFrequency()), String.format(Locale.US, "%09d", rhs.getFrequency()));
				}
			});

			mFreqChannels = new FreqChanItem[channelList.size()];
			channelList.toArray(mFreqChannels);
		}
	}

	/**
	 * Selection Mask Clear
	 * */
	private void clearSelectionMasks() throws ATRfidReaderException {
		// Clears every slot in turn through clearSelectionMask.
		for (int i=0; i<MAX_SELECTION_MASK_COUNT; i++) {
			clearSelectionMask(i);
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. clearSelectionMasks()");
		}
	}

	/**
	 * Zeroes the descriptor, bank, pointer and length of one slot; mask data registers keep their
	 * contents.
	 */
	private void clearSelectionMask(int index) throws ATRfidReaderException {
		mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_DESC_SEL, index);
		mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_DESC_CFG, 0x00);
		mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_BANK, 0x00);
		mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_PTR, 0x00);
		mProtocol.writeMacRegister(MacRegister.HST_TAGMSK_LEN, 0x00);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. clearSelectionMask(%d)", index);
		}
	}

	/**
	 * Maps an access packet's command to an action so onTagAccess can compare it with the running
	 * command; unmatched commands give Stop.
	 */
	private ActionState getAction(AccessCommand action) {
		switch (action) {
			case Read:
				return ActionState.ReadMemory6c;
			case Write:
				return ActionState.WriteMemory6c;
			case Kill:
				return ActionState.Kill;
			case Lock:
				return ActionState.Lock;
			case BlockWrite:
				return ActionState.BlockWrite;
			case BlockErase:
				return ActionState.BlockErase;
		}
		return ActionState.Stop;
	}

	// MARK: Interface Implements

	@Override
	public void onCommandBegin(RfidPacketCommandBegin packet) {
		// The begin packet overwrites mLastCommand, and mTagAccess is reset so inventory results
		// from an earlier command are never paired with this one.
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "EVENT. onCommandBegin([%s])", packet);
		}

		mTagAccess = null;
		mPrevCommand = mLastCommand;
		mLastCommand = packet.getCommand();

		if (mSyncMacCmd.isWaiting()) {
			// Nothing..

		} else {
			if (mListener != null) {
				mListener.onActionChanged(getAction());
			}
		}
	}

	/**
	 * Decides whether a finished command is over. One-shot commands (single inventory and every
	 * tag access) that were not canceled and saw no inventory packet are retried while inside
	 * mOperationTime; continuous inventory, canceled or answered commands, and expired retries
	 * clear mLastCommand and notify the listener.
	 */
	@Override
	public void onCommandEnd(RfidPacketCommandEnd packet) {
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "EVENT. onCommandEnd([%s])", packet);
		}
		packet.getTime();
		int status = packet.getStatus();

		ATLog.i(TAG, "EVENT. RFID_PACKET_TYPE_COMMAND_END [%s]", packet.toString());

		// A nonzero status makes the protocol send a clear-error command before the retry
		// decision.
		if (status != 0) {
			mProtocol.sendClrErr(MacCommand.CMD_CLRERR);

			ATLog.i(TAG, "EVENT. RFID_PACKET_TYPE_COMMAND_END - send CLRERR ");
		}

		boolean bStop = false;

		if ( ((mLastCommand == MacCommand.CMD_18K6CINV) && !mIsContinuousMode)
				|| (mLastCommand == MacCommand.CMD_18K6CREAD)
				|| (mLastCommand == MacCommand.CMD_18K6CWRITE)
				|| (mLastCommand == MacCommand.CMD_18K6CLOCK)
				|| (mLastCommand == MacCommand.CMD_18K6CKILL)
				|| (mLastCommand == MacCommand.CMD_18K6CBLOCKERASE)
				|| (mLastCommand == MacCommand.CMD_18K6CBLOCKWRITE) ) {

			// Operation 실패
			if (!mIsCanceled && (mTagAccess == null)) {
				// Retry window: with mOperationTime 3000, an end 1200 ms after mOperationTick
				// retries and one at 3500 ms stops; 0 retries without limit.
				int elapsedTime = (int)(SystemClock.elapsedRealtime() - mOperationTick);
				if ((mOperationTime == 0) || (mOperationTime > elapsedTime)) {
					// The retry runs on its own thread under the mProtocol lock so this callback
					// returns at once; if retryCommand throws, that thread clears mLastCommand and
					// reports the new action itself.
					new Thread(new Runnable() {
						@Override
						public void run() {
							synchronized (mProtocol) {

								try {
									retryCommand();

								} catch (ATRfidReaderException e) {
									ATLog.e(TAG, e, "ERROR. onCommandEnd() - Failed to restart tag access [%s]", mLastCommand);
									mPrevCommand = mLastCommand;
									mLastCommand = MacCommand.CMD_NONE;

									if (mListener != null) {
										mListener.onActionChanged(getAction());
									}

									return;
								}

							}
						}
					}).start();
					// mLastCommand stays set through the retry, so requestCommand still reports
					// Busy.
					return;

				} else {
					bStop = true;
				}

			} else {
				bStop = true;
			}

		} else {
			bStop = true;
		}

		if (bStop) {
			mPrevCommand = mLastCommand;
			mLastCommand = MacCommand.CMD_NONE;

			if (mListener != null) {
				mListener.onActionChanged(getAction());
			}
		}
	}

	/**
	 * Stores each inventory packet in mTagAccess and, during inventory, forwards it as a read tag.
	 * Without a listener the packet is dropped and mTagAccess stays null, which onCommandEnd
	 * counts as a failed one-shot command.
	 */
	@Override
	public void onInventory(RfidPacketInventory packet) {
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "EVENT. onInventory([%s])", packet);
		}

		if (mListener == null) {
			return;
		}

		mPrevCommand = mLastCommand;

		if (mLastCommand == MacCommand.CMD_18K6CINV) {
			mListener.onReadTag(packet.getData(), packet.getRssi(), packet.getPhase());
			mTagAccess = packet;

		} else {
			mTagAccess = packet;
		}
	}

	/**
	 * Reports an access result paired with the inventory packet of the same command; packets with
	 * no stored inventory, or for a different action than getAction reports, are dropped.
	 */
	@Override
	public void onTagAccess(RfidPacketTagAccess packet) {
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "EVENT. onTagAccess([%s])", packet);
		}

		if (mListener == null) {
			return;
		}

		if (mTagAccess == null) {
			ATLog.e(TAG, "ERROR. onTagAccess([%s]) - Failed to invalid inventory for access", packet);
			return;
		}

		ActionState action = getAction(packet.getAccessCommand());
		if (getAction() != action) {
			return;
		}

		ResultCode result = ResultCode.NoError;
		// Error codes are read only when the packet reports no written words; backscatter codes
		// 0x03, 0x04, 0x0B and 0x0F take precedence, otherwise the MAC access code is mapped, and
		// a code in neither table leaves NoError.
		if (packet.getWriteWordCount() <= 0) {
			switch(packet.getBackscatterErrorCode()) {
				case 0x03:
					result = ResultCode.MemoryOverrun;
					break;
				case 0x04:
					result = ResultCode.MemoryLocked;
					break;
				case 0x0B:
					result = ResultCode.InsufficientPower;
					break;
				case 0x0F:
					result = ResultCode.NonSpecificError;
					break;
				default:
					switch(packet.getMacAccessErrorCode()) {
						case 1:
							result = ResultCode.HandleMismatch;
							break;
						case 2:
							result = ResultCode.CRCError;
							break;
						case 3:
							result = ResultCode.NoTagReply;
							break;
						case 4:
							result = ResultCode.InvalidPassword;
							break;
						case 5:
							result = ResultCode.ZeroKillPassword;
							break;
						case 6:
							result = ResultCode.TagLost;
							break;
						case 7:
							result = ResultCode.CommandFormatError;
							break;
						case 8:
							result = ResultCode.ReadCountInvalid;
							break;
						case 9:
							result = ResultCode.OutOfRetries;
							break;
						case 0xFFFF:
							result = ResultCode.OperationFailed;
							break;
					}
					break;
			}
		}

		// The inventory packet supplies the tag's data, RSSI and phase; the access packet supplies
		// the data read or returned.
		mListener.onAccessResult(result, action, mTagAccess.getData(), packet.getData(), mTagAccess.getRssi(), mTagAccess.getPhase());
	}

	// MARK: Helpers

	private void beginOperation() {
		// Does nothing when mOperationTime is zero or negative; otherwise stops the watchdog this
		// object still holds before starting a new one.
		if (mOperationTime <= 0) {
			return;
		}

		endOperation();

		// Armed before the thread starts, so an endOperation that comes first is not undone.
		mIsOperationAlive = true;
		mOperationThread = new Thread(procOperation);
		mOperationThread.start();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. beginOperation()");
		}
	}

	/**
	 * Stops the watchdog by clearing its loop flag and joining it, which can wait up to one 100 ms
	 * poll; with no watchdog held it returns at once.
	 */
	private void endOperation() {
		if (mOperationThread == null) {
			return;
		}

		mIsOperationAlive = false;
		try {
			mOperationThread.join();
		} catch (InterruptedException e) {
			ATLog.e(TAG, "ERROR. endOperation() - Failed to end thread", e);
		}
		mOperationThread = null;

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. endOperation()");
		}
	}

	/**
	 * Watchdog loop: restarts mOperationTick, then every 100 ms compares elapsed time with
	 * mOperationTime; once past it, it marks the command canceled, asks the protocol to cancel if
	 * a command is outstanding, and clears its own thread fields. With mOperationTime 2000 it
	 * fires at the first poll after 2000 ms.
	 */
	private Runnable procOperation = new Runnable() {

		@Override
		public void run() {
			int spanTime;
			// Resetting the tick here also gives the retry window in onCommandEnd its starting
			// point for inventory, which does not set the tick itself.
			mOperationTick = SystemClock.elapsedRealtime();

			while (mIsOperationAlive) {
				spanTime = (int)(SystemClock.elapsedRealtime() - mOperationTick);
				if (mOperationTime < spanTime) {
					synchronized (mProtocol) {

						if (GlobalData.isLog(LEVEL)) {
							ATLog.d(TAG, "DEBUG. procOperation() - Timeout [%d, %d]", mOperationTime, spanTime);
						}

						// 동작 취소 확인
						mIsCanceled = true;

						// Canceled is set first so the command end that follows the cancel is not
						// retried.
						if (mLastCommand != MacCommand.CMD_NONE) {
							mProtocol.sendCancel();
						}

						mIsOperationAlive = false;
						mOperationThread = null;
						return;
					}
				}

				SysUtil.sleep(100);
			}
		}
	};

	// MARK: Freqeuncy Channel Class

	private class FreqChanItem {
		/**
		 * One enabled hardware slot with its computed frequency; the use flag starts true because
		 * only enabled slots are cached, and setUseFreqChannel changes it after a confirmed
		 * register write.
		 */
		private int mSlot;
		private int mFreq;
		private boolean mIsUse;

		public FreqChanItem(int slot, int frequency) {
			mSlot = slot;
			mFreq = frequency;
			mIsUse = true;
		}

		public int getSlot() {
			return mSlot;
		}

		public int getFrequency() {
			return mFreq;
		}

		public boolean isUse() {
			return mIsUse;
		}

		public void setUse(boolean enable) {
			mIsUse = enable;
		}
	}

	// MARK: Sync Mac Command

	private class SyncMacCommand {
		/**
		 * Wait/notify handshake for one outstanding request: setCommnad arms it, waitResponse
		 * blocks on this object up to timeout milliseconds, and setResponse stores the result and
		 * wakes the waiter. A response arriving while not armed is ignored.
		 */
		private MacCommand mCmd;
		private int mAddr;
		private int mValue;
		private MacError mRes;
		private boolean mIsWait;

		public SyncMacCommand() {
			mCmd = MacCommand.CMD_NONE;
			mAddr = 0;
			mValue = 0;
			mIsWait = false;
		}

		public void setCommnad(MacCommand cmd) {
			mCmd = cmd;
			mIsWait = true;
		}

		/**
		 * The wait can end by timeout with no response, and then the previous mRes, null at first,
		 * is returned; an interrupt disarms and throws Timeout.
		 */
		public MacError waitResponse(int timeout) throws ATRfidReaderException {
			if (GlobalData.isLog(LEVEL)) {
				ATLog.d(TAG, "DEBUG. waitResponse([%s], %d)", mCmd, timeout);
			}

			if (mIsWait) {
				try {
					synchronized (this) {
						wait(timeout);
					}
				} catch (InterruptedException e) {
					mIsWait = false;
					throw new ATRfidReaderException(ResultCode.Timeout);
				}

				mIsWait = false;
			}

			if (GlobalData.isLog(LEVEL)) {
				ATLog.d(TAG, "DEBUG. waitResponse([%s], %d) - [%s]", mCmd, timeout, mRes);
			}

			return mRes;
		}

		/**
		 * Stores the result only while armed; mIsWait is cleared by waitResponse, not here.
		 */
		public void setResponse(MacError err) {
			if (!mIsWait) {
				return;
			}

			mRes = err;

			if (GlobalData.isLog(LEVEL)) {
				ATLog.i(TAG, "DEBUG. setResponse([%s], [%s])", mCmd, mRes);
			}

			synchronized (this) {
				notifyAll();
			}
		}

		public MacError getResult() {
			return mRes;
		}

		public MacCommand getCommand() {
			return mCmd;
		}

		public int getAddress() {
			return mAddr;
		}

		public void setAddress(int addr) {
			mAddr = addr;
		}

		public int getValue() {
			return mValue;
		}

		public void setValue(int value) {
			mValue = value;
		}

		/**
		 * Checked by onCommandBegin to hold back action-changed events while a request is armed.
		 */
		public boolean isWaiting() {
			return mIsWait;
		}
	}
}
