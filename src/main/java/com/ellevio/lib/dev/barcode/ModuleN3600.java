/*
 * Controls the same kind of serial 2D engine as ModuleIT5X80, with the same port selection, power
 * and trigger handling. Unlike that class, every menu command is built, validated and parsed with
 * the fixed N3600 engine type instead of a detected value. connect opens the port, starts the
 * ProtocolIT5X80 worker, applies the initial settings, waits 200 ms and returns whether the
 * revision reply contains the N3600 marker. Menu, trigger and revision calls are synchronized on
 * this instance, and each one sends a request and reads the reply from a StringBuilder that the
 * protocol fills.
 */
package com.ellevio.lib.dev.barcode;

import com.ellevio.lib.dev.barcode.honeywell.HoneywellCommand;
import com.ellevio.lib.dev.barcode.honeywell.param.HoneywellEngineType;
import com.ellevio.lib.dev.barcode.honeywell.param.HoneywellParamMenu;
import com.ellevio.lib.dev.barcode.honeywell.param.HoneywellParamName;
import com.ellevio.lib.dev.barcode.honeywell.param.HoneywellParamValue;
import com.ellevio.lib.dev.barcode.honeywell.param.HoneywellParamValueList;
import com.ellevio.lib.dev.barcode.protocol.ProtocolIT5X80;
import com.ellevio.lib.dev.event.Scan2dEventListener;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.ModuleControl;
import com.ellevio.lib.system.comm.IDevice;
import com.ellevio.lib.system.comm.SerialPort;
import com.ellevio.lib.system.device.ATDeviceManager;
import com.ellevio.lib.system.device.type.ATDeviceType;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.SysUtil;

public class ModuleN3600 extends Module {

    private static final String TAG = ModuleN3600.class.getSimpleName();

    /**
     * Appended to every menu command string, revision queries included.
     */
    private static final String MENU_STORAGE = ".";

    /**
     * Chosen in the constructor for AT911 and the two switch-listed device types. All others use
     * the default below.
     */
    private static final String PORT_NAME_AT911 = "/dev/ttySAC1";
    private static final String PORT_NAME_AT911N = "/dev/ttyS3";
    private static final int B115200 = 115200;

    /**
     * Default port, replaced only in the constructor.
     */
    private String portName = PORT_NAME_AT911N;

    private IDevice mDevice;
    private ProtocolIT5X80 mProtocol;
    private ATDeviceType deviceType = ATDeviceType.AT911N;

    /**
     * Constructor
     */
    public ModuleN3600(Scan2dEventListener callback) {
        deviceType = ATDeviceManager.getDeviceType();
        // AT911 and the two switch cases select PORT_NAME_AT911. Every other device type stays on
        // PORT_NAME_AT911N.
        if (deviceType == ATDeviceType.AT911)
            portName = PORT_NAME_AT911;
        else {
            switch (deviceType) {
                case AT911_HILTI_US:
                case AT911_HILTI_EU:
                    portName = PORT_NAME_AT911;
                    break;
                default:
                    break;
            }
        }
        mDevice = new SerialPort(portName, B115200);
        // The protocol and this class share one device object, so the worker and the port are
        // started and stopped against the same connection.
        mProtocol = new ProtocolIT5X80(mDevice, callback);
    }

    @Override
    public void powerOn() {
        // A power failure is logged and returns early, skipping the one-second settle delay.
        try {
            ModuleControl.power2dBarcodeDevice(true);
        }catch(Exception e){
            ATLog.e(TAG, "ERROR. Failed to power on 2D module", e);
            return;
        }
        // Wait device power on
        SysUtil.sleep(1000);
    }

    @Override
    public void powerOff() {
        try {
            ModuleControl.power2dBarcodeDevice(false);
        }catch(Exception e){
            ATLog.e(TAG, "ERROR. Failed to power off 2D module", e);
            return;
        }
    }

