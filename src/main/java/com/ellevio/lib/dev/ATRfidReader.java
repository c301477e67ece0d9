/*
 * Base class for every concrete RFID reader: it declares the hardware operations that subclasses
 * implement and supplies the event plumbing they report through. Subclasses call the protected
 * send methods, and each one posts a Message to a Handler. handleMessage then runs on that
 * Handler's looper thread, scales the raw RSSI and phase values, and passes the event through the
 * overridable on methods to the listeners held in RfidReaderEventManager. Connection state is
 * cached here so only real changes are reported; action state is left entirely to subclasses.
 */
package com.ellevio.lib.dev;

import android.os.Handler;
import android.os.Message;

import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.event.RfidReaderEventManager;
import com.ellevio.lib.dev.rfid.GlobalData;
import com.ellevio.lib.dev.rfid.arguments.AccessResultEventArgs;
import com.ellevio.lib.dev.rfid.arguments.ReadTagEventArgs;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.param.EpcMatchParam;
import com.ellevio.lib.dev.rfid.param.LockParam;
import com.ellevio.lib.dev.rfid.param.RangeValue;
import com.ellevio.lib.dev.rfid.param.SelectionMask6b;
import com.ellevio.lib.dev.rfid.param.SelectionMask6bList;
import com.ellevio.lib.dev.rfid.param.SelectionMask6c;
import com.ellevio.lib.dev.rfid.param.SelectionMask6cList;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.dev.rfid.type.FreqRegionType;
import com.ellevio.lib.dev.rfid.type.GlobalBandType;
import com.ellevio.lib.dev.rfid.type.InventorySession;
import com.ellevio.lib.dev.rfid.type.InventoryTarget;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.dev.rfid.type.SelectFlagType;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.ATDeviceManager;
import com.ellevio.lib.system.device.type.ATDeviceType;
import com.ellevio.lib.system.device.type.RfidModuleType;
import com.ellevio.lib.util.SysUtil;

public abstract class ATRfidReader implements Handler.Callback {
	// ===========================================================
	// Constants
	// ===========================================================

    private static final int LEVEL = 1;
	private static final String TAG = ATRfidReader.class.getSimpleName();

	/**
	 * Message codes for the four event kinds, consecutive from 1000; handleMessage dispatches on
	 * them and ignores any other code.
	 */
	private static final int EVENT_STATE_CHANGED = 1000;
	private static final int EVENT_ACTION_CHANGED = EVENT_STATE_CHANGED + 1;
	private static final int EVENT_READ_TAG = EVENT_ACTION_CHANGED + 1;
	private static final int EVENT_ACCESS_RESULT = EVENT_READ_TAG + 1;
	
	// ===========================================================
	// Fields
	// ===========================================================
		
	private RfidReaderEventManager mListeners;
	/**
	 * Created with this object as its callback, so every posted event comes back to handleMessage
	 * on the thread whose Looper was current when the reader was constructed.
	 */
	private Handler mHandler;
	/**
	 * Last state passed to sendStateChanged. It starts as Disconnected and is updated on the
	 * sending thread before listeners hear of the change.
	 */
	private ConnectionState mState;
	
	// ===========================================================
	// Constructors
	// ===========================================================
	
	public ATRfidReader() {
		mListeners = new RfidReaderEventManager();
		// Handler(Callback) binds to the calling thread's Looper and throws if that thread has
		// none, so a reader must be constructed on a looper thread.
		mHandler = new Handler(this);
		mState = ConnectionState.Disconnected;
	}
	
	// ===========================================================
	// Abstract Methods
	// ===========================================================
		
	protected abstract boolean check();
	
	// ===========================================================
	// Public Methods
	// ===========================================================

	public abstract boolean connect();
    public abstract void disconnect();
    /**
     * wakeUp and sleep are protected, so outside code reaches them through ATRfidManager, which
     * counts nested calls.
     */
    protected abstract void wakeUp();
	protected abstract void sleep();
    /**
     * Power-cycles the module by calling sleep and wakeUp directly, with a pause from
     * SysUtil.sleep(500) between them. This bypasses the wake count kept by ATRfidManager.
     */
    public void Reset() {
    	sleep();
    	SysUtil.sleep(500);
    	wakeUp();
    }

