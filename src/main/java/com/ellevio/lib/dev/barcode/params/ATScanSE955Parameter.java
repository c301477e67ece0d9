/*
 * Adapts a ModuleSE955 scan engine to the ATScanParameter contract, so callers drive it through
 * the generic connect, decode and charset calls, while SE955-specific controls and SSI parameter
 * requests pass straight to the module. The module reports back through this object as its
 * ScanSSIEventListener. Decode results are translated from SSIBarcodeType into BarcodeType before
 * they reach the shared BarcodeEventListener. Power-up, connect, disconnect and power-down states
 * are reported to that same listener. The device field is created in the constructor and cleared
 * only by destroy, so calls after destroy have no module to delegate to.
 */
package com.ellevio.lib.dev.barcode.params;

import com.ellevio.lib.dev.ATScanParameter;
import com.ellevio.lib.dev.barcode.ModuleSE955;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamName;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamValueList;
import com.ellevio.lib.dev.barcode.motorola.type.SSIBarcodeType;
import com.ellevio.lib.dev.barcode.motorola.type.SSIEventType;
import com.ellevio.lib.dev.barcode.type.BarcodeType;
import com.ellevio.lib.dev.barcode.type.EventType;
import com.ellevio.lib.dev.event.BarcodeEventListener;
import com.ellevio.lib.dev.event.ScanSSIEventListener;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.SysUtil;

public class ATScanSE955Parameter extends ATScanParameter implements ScanSSIEventListener {

	/**
	 * onDecodeEvent treats this payload, together with Code39 type and identifier 'B', as a failed
	 * read rather than as scanned data.
	 */
	private static final String NO_READ = "NR";

	private ModuleSE955 device;

	/**
	 * TAG is set after super so that later log lines carry this class's name. The module receives
	 * this object as its event listener before SystemPowerUp is reported.
	 */
	public ATScanSE955Parameter(BarcodeEventListener listener) {
		super(listener);
		TAG = ATScanSE955Parameter.class.getSimpleName();
		device = new ModuleSE955(this);
		this.listener.onStateChanged(EventType.SystemPowerUp);
	}

	/**
	 * Disconnects only if still connected, then drops the module. A second call finds device null
	 * and does not report SystemPowerDown again.
	 */
	@Override
	protected void destroy() {
		if (device != null) {
			if (device.isConnected()) {
				device.disconnect();
			}
			device = null;
			listener.onStateChanged(EventType.SystemPowerDown);
		}
	}

	/**
	 * Returns early when already connected and refuses when the module is not available. Otherwise
	 * it powers on, waits, then connects. If the connect fails, disconnect() powers the module
	 * back off and reports DeviceDisconnect before false is returned, so a failed attempt still
	 * emits a disconnect event.
	 */
	@Override
	protected boolean connect() {

		if (device.isConnected() == true) {
			ATLog.d(TAG, "INFO. aready connected.");
			return true;
		}

		if (device.isAvailable() == false) {
			ATLog.e(TAG, "ERROR. another barcode app is running.");
			return false;
		}

		device.powerOn();

		// Give the module time to power up
		SysUtil.sleep(500);

		if (!device.connect()) {
			ATLog.e(TAG, "ERROR. Failed to connect device");
			disconnect();
			return false;
		}

		ATLog.i(TAG, "INFO. Connected device");
		listener.onStateChanged(EventType.DeviceConnect);

		return true;
	}

	/**
	 * Disconnects before powering off, and reports DeviceDisconnect whether or not a connection
	 * existed.
	 */
	@Override
	protected void disconnect() {
		device.disconnect();
		device.powerOff();
		listener.onStateChanged(EventType.DeviceDisconnect);
		ATLog.i(TAG, "INFO. Disconnected device successfully");
	}

	@Override
	protected boolean isConnected() {
		return device.isConnected();
	}

	@Override
	protected boolean startDecode() {
		return device.startDecode();
	}

	@Override
	protected void stopDecode() {
		device.stopDecode();
	}

	@Override
	protected boolean isDecoding() {
		return device.isDecode();
	}

	@Override
	protected String getVersion() {
		return device.getRevision();
	}

	public boolean wakeUp() {
		return device.wakeUp();
	}

	public boolean sleep() {
		return device.sleep();
	}

	/**
	 * Like the other control methods here, one flag picks the module's on or off call, and that
	 * call's success result is returned.
	 */
	public boolean controlAim(boolean on) {
		return on ? device.aimOn() : device.aimOff();
	}

	public boolean controlLed(boolean on) {
		return on ? device.ledOn() : device.ledOff();
	}

	public boolean enableScan(boolean on) {
		return on ? device.scanEnable() : device.scanDisable();
	}

	/**
	 * Both parameter methods hand SSI names or values to the module and return its reply
	 * unchanged.
	 */
	public SSIParamValueList getParams(SSIParamName[] paramList) {
		return device.paramRequest(paramList);
	}

	public boolean setParams(SSIParamValueList list) {
		return device.paramSend(list);
	}

