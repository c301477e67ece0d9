/*
 * Adapts a ModuleMDI3x00 scan engine to the ATScanParameter contract and acts as the engine's
 * Opticon event listener. Decode results arrive through onDecodeEvent, their Opticon barcode type
 * is collapsed into the generic BarcodeType set, and they are passed on to the
 * BarcodeEventListener. Lifecycle changes are reported to that listener as power up on
 * construction, connect and disconnect around sessions, and power down on destroy. The device
 * field is set in the constructor and cleared by destroy, and every method except destroy
 * dereferences it without a null check, so they work only between those two points.
 */
package com.ellevio.lib.dev.barcode.params;

import com.ellevio.lib.dev.ATScanParameter;
import com.ellevio.lib.dev.barcode.ModuleMDI3x00;
import com.ellevio.lib.dev.barcode.opticon.param.OpticonParamName;
import com.ellevio.lib.dev.barcode.opticon.param.OpticonParamValueList;
import com.ellevio.lib.dev.barcode.opticon.type.OpticonBarcodeType;
import com.ellevio.lib.dev.barcode.opticon.type.OpticonEventType;
import com.ellevio.lib.dev.barcode.type.BarcodeType;
import com.ellevio.lib.dev.barcode.type.EventType;
import com.ellevio.lib.dev.event.BarcodeEventListener;
import com.ellevio.lib.dev.event.ScanOpticonEventListener;
import com.ellevio.lib.diagnostics.ATLog;

public class ATScanMDI3x00Parameter extends ATScanParameter implements ScanOpticonEventListener {

    /**
     * Constructor
     * @param listener Barcode event listener
     */
    public ATScanMDI3x00Parameter(BarcodeEventListener listener) {

        super(listener);

        // Replaces the log tag inherited from ATScanParameter so log lines from this class carry
        // its simple name.
        TAG = ATScanMDI3x00Parameter.class.getSimpleName();

        // Passing this registers the object as the module's event listener, so decode and scanner
        // events come back through onDecodeEvent and onScannerEvent.
        device = new ModuleMDI3x00(this);
        // listener here is the field set by the superclass constructor, so SystemPowerUp is sent
        // once the device object exists.
        this.listener.onStateChanged(EventType.SystemPowerUp);

    }

    /**
     * Destroy parameter
     */
    @Override
    protected void destroy() {

        ATLog.i(TAG, "ModuleMDI3x00, +++ destroy");

        // The null check makes a second destroy do nothing: no second disconnect and no second
        // SystemPowerDown.
        if(device != null) {

            // This path calls the module's disconnect directly rather than disconnect() below, so
            // no powerOff runs and no DeviceDisconnect is sent; SystemPowerDown is the only event.
            if(device.isConnected()) {
                device.disconnect();
            }

            device = null;
            listener.onStateChanged(EventType.SystemPowerDown);

        }

        ATLog.i(TAG, "ModuleMDI3x00, --- destroy");

    }

    /**
     * On decode event
     * @param type  Barcode type
     * @param cid   Code ID
     * @param data  Barcode data
     */
    @Override
    public void onDecodeEvent(OpticonBarcodeType type, char cid, String data) {

        // The code ID cid is dropped; only the mapped type and the unchanged data reach the
        // listener.
        listener.onDecodeEvent(getBarcodeType(type), data);

    }

    /**
     * On scanner event (ignored)
     * @param type Scanner event type
     */
    @Override
    public void onScannerEvent(OpticonEventType type) {
    }

