/*
 * Adapts a ModuleIT5X80 scanner to the ATScanParameter contract. It owns the device, forwards
 * connect, decode and charset calls to it, and reports lifecycle changes to the
 * BarcodeEventListener given at construction. Decoded data arrives through the Scan2dEventListener
 * callback, has its symbology mapped to BarcodeType, and is handed on to the same listener. The
 * menu parameter methods wrap single names or values into arrays or lists so that every menu
 * access goes through device.getMenu, getMenuRange or setMenu.
 */
package com.ellevio.lib.dev.barcode.params;

import com.ellevio.lib.dev.ATScanParameter;
import com.ellevio.lib.dev.barcode.ModuleIT5X80;
import com.ellevio.lib.dev.barcode.honeywell.param.HoneywellParamName;
import com.ellevio.lib.dev.barcode.honeywell.param.HoneywellParamValue;
import com.ellevio.lib.dev.barcode.honeywell.param.HoneywellParamValueList;
import com.ellevio.lib.dev.barcode.honeywell.type.Barcode2dType;
import com.ellevio.lib.dev.barcode.type.BarcodeType;
import com.ellevio.lib.dev.barcode.type.EventType;
import com.ellevio.lib.dev.barcode.type.RangeIntValue;
import com.ellevio.lib.dev.event.BarcodeEventListener;
import com.ellevio.lib.dev.event.Scan2dEventListener;
import com.ellevio.lib.diagnostics.ATLog;

public class ATScanIT5x80Parameter extends ATScanParameter implements Scan2dEventListener {

	/**
	 * Created in the constructor and set to null only by destroy; every other method dereferences
	 * it without a null check, so they must not be called after destroy.
	 */
	private ModuleIT5X80 device;
	
	public ATScanIT5x80Parameter(BarcodeEventListener listener) {
		super(listener);
		// Assigned after super so that log lines from this class carry its own name.
		TAG = ATScanIT5x80Parameter.class.getSimpleName();

		// Passes itself, a Scan2dEventListener, to the device, so decode results return through
		// onDecodeEvent below.
		device = new ModuleIT5X80(this);
	}

	@Override
	protected void destroy() {

		// The null check makes a second destroy a no-op, so SystemPowerDown is reported at most
		// once.
		if(device!=null) {
			
			// Calls device.disconnect directly rather than this.disconnect, so no powerOff runs
			// and no DeviceDisconnect event is sent; only SystemPowerDown follows.
			if(device.isConnected()) {
				device.disconnect();
			}
			
			device = null;
			listener.onStateChanged(EventType.SystemPowerDown);
		}
	}

	@Override
	protected boolean connect() {
		// A repeated connect returns true without powering on again or sending a second
		// DeviceConnect.
		if(device.isConnected()) {
			ATLog.i(TAG, "INFO. aready connected.");
			return true;
		}
		// Returns false before powerOn, so an unavailable device is never powered by this call.
		if(device.isAvailable() == false) {
			ATLog.e(TAG, "ERROR. another barcode app is running.");
			return false;
		}

		device.powerOn();
		if(device.connect() == false) {
			ATLog.e(TAG, "ERROR. Failed to connect device");
			// Goes through this.disconnect, which powers the device off and sends DeviceDisconnect
			// even though DeviceConnect was never sent.
			disconnect();
			return false;
		}
		ATLog.i(TAG, "INFO. Connected scanner device");		
		listener.onStateChanged(EventType.DeviceConnect);
		return true;
	}

	@Override
	protected void disconnect() {
		// Disconnects before powering off, and sends the event whatever the prior connection state
		// was.
		device.disconnect();
		device.powerOff();
		listener.onStateChanged(EventType.DeviceDisconnect);
		ATLog.i(TAG, "INFO. Disconnected scanner device");		
	}

	@Override
	protected boolean isConnected() {
		return device.isConnected();
	}

	@Override
	protected boolean startDecode() {
		return device.triigerActivate();
	}

	@Override
	protected void stopDecode() {
		device.triggerDeactivate();
	}

	@Override
	protected boolean isDecoding() {
		return device.isDecode();
	}

	@Override
	protected String getVersion() {
		return device.getRevision();
	}

	@Override
	protected String getCharSetName() {
		return device.getCharSetName();
	}