	public abstract RfidModuleType getModuleType();
	public void setLogLevel(int level) {
		GlobalData.setLogLevel(level);
	}
	/**
	 * Removes every listener. ATRfidManager calls this when the last hold is released.
	 */
	public void destroy() {
		mListeners.removeAll();
        if (GlobalData.isLog(LEVEL)) {
            ATLog.i(TAG, "INFO. destroy()");
        }
	}
	
	public ConnectionState getState() {
		return mState;
	}
	
	/**
	 * Compared against ActionState.Stop before each stop call in ATRfidManager and in
	 * removeEventListener, so stop is only issued while an operation is running.
	 */
	public abstract ActionState getAction();
	
	public abstract boolean getReportRssi() throws ATRfidReaderException;
	public abstract void setReportRssi(boolean enable) throws ATRfidReaderException;
	
	public abstract GlobalBandType getGlobalBand() throws ATRfidReaderException;
	public abstract boolean setGlobalBand(GlobalBandType globalBand) throws ATRfidReaderException;
	
	public abstract int getFreqChannelCount() throws ATRfidReaderException;
	public abstract int getChannelFreq(int index) throws ATRfidReaderException;
	public abstract boolean isUseFreqChannel(int index) throws ATRfidReaderException;
	public abstract void setUseFreqChannel(int index, boolean useChannel) throws ATRfidReaderException;
	public abstract FreqRegionType getFreqRegionType();
	
	public abstract void setLbtChannel(boolean[] lbtChannel) throws ATRfidReaderException;
	public abstract boolean[] getLbtChannel(int hopCount) throws ATRfidReaderException;
	
	public abstract boolean getUseSelectionMask() throws ATRfidReaderException;
	public abstract void setUseSelectionMask(boolean useMask) throws ATRfidReaderException;
	public abstract InventorySession getInventorySession() throws ATRfidReaderException;
	public abstract void setInventorySession(InventorySession session) throws ATRfidReaderException;
	public abstract InventoryTarget getInventoryTarget() throws ATRfidReaderException;
	public abstract void setInventoryTarget(InventoryTarget target) throws ATRfidReaderException;
	public abstract SelectFlagType getSelectFlag() throws ATRfidReaderException;
	public abstract void setSelectFlag(SelectFlagType selectFlag) throws ATRfidReaderException;

	public abstract int getInventoryRoundCount() throws ATRfidReaderException;
	public abstract void setInventoryRoundCount(int roundCount) throws ATRfidReaderException;
	
	public abstract int getAntennaCycleCount() throws ATRfidReaderException;
	public abstract void setAntennaCycleCount(int antCount) throws ATRfidReaderException;
	
	public abstract int getPower() throws ATRfidReaderException;
	public abstract void setPower(int power) throws ATRfidReaderException;
	
	public abstract int getDWellTime() throws ATRfidReaderException;
	public abstract void setDWellTime(int dwell) throws ATRfidReaderException;
	
	public abstract int getIdleTime() throws ATRfidReaderException;
	public abstract void setIdleTime(int idle) throws ATRfidReaderException;

	public abstract int getInventoryTime() throws ATRfidReaderException;
	public abstract void setInventoryTime(int time) throws ATRfidReaderException;

	public abstract int getOperationTime() throws ATRfidReaderException;
	public abstract void setOperationTime(int time) throws ATRfidReaderException;

	public abstract SelectionMask6b getSelectionMask6b(int index) throws ATRfidReaderException;
	public abstract void setSelectionMask6b(int index, SelectionMask6b mask) throws ATRfidReaderException;
	
	public abstract SelectionMask6c getSelectionMask6c(int index) throws ATRfidReaderException;
	public abstract void setSelectionMask6c(int index, SelectionMask6c mask) throws ATRfidReaderException;

	public abstract SelectionMask6cList getSelectionMask6cList() throws ATRfidReaderException;
	public abstract void setSelectionMask6cList(SelectionMask6cList mask) throws ATRfidReaderException;

    public abstract SelectionMask6bList getSelectionMaskList6b() throws ATRfidReaderException;
    public abstract void setSelectionMaskList6b(SelectionMask6b mask) throws ATRfidReaderException;

