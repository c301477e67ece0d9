package com.ellevio.lib.dev.barcode;

import android.annotation.SuppressLint;

import com.ellevio.lib.dev.barcode.motorola.MotorolaCommand;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamName;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamValue;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamValueList;
import com.ellevio.lib.dev.barcode.motorola.type.SSIPowerMode;
import com.ellevio.lib.dev.barcode.motorola.type.SSITimeDelay;
import com.ellevio.lib.dev.barcode.motorola.type.SSITriggerMode;
import com.ellevio.lib.dev.barcode.motorola.type.ScanDataTransmissionFormat;
import com.ellevio.lib.dev.barcode.motorola.type.TransmitCodeIdCharacter;
import com.ellevio.lib.dev.barcode.protocol.ProtocolMotorola;
import com.ellevio.lib.dev.event.ScanSSIEventListener;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.ModuleControl;
import com.ellevio.lib.system.comm.IDevice;
import com.ellevio.lib.system.comm.SerialPort;
import com.ellevio.lib.system.device.ATDeviceManager;
import com.ellevio.lib.util.SysUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 2D Barcode class for Motorola SE4710
 */
public class ModuleSE4710 extends Module {

	/**
	 * Serial driver class for an SE4710 imager. Every command goes through one ProtocolMotorola
	 * bound to one SerialPort, both made in the constructor and never replaced, so a disconnected
	 * instance can connect again.
	 */
	private static final String TAG = ModuleSE4710.class.getSimpleName();

	private static final String PORT_NAME = "/dev/ttyS3";
	private static final String PORT_NAME_AT312 = "/dev/ttyMT1";
	private static final int B9600 = 9600;
	
	private IDevice mDevice;
	private ProtocolMotorola mProtocol;
	
