/*
 * Drives a 2D scanning engine over a serial port and detects which engine type is attached. The
 * constructor picks the port from the device type, and powerOn and powerOff switch module power.
 * connect opens the port, starts the ProtocolIT5X80 worker, sends the initial menu settings and
 * then reads the revision reply to set nModuleType. Every menu call builds a command for the
 * current nModuleType, appends MENU_STORAGE, sends it with sendPacket and reads the reply from a
 * StringBuilder that the protocol fills. The trigger calls post packets without waiting for a
 * reply and keep the protocol's decoding flag in step.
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

public class ModuleIT5X80 extends Module {

    private static final String TAG = ModuleIT5X80.class.getSimpleName();

    /**
     * Appended to every menu command built in this class, including the revision queries.
     */
    private static final String MENU_STORAGE = ".";

    /**
     * Used on AT911 and on the two device types matched in the constructor's switch. Every other
     * type keeps the default port below.
     */
    private static final String PORT_NAME_AT911 = "/dev/ttySAC1";
    private static final String PORT_NAME_AT911N = "/dev/ttyS3";
    /**
     * Baud rate passed to SerialPort together with the chosen port name.
     */
    private static final int B115200 = 115200;

    private String portName = PORT_NAME_AT911N;

    private IDevice mDevice;
    private ProtocolIT5X80 mProtocol;
    /**
     * Overwritten in the constructor with the value read from ATDeviceManager.
     */
    private ATDeviceType deviceType = ATDeviceType.AT911N;
    /**
     * Engine type found by checkModule at the end of connect. It is None until then, and menu
     * building, reply validation, the default wait time and revision parsing all branch on it.
     */
    private HoneywellEngineType nModuleType = HoneywellEngineType.None;


    /**
     * Constructor
     */
    public ModuleIT5X80(Scan2dEventListener callback) {
        deviceType = ATDeviceManager.getDeviceType();
        // AT911 and the two types in the switch use PORT_NAME_AT911. Any other type, AT911N
        // included, keeps PORT_NAME_AT911N.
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
        // The protocol wraps the same device object, so opening and closing mDevice and starting
        // and stopping mProtocol act on one port.
        mProtocol = new ProtocolIT5X80(mDevice, callback);
    }

    @Override
    public void powerOn() {
        // If switching power throws, the error is logged and the method returns early without the
        // one-second settle delay. The caller gets no error signal.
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
            // Power-off has no settle delay, and a failure is only logged.
            ModuleControl.power2dBarcodeDevice(false);
        }catch(Exception e){
            ATLog.e(TAG, "ERROR. Failed to power off 2D module", e);
            return;
        }
    }

    /**
     * If the port is already open, returns true at once, so a repeated call neither restarts the
     * worker nor resends settings. Otherwise it opens the port, starts the worker, sends the
     * initial settings, pauses 200 ms and then detects the engine. The worker must be started
     * before the settings step, because that step uses sendPacket.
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

        // Initialize device
        if (initDeviceParam() == false) {
            ATLog.e(TAG, "ERROR. Failed to initialize device parameter");
            disconnect();
            return false;
        }

        // Wait for initialize
        SysUtil.sleep(200);

        // Availabe engine
        nModuleType = checkModule();
        // None means the revision request failed or the reply matched neither marker string.
        // connect then returns false, and nModuleType stays None.
        if (nModuleType == HoneywellEngineType.None)
            return false;

        return true;
    }

    /**
     * Stops the worker before closing the port, which is the reverse of the order used in connect.
     */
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
        setMenu(new HoneywellParamValueList(
                new HoneywellParamValue[]{
                        new HoneywellParamValue(HoneywellParamName.ClearAllDataFormat),
                        new HoneywellParamValue(HoneywellParamName.AddPrefix,"995C80"),
                        new HoneywellParamValue(HoneywellParamName.AddSuffix, "990D0A03"),
                        new HoneywellParamValue(HoneywellParamName.NoRead, true)
                }));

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
        // Reads the decoding flag held by the protocol. Within this class, triigerActivate sets
        // it, and it is cleared only when posting the activate packet fails.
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
            // Rolls back the flag set just above, so a failed post does not leave isDecode
            // reporting true.
            mProtocol.setDecoding(false);
            ATLog.e(TAG, "ERROR. Failed to post trigger activate packet");
            return false;
        }
        // true only means postPacket succeeded. No reply is awaited here.
        return true;
    }

    /**
     * trigger deactivate
     *
     * @return send packet state
     */
    public synchronized boolean triggerDeactivate() {
        // Sends the deactivate packet only while the decoding flag is set. When the flag is clear,
        // returns true without sending anything. The flag itself is not changed here.
        if (mProtocol.getIsDecodeing()) {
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
        String strCommand = list.getCommand(nModuleType) + MENU_STORAGE;

        // post menu
        StringBuilder sb = new StringBuilder();
        // The command is built for the engine type detected so far, which is None before the first
        // detection. sendPacket fills sb with the reply, and list.validate checks that reply
        // against the same engine type. A send failure returns false without validating.
        if (mProtocol.sendPacket(HoneywellCommand.Menu, strCommand, sb) == false) {
            ATLog.e(TAG, "ERROR. Failed to set menu(" + strCommand + ")");
            return false;
        }

        // get received response
        String response = sb.toString();
        // validate response
        return list.validate(response, nModuleType);
    }

    /**
     * get menu command
     *
     * @param arrParams input command list
     * @return result state
     */
    public synchronized HoneywellParamValueList getMenu(HoneywellParamName[] arrParams) {
        // Query menu string
        String strCommand = HoneywellParamMenu.getQueryMenu(arrParams, nModuleType) + MENU_STORAGE;

        // post menu
        StringBuilder sb = new StringBuilder();
        // Same send pattern as setMenu, but the query string comes from HoneywellParamMenu and the
        // reply is parsed into a new list. null means the send failed, so callers must check for
        // it.
        if (mProtocol.sendPacket(HoneywellCommand.Menu, strCommand, sb) == false) {
            ATLog.e(TAG, "ERROR. Failed to get menu(" + strCommand + ")");
            return null;
        }

        // get received response
        String response = sb.toString();
        return HoneywellParamValueList.parseParams(response, nModuleType);
    }

    /**
     * get menu range
     *
     * @param arrParams input command list
     * @return result state
     */
    public synchronized HoneywellParamValueList getMenuRange(HoneywellParamName[] arrParams) {
        // Query menu string
        String strCommand = HoneywellParamMenu.getRangeMenu(arrParams, nModuleType) + MENU_STORAGE;

        // post menu
        StringBuilder sb = new StringBuilder();
        // Built with getRangeMenu instead of getQueryMenu. The reply is parsed with the extra
        // false argument, which the plain query does not pass.
        if (mProtocol.sendPacket(HoneywellCommand.Menu, strCommand, sb) == false) {
            ATLog.e(TAG, "ERROR. Failed to get menu range(" + strCommand + ")");
            return null;
        }

        // get received response
        String response = sb.toString();
        return HoneywellParamValueList.parseParams(response, false, nModuleType);
    }

    /**
     * set default
     *
     * @return result state
     */
    public synchronized boolean menuDefault() {
        // Sends a single Default entry and then waits: 3000 ms for IT5x00, 1000 ms for any other
        // type. It then reapplies initDeviceParam so the prefix, suffix and no-read settings
        // return after the reset.
        HoneywellParamValueList defaults = new HoneywellParamValueList();
        defaults.add(HoneywellParamName.Default);

        // set default
        if (setMenu(defaults) == false) {
            ATLog.e(TAG, "ERROR. Failed to default menu");
            return false;
        }

        // Wait for default done
        if(nModuleType == HoneywellEngineType.IT5x00)
            SysUtil.sleep(3000);
        else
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
        // Sends the same revision query as checkModule. A send failure returns an empty string,
        // the same value as a reply that cannot be parsed.
        String strCommand = HoneywellParamName.Revision.getTag() + MENU_STORAGE;
        if (mProtocol.sendPacket(HoneywellCommand.Menu, strCommand, sb) == false) {
            ATLog.e(TAG, "ERROR. Failed to request revision");
            return "";
        }

        String response = sb.toString();
        ATLog.d(TAG,"DEBUG. [" + StringUtil.dump(response) + "]");
        // Worked example for IT5x00: if the fifth line is "a:b:c:d", the result is "c : d". For
        // N3600, a fourth line of "a: b: c" gives "c". Any other engine type, None included, falls
        // through to an empty string.
        String[] values = response.split("\r\n");
        if (values.length > 0) {
            if (nModuleType == HoneywellEngineType.IT5x00) {
                // IT5x00 uses line 4, split on ":", fields 2 and 3; a shorter reply gives an
                // empty string.
                if (values.length > 4) {
                    String[] fields = values[4].split(":");
                    if (fields.length > 3)
                        return String.format("%s : %s",fields[2],fields[3]);
                }
            }
            else if (nModuleType == HoneywellEngineType.N3600) {
                // N3600 uses line 3, split on ": ", field 2; a shorter reply gives an empty string.
                if (values.length > 3) {
                    String[] fields = values[3].split(": ");
                    if (fields.length > 2)
                        return fields[2];
                }
            }
        }

        return "";
    }

    /**
     * Character set handling is passed straight to the protocol and does not take this instance's
     * lock.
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

        // check IT5180
        String response = sb.toString();
        ATLog.d(TAG,"DEBUG. [" + StringUtil.dump(response) + "]");
        // Accepts only a reply that contains the IT5180 marker. checkModule runs the same test and
        // also checks a second marker.
        if (response.contains("IT5180")) {
            ATLog.i(TAG,"INFO. This engine is IT5x00");
        } else {
            ATLog.e(TAG, "ERROR. This engine is not IT5x00");
            return false;
        }

        return true;
    }

    /**
     * Check module
     *
     * @return check state
     */
    private synchronized HoneywellEngineType checkModule() {
        // get revision
        StringBuilder sb = new StringBuilder();
        String strCommand = HoneywellParamName.Revision.getTag() + MENU_STORAGE;
        if (mProtocol.sendPacket(HoneywellCommand.Menu, strCommand, sb) == false) {
            ATLog.e(TAG, "ERROR. Failed to request revision");
            return HoneywellEngineType.None;
        }

        // check IT5180
        String response = sb.toString();
        ATLog.d(TAG,"DEBUG. [" + StringUtil.dump(response) + "]");
        // The markers are tested in order with contains, so a reply holding both maps to IT5x00.
        // Any other reply, or a failed send, maps to None.
        if (response.contains("IT5180")) {
            ATLog.i(TAG,"INFO. This engine is IT5x00");
            return HoneywellEngineType.IT5x00;
        } else if(response.contains("N3600")){
            ATLog.i(TAG,"INFO. This engine is N3600");
            return HoneywellEngineType.N3600;
        } else {
            ATLog.e(TAG, "ERROR. This engine is not IT5x00");
            return HoneywellEngineType.None;
        }
    }
}