    /**
     * Returns true early if the port is already open. Otherwise the order is: open the port, start
     * the worker, send the initial settings, then verify the engine. A settings failure calls
     * disconnect before returning false. A failed engine check returns false without calling
     * disconnect.
     */
    @Override
    public boolean connect() {
        // Verify available connect
        if (isConnected()) {
            ATLog.d(TAG, "already connected.");
            return true;
        }
        // Device connect
        if (mDevice.connect() == false) {
            ATLog.e(TAG, "ERROR. Failed to connect IT5X80 device");
            return false;
        }
        // Worker start
        mProtocol.start();

        // Initializing device
        if (initDeviceParam() == false) {
            // disconnect stops the worker and closes the port that were just opened, so a later
            // connect starts from a closed port.
            ATLog.e(TAG, "ERROR. Failed to initialize device parameter");
            disconnect();
            return false;
        }

        // Wait for initialize
        SysUtil.sleep(200);

        // Availabe engine
        return isAvailableEngine();
    }

    @Override
    public void disconnect() {
        // Worker stop
        mProtocol.stop();

        // Device disconnect
        mDevice.disconnect();
    }

    @Override
    public boolean isConnected() {
        return mDevice.isConnected();
    }

    @Override
    public boolean isAvailable() {
        return mDevice.isAvailable();
    }

    /**
     * Initialize device parameter
     *
     * @return initialize state
     */
    private boolean initDeviceParam() {

        // Menu setting
        if (setMenu(new HoneywellParamValueList(
                new HoneywellParamValue[]{
                        new HoneywellParamValue(HoneywellParamName.ClearAllDataFormat),
                        new HoneywellParamValue(HoneywellParamName.AddPrefix,"995C80"),
                        new HoneywellParamValue(HoneywellParamName.AddSuffix, "990D0A03"),
                        new HoneywellParamValue(HoneywellParamName.NoRead, true)
                })) == false) {
            // Here a rejected or unsent settings reply makes connect fail. Only this step decides
            // the return value, and the getMenu reply below is not checked.
            ATLog.e(TAG, "ERROR. Failed to set initial menu");
            return false;
        }

        // Menu getting
        getMenu(new HoneywellParamName[]{HoneywellParamName.EnterDataFormat});
        return true;
    }

    /**
     * Verify decoding
     *
     * @return decoding state
     */
    public synchronized boolean isDecode() {
        // Reads the decoding flag held by the protocol. triigerActivate sets it, and
        // triggerDeactivate clears it.
        return mProtocol.getIsDecodeing();
    }

    /**
     * trigger activate
     *
     * @return send packet state
     */
    public synchronized boolean triigerActivate() {
        // Set trigger state
        mProtocol.setDecoding(true);
        // Trigger activate
        if (!mProtocol.postPacket(HoneywellCommand.TriggerActivate)) {
            // Undoes the flag set above, so a failed activate post leaves isDecode reporting
            // false.
            mProtocol.setDecoding(false);
            ATLog.e(TAG, "ERROR. Failed to post trigger activate packet");
            return false;
        }
        return true;
    }

    /**
     * trigger deactivate
     *
     * @return send packet state
     */
    public synchronized boolean triggerDeactivate() {
        if (mProtocol.getIsDecodeing()) {
            // The flag is cleared before the packet is posted, so isDecode reports false even if
            // the deactivate post then fails.
            mProtocol.setDecoding(false);
            // Trigger deactivate
            if (mProtocol.postPacket(HoneywellCommand.TriggerDeactivate) == false) {
                ATLog.e(TAG, "ERROR. Failed to post trigger deactivate packet");
                return false;
            }
        }
        return true;
    }

    /**
     * set menu command
     *
     * @param list Input command list
     * @return result state
     */
    public synchronized boolean setMenu(HoneywellParamValueList list) {
        // setting command
        String strCommand = list.getCommand(HoneywellEngineType.N3600) + MENU_STORAGE;

        // post menu
        StringBuilder sb = new StringBuilder();
        // The command is always built and validated for N3600, whatever engine is attached.
        // sendPacket writes the reply into sb. A send failure returns false without validating.
        if (mProtocol.sendPacket(HoneywellCommand.Menu, strCommand, sb) == false) {
            ATLog.e(TAG, "ERROR. Failed to set menu(" + strCommand + ")");
            return false;
        }

        // get received response
        String response = sb.toString();
        // validate response
        return list.validate(response, HoneywellEngineType.N3600);
    }

