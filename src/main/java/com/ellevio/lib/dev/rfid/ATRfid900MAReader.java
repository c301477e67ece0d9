/*
 * Reader for the 900MA RFID module, built on the ATRfidReader base. The constructor opens a serial
 * port device and wraps it in a Module900MA. The reader registers itself as the device's
 * connection-state listener, so port state changes arrive at onStateChanged. destroy disconnects,
 * drops both references, and then hands off to the base class teardown.
 */
package com.ellevio.lib.dev.rfid;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.device.DevSerialPort;
import com.ellevio.lib.dev.rfid.device.event.IConnectionStateListener;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.module.Module900MA;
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
import com.ellevio.lib.system.device.type.RfidModuleType;

/**
 * Implements IConnectionStateListener so the serial device can report connection changes to this
 * reader directly.
 */
public class ATRfid900MAReader extends ATRfidReader implements IConnectionStateListener {

	private static final String TAG = "ATRfid900MAReader";

	/**
	 * Line speed used when the serial port is created in the constructor.
	 */
	private static final int BAUDRATE = 115200;

	/**
	 * Serial transport shared with mModule. It is set in the constructor and cleared in destroy.
	 */
	private DevSerialPort mDevice;
	
	/**
	 * Module wrapper constructed over the same mDevice instance, so module traffic goes through
	 * this port.
	 */
	private Module900MA mModule;
	
	public ATRfid900MAReader() {
		// The port name comes from getPortName() in the base class, so the base must be able to
		// answer it during construction.
		mDevice = new DevSerialPort(getPortName(), BAUDRATE);
		// The listener is registered before the module is built, so this reader is already
		// attached when the module first uses the device.
		mDevice.setListener(this);
		
		mModule = new Module900MA(mDevice);
	}
	
	@Override
	public RfidModuleType getModuleType() {
		// Reports the fixed module type for this reader class, so callers can tell which module
		// implementation they hold.
		return RfidModuleType.I900MA;
	}

	@Override
	public ResultCode saveProperties() {
		return null;
	}
	
	@Override
	public ResultCode defaultProperties() {
		return null;
	}
	
	@Override
	public boolean connect() {
		return false;
	}
	
	@Override
	public void disconnect() {
		
	}
	
	@Override
	public void powerControl(boolean power) {
		
	}
	
	@Override
	public ConnectionState getState() {
		return null;
	}
	
	@Override
	public ActionState getAction() {
		return null;
	}

	@Override
	public String getFirmwareVersion() throws ATRfidReaderException {
		return null;
	}
	
	@Override
	public RangeValue getPowerRange() throws ATRfidReaderException {
		return null;
	}
	
	@Override
	public int getPower() throws ATRfidReaderException {
		return 0;
	}
	
	@Override
	public void setPower(int power) throws ATRfidReaderException {
		
	}

	@Override
	public int getFreqChannelCount() throws ATRfidReaderException {
		return 0;
	}
	
	@Override
	public FreqRegionType getFreqRegionType() {
		return null;
	}
	
	@Override
	public int getChannelFreq(int ch) throws ATRfidReaderException {
		return 0;
	}
	
	@Override
	public boolean isUseFreqChannel(int ch) throws ATRfidReaderException {
		return false;
	}
	
	@Override
	public void setUseFreqChannel(int ch, boolean use) throws ATRfidReaderException {
		
	}

	@Override
	public GlobalBandType getGlobalBand() throws ATRfidReaderException {
		return null;
	}
	
	@Override
	public boolean setGlobalBand(GlobalBandType globalBand) throws ATRfidReaderException {
		return false;
	}

	@Override
	public void setReportRssi(boolean report) throws ATRfidReaderException {
		
	}
	
	@Override
	public boolean getReportRssi() throws ATRfidReaderException {
		return false;
	}
	
	@Override
	public int getDWellTime() throws ATRfidReaderException {
		return 0;
	}
	
	@Override
	public void setDWellTime(int millis) throws ATRfidReaderException {
		
	}

	@Override
	public int getInventoryTime() throws ATRfidReaderException {
		return 0;
	}

	@Override
	public void setInventoryTime(int millis) throws ATRfidReaderException {
		
	}

	@Override
	public boolean[] getLbtChannel(int ch) throws ATRfidReaderException {
		return null;
	}

	@Override
	public void setLbtChannel(boolean[] channel) throws ATRfidReaderException {
		
	}

	@Override
	public int getOperationTime() throws ATRfidReaderException {
		return 0;
	}
	