	public abstract String getFirmwareVersion() throws ATRfidReaderException;
	
	public abstract void powerControl(boolean on);
	
	public abstract RangeValue getPowerRange() throws ATRfidReaderException;
	
	public abstract ResultCode defaultProperties();
	public abstract ResultCode saveProperties();
	
	public abstract ResultCode inventory6cTag();
	public abstract ResultCode readEpc6cTag();
	/**
	 * These convenience overloads pass null for the access password or EPC match they omit, so the
	 * five-argument form must accept null in both places; the writeMemory6c overloads below do the
	 * same.
	 */
	public ResultCode readMemory6c(BankType bankType, int wordAddr, int wordCount) {
		return readMemory6c(bankType, wordAddr, wordCount, null, null);
	}
	public ResultCode readMemory6c(BankType bankType, int wordAddr, int wordCount, String accPassword) {
		return readMemory6c(bankType, wordAddr, wordCount, accPassword, null);
	}
	public ResultCode readMemory6c(BankType bankType, int wordAddr, int wordCount, EpcMatchParam epcMatch) {
		return readMemory6c(bankType, wordAddr, wordCount, null, epcMatch);
	}
	public abstract ResultCode readMemory6c(BankType bankType, int wordAddr, int wordCount, String accPassword, EpcMatchParam epcMatch);
	public ResultCode writeMemory6c(BankType bankType, int wordAddr, String data) {
		return writeMemory6c(bankType, wordAddr, data, null, null);
	}
	public ResultCode writeMemory6c(BankType bankType, int wordAddr, String data, String accPassword) {
		return writeMemory6c(bankType, wordAddr, data, accPassword, null);
	}
	public ResultCode writeMemory6c(BankType bankType, int wordAddr, String data, EpcMatchParam epcMatch) {
		return writeMemory6c(bankType, wordAddr, data, null, epcMatch);
	}
	public abstract ResultCode writeMemory6c(BankType bankType, int wordAddr, String data, String accPassword, EpcMatchParam epcMatch);
	/**
	 * The lock6c and kill6c overloads follow the same rule: omitted arguments arrive as null at
	 * the full form.
	 */
	public ResultCode lock6c(LockParam lockParam) {
		return lock6c(lockParam, null, null);
	}
	public ResultCode lock6c(LockParam lockParam, String accPassword) {
		return lock6c(lockParam, accPassword, null);
	}
	public ResultCode lock6c(LockParam lockParam, EpcMatchParam epcMatch) {
		return lock6c(lockParam, null, epcMatch);
	}
	public abstract ResultCode lock6c(LockParam lockParam, String accPassword, EpcMatchParam epcMatch);
	public ResultCode kill6c(String killPassword) {
		return kill6c(killPassword, null);
	}
	public abstract ResultCode kill6c(String killPassword, EpcMatchParam epcMatch);
	
	public abstract ResultCode inventory6bTag();
	public abstract ResultCode readEpc6bTag();
	public abstract ResultCode readMemory6b(int addr, int size);
	public abstract ResultCode writeMemory6b(int addr, String data);
	
	public abstract ResultCode stop();
	
	public void setEventListener(RfidReaderEventListener listener) {
		mListeners.addEventListener(listener);
	}
	
	/**
	 * Any running action is stopped first, and then this listener is removed; the result of stop
	 * is not checked.
	 */
	public void removeEventListener(RfidReaderEventListener listener) {
		if (getAction() != ActionState.Stop) {
			stop();
		}
		mListeners.removeEventListener(listener);
	}
	
	/**
	 * Follows the same stop-first order, then delegates to removeLastEventListener.
	 */
	public void removeEventListener() {
		if (getAction() != ActionState.Stop) {
			stop();
		}
		mListeners.removeLastEventListener();
	}
	
	protected int getListenerCount() {
		return mListeners.getCount();
	}
	
	// ===========================================================
	// Implements Methods
	// ===========================================================
	