    /**
     * get menu command
     *
     * @param arrParams input command list
     * @return result state
     */
    public synchronized HoneywellParamValueList getMenu(HoneywellParamName[] arrParams) {
        // Query menu string
        String strCommand = HoneywellParamMenu.getQueryMenu(arrParams, HoneywellEngineType.N3600) + MENU_STORAGE;

        // post menu
        StringBuilder sb = new StringBuilder();
        // Same send pattern as setMenu. The reply is parsed into a new list, and null means the
        // send failed.
        if (mProtocol.sendPacket(HoneywellCommand.Menu, strCommand, sb) == false) {
            ATLog.e(TAG, "ERROR. Failed to get menu(" + strCommand + ")");
            return null;
        }

        // get received response
        String response = sb.toString();
        return HoneywellParamValueList.parseParams(response, HoneywellEngineType.N3600);
    }

    /**
     * get menu range
     *
     * @param arrParams input command list
     * @return result state
     */
    public synchronized HoneywellParamValueList getMenuRange(HoneywellParamName[] arrParams) {
        // Query menu string
        String strCommand = HoneywellParamMenu.getRangeMenu(arrParams, HoneywellEngineType.N3600) + MENU_STORAGE;

        // post menu
        StringBuilder sb = new StringBuilder();
        if (mProtocol.sendPacket(HoneywellCommand.Menu, strCommand, sb) == false) {
            ATLog.e(TAG, "ERROR. Failed to get menu range(" + strCommand + ")");
            return null;
        }

        // get received response
        String response = sb.toString();
        // The range reply is parsed with the extra false argument, which getMenu's parse does not
        // pass.
        return HoneywellParamValueList.parseParams(response, false, HoneywellEngineType.N3600);
    }

    /**
     * set default
     *
     * @return result state
     */
    public synchronized boolean menuDefault() {
        // Sends only a Default entry, waits 1000 ms, then reapplies the initial settings. The
        // result is false if either the reset or the reapplied settings fail.
        HoneywellParamValueList defaults = new HoneywellParamValueList();
        defaults.add(HoneywellParamName.Default);

        // set default
        if (setMenu(defaults) == false) {
            ATLog.e(TAG, "ERROR. Failed to default menu");
            return false;
        }

        // Wait for default done
        SysUtil.sleep(1000);

        // device parameter set
        if (initDeviceParam() == false) {
            ATLog.e(TAG, "ERROR. Failed to initalize device parameter");
            return false;
        }

        return true;
    }

    /**
     * request revision
     *
     * @return revision string
     */
    public synchronized String getRevision() {
        // get revision
        StringBuilder sb = new StringBuilder();
        String strCommand = HoneywellParamName.Revision.getTag() + MENU_STORAGE;
        if (mProtocol.sendPacket(HoneywellCommand.Menu, strCommand, sb) == false) {
            ATLog.e(TAG, "ERROR. Failed to request revision");
            return "";
        }

        String response = sb.toString();
        // Assumes line 3 holds the revision and field 2 of its ": " split is the value; a shorter
        // reply returns an empty string.
        String[] values = response.split("\r\n");
        // Worked example: in the reply "h\r\nx\r\ny\r\na: b: c", the fourth line splits on ": "
        // into three fields, so the result is "c". Fewer lines or fields, or a failed send, give
        // an empty string.
        if (values.length > 3) {
            String[] fields = values[3].split(": ");
            if (fields.length > 2)
                return fields[2];
        }

        return "";
    }

    /**
     * Passed straight to the protocol without taking this instance's lock.
     */
    public String getCharSetName() {
        return mProtocol.getCharSetName();
    }

    public boolean setCharSetName(String name) {
        return mProtocol.setCharSetName(name);
    }

    /**
     * Verify available engine
     *
     * @return Available state
     */
    private synchronized boolean isAvailableEngine() {
        // get revision
        StringBuilder sb = new StringBuilder();
        String strCommand = HoneywellParamName.Revision.getTag() + MENU_STORAGE;
        if (mProtocol.sendPacket(HoneywellCommand.Menu, strCommand, sb) == false) {
            ATLog.e(TAG, "ERROR. Failed to request revision");
            return false;
        }

        // check N3600
        String response = sb.toString();
        ATLog.d(TAG,"DEBUG. [" + StringUtil.dump(response) + "]");
        // Any reply that contains the N3600 marker passes. Any other reply, or a failed send,
        // makes connect return false.
        if (response.contains("N3600")) {
            ATLog.i(TAG,"INFO. This engine is N3600");
        } else {
            ATLog.e(TAG, "ERROR. This engine is not N3600");
            return false;
        }

        return true;
    }
}
