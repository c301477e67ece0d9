/*
 * Adapts a ModuleN3600 scanner to the generic ATScanParameter lifecycle and passes its decode
 * results on to a BarcodeEventListener. The constructor creates the device with this object as its
 * 2D event listener, so each decode arrives in onDecodeEvent, is mapped to a BarcodeType and is
 * forwarded. connect powers on and links the device, disconnect unlinks and powers it off, and
 * destroy releases it for good. destroy must be the last call, because it sets device to null and
 * every other method that touches the device dereferences it. The parameter methods wrap single
 * names or values into arrays or lists and hand them to the device's menu calls.
 */
package com.ellevio.lib.dev.barcode.params;

import com.ellevio.lib.dev.ATScanParameter;
import com.ellevio.lib.dev.barcode.ModuleN3600;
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

public class ATScanN3600Parameter extends ATScanParameter implements Scan2dEventListener {

	///////////////////////////////////////////////////////////////////////////
	// Members

	private ModuleN3600 device;

	///////////////////////////////////////////////////////////////////////////
	// Constructor

	public ATScanN3600Parameter( BarcodeEventListener listener ) {

		super( listener );

		// TAG is set after super returns, so log lines written by this class carry this class's
		// simple name.
		TAG = ATScanN3600Parameter.class.getSimpleName();

		// Created after super has stored the listener; passing this makes decode events from the
		// device come back through onDecodeEvent.
		device = new ModuleN3600( this );
	}

	///////////////////////////////////////////////////////////////////////////
	// Scan2dEventListener Method

	@Override
	public void onDecodeEvent( Barcode2dType type, String value ) {

		// The device-specific type is translated first, so the listener only ever sees BarcodeType
		// values, with unmapped types reported as NoRead.
		listener.onDecodeEvent( getBarcodeType( type ), value );
	}

	///////////////////////////////////////////////////////////////////////////
	// Override Method

	protected void destroy() {

		// A second call does nothing, because the first sets device to null, so SystemPowerDown is
		// reported at most once.
		if( null != device ) {

			// Calls the device directly rather than this.disconnect, so no powerOff happens and no
			// DeviceDisconnect event is sent here.
			if( device.isConnected() )
				device.disconnect();

			device = null;

			listener.onStateChanged( EventType.SystemPowerDown );
		}
	}

	protected boolean connect() {

		// An existing link returns true without powering on again or reporting DeviceConnect a
		// second time.
		if( device.isConnected() ) {

			ATLog.i( TAG, "INFO. aready connected." );

			return true;
		}

		// Returns false before powering on, so the device is left as it was when it is
		// unavailable.
		if( !device.isAvailable() ) {

			ATLog.e( TAG, "ERROR. another barcode app is running." );

			return false;
		}

		// Power is applied before the connect attempt, which needs a powered device.
		device.powerOn();

		if( !device.connect() ) {

			ATLog.e( TAG, "ERROR. Failed to connect device" );

			// Cleans up through this.disconnect, which powers the device off and also sends
			// DeviceDisconnect, even though no link was made.
			disconnect();

			return false;
		}

		ATLog.i( TAG, "INFO. Connected scanner device" );

		listener.onStateChanged( EventType.DeviceConnect );

		return true;
	}

	protected void disconnect() {

		// Unlinks before removing power, the reverse of the order used in connect.
		device.disconnect();
		device.powerOff();

		listener.onStateChanged( EventType.DeviceDisconnect );

		ATLog.i( TAG, "INFO. Disconnected scanner device" );
	}

	protected boolean isConnected() {

		return device.isConnected();
	}

	protected boolean startDecode() {

		return device.triigerActivate();
	}

	protected void stopDecode() {

		device.triggerDeactivate();
	}

	protected boolean isDecoding() {

		return device.isDecode();
	}

	protected String getVersion() {

		return device.getRevision();
	}

	protected String getCharSetName() {

		return device.getCharSetName();
	}

	protected boolean setCharSetName( String charSet ) {

		return device.setCharSetName( charSet );
	}

	///////////////////////////////////////////////////////////////////////////
	// Public Method

	public Object getParam( HoneywellParamName paramName ) {

		// The single name is wrapped in a one-element array, and its value is then picked back out
		// of the returned list by the same name.
		HoneywellParamValueList paramValues = device.getMenu( new HoneywellParamName[] { paramName } );

		return paramValues.getValueAt( paramName );
	}

	public HoneywellParamValueList getParams( HoneywellParamName[] params ) {

		return device.getMenu( params );
	}