	@Override
	public void setOperationTime(int millis) throws ATRfidReaderException {
		
	}
	
	@Override
	public int getAntennaCycleCount() throws ATRfidReaderException {
		return 0;
	}
	
	@Override
	public void setAntennaCycleCount(int cycle) throws ATRfidReaderException {
		
	}
	
	@Override
	public boolean getUseSelectionMask() throws ATRfidReaderException {
		return false;
	}
	
	@Override
	public void setUseSelectionMask(boolean use) throws ATRfidReaderException {
		
	}
	
	@Override
	public InventoryTarget getInventoryTarget() throws ATRfidReaderException {
		return null;
	}
	
	@Override
	public void setInventoryTarget(InventoryTarget target) throws ATRfidReaderException {
		
	}
	
	@Override
	public SelectFlagType getSelectFlag() throws ATRfidReaderException {
		return null;
	}
	
	@Override
	public void setSelectFlag(SelectFlagType flag) throws ATRfidReaderException {
		
	}
	
	
	@Override
	public InventorySession getInventorySession() throws ATRfidReaderException {
		return null;
	}
	
	@Override
	public void setInventorySession(InventorySession session) throws ATRfidReaderException {
		
	}
	
	@Override
	public int getInventoryRoundCount() throws ATRfidReaderException {
		return 0;
	}
	
	@Override
	public void setInventoryRoundCount(int count) throws ATRfidReaderException {
		
	}
	
	@Override
	public int getIdleTime() throws ATRfidReaderException {
		return 0;
	}
	
	@Override
	public void setIdleTime(int time) throws ATRfidReaderException {
		
	}
	
	@Override
	public SelectionMask6bList getSelectionMaskList6b() throws ATRfidReaderException {
		return null;
	}
	
	@Override
	public void setSelectionMaskList6b(SelectionMask6b mask) throws ATRfidReaderException {
		
	}

	@Override
	public SelectionMask6b getSelectionMask6b(int ant) throws ATRfidReaderException {
		return null;
	}
	
	@Override
	public void setSelectionMask6b(int ant, SelectionMask6b mask) throws ATRfidReaderException {
		
	}

	@Override
	public SelectionMask6cList getSelectionMask6cList() throws ATRfidReaderException {
		return null;
	}
	
	@Override
	public void setSelectionMask6cList(SelectionMask6cList list) throws ATRfidReaderException {
		
	}
	
	
	@Override
	public SelectionMask6c getSelectionMask6c(int index) throws ATRfidReaderException {
		return null;
	}
	
	@Override
	public void setSelectionMask6c(int index, SelectionMask6c mask) throws ATRfidReaderException {
		
	}	
	
	@Override
	public void destroy() {
		// Disconnect runs first, while mDevice and mModule still refer to the device and module.
		disconnect();
		
		// Clearing the references after destroy means any later call on this reader that uses
		// mDevice or mModule would find null.
		mDevice = null;
		mModule = null;
		
		ATLog.i(TAG, "INFO. destroy()");

		// The base class teardown runs last, after this class has released its own device and
		// module references.
		super.destroy();
	}

	@Override
	public void onStateChanged(ConnectionState state) {
		
	}

	@Override
	protected boolean check() {
		return false;
	}
	
	@Override
	protected void wakeUp() {
		
	}

	@Override
	protected void sleep() {
		
	}

	@Override
	public ResultCode stop() {
		return null;
	}
	
	@Override
	public ResultCode inventory6bTag() {
		return null;
	}

	@Override
	public ResultCode readMemory6b(int address, int count) {
		return null;
	}

	@Override
	public ResultCode writeMemory6b(int data, String value) {
		return null;
	}

	@Override
	public ResultCode readEpc6bTag() {
		return null;
	}

	@Override
	public ResultCode inventory6cTag() {
		return null;
	}

	@Override
	public ResultCode readMemory6c(BankType bank, int address, int count, String epc, EpcMatchParam epcMatchParam) {
		return null;
	}

	@Override
	public ResultCode writeMemory6c(BankType bank, int address, String epc, String value, EpcMatchParam epcMatchParam) {
		return null;
	}

	@Override
	public ResultCode readEpc6cTag() {
		return null;
	}

	@Override
	public ResultCode kill6c(String pwd, EpcMatchParam epcMatchParam) {
		return null;
	}

	@Override
	public ResultCode lock6c(LockParam lockParam, String pwd, EpcMatchParam epcMatchParam) {
		return null;
	}
	
}