	public boolean defaultParams() {
		return device.paramDefaults();
	}

	@Override
	public void onScannerEvent(SSIEventType event) {
		ATLog.i(TAG, "EVENT. onScannerEvent(%s)", event);
	}

	/**
	 * For example, Code39 with identifier 'B' and code "NR" gives NoRead with an empty string. Any
	 * other combination, including Code39 'B' with other text, is mapped through getBarcodeType,
	 * and the code is passed on unchanged.
	 */
	@Override
	public void onDecodeEvent(SSIBarcodeType type, char identifier, String code) {
		if (type == SSIBarcodeType.Code39 && identifier == 'B' && code.equals(NO_READ)) {
			listener.onDecodeEvent(BarcodeType.NoRead, "");
		} else {
			listener.onDecodeEvent(getBarcodeType(type), code);
		}
	}

	/**
	 * Folds SSI variants into one generic type. The _2 and _5 add-on forms join their base
	 * symbology, every CCA, CCB and CCC composite becomes ComCode, and the three RSS forms become
	 * RSS. Any SSI type not listed falls to NoRead, so such a type reaches listeners as NoRead
	 * while still carrying its decoded text.
	 */
	private BarcodeType getBarcodeType(SSIBarcodeType type) {

		switch (type) {
		case Code39:
		case Code39FullASCII:
			return BarcodeType.Code39;
		case Codabar:
			return BarcodeType.Codabar;
		case Code128:
			return BarcodeType.Code128;
		case D2of5:
			return BarcodeType.D2of5;
		case IATA:
			return BarcodeType.IATA;
		case I2of5:
			return BarcodeType.I2of5;
		case Code93:
			return BarcodeType.Code93;
		case UPCA:
		case UPCA_2:
		case UPCA_5:
			return BarcodeType.UPCA;
		case UPCE:
		case UPCE1:
		case UPCE_2:
		case UPCE1_2:
		case UPCE_5:
		case UPCE1_5:
			return BarcodeType.UPCE;
		case EAN8:
		case EAN8_2:
		case EAN8_5:
			return BarcodeType.EAN8;
		case EAN13:
		case EAN13_2:
		case EAN13_5:
			return BarcodeType.EAN13;
		case Code11:
			return BarcodeType.Code11;
		case MSI:
			return BarcodeType.MSI;
		case EAN128:
			return BarcodeType.EAN128;
		case PDF417:
			return BarcodeType.PDF417;
		case TriopticCode39:
			return BarcodeType.TriopticCode;
		case BooklandEAN:
			return BarcodeType.BooklandEAN;
		case CouponCode:
			return BarcodeType.EAN13CouponCode;
		case ISBT128:
			return BarcodeType.ISBT128;
		case MicroPDF:
			return BarcodeType.MicroPDF;
		case DataMatrix:
			return BarcodeType.DataMatrix;
		case QRCode:
			return BarcodeType.QRCode;
		case Postnet:
			return BarcodeType.Postnet;
		case Planet:
			return BarcodeType.PlanetCode;
		case Code32:
			return BarcodeType.Code32;
		case ISBT128Concat:
			return BarcodeType.ISBT128Concat;
		case PostalJapan:
			return BarcodeType.JapanesePost;
		case PostalAustralia:
			return BarcodeType.AustralianPost;
		case PostalDutch:
			return BarcodeType.KixPost;
		case Maxicode:
			return BarcodeType.MaxiCode;
		case PostbarCA:
			return BarcodeType.CanadianPost;
		case PostalUK:
			return BarcodeType.BritishPost;
		case MacroPDF417:
			return BarcodeType.MicroPDF;
		case RSS14:
		case RSSLimited:
		case RSSExpanded:
			return BarcodeType.RSS;
		case ParameterFNC3:
			return BarcodeType.ParameterFNC3;
		case ScanletWebcode:
			return BarcodeType.ScanletWebcode;
		case CCA_EAN128:
		case CCA_EAN13:
		case CCA_EAN8:
		case CCA_RSSExpanded:
		case CCA_RSSLimited:
		case CCA_RSS14:
		case CCA_UPCA:
		case CCA_UPCE:
		case CCC_EAN128:
		case CCB_EAN128:
		case CCB_EAN13:
		case CCB_EAN8:
		case CCB_RSSExpanded:
		case CCB_RSSLimited:
		case CCB_RSS14:
		case CCB_UPCA:
		case CCB_UPCE:
			return BarcodeType.ComCode;
		case TLC39:
			return BarcodeType.TLC39;
		case MultipacketFormat:
			return BarcodeType.MultipacketFormat;
		case MacroMicroPDF:
			return BarcodeType.MacroMicroPDF;
		default:
			return BarcodeType.NoRead;
		}
	}

	/**
	 * Charset get and set go straight to the module, which holds the actual setting.
	 */
	@Override
	protected String getCharSetName() {
		return device.getCharSetName();
	}

	@Override
	protected boolean setCharSetName(String charSetName) {
		return device.setCharSetName(charSetName);
	}
}