	public RangeIntValue getParamRange( HoneywellParamName paramName ) {

		HoneywellParamValueList paramValues = device.getMenuRange( new HoneywellParamName[] { paramName } );

		// The cast expects the range for this name to be a RangeIntValue; any other value type
		// throws ClassCastException.
		return (RangeIntValue) paramValues.getValueAt( paramName );
	}

	public HoneywellParamValueList getParamRanges( HoneywellParamName[] params ) {

		return device.getMenuRange( params );
	}

	public boolean setParam( HoneywellParamValue value ) {

		// A single value is wrapped in a list, so all set methods go through the same setMenu
		// call.
		return device.setMenu( new HoneywellParamValueList( value ) );
	}

	public boolean setParam( HoneywellParamName name, Object value ) {

		return device.setMenu( new HoneywellParamValueList( new HoneywellParamValue( name, value ) ) );
	}

	public boolean setParams( HoneywellParamValueList params ) {

		return device.setMenu( params );
	}

	public boolean defaultParams() {

		return device.menuDefault();
	}

	///////////////////////////////////////////////////////////////////////////
	// Private Method

	private BarcodeType getBarcodeType( Barcode2dType code ) {

		// Maps each 2D type to its generic type; MicroPDF417 becomes MicroPDF and ChineseSensible
		// becomes HanXin.
		switch( code ) {

			case AustralianPost:
				return BarcodeType.AustralianPost;

			case AztecCode:
				return BarcodeType.AztecCode;

			case BritishPost:
				return BarcodeType.BritishPost;

			case CanadianPost:
				return BarcodeType.CanadianPost;

			case ChinaPost:
				return BarcodeType.ChinaPost;

			case Codabar:
				return BarcodeType.Codabar;

			case CodablockF:
				return BarcodeType.CodablockF;

			case Code11:
				return BarcodeType.Code11;

			case Code128:
				return BarcodeType.Code128;

			case Code16K:
				return BarcodeType.Code16K;

			case Code32:
				return BarcodeType.Code32;

			case Code39:
				return BarcodeType.Code39;

			case Code49:
				return BarcodeType.Code49;

			case Code93:
				return BarcodeType.Code93;

			case DataMatrix:
				return BarcodeType.DataMatrix;

			case EAN13:
				return BarcodeType.EAN13;

			case EAN8:
				return BarcodeType.EAN8;

			case ComCode:
				return BarcodeType.ComCode;

			case EAN13CouponCode:
				return BarcodeType.EAN13CouponCode;

			case I2of5:
				return BarcodeType.I2of5;

			case JapanesePost:
				return BarcodeType.JapanesePost;

			case KixPost:
				return BarcodeType.KixPost;

			case KoreaPost:
				return BarcodeType.KoreaPost;

			case X2of5:
				return BarcodeType.X2of5;

			case MaxiCode:
				return BarcodeType.MaxiCode;

			case MicroPDF417:
				return BarcodeType.MicroPDF;

			case MSI:
				return BarcodeType.MSI;

			case OCR:
				return BarcodeType.OCR;

			case PDF417:
				return BarcodeType.PDF417;

			case PlanetCode:
				return BarcodeType.PlanetCode;

			case PlesseyCode:
				return BarcodeType.PlesseyCode;

			case PosiCode:
				return BarcodeType.PosiCode;

			case Postnet:
				return BarcodeType.Postnet;

			case QRCode:
				return BarcodeType.QRCode;

			case RSS:
				return BarcodeType.RSS;

			// RSSLimited and RSSExpanded are both reported as RSS, so the listener cannot tell the
			// three RSS variants apart.
			case RSSLimited:
				return BarcodeType.RSS;

			case RSSExpanded:
				return BarcodeType.RSS;

			case R2of5:
				return BarcodeType.R2of5;

			case TLC39:
				return BarcodeType.TLC39;

			case Telepen:
				return BarcodeType.Telepen;

			case TriopticCode:
				return BarcodeType.TriopticCode;

			case EAN128:
				return BarcodeType.EAN128;

			case UPCA:
				return BarcodeType.UPCA;

			case UPCE:
				return BarcodeType.UPCE;

			case NEC2of5:
				return BarcodeType.NEC2of5;

			case ChineseSensible:
				return BarcodeType.HanXin;

			case CodablockA:
				return BarcodeType.CodablockA;

			case InfoMail:
				return BarcodeType.InfoMail;

			case IntelligentMailBarCode:
				return BarcodeType.IntelligentMailBarCode;

			case Postal4i:
				return BarcodeType.Postal4i;

			case VeriCode:
				return BarcodeType.VeriCode;
		}

		// Reached by any Barcode2dType that has no case above, so newly added types fall back to
		// NoRead.
		return BarcodeType.NoRead;
	}
}
