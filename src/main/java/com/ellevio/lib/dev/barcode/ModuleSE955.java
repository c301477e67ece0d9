package com.ellevio.lib.dev.barcode;

import android.annotation.SuppressLint;

import com.ellevio.lib.dev.barcode.motorola.MotorolaCommand;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamName;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamValue;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamValueList;
import com.ellevio.lib.dev.barcode.motorola.type.SSIInverseType;
import com.ellevio.lib.dev.barcode.motorola.type.SSIPowerMode;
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
import com.ellevio.lib.system.device.type.ATDeviceType;
import com.ellevio.lib.util.SysUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 1D Barcode class for Motorola SE955
 */
public class ModuleSE955 extends Module {

	/**
	 * Serial driver class for an SE955 scan engine. It uses the same Motorola protocol as the
	 * SE4710 class, on a port chosen per device type.
	 */
	private static final String TAG = ModuleSE955.class.getSimpleName();
	private static final int B9600 = 9600;
	
	private IDevice mDevice;
	private ProtocolMotorola mProtocol;
	private String PORT_NAME = "/dev/ttySAC1";	
	
	/**
	 * Constructor
	 */
	public ModuleSE955(ScanSSIEventListener eventListener) {
		ATDeviceType type = ATDeviceManager.getDeviceType();
		// The listed device types use /dev/ttyS3. All others keep /dev/ttySAC1.
		if( type == ATDeviceType.AT911N || 
			type == ATDeviceType.AT511  || 
			type == ATDeviceType.AT311  || 
			type == ATDeviceType.AT312  ||
			type == ATDeviceType.AT911N_HILTI_EU ||
			type == ATDeviceType.AT911N_HILTI_US ||
			type == ATDeviceType.AT870A )
			PORT_NAME =  "/dev/ttyS3";
		
		mDevice = new SerialPort(PORT_NAME, B9600);
		mProtocol = new ProtocolMotorola(mDevice, eventListener);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellevio.lib.dev.barcode.Module#powerOn()
	 */
	@Override
	public void powerOn() {
		// A power-control exception is logged and the 200 ms settle delay is skipped. Power-on
		// failures therefore never reach the caller.
		try {
			ModuleControl.power1dBarcodeDevice(true);
		} catch( Exception e ) {
			ATLog.e( TAG, "ERROR. Failed to power on 1D module", e );
			return;
		}
		SysUtil.sleep(200);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellevio.lib.dev.barcode.Module#powerOff()
	 */
	@Override
	public void powerOff() {
		try {
			ModuleControl.power1dBarcodeDevice(false);
		} catch( Exception e ) {
			ATLog.e(TAG, "ERROR. Failed to power off 1D module", e);
		}
	}

	/**
	 * Connect to 1D barcode device.
	 * @return return true if connect is successful
	 */
	@Override
	public boolean connect() {

		if( isConnected() ) {
			ATLog.d(TAG, "already connected.");
			return true;
		}
		if (mDevice.connect() == false) {
			ATLog.e(TAG, "ERROR. Failed to connect SE955 device");
			return false;
		}
		
		// start protocol
		mProtocol.start();
		
		// wakeup device
		if (wakeUp() == false) {
			ATLog.e(TAG, "ERROR. Failed to wake up device");
			return false;
		}

		// check engine
		int engineCode = getEngineCode();
		if (engineCode != 0x99) {
			ATLog.e(TAG, "ERROR. this engine(" + engineCode + ") is not SE955");
			return false;
		}

		if (initDeviceParam() == false) {
			ATLog.e(TAG, "ERROR. Failed to initialize device parameter");
			return false;
		}

		// Waits 200 ms after the parameters are sent before reporting success.
		SysUtil.sleep(200);
		return true;
	}
	
	/**
	 * Disconnect 1D barcode device.
	 */
	@Override
	public void disconnect() {
		mProtocol.stop();
		mDevice.disconnect();
	}

	/**
	 * Check connected with 1D barcode device.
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
		
		try {
			Thread.sleep(100);
		} catch(InterruptedException e) {
		}
		
		// These parameters differ from the SE4710 set: continuous power mode, the 1D inverse
		// setting InverseAutodetect (normal and inverse barcodes), and no low-power delay.
		// AimDuration is 255 / 10 = 25.5.
		return paramSend(
			new SSIParamValueList(
				new SSIParamValue(SSIParamName.PowerMode, SSIPowerMode.Continuous),
				new SSIParamValue(SSIParamName.TriggerMode, SSITriggerMode.Host),
				new SSIParamValue(SSIParamName.TransmitCodeIDCharacter, TransmitCodeIdCharacter.SymbolCodeIdCharacter),
				new SSIParamValue(SSIParamName.DecodeDataPacketFormat, 1),
				new SSIParamValue(SSIParamName.ScanDataTransmissionFormat, ScanDataTransmissionFormat.Data),
				new SSIParamValue(SSIParamName.SoftwareHandshaking, true),
				new SSIParamValue(SSIParamName.TransmitNoReadMessage, true),
				new SSIParamValue(SSIParamName.AimDuration, (float) (0x00FF / 10.0f)),
				new SSIParamValue(SSIParamName.DecodeEvent, false),
				new SSIParamValue(SSIParamName.Inverse_1D, SSIInverseType.InverseAutodetect)
			)
		);		
	}
		
	/**
	 * Send aim-off command to 1D barcode device
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean aimOff() {
		return mProtocol.sendPacket(MotorolaCommand.AIM_OFF);
	}

	/**
	 * Send aim-on command to control 1D barcode device
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean aimOn() {
		return mProtocol.sendPacket(MotorolaCommand.AIM_ON);
	}

	/**
	 * Send LED Off command to 1D barcode device
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean ledOff() {
		return mProtocol.sendPacket(MotorolaCommand.LED_OFF, new byte[] { 0x01 });
	}

	/**
	 * Send LED On command to control 1D barcode device
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean ledOn() {
		return mProtocol.sendPacket(MotorolaCommand.LED_ON, new byte[] { 0x01 });
	}
	
	/**
	 * Send beep command to 1D barcode device
	 * @param count Beep Sound Count
	 * @return return true if command is successfully sent
	 */
	public synchronized boolean beep(int count) {
		// Only the low 8 bits of count are sent. For example, 256 becomes 0.
		return mProtocol.sendPacket(MotorolaCommand.BEEP, new byte[] { (byte) count });
	}

	/**
	 * Get Engine Code
	 * @return 0x99 is SE955.
	 */
	private int getEngineCode() {
		
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		if (mProtocol.sendPacket(MotorolaCommand.REQUEST_REVISION, ba) == false) {
			ATLog.e(TAG, "ERROR. Failed to request revision");
			return -1;
		}

		int engineCodePos = 0;
		int versionEnd = 0;
		byte[] rbuff = ba.toByteArray();
		// Here the engine code is the byte after the second space, not the fourth. A missing space
		// turns -1 into 0, so the search starts again at index 0.
		versionEnd = findPos(rbuff, ' ', versionEnd) + 1;		// Version
		engineCodePos = findPos(rbuff, ' ', versionEnd) + 1;		// Engine Code
		int scannerId = rbuff[engineCodePos] & 0x00FF;
		ATLog.d(TAG, "scannerId : " + scannerId);
		return scannerId;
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
		// Builds version, a dash, the family token, and the unsigned decimal value of the byte
		// after the second space. For example, "V1 AB " followed by 0x99 gives "V1-AB153".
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
			try {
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
		if (mProtocol.sendPacket(MotorolaCommand.PARAM_DEFAULTS) == false) {
			ATLog.e(TAG, "ERROR. Failed to send default parameter");
			return false;
		}
		
		// Sends the SDK parameters again after resetting to defaults, so host trigger mode and
		// data-only format are restored.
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
	public synchronized boolean startDecode() 
	{
		try 
		{
			mProtocol.postPacket(MotorolaCommand.START_DECODE);
		} 
		catch(Exception e) 
		{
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
		if (mProtocol.getIsDecodeing()) {
			// The flag is cleared before the post, so a failed STOP_DECODE still leaves the engine
			// marked as not decoding.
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
	 * @param name Character Set Name to sets
	 * @return return true if Character Set is exist.
	 */
	public boolean setCharSetName(String name) {
		return mProtocol.setCharSetName(name);
	}
}
