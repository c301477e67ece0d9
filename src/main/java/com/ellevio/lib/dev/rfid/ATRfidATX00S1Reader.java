/*
 * Drives an RFID reader module reached over a serial port and adapts it to the ATRfidReader base
 * class. connect() powers the module in a way that depends on the device type, opens the serial
 * device and starts the module with this object as its event listener. Device connection changes
 * arrive in onStateChanged, and module events arrive in the other event methods; each is forwarded
 * through the base class's send methods. Most public operations first require both mDevice and
 * mModule to be non-null, delegate to the module, and log when logging is enabled. destroy() nulls
 * both fields, so later guarded calls report InvalidInstance. The 6B operations are rejected with
 * NotSupported.
 */
package com.ellevio.lib.dev.rfid;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.device.DevSerialPort;
import com.ellevio.lib.dev.rfid.device.event.IConnectionStateListener;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.module.ModuleATX00S1;
import com.ellevio.lib.dev.rfid.module.event.IModuleEventListener;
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
import com.ellevio.lib.system.ModuleControl;
import com.ellevio.lib.system.device.ATDeviceManager;
import com.ellevio.lib.system.device.type.ATDeviceType;
import com.ellevio.lib.system.device.type.RfidModuleType;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.SysUtil;

/**
 * Is both the reader implementation and the listener for the serial device and the module, so it
 * sits between the hardware callbacks and the base-class events.
 */
public class ATRfidATX00S1Reader extends ATRfidReader implements IConnectionStateListener, IModuleEventListener {

	// //////////////////////////////////////////////////////////////////////
	//
	// Field
	//
	// //////////////////////////////////////////////////////////////////////

	private static final String TAG = ATRfidATX00S1Reader.class.getSimpleName();

	/**
	 * Upper bound for the 6C selection mask position, checked in getSelectionMask6c and
	 * setSelectionMask6c: positions 0 through 7 are accepted, and -1 or 8 throw InvalidParameter
	 * before the module is called.
	 */
	private static final int MAX_MASK_COUNT = 8;
	/**
	 * Baud rate given to DevSerialPort with getPortName(). The field initializer runs before the
	 * constructor body, so mDevice already exists when the constructor registers the listener.
	 */
	private static final int BAUDRATE = 115200;
	/**
	 * Level passed to GlobalData.isLog; it gates only the INFO and EVENT logs, while the ERROR
	 * logs are written unconditionally.
	 */
	private static final int LEVEL = 1;

	// 하드웨어를 관리하는 변수
	private DevSerialPort mDevice = new DevSerialPort(getPortName(), BAUDRATE);

	// RFID 모듈을 관리하는 변수
	private ModuleATX00S1 mModule;

	// //////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	// //////////////////////////////////////////////////////////////////////

	/**
	 * Construct Instance
	 */
	public ATRfidATX00S1Reader() {
		// Registers this object with the device before the module is built, so connection state
		// changes from the serial device reach onStateChanged.
		mDevice.setListener(this);
		// The module is built on the same DevSerialPort instance. Both fields therefore refer to
		// one hardware channel, and every guard in this class tests them together.
		mModule = new ModuleATX00S1(mDevice);
	}

	// //////////////////////////////////////////////////////////////////////
	//
	// Protected Methods
	//
	// //////////////////////////////////////////////////////////////////////

	@Override
	protected boolean check() {

		// Probes whether a reader is present. It connects, waits until the state leaves
		// Connecting, and records whether the state is Connected. It then always disconnects, so a
		// probe leaves the module stopped and unpowered whatever the outcome.
		if (!connect()) {

			ATLog.e(TAG, "ERROR. check() - Failed to connect rfid reader");
			return false;
		}

		// connect() returning true does not mean the state is Connected, so this loop polls
		// getState() in 10 ms steps and keeps going as long as the state stays Connecting.
		while (getState() == ConnectionState.Connecting) {

			SysUtil.sleep(10);
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. check() - [%s]", getState());
		}

		boolean result = getState() == ConnectionState.Connected;

		// Runs whether or not the probe succeeded, so check() never leaves a connection open
		// behind it.
		disconnect();

		return result;
	}