	@Override
	public boolean handleMessage(Message msg) {
		// Returning true marks the event as handled. Any other code returns false, which lets
		// Handler fall through to its own handleMessage.
		switch (msg.what) {
		case EVENT_STATE_CHANGED:
			onEventStateChanged((ConnectionState) msg.obj);
			return true;
		case EVENT_ACTION_CHANGED:
			onEventActionChanged((ActionState) msg.obj);
			return true;
		case EVENT_READ_TAG:
			ReadTagEventArgs readTag = (ReadTagEventArgs) msg.obj;
			// RSSI is divided by 10 and phase is multiplied by 2.8125, so a raw RSSI of -655 is
			// reported as -65.5 and a raw phase of 32 as 90.0.
			onEventReadTag(readTag.getTag(),
					       readTag.getRssi() / 10.0f,
					       readTag.getPhase() * 2.8125f);
			return true;
		case EVENT_ACCESS_RESULT:
			AccessResultEventArgs accessResult = (AccessResultEventArgs) msg.obj;
			// Access results get the same RSSI and phase scaling as read-tag events.
			onEventAccessResult(accessResult.getResultCode(),
								accessResult.getAction(),
								accessResult.getEpc(),
								accessResult.getData(),
					            accessResult.getRssi() / 10.0f,
					            accessResult.getPhase() * 2.8125f);
			return true;
		}
		return false;
	}
	
	// ===========================================================
	// Protected Methods
	// ===========================================================

	protected void onEventStateChanged(ConnectionState state) {
		// The on methods run on the Handler thread and can be overridden; an override that skips
		// the super call keeps listeners from hearing that event.
		mListeners.onReaderStateChanged(this, state);
	}
	
	protected void onEventActionChanged(ActionState action) {
		mListeners.onReaderActionChanged(this, action);
	}
	
	protected void onEventReadTag(String epc, float rssi, float phase) {
		mListeners.onReaderReadTag(this, epc, rssi, phase);
	}
	
	protected void onEventAccessResult(ResultCode result, ActionState action, String epc, String data, float rssi, float phase) {
		mListeners.onReaderResult(this, result, action, epc, data, rssi, phase);
	}
	
	protected void sendStateChanged(ConnectionState state) {
		// Only a real change is posted, so calling twice with Connected sends one event. mState is
		// set before posting, so getState already reports the new state while listeners have yet
		// to be told.
		if (mState == state) {
			return;
		}
		mState = state;
		mHandler.sendMessage(mHandler.obtainMessage(EVENT_STATE_CHANGED, state));
	}
	
	protected void sendActionChanged(ActionState action) {
		// Unlike state changes, action changes are always posted, repeats included, and nothing
		// here records the action.
		mHandler.sendMessage(mHandler.obtainMessage(EVENT_ACTION_CHANGED, action));
	}
	
	protected void sendReadTag(String epc, int rssi, int phase) {
		// Values stay raw ints here; scaling to floats happens later in handleMessage on the
		// Handler thread.
		mHandler.sendMessage(mHandler.obtainMessage(EVENT_READ_TAG,
				new ReadTagEventArgs(epc,rssi, phase)));
	}
	
	protected void sendAccessResult(ResultCode result, ActionState action, String epc, String data, int rssi, int phase) {
		mHandler.sendMessage(mHandler.obtainMessage(EVENT_ACCESS_RESULT, 
				new AccessResultEventArgs(result, action, epc, data, rssi, phase)));
	}

	protected String getPortName() {
		// Maps the device model to its serial device path, and AT312 and XCRF1003 share one path.
		// An unsupported model logs an error and returns an empty string rather than null.
		ATDeviceType deviceType = ATDeviceManager.getDeviceType();
		String portName = null;
		switch (deviceType) {
		case AT312:
		case XCRF1003:
			portName = "/dev/ttyMT1";
			break;
		case AT870A:
			portName = "/dev/ttyS4";
			break;
		case AT911N:
			portName = "/dev/ttyS4";
			break;
		case AT911:
			portName = "/dev/ttyS3";
			break;
		default:
			ATLog.e(TAG, "ERROR. getPortName() - Not supported device [%s]", deviceType);
			return "";
		}
		// The literal 1 here matches LEVEL.
		if (GlobalData.isLog(1)) {
			ATLog.i(TAG, "INFO. getPortName() - [%s]", portName);
		}
		return portName;
	}
}
