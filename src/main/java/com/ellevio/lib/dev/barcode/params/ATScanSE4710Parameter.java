/*
 * Adapts one scanner interface to two backends chosen at construction: a hardware scan module
 * driven through SSI messages, or a software decoder reader backed by native libraries. Nearly
 * every operation branches on isSWDecoder, forwarding to the module in hardware mode or driving
 * the reader directly otherwise. Results reach the shared listener by two routes: the module calls
 * onDecodeEvent and onScannerEvent, while the reader calls onDecodeComplete, which unpacks raw
 * bytes, strips the code ID prefix and maps the symbology. On the software path connect must run
 * first, since it opens the reader and applies the initial parameters; the state, isDecoding and
 * isAsleep fields then track the reader across startDecode, setIdle, sleep and wakeUp.
 */
package com.ellevio.lib.dev.barcode.params;

import android.content.Context;
import android.os.Build;

import com.ellevio.lib.dev.ATScanParameter;
import com.ellevio.lib.dev.barcode.ModuleSE4710;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamName;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamValue;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamValueList;
import com.ellevio.lib.dev.barcode.motorola.type.SSIBarcodeType;
import com.ellevio.lib.dev.barcode.motorola.type.SSIEventType;
import com.ellevio.lib.dev.barcode.motorola.type.TransmitCodeIdCharacter;
import com.ellevio.lib.dev.barcode.type.BarcodeType;
import com.ellevio.lib.dev.barcode.type.EventType;
import com.ellevio.lib.dev.event.BarcodeEventListener;
import com.ellevio.lib.dev.event.ScanSSIEventListener;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.HexDump;
import com.ellevio.lib.util.SysUtil;
import com.zebra.adc.decoder.BarCodeReader;
import com.zebra.adc.decoder.SWDecoderParameter;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class ATScanSE4710Parameter extends ATScanParameter implements ScanSSIEventListener,
        BarCodeReader.DecodeCallback {

    /**
     * Reader states for the software path. startDecode sets STATE_DECODE and onDecodeComplete or
     * setIdle returns it to STATE_IDLE, so setIdle stops the reader only while a decode is
     * outstanding.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_DECODE = 1;

    /**
     * Text the hardware module reports for a failed scan; onDecodeEvent treats it as a no-read
     * only when it arrives as Code39 with orientation 'B'.
     */
    private final static String NO_READ = "NR";
    /**
     * A first data byte equal to this marks a result with a three-byte prefix, so onDecodeComplete
     * skips three bytes instead of one.
     */
    private final static byte CODEID_2D = (byte) 0x50;
    private final static byte CODEID_CC = (byte) 0x54;

    /**
     * Kept between callbacks: onDecodeComplete resets it to empty on every path except symbology
     * 0x69, so an encoding failure leaves the earlier value to be checked and sent.
     */
    private String decodeDataString;
    /**
     * Null in software mode and after a hardware destroy.
     */
    private ModuleSE4710 device;

    private int state = STATE_IDLE;

    /**
     * Replaced by a new instance in connect, setParams and defaultParams; software-path settings
     * are handed to its save method only when the reader accepts them.
     */
    SWDecoderParameter sdp;
    /**
     * Null until connect or wakeUp opens it; destroy and disconnect set it back to null, but sleep
     * does not.
     */
    private BarCodeReader bcr = null;
    /**
     * Fixed at construction and selects the backend for every call; only the second constructor
     * can set it, so the first always uses the hardware module.
     */
    private boolean isSWDecoder = false;
    /**
     * Read only on the software path; the second constructor starts it at the platform default
     * charset, while the first leaves it null.
     */
    private String CharSetName;
    private Context context = null;
    /**
     * Software-path flag answered by isDecoding(); set by startDecode and cleared by stopDecode,
     * setIdle and onDecodeComplete.
     */
    private boolean isDecoding;
    /**
     * Set by sleep after it releases the reader while keeping bcr non-null; wakeUp reads it to
     * decide whether the held reader must be reopened.
     */
    private boolean isAsleep = false;

    static {

        // Load the native decoder libraries; without them there is no software decoder
        try {
        // All loads share one try, so a failure at any step skips the loads after it and only the
        // error line is printed; the class still loads either way.
        System.loadLibrary("IAL");

        System.loadLibrary("SDL");
        // The reader library is chosen by API level: 19 and above, exactly 18, or anything lower.
        if (Build.VERSION.SDK_INT >= 19) {
            System.loadLibrary("barcodereader44");
        } else if (Build.VERSION.SDK_INT >= 18) {
            System.loadLibrary("barcodereader43");
        } else {
            System.loadLibrary("barcodereader");
        }
        } catch (UnsatisfiedLinkError e) {
            System.err.println("SWDecoder LoadLibrary ERROR");
        }
    }

    /**
     * Hardware-only constructor: isSWDecoder keeps its false default, and CharSetName and context
     * stay null.
     */
    public ATScanSE4710Parameter(BarcodeEventListener listener) {
        super(listener);
        TAG = ATScanSE4710Parameter.class.getSimpleName();
        device = new ModuleSE4710(this);
    }

    public ATScanSE4710Parameter(BarcodeEventListener listener, boolean isSWDecoder, Context context) {

        super(listener, isSWDecoder, context);
        TAG = ATScanSE4710Parameter.class.getSimpleName();
        this.isSWDecoder = isSWDecoder;
        this.CharSetName = Charset.defaultCharset().name();
        this.context = context;
        isDecoding = false;
        // In software mode no module is created, so device stays null; disconnect relies on this
        // to take the reader branch.
        if (!isSWDecoder)
            device = new ModuleSE4710(this);
    }

    @Override
    protected void destroy() {
        // Hardware: disconnect only if still connected, then drop the module and report
        // SystemPowerDown. Software: stop any running decode before releasing the reader; nothing
        // is reported on that path.
        if (!isSWDecoder) {
            if (device != null) {
                if (device.isConnected()) {
                    device.disconnect();
                }
                device = null;

                listener.onStateChanged(EventType.SystemPowerDown);
            }
        } else if (bcr != null) {
            setIdle(); // Set decoder to idle state
            bcr.release();
            bcr = null;
        }
    }

    @Override
    protected boolean connect() {
        ATLog.i(TAG, "+++ INFO. Connected device");
        if (!isSWDecoder) {
            // An already connected module returns true at once, without reporting DeviceConnect
            // again.
            if (device.isConnected()) {
                ATLog.d(TAG, "INFO. aready connected.");
                return true;
            }

            // A false isAvailable is taken to mean the module is held elsewhere, and nothing is
            // powered on in that case.
            if (device.isAvailable() == false) {
                ATLog.e(TAG, "ERROR. another barcode app is running.");
                return false;
            }

            device.powerOn();

            // Wait until the module is ready.
            SysUtil.sleep(500);

            // A failed connect runs disconnect, which powers the module back off and still reports
            // DeviceDisconnect before false is returned.
            if (!device.connect()) {
                ATLog.e(TAG, "ERROR. Failed to connect device");
                disconnect();
                return false;
            }
        } else {

            // A reader is opened only when none is held, so repeated connect calls reuse it; the
            // API 18+ overload also takes the context. State is reset here because a freshly
            // opened reader has no decode running.
            if (bcr == null) {
                state = STATE_IDLE;
                isAsleep = false;
                if (Build.VERSION.SDK_INT >= 18) {
                    bcr = BarCodeReader.open(1, context);
                } else {
                    bcr = BarCodeReader.open(1);
                }

                if (bcr != null) {
                    ATLog.i(TAG, "@@@ INFO. BarCodeReader Opne!!");
                    // Establish the decode callback
                    bcr.setDecodeCallback(this);
                    // sdp.load is given the new reader before initDeviceParam's three values are
                    // applied, so those three are set last.
                    sdp = new SWDecoderParameter();
                    sdp.load(bcr);
                    setParams(initDeviceParam());
                }
            }
            // Covers both a failed open and no reader being held; either way no DeviceConnect is
            // sent.
            if (bcr == null) {
                ATLog.e(TAG, "ERROR. Failed to open BarCodeReader");
                return false;
            }
        }
        ATLog.i(TAG, "--- INFO. Connected device");
        // Sent after a fresh hardware connect or any software connect that ends holding a reader,
        // including one that was already open.
        listener.onStateChanged(EventType.DeviceConnect);
        return true;
    }

    @Override
    protected void disconnect() {
        // The branch is picked by whether device is null rather than by isSWDecoder, so after a
        // hardware destroy the reader branch is checked instead. DeviceDisconnect is reported in
        // every case, even when nothing was held.
        if (device != null) {
            device.disconnect();
            device.powerOff();
        } else if (bcr != null) {
            setIdle();
            bcr.release();
            bcr = null;
        }

        listener.onStateChanged(EventType.DeviceDisconnect);

        ATLog.i(TAG, "INFO. Disconnected device successfully");
    }

    @Override
    protected boolean isConnected() {

        // In software mode this only checks that a reader reference is held; sleep releases the
        // reader without clearing that reference, so this stays true while asleep.
        if (!isSWDecoder)
            return device.isConnected();
        else
            return bcr != null;
    }

    @Override
    protected boolean startDecode() {
        ATLog.i(TAG, "@@@ INFO. startDecode() START");
        if (!isSWDecoder) {
            return device.startDecode();
        } else {

            // state is set before starting so that setIdle and onDecodeComplete see a decode in
            // progress; without a reader nothing starts and false is returned.
            if (bcr != null) {
                state = STATE_DECODE;
                bcr.startDecode();
                isDecoding = true;
                ATLog.i(TAG, "@@@ INFO. startDecode() END");
                return true;
            }
            else {
                return false;
            }
        }
    }

    @Override
    protected void stopDecode() {
        if (!isSWDecoder) {
            device.stopDecode();
        } else {
            // Only isDecoding is cleared here; state stays STATE_DECODE until onDecodeComplete or
            // setIdle resets it.
            if (bcr != null) {
                isDecoding = false;
                bcr.stopDecode();
            }
        }
    }

    @Override
    protected boolean isDecoding() {

        if (!isSWDecoder)
            return device.isDecode();
        else
            return isDecoding;
    }



    @Override
    protected String getVersion() {
        // The software path reads string property 7 from the reader and trims it, so a reader must
        // be held.
        if (!isSWDecoder)
            return device.getRevision();
        else
            return bcr.getStrProperty(7).trim();
    }
    @Override
    protected  String getCharSetName() {
        if (!isSWDecoder)
            return device.getCharSetName();
        else
            return CharSetName;
    }
    @Override
    protected boolean setCharSetName(String charSetName) {
        if (!isSWDecoder)
            return device.setCharSetName(charSetName);
        else {
            // The name is checked before being stored, so onDecodeComplete only converts with a
            // supported charset. Charset.isSupported throws rather than returning false for null
            // or illegal names.
            if (Charset.isSupported(charSetName) == false) {

                ATLog.e(TAG, "setCharSetName(%s) - Failed to not supported", charSetName);
                return false;
            }

            this.CharSetName = charSetName;
            return true;
        }
    }

    public boolean wakeUp() {

        if (!isSWDecoder)
            return device.wakeUp();
        else {
            // A new reader is opened when none is held or the held one was released by sleep. It
            // gets the decode callback but not the parameters that connect sets up.
            if (bcr != null && !isAsleep)
                return true;
            // A reader opened here has no decode running, so state is reset. isAsleep is cleared
            // even when open returns null, and false is then returned.
            state = STATE_IDLE;

            if (Build.VERSION.SDK_INT >= 18) {
                bcr = BarCodeReader.open(1, context);
            } else {
                bcr = BarCodeReader.open(1);
            }
            isAsleep = false;
            if (bcr != null)
                bcr.setDecodeCallback(this);

            return bcr != null;
        }
    }

    public boolean sleep() {
        if (!isSWDecoder)
            return device.sleep();
        else {
            // The reader is stopped and released but the reference is kept, so isAsleep is what
            // tells wakeUp to reopen it. Returns true even when no reader is held.
            if (bcr != null) {
                setIdle();
                bcr.release();
                isAsleep = true;
            }
            return true;
        }
    }

    /**
     * Aiming, LED and scan enable have no software-path counterpart, so these calls do nothing
     * there and report success.
     */
    public boolean controlAim(boolean on) {
        if (!isSWDecoder)
            if (on) {
                return device.aimOn();
            } else {
                return device.aimOff();
            }
        else
            return true;
    }

    public boolean controlLed(boolean on) {
        if (!isSWDecoder) {
            if (on) {
                return device.ledOn();
            } else {
                return device.ledOff();
            }
        } else
            return true;
    }

    public boolean enableScan(boolean on) {
        if (!isSWDecoder)
            if (on) {
                return device.scanEnable();
            } else {
                return device.scanDisable();
            }
        else
            return true;
    }

    public SSIParamValueList getParams(SSIParamName[] names) {

        if (!isSWDecoder) {
            return device.paramRequest(names);
        } else {

            int param_name;
            SSIParamValueList list = new SSIParamValueList();
            // Each name is converted to the reader's numeric parameter and read with
            // getNumParameter. A result of -1 is logged but still passed to parseSWParams, so the
            // list has one entry per requested name.
            for (SSIParamName name : names) {
                param_name = paramConvert(name.toBytes());
                int value = -1;
                value = bcr.getNumParameter(param_name);
                ATLog.d(TAG, "+++++ATScanSE4710Parameter getParams :%s [%d] [%d]", name.toString(), param_name, value);
                if (value == -1)
                {
                    ATLog.e(TAG, "+++++ATScanSE4710Parameter getParams error: [%d] %s", param_name, name.toString());
                    value = -1;
                }

                list.add(new SSIParamValue(name, SSIParamValueList.parseSWParams(name, value)));
            }
            return list;
        }

    }

    /**
     * Builds the reader parameter number from the SSI name bytes. With more than two bytes, the
     * first is dropped and the rest are read as one hex number, e.g. {0xF1, 0x02, 0x03} gives
     * "0203" = 515. With exactly two, the first of four hex digits is dropped and 256 added, e.g.
     * {0xF0, 0x4A} gives "F04A", then "04A" = 74, plus 256 = 330. A single byte gives its unsigned
     * value via hexbyteToInt.
     */
    public int paramConvert(byte[] param){

        StringBuilder hex = new StringBuilder();
        if(param.length > 2){
            for(int i = 1; i < param.length; i++)
            {
                hex.append(String.format("%02X", param[i]));
            }
            return Integer.parseInt(hex.toString(), 16);
        }
        else if(param.length == 2)
        {
            for(int i = 0; i < param.length; i++)
            {
                hex.append(String.format("%02X", param[i]));
            }
            return Integer.parseInt(hex.toString().substring(1,4), 16)+256;
        }
        else
        {
            return hexbyteToInt(param);
        }

    }
    public boolean setParams(SSIParamValueList list) {

        if (!isSWDecoder) {
            return device.paramSend(list);
        } else {

            // toInt yields one value per entry in list order, paired with the converted name by
            // index. A fresh sdp is made for each entry, and a setting is saved only when the
            // reader does not answer -1.
            int[] p = list.toInt();
            for (int i = 0; i < list.getCount(); i++) {
                sdp = new SWDecoderParameter();
                int param_name = paramConvert(list.get(i).getName().toBytes());
                int result = bcr.setParameter(param_name, p[i]);
                ATLog.d(TAG, "+++++ATScanSE4710Parameter setParams : %s [%d]  set[%d]", list.get(i).getName(), paramConvert(list.get(i).getName().toBytes()), p[i]);
                if (result != -1)
                    sdp.save(param_name, p[i]);
                else{
                    ATLog.e(TAG, "+++++ATScanSE4710Parameter setParams error: %s [%d]  set[%d]", list.get(i).getName(), result, p[i]);
                    // A failure returns false only for a single-entry list; in longer lists failed
                    // entries are logged and skipped, and the call still returns true.
                    if (list.getCount() == 1)
                        return false;
                }

            }
            return true;
        }
    }

    public boolean defaultParams() {

        if (!isSWDecoder)
            return device.paramDefaults();
        else {
            // Reader defaults are restored first so the initial values from initDeviceParam
            // override them; delete then runs on a fresh sdp. A reader must be held.
            bcr.setDefaultParameters();
            this.setParams(initDeviceParam());
            sdp = new SWDecoderParameter();
            sdp.delete();
            return true;
        }
    }

    @Override
    public void onScannerEvent(SSIEventType type) {

        ATLog.i("ScannerEvent", "EVENT. onScannerEvent(%s)", type);

        // Only SystemPowerUp is forwarded; all other module events are just logged.
        if (type == SSIEventType.SystemPowerUp) {
            listener.onStateChanged(EventType.SystemPowerUp);
        }
    }

    @Override
    public void onDecodeEvent(SSIBarcodeType type, char orient, String text) {

        ATLog.d(TAG, "++ type: %s", type.toString());
        // The module reports a failed scan as the text NR with type Code39 and orientation 'B'.
        // That exact combination becomes NoRead with empty text; any other result, including a
        // Code39 reading of NR in another orientation, is mapped normally.
        if (type == SSIBarcodeType.Code39 && orient == 'B' && text.equals(NO_READ)) {
            listener.onDecodeEvent(BarcodeType.NoRead, "");
        } else {
            listener.onDecodeEvent(getBarcodeType(type), text);
        }
    }

    /**
     * Collapses SSI symbologies onto the listener's types. Add-on variants join their base code,
     * Code39FullASCII joins Code39, the RSS family becomes RSS, MacroPDF417 joins MicroPDF, and
     * the CC-A and CC-B composites share ComCodeCCAB. Anything not listed reaches the default and
     * becomes NoRead, not UnKnown.
     */
    private BarcodeType getBarcodeType(SSIBarcodeType type) {

        switch (type) {
            case Unknown:
                return BarcodeType.UnKnown;

            case Code11:
                return BarcodeType.Code11;

            case Code32:
                return BarcodeType.Code32;

            case Code39:
            case Code39FullASCII:
                return BarcodeType.Code39;

            case Code93:
                return BarcodeType.Code93;

            case Code128:
                return BarcodeType.Code128;

            case D2of5:
                return BarcodeType.D2of5;

            case I2of5:
                return BarcodeType.I2of5;

            case Matrix2of5:
                return BarcodeType.X2of5;

            case IATA:
                return BarcodeType.IATA;

            case Codabar:
                return BarcodeType.Codabar;

            case MSI:
                return BarcodeType.MSI;

            case EAN8:
            case EAN8_2:
            case EAN8_5:
                return BarcodeType.EAN8;

            case EAN13:
            case EAN13_2:
            case EAN13_5:
                return BarcodeType.EAN13;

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

            case MacroPDF417:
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

            case MicroQR:
                return BarcodeType.MicroQR;

            case AztecCode:
                return BarcodeType.AztecCode;

            case RSS14:
            case RSSLimited:
            case RSSExpanded:
                return BarcodeType.RSS;

            case ParameterFNC3:
                return BarcodeType.ParameterFNC3;

            case USPS4CBOneCodeInteligentMail:
                return BarcodeType.USPS4CBOneCodeInteligentMail;

            case UPUFICSPostal:
                return BarcodeType.UPUFICSPostal;

            case ScanletWebcode:
                return BarcodeType.ScanletWebcode;

            case CCA_RSS14:
            case CCA_RSSLimited:
            case CCA_RSSExpanded:
            case CCA_UPCA:
            case CCA_UPCE:
            case CCA_EAN8:
            case CCA_EAN13:
            case CCA_EAN128:
            case CCB_RSS14:
            case CCB_RSSLimited:
            case CCB_RSSExpanded:
            case CCB_UPCA:
            case CCB_UPCE:
            case CCB_EAN8:
            case CCB_EAN13:
            case CCB_EAN128:
                return BarcodeType.ComCodeCCAB;

            case CCC_EAN128:
                return BarcodeType.ComCodeCCC;

            case TLC39:
                return BarcodeType.TLC39;

            case MultipacketFormat:
                return BarcodeType.MultipacketFormat;

            case HanXin:
                return BarcodeType.HanXin;

            case MacroMicroPDF:
                return BarcodeType.MacroMicroPDF;

            default:
                break;

        }

        return BarcodeType.NoRead;
    }

    /**
     * Resets state before acting, so a second call stops nothing. Only a decode in progress is
     * stopped, by clearing isDecoding and calling stopDecode, which needs a non-null bcr. It
     * returns the prior state, which the callers here ignore.
     */
    private int setIdle()
    {
        final int wasState = state;
        state = STATE_IDLE;

        switch ( wasState ) {
            case STATE_DECODE:
            {
                isDecoding = false;
                bcr.stopDecode();
                break;
            }
        }

        return wasState;
    }

    /**
     * Reads the bytes as one big-endian unsigned number. Each byte is masked to 0..255, given a
     * leading zero and cut to its last two hex digits, so 0x05 gives "05" and 0xAB gives "0ab",
     * then "ab". At least one byte is needed, because an empty array leaves an empty string that
     * parseInt rejects with NumberFormatException.
     */
    private int hexbyteToInt(byte[] hex) {
        StringBuffer sb = new StringBuffer(hex.length);
        String sTemp;
        for(int i = 0; i< hex.length; i++) {

            sTemp = "0" + Integer.toHexString(0xff & hex[i]);
            sb.append(sTemp.substring(sTemp.length() - 2));
        }

        return Integer.parseInt(sb.toString(), 16);
    }


    /**
     * Pauses 100 ms before building the list, and an interruption just ends the pause early, so
     * every software-path connect and defaultParams waits this long.
     */
    private SSIParamValueList initDeviceParam() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        // Basic parameter defaults:
        //   Transmit Code ID On
        //   Transmit No Read Message Off
        //   Illumination Power Level 1
        return new SSIParamValueList( new SSIParamValue[] {
                new SSIParamValue(SSIParamName.TransmitCodeIDCharacter, TransmitCodeIdCharacter.SymbolCodeIdCharacter),
                new SSIParamValue(SSIParamName.TransmitNoReadMessage, false),
                new SSIParamValue(SSIParamName.IlluminationPowerLevel, 1) } );
    }

    /**
     * Any decode in progress is marked finished first, so a later setIdle will not stop the reader
     * again. A positive length is a read; otherwise -1 and 0 become NoRead, and other values are
     * only logged.
     */
    @Override
    public void onDecodeComplete( int symbology, int length, byte[] data, BarCodeReader reader ) {
        ATLog.e(TAG, "onDecodeComplete  [%d, %d, %s]", symbology, length, HexDump.dump(data));
        // Check the reader state
        if ( state == STATE_DECODE )
            state = STATE_IDLE;

        if (length > 0) { // Good read
            int multi;
            // Symbology 0x69 skips unpacking and leaves decodeDataString untouched before
            // conversion.
            if (symbology == 0x69)
            {
                ATLog.d(TAG, "@@@ onDecodeComplete: symbology == 0x69");
                multi = 0;
            } else {
                // Layout walked here: data[0] holds the real symbology, data[1] the packet count,
                // and each packet has a 4-byte header whose third byte nb is payload length plus
                // one. E.g. {s, 1, h0, h1, 3, h3, 'X', 'Y'}: i=2, nb=3, two bytes copied from
                // index 6, offset becomes 2 and i becomes 8, giving "XY". Counts and lengths are
                // signed bytes, so values above 127 read as negative and end the loop.
                if (symbology == 0x99) { // Multi packet format: unpack the data of each packet
                    symbology = data[0];
                    int byteLen = data.length > 1 ? data[1] : 0;
                    int i = 2;
                    int offset = 0;
                    byte[] unpack = new byte[data.length];

                    multi = 1;

                    for (int obc = 0; obc < byteLen; obc++) {
                        // Stops at the first header that runs past the end, a length below 1, or a
                        // payload that would overrun data or unpack; packets read before that
                        // point are kept.
                        if (i + 4 > data.length)
                            break;
                        int nb = data[i + 2];
                        if (nb < 1 || i + 4 + (nb - 1) > data.length || offset + (nb - 1) > unpack.length)
                            break;
                        System.arraycopy(data, i + 4, unpack, offset, nb - 1);
                        // offset advances by the nb - 1 bytes copied, so packets are joined
                        // without a gap. i advances by nb + 3,
                        // which equals the 4 header bytes plus the nb - 1 payload bytes.
                        offset = offset + nb - 1;
                        i += nb + 3;
                    }
                    // The copy keeps only the offset bytes actually filled; when nothing was
                    // unpacked, the whole zero-filled buffer of the original length is used.
                    if (offset < unpack.length)
                        unpack[offset] = (byte) 0; // final null char
                    data = offset > 0 ? Arrays.copyOf(unpack, offset) : unpack; // Use the unpacked data and symbology
                } else
                    multi = 0; // not a multi packet format

                decodeDataString = "";
            }

            try {
                // Prefix handling, tested in order: a leading 0x50 with at least three bytes drops
                // three, unpacked multi-packet data is used whole, and anything else drops one
                // leading byte. The 0x50 test also applies to unpacked data.
                if (data[0] == CODEID_2D && data.length >= 3)
                    decodeDataString = new String(data, 3, data.length - 3, CharSetName);
                else if (multi != 0)
                    decodeDataString = new String(data, 0, data.length, CharSetName); // used with multi packet mode
                else
                    decodeDataString = new String(data, 1, data.length - 1, CharSetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if(decodeDataString.startsWith("BNR")) // 잘못된 바코드 처리
                listener.onDecodeEvent(BarcodeType.NoRead, "");
            else
            {
                // For multi-packet results symbology holds the value taken from data[0]; it is
                // narrowed to a byte for the SSI type lookup.
                SSIBarcodeType ssiBarcodeType = SSIBarcodeType.valueOf((byte)symbology);
                listener.onDecodeEvent(getBarcodeType(ssiBarcodeType), decodeDataString);
                isDecoding = false;

            }

        } else {
            isDecoding = false;
            ATLog.e(TAG, "@@@ onDecodeComplete: data length::: " + length);
            // -1 and 0 both report NoRead; lengths below -1 reach the default and send nothing to
            // the listener.
            switch (length) {
                case -1:
                    listener.onDecodeEvent(BarcodeType.NoRead, "");
                    break;

                case 0:
                    listener.onDecodeEvent(BarcodeType.NoRead, "");
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onEvent( int eventType, int i1, byte[] array, BarCodeReader reader ) {
        // No reader events are handled.
    }
}