	@Override
	protected boolean setCharSetName(String charSetName) {
		return device.setCharSetName(charSetName);
	}

	/** Menu controls */ 
	public Object getParam(HoneywellParamName name) {
		// Asks for a one-element list and then picks the value for that name out of the result.
		return device.getMenu(new HoneywellParamName[] { name }).getValueAt(name);
	}

	public HoneywellParamValueList getParams(HoneywellParamName[] names) {
		return device.getMenu(names);
	}

	public RangeIntValue getParamRange(HoneywellParamName name) {
		// The cast requires the range for this name to be a RangeIntValue; any other type throws
		// ClassCastException.
		return (RangeIntValue) device.getMenuRange(new HoneywellParamName[] { name }).getValueAt(name);
	}

	public HoneywellParamValueList getParamRanges(HoneywellParamName[] names) {
		return device.getMenuRange(names);
	}

	public boolean setParam(HoneywellParamValue value) {
		return device.setMenu(new HoneywellParamValueList(value));
	}

	public boolean setParam(HoneywellParamName name, Object value) {
		// Wraps the pair in a single-entry list so it takes the same setMenu path as setParams.
		return device.setMenu(new HoneywellParamValueList(new HoneywellParamValue(name, value)));
	}

	public boolean setParams(HoneywellParamValueList list) {
		return device.setMenu(list);
	}

	public boolean defaultParams() {
		return device.menuDefault();
	}

	@Override
	public void onDecodeEvent(Barcode2dType type, String data) {
		listener.onDecodeEvent(getBarcodeType(type), data);
	}

	private BarcodeType getBarcodeType(Barcode2dType type) {
		// Each case maps to the same-named BarcodeType except MicroPDF417, which maps to MicroPDF,
		// and RSSLimited, which shares RSS; any type not listed yields NoRead.
		switch (type) {
		case AustralianPost: return BarcodeType.AustralianPost;
		case AztecCode: return BarcodeType.AztecCode;	
		case BritishPost: return BarcodeType.BritishPost;
		case CanadianPost: return BarcodeType.CanadianPost;
		case ChinaPost: return BarcodeType.ChinaPost;
		case Codabar: return BarcodeType.Codabar;
		case CodablockF: return BarcodeType.CodablockF;
		case Code11: return BarcodeType.Code11;
		case Code128: return BarcodeType.Code128;
		case Code16K: return BarcodeType.Code16K;
		case Code32: return BarcodeType.Code32;
		case Code39: return BarcodeType.Code39;
		case Code49: return BarcodeType.Code49;
		case Code93: return BarcodeType.Code93;
		case DataMatrix: return BarcodeType.DataMatrix;		
		case EAN13: return BarcodeType.EAN13;
		case EAN8: return BarcodeType.EAN8;
		case ComCode: return BarcodeType.ComCode;
		case EAN13CouponCode: return BarcodeType.EAN13CouponCode;
		case I2of5: return BarcodeType.I2of5;
		case JapanesePost: return BarcodeType.JapanesePost;
		case KixPost: return BarcodeType.KixPost;
		case KoreaPost: return BarcodeType.KoreaPost;
		case X2of5: return BarcodeType.X2of5;
		case MaxiCode: return BarcodeType.MaxiCode;
		case MicroPDF417: return BarcodeType.MicroPDF;
		case MSI: return BarcodeType.MSI;
		case OCR: return BarcodeType.OCR;
		case PDF417: return BarcodeType.PDF417;
		case PlanetCode: return BarcodeType.PlanetCode;
		case PlesseyCode: return BarcodeType.PlesseyCode;
		case PosiCode: return BarcodeType.PosiCode;
		case Postnet: return BarcodeType.Postnet;
		case QRCode: return BarcodeType.QRCode;
		case RSS: return BarcodeType.RSS;
		case RSSLimited: return BarcodeType.RSS;
		case R2of5: return BarcodeType.R2of5;
		case TLC39: return BarcodeType.TLC39;
		case Telepen: return BarcodeType.Telepen;
		case TriopticCode: return BarcodeType.TriopticCode;
		case EAN128: return BarcodeType.EAN128;
		case UPCA: return BarcodeType.UPCA;
		case UPCE: return BarcodeType.UPCE;
		case VeriCode: return BarcodeType.VeriCode;
		default: 
			return BarcodeType.NoRead;
		}		
	}
}