	/**
	 * Constructor
	 */
	public ModuleSE4710(ScanSSIEventListener eventListener) {
		String portName = PORT_NAME;
		
		// The AT312, XCRF1003 and AT311 device types use PORT_NAME_AT312. Every other type keeps
		// PORT_NAME, so a new device type needs a case here if its engine sits on another port.
		switch (ATDeviceManager.getDeviceType()) {
		case AT312:
		case XCRF1003:
		case AT311:
			portName = PORT_NAME_AT312;
			break;
		}
		mDevice = new SerialPort(portName, B9600);
		mProtocol = new ProtocolMotorola(mDevice, eventListener);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ellevio.lib.dev.barcode.Module#powerOn()
	 */
	@Override
	public void powerOn() {
		ModuleControl.power2dBarcodeDevice(true);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellevio.lib.dev.barcode.Module#powerOff()
	 */
	@Override
	public void powerOff() {
		ModuleControl.power2dBarcodeDevice(false);
	}
	
	/**
	 * Connect to 2D barcode device.
	 * @return return true if connect is successful
	 */
	@Override
	public boolean connect() {
		
		// Returns true at once when the port is already open, so calling connect twice neither
		// restarts the protocol nor sends the parameters again.
		if( isConnected() ) {
			ATLog.d(TAG, "already connected.");
			return true;
		}
		if (mDevice.connect() == false) {
			ATLog.e(TAG, "ERROR. Failed to connect SE4710 device");			
			return false;
		}
		
		// start protocol
		mProtocol.start();

		// wakeup device
		if (wakeUp() == false) {
			ATLog.e(TAG, "ERROR. Failed to wake up device");
			mProtocol.stop();
			mDevice.disconnect();
			return false;
		}

		// check engine
		//wait init
		ATLog.d(TAG, "+ wait for initializing");
		// The revision probe runs with a 100 ms protocol timeout. The previous timeout is put back
		// as soon as the probe ends, whether or not the engine code passes the check.
		int olderTimeout = mProtocol.getTimeout();
		mProtocol.setTimeout(100);
		int count = 10;
		int eid = 0;
		
		// Makes at most 10 attempts, with 10 ms between them. A failed attempt costs up to about
		// 110 ms, so the whole loop gives up after roughly one second.
		while( true )
		{
			eid = getEngineCode();
			if( eid > 0 ) 
				break;
			ATLog.d( TAG, "Retry to getEngineCode" );
			if( --count < 1 )
				break;
			SysUtil.sleep(10);
		}
		mProtocol.setTimeout(olderTimeout);
				
		// count only drops below 1 when the last attempt also failed. A success on the tenth
		// attempt breaks the loop before the decrement, so count stays at 1.
		if (count < 1) {
			ATLog.e(TAG, "ERROR. Failed to getEngineCode" );			
			mProtocol.stop();
			mDevice.disconnect();
			return false;
		} 

		ATLog.d(TAG, "Engine Code : 0x%02X", eid);		

		// Only the engine codes 0x5B and 0x55 are accepted. This failure path leaves the protocol
		// running.
		if (eid != 0x5B && eid != 0x55) {
			ATLog.e(TAG, "ERROR. this engine(" + eid + ") is not SE4710");			
			mDevice.disconnect();
			return false;
		}
		ATLog.d(TAG, "- wait for initializing");
		
		if (initDeviceParam() == false) {
			ATLog.e(TAG, "ERROR. Failed to initialize device parameter");
			mDevice.disconnect();
			return false;
		}

		return true;		
	}
	
	/**
	 * Disconnect 2D barcode device.
	 */
	@Override
	public void disconnect() {
		mProtocol.stop();
		mDevice.disconnect();
	}

	/**
	 * Check connected with 2D barcode device.
	 * @return return true if currently connected
	 */
	@Override
	public boolean isConnected() {
		return mDevice.isConnected();
	}

	/**
	 * Check availability
	 * @return true if available
	 */
	@Override
	public boolean isAvailable() {
		return mDevice.isAvailable();
	}
	
	/**
	 * Initialize device parameter to use SDK
	 * @return return true if success
	 */
	private boolean initDeviceParam() {
		
		// Waits 100 ms before sending parameters. An interrupt cuts the pause short and is
		// ignored.
		try {
			Thread.sleep(100);
		} catch(InterruptedException e) {
		}
		
		// The engine is put under host trigger control, data-only transmission and software
		// handshaking. A no-read message is reported instead of silence. Low power mode is entered
		// after 1 s. AimDuration is 255 / 10 = 25.5.
		SSIParamValueList params = new SSIParamValueList(
			new SSIParamValue(SSIParamName.PowerMode, SSIPowerMode.Low),
			new SSIParamValue(SSIParamName.TriggerMode, SSITriggerMode.Host),
			new SSIParamValue(SSIParamName.TransmitCodeIDCharacter, TransmitCodeIdCharacter.SymbolCodeIdCharacter),
			new SSIParamValue(SSIParamName.DecodeDataPacketFormat, 1),
			new SSIParamValue(SSIParamName.ScanDataTransmissionFormat, ScanDataTransmissionFormat.Data),
			new SSIParamValue(SSIParamName.SoftwareHandshaking, true),
			new SSIParamValue(SSIParamName.TransmitNoReadMessage, true),
			new SSIParamValue(SSIParamName.DecodeEvent, false),
			new SSIParamValue(SSIParamName.TimeDelayToLowPowerMode, SSITimeDelay._1Sec),
			new SSIParamValue(SSIParamName.AimDuration, (float) (0x00FF / 10.0f))
		);

		return paramSend(params);
	}

	/**
	 * Send aim-off command to 2D barcode device
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean aimOff() {
		return mProtocol.sendPacket(MotorolaCommand.AIM_OFF);
	}

	/**
	 * Send aim-on command to control 2D barcode device
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean aimOn() {
		return mProtocol.sendPacket(MotorolaCommand.AIM_ON);
	}

	/**
	 * Send LED Off command to 2D barcode device
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean ledOff() {
		// The single 0x01 byte is sent as the argument for both LED_ON and LED_OFF.
		return mProtocol.sendPacket(MotorolaCommand.LED_OFF, new byte[] { (byte)(0x01) });
	}

	/**
	 * Send LED On command to control 2D barcode device
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean ledOn() {
		return mProtocol.sendPacket(MotorolaCommand.LED_ON, new byte[] { (byte)(0x01) });
	}
	
	/**
	 * Send beep command to 2D barcode device
	 * @param count Beep Sound Count
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean beep(int count) {
		// The count is cast to a byte, so only its low 8 bits are sent. For example, 257 becomes
		// 1.
		return mProtocol.sendPacket(MotorolaCommand.BEEP, new byte[] { (byte)count });
	}

	/**
	 * Get Engine Code
	 * @return 0x5B is SE4710.
	 */
	private int getEngineCode() {
		
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		if (mProtocol.sendPacket(MotorolaCommand.REQUEST_REVISION, ba) == false) {
			ATLog.e(TAG, "ERROR. Failed to request revision");
			return -1;
		}

		int versionEnd = 0;
		int familyEnd = 0;
		int thirdTokenEnd = 0;
		int engineCodePos = 0;
		
		byte[] rbuff = ba.toByteArray();
		// the engine code follows the fourth space
		versionEnd = findPos(rbuff, ' ', versionEnd) + 1;
		familyEnd = findPos(rbuff, ' ', versionEnd) + 1;
		thirdTokenEnd = findPos(rbuff, ' ', familyEnd) + 1;
		engineCodePos = findPos(rbuff, ' ', thirdTokenEnd) + 1;

		return rbuff[engineCodePos] & 0x00FF;
	}

	/**
	 * Get Firmware Version
	 * @return Firmware Version String
	 */
	@SuppressLint("DefaultLocale")
	public synchronized String getRevision() {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		if (mProtocol.sendPacket(MotorolaCommand.REQUEST_REVISION, outputStream) == false) {
			ATLog.e(TAG, "ERROR. Failed to request revision");			
			return "";
		}

		int versionEnd = 0;
		int familyEnd = 0;
		String version = "";
		String family = "";
		String revision = "";
		
		byte[] rbuff = outputStream.toByteArray();
		// The text before the first space becomes version and the next space-delimited token becomes
		// family. The unsigned value of the byte after the second space is appended as a decimal
		// number. For example, "V1 AB " followed by byte 0x5B gives "V1-AB91".
		versionEnd = findPos(rbuff, ' ', versionEnd) + 1;		// Version
		if (versionEnd > 0) {
			version = new String(rbuff, 0, versionEnd - 1);
		} else {
			version = "";
		}

		familyEnd = findPos(rbuff, ' ', versionEnd) + 1;		// Engine Family and Revision
		if (familyEnd > 0) {
			family = new String(rbuff, versionEnd, familyEnd - versionEnd - 1);
		}
		revision = version + "-" + family + (rbuff[familyEnd] & 0x00FF);
		
		return revision;
	}
	
	/**
	 * Get index of Byte String to find ascii code
	 * @param input byte array to input.
	 * @param value ascii code to find
	 * @param offset start offset to find.
	 * @return return the index position which found or -1.
	 */
	private int findPos(byte[] input, int value, int offset) {
		// The value is cast to byte, so only its low 8 bits are compared. An offset at or beyond
		// the array length returns -1.
		for(int i = offset; i < input.length; i++) {
			if (input[i] == (byte)value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Send binary parameter to Motorola barcode device.
	 * @param params parameter value list.
	 * @return return true if command is successfully sent
	 */	
	public synchronized boolean paramSend(SSIParamValueList params) {
		return mProtocol.sendPacket(MotorolaCommand.PARAM_SEND, params.toBytes());
	}
	
	/**
	 * Request binary parameter to Motorola barcode device.
	 * @param params parmeter name list to request device.
	 * @return return parameter string list
	 */
	public synchronized SSIParamValueList paramRequest(SSIParamName[] params) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteArrayOutputStream is = new ByteArrayOutputStream();
		
		for (SSIParamName name : params) {
			ATLog.d(TAG, "name : " + name.toString());
			try {
				// The names are concatenated in array order into one PARAM_REQUEST payload. An
				// empty array sends an empty payload.
				os.write(name.toBytes());
				os.flush();
			} catch (IOException e) {
				ATLog.e(TAG, "ERROR. Failed to write parameter output", e);
				return new SSIParamValueList();
			}
		}
		
		if (mProtocol.sendPacket(MotorolaCommand.PARAM_REQUEST, os.toByteArray(), is) == false) {
			ATLog.e(TAG, "ERROR. Failed to send PARAM_REQUEST");
			return new SSIParamValueList();
		}

		return SSIParamValueList.parseParams(is.toByteArray());
	}
	
	/**
	 * Send binary parameter default to Motorola barcode device.
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean paramDefaults() {
		// After a reset to defaults, the SDK parameters are sent again. Without that, trigger mode
		// and data format would revert to the engine defaults.
		if (mProtocol.sendPacket(MotorolaCommand.PARAM_DEFAULTS) == false) {
			ATLog.e(TAG, "ERROR. Failed to send default parameter");
			return false;
		}
		
		if (initDeviceParam() == false) {
			ATLog.e(TAG, "ERROR. Failed to initialize parameter after default parameter");			
			return false;
		}
		
		return true;
	}

	/**
	 * Send binary scan enable command to Motorola barcode device.
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean scanEnable() {
		return mProtocol.sendPacket(MotorolaCommand.SCAN_ENABLE);
	}
	
	/**
	 * Send binary scan disable command to Motorola barcode device.
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean scanDisable() {
		return mProtocol.sendPacket(MotorolaCommand.SCAN_DISABLE);
	}

	/**
	 * Send sleep command to Motorola barcode device.
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean sleep() {
		return mProtocol.sendPacket(MotorolaCommand.SLEEP);
	}

	
	/**
	 * Check if is doing Decoding
	 * @return return true if is doing Decoding
	 */
	public synchronized boolean isDecode() {
		return mProtocol.getIsDecodeing();
	}

	/**
	 * Start decoding
	 * @return return true if decoding is successfully started
	 */
	public synchronized boolean startDecode() {
		// startDecode only queues the packet with postPacket and does not wait for a reply. The
		// decoding flag is set only if posting does not throw.
		try {
			mProtocol.postPacket(MotorolaCommand.START_DECODE);
		} catch(Exception e) {
			ATLog.e(TAG, "ERROR. Failed to send start decode", e);
			return false;
		}
		mProtocol.setDecoding(true);
		return true;		
	}

	/**
	 * Stop decoding
	 * @return return true if decoding is successfully stopped
	 */
	public synchronized boolean stopDecode () {
		// The flag is cleared before STOP_DECODE is posted. When the post fails, the flag stays
		// false even though the engine may still be decoding.
		if (mProtocol.getIsDecodeing()) {
			mProtocol.setDecoding(false);
			try {
				mProtocol.postPacket(MotorolaCommand.STOP_DECODE);
			} catch (Exception e) {
				ATLog.e(TAG, "ERROR. Failed to send stop decode", e);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Send wakeup command(a single NULL byte) to Motorola barcode device.
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean wakeUp() {
		// The NULL byte is written raw through write, outside the packet framing, so no reply is
		// expected.
		return mProtocol.write(new byte[] { (byte)0x00 });
	}
	
	/**
	 * Get current Device Character Set Name 
	 * @return current Device Character Set Name
	 */
	public String getCharSetName() {
		return mProtocol.getCharSetName();
	}

	/**
	 * Set Device Character Set Name
	 * @param charSetName Character Set Name to sets
	 * @return return true if Character Set is exist.
	 */
	public boolean setCharSetName(String charSetName) {
		return mProtocol.setCharSetName(charSetName);
	}
}