    /**
     * Get barcode type
     * @param type Decoding barcode type
     * @return BarcodeType
     */
    private BarcodeType getBarcodeType(OpticonBarcodeType type) {

        // Variants fold into their base symbology, so EAN13_AddOn5 yields EAN13 and GS1_128 yields
        // Code128, and listeners cannot tell them apart. Any Opticon type not listed yields
        // NoRead, and a null type makes the enum switch throw NullPointerException.
        switch (type) {

            // UPC type
            case UPCA:
            case UPCA_AddOn2:
            case UPCA_AddOn5:
                return BarcodeType.UPCA;
            case UPCE:
            case UPCE_AddOn2:
            case UPCE_AddOn5:
                return BarcodeType.UPCE;

            // EAN type
            case EAN13:
            case EAN13_AddOn2:
            case EAN13_AddOn5:
                return BarcodeType.EAN13;
            case EAN8:
            case EAN8_AddOn2:
            case EAN8_AddOn5:
                return BarcodeType.EAN8;

            // 1D type
            case Code39:
            case Code39_FullASCII:
                return BarcodeType.Code39;
            case Codabar:
            case Codabar_ABC:
            case Codabar_CX:
                return BarcodeType.Codabar;
            case Industrial2of5:
                return BarcodeType.Industrial2of5;
            case Interleaved2of5:
                return BarcodeType.I2of5;
            case SCode:
                return BarcodeType.SCode;
            case Matrix2of5:
                return BarcodeType.X2of5;
            case IATA:
                return BarcodeType.IATA;
            case MSI_Plessey:
                return BarcodeType.MSI;
            case Telepen:
                return BarcodeType.Telepen;
            case UK_Plessey:
                return BarcodeType.PlesseyCode;
            case Code128:
            case GS1_128:
                return BarcodeType.Code128;
            case Code93:
                return BarcodeType.Code93;
            case Code11:
                return BarcodeType.Code11;
            case KoreanPostalAuthority:
                return BarcodeType.KoreaPost;
            case IntelligentMailBarCode:
                return BarcodeType.USPS4CBOneCodeInteligentMail;
            case POSTNET:
                return BarcodeType.Postnet;
            case GS1_Databar:
                return BarcodeType.RSS;

            // 2D type
            case CodablockF:
                return BarcodeType.CodablockF;
            case DataMatrix:
                return BarcodeType.DataMatrix;
            case Aztec:
            case AztecRunes:
                return BarcodeType.AztecCode;
            case ChineseSensibleCode:
                return BarcodeType.HanXin;
            case QRCode:
                return BarcodeType.QRCode;
            case MicroQRCode:
                return BarcodeType.MicroQR;
            case MaxiCode:
                return BarcodeType.MaxiCode;
            case PDF417:
                return BarcodeType.PDF417;
            case MicroPDF417:
                return BarcodeType.MicroPDF;

            // Post type
            case JapanesePost:
                return BarcodeType.JapanesePost;
            case AustralianPost:
                return BarcodeType.AustralianPost;
            case BritishPost:
                return BarcodeType.BritishPost;

            default:
                return BarcodeType.NoRead;
        }

    }

    @Override
    protected boolean connect() {

        // An existing connection returns true without powering on again or sending a second
        // DeviceConnect.
        if ( device.isConnected() != false ) {
            ATLog.i( TAG, "INFO. aready connected." );
            return true;
        }

        // When the module reports itself unavailable, the method returns false before powering on,
        // so nothing has to be undone.
        if ( device.isAvailable() == false ) {
            ATLog.e( TAG, "ERROR. another barcode app is running." );
            return false;
        }

        // Power must be applied before connect; disconnect() reverses this by disconnecting first
        // and powering off last.
        device.powerOn();

        if ( device.connect() != true ) {
            ATLog.e( TAG, "ERROR. Failed to connect device" );
            // Cleanup after a failed connect powers the module off, and this also sends
            // DeviceDisconnect even though DeviceConnect was never sent.
            disconnect();
            return false;
        }

        ATLog.i( TAG, "INFO. Connected device" );

        // DeviceConnect is sent only on the path where connect succeeded.
        listener.onStateChanged(EventType.DeviceConnect);
        return true;

    }

    @Override
    protected void disconnect() {

        // The order reverses connect: the link is closed before power is removed, and the event is
        // sent last.
        device.disconnect();
        device.powerOff();
        listener.onStateChanged(EventType.DeviceDisconnect);

        ATLog.i(TAG, "INFO. Disconnected device successfully" );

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

    @Override
    protected String getCharSetName() {
        return device.getCharSetName();
    }

    @Override
    protected boolean setCharSetName(String charset) {
        return device.setCharSetName(charset);
    }

    /**
     * The requested parameter names go straight to the module, and its returned value list is
     * handed back as is.
     */
    public OpticonParamValueList getParams(OpticonParamName[] params) {
        return device.paramRequest(params);
    }

    /**
     * Returns the module's own success flag for sending the parameter values.
     */
    public boolean setParams(OpticonParamValueList params) {
        return device.paramSend(params);
    }

    /**
     * Owned by this object: created in the constructor and set to null by destroy.
     */
    private ModuleMDI3x00 device;
}