	/**
	 * Opens the connection through connect(). wakeUp returns nothing, so a failure shows only in
	 * the error log and the caller cannot detect it.
	 */
	@Override
	protected void wakeUp() {

		if (!connect()) {

			ATLog.e(TAG, "ERROR. wakeUp() - Failed to connect rfid reader");
			return;
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. wakeUp()");
		}
	}

	/**
	 * Sleeping is a full disconnect: the module is stopped, the serial device is closed and power
	 * is removed.
	 */
	@Override
	protected void sleep() {

		disconnect();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. sleep()");
		}
	}

	// //////////////////////////////////////////////////////////////////////
	//
	// Public Methods
	//
	// //////////////////////////////////////////////////////////////////////

	@Override
	public void destroy() {

		// Must run before the fields are cleared, because disconnect() returns early when either
		// field is null and would then leave the device open and powered.
		disconnect();

		// Once both fields are null, every method with the null guard returns InvalidInstance,
		// throws it, or returns a fallback such as ActionState.Stop, -1 or false.
		mDevice = null;
		mModule = null;

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. destroy()");
		}

		// The base-class teardown runs last, after the hardware is closed and the references are
		// dropped.
		super.destroy();
	}

	/**
	 * Chooses the power switch by device type. The first group switches the RFID device directly.
	 * The second group power-cycles the module. Any other type changes nothing and skips the info
	 * log.
	 */
	@Override
	public void powerControl(boolean on) {

		ATDeviceType deviceType = ATDeviceManager.getDeviceType();

		switch (deviceType) {

		case AT911:
		case AT911N:
		case AT511:
		case AT911_HILTI_US:
		case AT911_HILTI_EU:
		case AT911N_HILTI_US:
		case AT911N_HILTI_EU:
		case AT870A:
			// For these device types the requested state goes straight to the device-level power
			// switch, with no off step first.
			ModuleControl.powerRfidDevice(on);
			break;
		case AT311:
		case AT312:
		case XCRF1003:
			// For these types the module is switched off first in every case. A request for on
			// therefore becomes off, a 10 ms pause, then on, so the module always restarts from
			// power-off.
			ModuleControl.powerRfidModule(false);
			if (on) {
				SysUtil.sleep(10);
				ModuleControl.powerRfidModule(true);
			}
			break;

		// An unsupported device type returns without touching power. connect() does not see this
		// and still goes on to open the serial device.
		default:

			ATLog.e(TAG, "ERROR. powerControl(%s) - Not supported RFID module", on);

			return; // 함수 종료
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. powerControl(%s)", on);
		}
	}

	@Override
	public boolean connect() {

		// Both references must be present. After destroy() they are null and connecting is
		// refused.
		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. connect() - Invalid reader instance");

			return false;
		}

		// Returns early when already connected. Without this check the power step below would run
		// again, and on the power-cycling device types that would reset a module that is in use.
		if (getState() == ConnectionState.Connected) {

			if (GlobalData.isLog(LEVEL)) {
				ATLog.i(TAG, "INFO. connect() - Already connected");
			}

			return true;
		}

		// RFID 전원을 인가한다.
		powerControl(true);

		// If the serial port cannot be opened, disconnect() stops the module, closes the device
		// and removes the power that was just applied, so a failed connect leaves nothing running.
		if (!mDevice.connect()) {

			ATLog.e(TAG, "ERROR. connect() - Faield to connect device");

			disconnect();

			return false;
		}

		// Starts the module with this object as its IModuleEventListener, so action changes, tag
		// reads and access results reach the event methods below. The method returns true at this
		// point, before the state has been reported as Connected.
		mModule.start(this);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. connect()");
		}

		return true;
	}

	@Override
	public void disconnect() {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. disconnect() - Invalid reader instance");

			return;
		}

		// Teardown runs in the reverse order of connect(): the module is stopped, then the serial
		// device is closed, and power is cut last.
		mModule.stop();

		mDevice.disconnect();

		powerControl(false);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. disconnect()");
		}
	}

	@Override
	public ResultCode readEpc6cTag() {

		// The guard comes before any module call. The module's own result code is passed back to
		// the caller unchanged on failure, and NoError is returned on success.
		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. readEpc6cTag() - Invalid reader instance");

			return ResultCode.InvalidInstance;
		}

		ResultCode newValue = ResultCode.NoError;
		// Differs from inventory6cTag only in passing false instead of true to the same module
		// inventory call. The method returns only the result code; tags that are read are
		// delivered later through onReadTag.
		newValue = mModule.inventory(false);

		if (newValue != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. readEpc6cTag() - Failed to read EPC command [%s]", newValue);

			return newValue; // 함수 종료

		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. readEpc6cTag()");
		}

		return ResultCode.NoError;
	}

	@Override
	public ResultCode readEpc6bTag() {

		// The 6B protocol is not implemented for this module. The method returns NotSupported
		// without the instance check, so it gives the same answer even after destroy().
		ATLog.e(TAG, "ERROR. readEpc6bTag() - Not supported functions");

		return ResultCode.NotSupported;
	}

	@Override
	public ResultCode inventory6cTag() {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. inventory6cTag() - Invalid reader instance");

			return ResultCode.InvalidInstance;
		}

		ResultCode newValue = ResultCode.NoError;
		// Same module call as readEpc6cTag but with true; any code other than NoError is logged
		// and returned as is.
		newValue = mModule.inventory(true);

		if (newValue != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. inventory6cTag() - Failed to inventory command [%s]", newValue);

			return newValue; // 함수 종료

		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. inventory6cTag()");
		}

		return ResultCode.NoError;
	}

	@Override
	public ResultCode inventory6bTag() {

		ATLog.e(TAG, "ERROR. inventory6bTag() - Not supported functions");

		return ResultCode.NotSupported;
	}

	@Override
	public ResultCode readMemory6c(BankType bankType, int address, int readLength, String accPassword,
			EpcMatchParam matchParam) {

		if (mModule == null || mDevice == null) {

			// In every log line in this method the access password is written only as "****" or
			// "NULL", never as its value. A null matchParam is printed as "NULL".
			ATLog.e(TAG, "ERROR. readMemory6c(%s, %d, %d, [%s], [%s]) - Invalid reader instance", bankType, address,
					readLength, accPassword == null ? "NULL" : "****", matchParam == null ? "NULL" : matchParam);

			return ResultCode.InvalidInstance;
		}

		ResultCode newValue = ResultCode.NoError;
		// All parameters go to the module unvalidated; bank, address and length checks, if there
		// are any, happen inside the module. Only the result code comes back here.
		newValue = mModule.readMemory(bankType, address, readLength, accPassword, matchParam);

		if (newValue != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. readMemory6c(%s, %d, %d, [%s], [%s]) - Failed to read memory command [%s]", bankType,
					address, readLength, accPassword == null ? "NULL" : "****",
					matchParam == null ? "NULL" : matchParam, newValue);

			return newValue; // 함수 종료

		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. readMemory6c(%s, %d, %d, [%s], [%s])", bankType, address, readLength,
					accPassword == null ? "NULL" : "****", matchParam == null ? "NULL" : matchParam.toString());
		}

		return ResultCode.NoError;
	}

	@Override
	public ResultCode readMemory6b(int address, int readLength) {

		// The 6B memory read is rejected with NotSupported regardless of the arguments and of the
		// instance state.
		ATLog.e(TAG, "ERROR. readMemory6b(%d, %d) - Not supported functions", address, readLength);

		return ResultCode.NotSupported;
	}

	@Override
	public ResultCode writeMemory6c(BankType bankType, int address, String writeData, String accPassword,
			EpcMatchParam matchParam) {

		if (mModule == null || mDevice == null) {

			// Unlike the password, the write data appears in plain text in both the error and the
			// info logs.
			ATLog.e(TAG, "ERROR. writeMemory6c(%s, %d, [%s], [%s], [%s]) - Invalid reader instance", bankType, address,
					writeData == null ? "NULL" : writeData, accPassword == null ? "NULL" : "****",
					matchParam == null ? "NULL" : matchParam);

			return ResultCode.InvalidInstance;
		}

		ResultCode newValue = ResultCode.NoError;
		// Passes the write request through unchanged and returns the module's result code when it
		// is not NoError.
		newValue = mModule.writeMemory(bankType, address, writeData, accPassword, matchParam);

		if (newValue != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. writeMemory6c(%s, %d, [%s], [%s], [%s]) - Failed to write memory command [%s]",
					bankType, address, writeData == null ? "NULL" : writeData,
					accPassword == null ? "NULL" : "****", matchParam == null ? "NULL" : matchParam, newValue);

			return newValue; // 함수 종료

		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. writeMemory6c(%s, %d, [%s], [%s], [%s])", bankType, address,
					writeData == null ? "NULL" : writeData, accPassword == null ? "NULL" : "****",
					matchParam == null ? "NULL" : matchParam);
		}

		return ResultCode.NoError;
	}

	@Override
	public ResultCode writeMemory6b(int address, String writeData) {

		// 6B writes are rejected with NotSupported; the write data is only logged.
		ATLog.e(TAG, "ERROR. writeMemory6b(%d, [%s]) - Not supported functions", address,
				writeData == null ? "NULL" : writeData);

		return ResultCode.NotSupported;
	}

	@Override
	public ResultCode lock6c(LockParam lockParam, String accPassword, EpcMatchParam matchParam) {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. lock6c([%s], [%s], [%s]) - Invalid reader instance",
					lockParam == null ? "NULL" : lockParam, accPassword == null ? "NULL" : "****",
					matchParam == null ? "NULL" : matchParam);

			return ResultCode.InvalidInstance;
		}

		ResultCode newValue = ResultCode.NoError;
		// The lock parameters, password and match filter are forwarded as given. A null lockParam
		// is not rejected here and only affects how the logs print it.
		newValue = mModule.lock(lockParam, accPassword, matchParam);

		if (newValue != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. lock6c([%s], [%s], [%s]) - Failed to lock command [%s]",
					lockParam == null ? "NULL" : lockParam, accPassword == null ? "NULL" : "****",
					matchParam == null ? "NULL" : matchParam, newValue);

			return newValue; // 함수 종료

		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. lock6c([%s], [%s], [%s])", lockParam == null ? "NULL" : lockParam,
					accPassword == null ? "NULL" : "****", matchParam == null ? "NULL" : matchParam);
		}

		return ResultCode.NoError;
	}

	@Override
	public ResultCode kill6c(String accPassword, EpcMatchParam matchParam) {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. kill6c([%s], [%s]) - Invalid reader instance", accPassword == null ? "NULL"
					: "****", matchParam == null ? "NULL" : matchParam);

			return ResultCode.InvalidInstance;
		}

		ResultCode newValue = ResultCode.NoError;
		// The kill request is forwarded with the same password masking in the logs as the other
		// access commands.
		newValue = mModule.kill(accPassword, matchParam);

		if (newValue != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. kill6c([%s], [%s]) - Failed to kill command [%s]",
					accPassword == null ? "NULL" : "****", matchParam == null ? "NULL" : matchParam, newValue);

			return newValue; // 함수 종료

		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. kill6c([%s], [%s])", accPassword == null ? "NULL" : "****",
					matchParam == null ? "NULL" : matchParam);
		}

		return ResultCode.NoError;
	}

	@Override
	public ResultCode stop() {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. stop() - Invalid reader instance");

			return ResultCode.InvalidInstance;
		}

		ResultCode newValue = ResultCode.NoError;
		// Asks the module to stop its current operation. The change in action state is reported
		// separately through onActionChanged.
		newValue = mModule.stopOperation();

		if (newValue != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. stop() - Failed to stop command [%s]", newValue);

			return newValue; // 함수 종료

		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. stop()");
		}

		return ResultCode.NoError;
	}

	@Override
	public ResultCode saveProperties() {

		// Sends nothing to the module: once the instance check passes it always returns NoError,
		// so nothing is persisted by this call.
		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. saveProperties() - Invalid reader instance");

			return ResultCode.InvalidInstance;
		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. saveProperties()");
		}

		return ResultCode.NoError;
	}

	@Override
	public ResultCode defaultProperties() {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. defaultProperties() - Invalid reader instance");

			return ResultCode.InvalidInstance;
		}

		ResultCode newValue = ResultCode.NoError;
		// Unlike saveProperties, this one does delegate: the module restores its defaults and its
		// result code is returned on failure.
		newValue = mModule.defaultProperties();

		if (newValue != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. defaultProperties() - Failed to default properties command [%s]", newValue);

			return newValue; // 함수 종료

		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. defaultProperties()");
		}

		return ResultCode.NoError;
	}

	@Override
	public String getFirmwareVersion() throws ATRfidReaderException {

		// From here on, the getters and setters report a missing instance by throwing
		// ATRfidReaderException instead of returning a ResultCode.
		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getFirmwareVersion() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// The version string comes straight from the module and is returned without being checked
		// or parsed.
		String newValue = mModule.getVersion();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getFirmwareVersion() - [%s]", newValue);
		}

		return newValue;
	}

	/**
	 * Returns a constant without consulting the module, so it works even after destroy().
	 */
	@Override
	public FreqRegionType getFreqRegionType() {
		return FreqRegionType.Normal;
	}

	@Override
	public ActionState getAction() {

		// Unlike the other getters, a missing instance here produces ActionState.Stop instead of
		// an exception, so callers after destroy() see an idle reader.
		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getAction() - Invalid reader instance");

			return ActionState.Stop;
		}

		ActionState newValue = mModule.getAction();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getAction() - [%s]", newValue);
		}

		return newValue;
	}

	@Override
	public RfidModuleType getModuleType() {
		// Constant module type, returned without the instance check.
		return RfidModuleType.ATX00S_1;
	}

	@Override
	public int getOperationTime() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getOperationTime() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		int newValue = mModule.getOperationTime();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getOperationTime() - [%d]", newValue);
		}

		return newValue;
	}

	@Override
	public void setOperationTime(int newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setOperationTime(%d) - Invalid reader instance", newValue);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// No range check is done here; the value reaches the module exactly as passed.
		mModule.setOperationTime(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setOperationTime(%d)", newValue);
		}
	}

	@Override
	public RangeValue getPowerRange() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getPowerRange() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// The module may return null; the log prints "NULL" in that case, and the null is returned
		// to the caller.
		RangeValue newValue = mModule.getPowerRange();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getPowerRange() - [%s]", newValue == null ? "NULL" : newValue);
		}

		return newValue;
	}

	@Override
	public int getPower() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getPower() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Reads the module's power level. setPower does not check its argument against
		// getPowerRange, so any bounds are left to the module.
		int newValue = mModule.getPowerLevel();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getPower() - [%d]", newValue);
		}

		return newValue;
	}

	@Override
	public void setPower(int newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setPower(%d) - Invalid reader instance", newValue);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		mModule.setPowerLevel(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setPower(%d)", newValue);
		}
	}

	@Override
	public int getAntennaCycleCount() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getAntennaCycleCount() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Antenna cycle count, dwell time and inventory round count below all follow the same
		// pattern: instance check, direct module call, optional info log.
		int newValue = mModule.getAntennaCycleCount();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getAntennaCycleCount() - [%d]", newValue);
		}

		return newValue;
	}

	@Override
	public void setAntennaCycleCount(int newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setAntennaCycleCount() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// The count is forwarded without validation; zero or negative values are not filtered
		// here.
		mModule.setAntennaCycleCount(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setAntennaCycleCount(%d)", newValue);
		}
	}

	@Override
	public int getDWellTime() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getDWellTime() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		int newValue = mModule.getDWellTime();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getDWellTime() - [%d]", newValue);
		}

		return newValue;
	}

	@Override
	public void setDWellTime(int newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setDWellTime() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Dwell time is forwarded as given, in whatever unit the module uses.
		mModule.setDWellTime(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setDWellTime(%d)", newValue);
		}
	}

	@Override
	public int getInventoryRoundCount() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getInventoryRoundCount() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		int newValue = mModule.getInventoryRoundCount();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getInventoryRoundCount() - [%d]", newValue);
		}

		return newValue;
	}

	@Override
	public void setInventoryRoundCount(int newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setInventoryRoundCount() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Round count is forwarded as given.
		mModule.setInventoryRoundCount(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryRoundCount(%d)", newValue);
		}
	}

	@Override
	public boolean[] getLbtChannel(int channelCount) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getLbtChannel() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// 항상 NULL 반환
		boolean[] newValue = null;

		// The result is always null whatever channelCount is, so callers must handle a null array;
		// the module is not queried.
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getLbtChannel(%d) - [%s]", channelCount, StringUtil.getBoolArray(newValue));
		}

		return newValue;
	}

	@Override
	public void setLbtChannel(boolean[] flags) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setLbtChannel([%s]) - Invalid reader instance", StringUtil.getBoolArray(flags));

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// The flags are only logged, never stored or sent, so setting LBT channels has no effect
		// for this reader.
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setLbtChannel([%s])", StringUtil.getBoolArray(flags));
		}
	}

	@Override
	public int getInventoryTime() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getInventoryTime() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Inventory time and idle time are simple pass-through getters and setters on the module.
		int newValue = mModule.getInventoryTime();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getInventoryTime() - [%d]", newValue);
		}

		return newValue;
	}

	@Override
	public void setInventoryTime(int newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setInventoryTime(%d) - Invalid reader instance", newValue);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// No check against the idle time or operation time is made here; each timing value is set
		// on its own.
		mModule.setInventoryTime(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryTime(%d)", newValue);
		}
	}

	@Override
	public int getIdleTime() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getIdleTime() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		int newValue = mModule.getIdleTime();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getIdleTime() - [%d]", newValue);
		}

		return newValue;
	}

	@Override
	public void setIdleTime(int newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setIdleTime(%d) - Invalid reader instance", newValue);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Forwarded to the module as given.
		mModule.setIdleTime(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setIdleTime(%d)", newValue);
		}
	}

	@Override
	public boolean getReportRssi() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getReportRssi() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Always reports false without asking the module. setReportRssi likewise ignores its
		// argument, so the RSSI reporting setting cannot be changed through this reader.
		boolean newValue = false;

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getReportRssi() - [%s]", newValue);
		}

		return newValue;
	}

	@Override
	public void setReportRssi(boolean newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setReportRssi(%s) - Invalid reader instance", newValue);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Only the log records the requested value; nothing is forwarded.
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setReportRssi(%s)", newValue);
		}
	}

	@Override
	public InventorySession getInventorySession() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getInventorySession() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Session, target and select flag are read from and written to the module directly, with
		// no caching in this class.
		InventorySession newValue = mModule.getInventorySession();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getInventorySession() - [%s]", newValue);
		}

		return newValue;
	}

	@Override
	public void setInventorySession(InventorySession newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setInventorySession(%s) - Invalid reader instance", newValue);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// A null session is not rejected here; it goes to the module as passed.
		mModule.setInventorySession(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventorySession(%s)", newValue);
		}
	}

	@Override
	public InventoryTarget getInventoryTarget() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getInventoryTarget() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		InventoryTarget newValue = mModule.getInventoryTarget();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getInventoryTarget() - [%s]", newValue);
		}

		return newValue;
	}

	@Override
	public void setInventoryTarget(InventoryTarget newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setInventoryTarget(%s) - Invalid reader instance", newValue);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// The target is forwarded as given.
		mModule.setInventoryTarget(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setInventoryTarget(%s)", newValue);
		}
	}

	@Override
	public SelectFlagType getSelectFlag() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getSelectFlag() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		SelectFlagType newValue = mModule.getSelectFlag();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getSelectFlag() - [%s]", newValue);
		}

		return newValue;
	}

	@Override
	public void setSelectFlag(SelectFlagType newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getInventorySession() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// The select flag is forwarded as given; a null argument is not filtered here.
		mModule.setSelectFlag(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setSelectFlag(%s)", newValue);
		}
	}

	@Override
	public boolean getUseSelectionMask() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getUseSelectionMask() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Whether selection masks are applied is a module setting, separate from the masks stored
		// at each position.
		boolean newValue = mModule.getUseSelectionMask();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getUseSelectionMask() - [%s]", newValue);
		}

		return newValue;
	}

	@Override
	public void setUseSelectionMask(boolean newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setUseSelectionMask(%s) - Invalid reader instance", newValue);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		mModule.setUseSelectionMask(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setUseSelectionMask(%s)", newValue);
		}
	}

	@Override
	public SelectionMask6c getSelectionMask6c(int position) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getSelectionMask6c(%d) - Invalid reader instance", position);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Positions are checked against MAX_MASK_COUNT before the module is called. For example,
		// position 7 is read, while 8 throws InvalidParameter.
		if (position < 0 || position >= MAX_MASK_COUNT) {

			ATLog.e(TAG, "ERROR. getSelectionMask6c(%d) - Invalid selection mask range", position);

			throw new ATRfidReaderException(ResultCode.InvalidParameter);
		}

		SelectionMask6c newValue = mModule.getSelectionMask(position);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getSelectionMask6c(%d) - [%s]", position, newValue);
		}

		return newValue;
	}

	@Override
	public void setSelectionMask6c(int position, SelectionMask6c newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setSelectionMask6c(%d, [%s]) - Invalid reader instance", position, newValue);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// The range check runs before the null check, so a bad position with a null mask is
		// reported as a range error.
		if (position < 0 || position >= MAX_MASK_COUNT) {

			ATLog.e(TAG, "ERROR. setSelectionMask6c(%d, [%s]) - Invalid selection mask range", position, newValue);

			throw new ATRfidReaderException(ResultCode.InvalidParameter);
		}

		// A null mask is rejected with InvalidParameter and is never passed to the module.
		if (newValue == null) {

			ATLog.e(TAG, "ERROR. setSelectionMask6c(%d, [%s]) - Invalid parameter", position, newValue);

			throw new ATRfidReaderException(ResultCode.InvalidParameter);
		}

		mModule.setSelectionMask(position, newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setSelectionMask6c(%d, [%s])", position, newValue);
		}
	}

	@Override
	public SelectionMask6cList getSelectionMask6cList() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getSelectionMask6cList() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Returns whatever list the module holds; no size or content check is done here.
		SelectionMask6cList newValue = mModule.getSelectionMaskList();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getSelectionMask6cList() - [%s]", newValue);
		}

		return newValue;
	}

	@Override
	public void setSelectionMask6cList(SelectionMask6cList newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setSelectionMask6cList() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Unlike the per-position setter, the list is passed on without a null check or a count
		// check against MAX_MASK_COUNT.
		mModule.setSelectionMaskList(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setSelectionMask6cList(%s)", newValue);
		}
	}

	@Override
	public SelectionMask6b getSelectionMask6b(int position) throws ATRfidReaderException {

		// The four 6B selection mask methods throw NotSupported unconditionally, before any
		// instance check.
		ATLog.e(TAG, "ERROR. getSelectionMask6b(%d) - Not supported functions", position);

		throw new ATRfidReaderException(ResultCode.NotSupported);
	}

	@Override
	public void setSelectionMask6b(int position, SelectionMask6b newValue) throws ATRfidReaderException {

		ATLog.e(TAG, "ERROR. getSelectionMask6b(%d, [%s]) - Not supported functions", position, newValue);

		throw new ATRfidReaderException(ResultCode.NotSupported);
	}

	@Override
	public SelectionMask6bList getSelectionMaskList6b() throws ATRfidReaderException {

		ATLog.e(TAG, "ERROR. getSelectionMaskList6b() - Not supported functions");

		throw new ATRfidReaderException(ResultCode.NotSupported);
	}

	@Override
	public void setSelectionMaskList6b(SelectionMask6b newValue) throws ATRfidReaderException {

		ATLog.e(TAG, "ERROR. setSelectionMaskList6b() - Not supported functions");

		throw new ATRfidReaderException(ResultCode.NotSupported);
	}

	@Override
	public GlobalBandType getGlobalBand() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getGlobalBand() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		GlobalBandType newValue = mModule.getGlobalBand();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getGlobalBand() - [%s]", newValue);
		}

		return newValue;
	}

	@Override
	public boolean setGlobalBand(GlobalBandType newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getGlobalBand(%s) - Invalid reader instance", newValue);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Unlike the other setters, this one returns the module's boolean result, so the caller
		// learns whether the band change was accepted.
		boolean result = mModule.setGlobalBand(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getGlobalBand(%s)", newValue);
		}

		return result;
	}

	@Override
	public int getFreqChannelCount() throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getFreqChannelCount() - Invalid reader instance");

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Channel count, usage flags and frequencies come from the module. Indexes are not checked
		// against this count anywhere in this class.
		int newValue = mModule.getFreqChannelCount();

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getFreqChannelCount() - [%d]", newValue);
		}

		return newValue;
	}

	@Override
	public boolean isUseFreqChannel(int index) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. isUseFreqChannel(%d) - Invalid reader instance", index);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// The index is passed through, so any bounds handling for channel indexes is up to the
		// module.
		boolean newValue = mModule.isUseFreqChannel(index);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. isUseFreqChannel(%d) - [%s]", index, newValue);
		}

		return newValue;
	}

	@Override
	public void setUseFreqChannel(int index, boolean newValue) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. setUseFreqChannel(%d, %s) - Invalid reader instance", index, newValue);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// Enables or disables a single channel; the index is forwarded unchecked.
		mModule.setUseFreqChannel(index, newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. setUseFreqChannel(%d, %s)", index, newValue);
		}
	}

	@Override
	public int getChannelFreq(int index) throws ATRfidReaderException {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. getChannelFreq(%d) - Invalid reader instance", index);

			throw new ATRfidReaderException(ResultCode.InvalidInstance);
		}

		// The frequency is returned as the module reports it, in the module's own unit.
		int newValue = mModule.getChannelFreq(index);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. getChannelFreq(%d) - [%d]", index, newValue);
		}

		return newValue;
	}

	/**
	 * Reads one OEM value from the module at the given address. Any negative result means failure:
	 * -1 is returned for a missing instance, and a negative value from the module is returned
	 * unchanged. The address is logged as eight hex digits.
	 */
	public int readOemData(int address) {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. readOemData(0x%08X) - Invalid reader instance", address);

			return -1;
		}

		int newValue = mModule.readOemData(address);

		if (newValue < 0) {

			ATLog.e(TAG, "ERROR. readOemData(0x%08X) - Failed to read oem data", address);

			return newValue; // 함수 종료

		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. readOemData(0x%08X) - [%d]", address, newValue);
		}

		return newValue;
	}

	public boolean writeOemData(int address, int newValue) {

		if (mModule == null || mDevice == null) {

			ATLog.e(TAG, "ERROR. writeOemData(0x%08X, %d) - Invalid reader instance", address, newValue);

			return false;
		}

		// A false result from the module is logged and returned as false, the same value used for
		// a missing instance.
		if (!mModule.writeOemData(address, newValue)) {

			ATLog.e(TAG, "ERROR. writeOemData(0x%08X, %d) - Failed to write oem data", address, newValue);

			return false; // 함수 종료

		}

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "INFO. writeOemData(0x%08X, %d)", address, newValue);
		}

		return true;
	}

	// //////////////////////////////////////////////////////////////////////
	//
	// Events Methods
	//
	// //////////////////////////////////////////////////////////////////////

	@Override
	public void onStateChanged(final ConnectionState newValue) {
		
		// Connected is held back until mModule.init() has run on a new thread. If init succeeds,
		// Connected is forwarded; if init throws, Disconnected is forwarded instead. The device
		// callback therefore returns without waiting for initialization.
		if( newValue == ConnectionState.Connected )
		{
			new Thread( new Runnable() {
				
				@Override
				public void run()
				{
					try {
						mModule.init();
					}
					catch( ATRfidReaderException e )
					{
						ATLog.e( TAG, e, "ERROR. onStateChanged(%s) - Failed to initialize module", newValue );
						// Only the reported state changes on failure; nothing here stops the
						// module, closes the device or removes power.
						sendStateChanged( ConnectionState.Disconnected );
						return;
					}
					
					sendStateChanged( newValue );
				}
			}).start();
		}
		else
		{
			// States other than Connected are forwarded at once on the calling thread.
			sendStateChanged( newValue );
		}

		// The event is logged as soon as the callback runs, so for Connected this log can appear
		// before init finishes and before the state is forwarded.
		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "EVENT. onStateChanged(%s)", newValue);
		}
	}

	@Override
	public void onActionChanged(ActionState newValue) {

		// Forwards the module's action state to the base class before logging it.
		sendActionChanged(newValue);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "EVENT. onActionChanged(%s)", newValue);
		}
	}

	@Override
	public void onReadTag(String epc, int rssi, int antennaNo) {

		// Each tag read is forwarded with its EPC, RSSI and antenna number. Unlike the other
		// events it is not logged.
		sendReadTag(epc, rssi, antennaNo);
	}

	@Override
	public void onAccessResult(ResultCode newValue, ActionState command, String epc, String data, int wordCount,
			int accessCount) {

		// Forwards the result of an access command, with its EPC, data and counts, before logging.
		// Null EPC or data are printed as "NULL".
		sendAccessResult(newValue, command, epc, data, wordCount, accessCount);

		if (GlobalData.isLog(LEVEL)) {
			ATLog.i(TAG, "EVENT. onAccessResult(%s, %s, [%s], [%s], %d, %d)", newValue, command, epc == null ? "NULL"
					: epc, data == null ? "NULL" : data, wordCount, accessCount);
		}
	}
}
