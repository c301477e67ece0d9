/*
 * Adapts an ATScanner obtained from ATScanManager to the AbstractScanner calls. resume fetches the
 * device. doScan pushes the profile if it differs from the last one applied, registers this object
 * as the event listener and starts decoding. onDecodeEvent detaches the listener and forwards the
 * data and its mapped symbology to the stored ScannerResultReceiver. currentAppliedScannerProfile
 * lets scans skip reconfiguring the device; resume and release clear it, so the next doScan
 * applies the profile again. resume must run first, because doScan, cancelScan and isScanTriggered
 * do nothing while mScanner is null.
 */
package com.evdazo.scanner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.ellevio.lib.dev.ATScanManager;
import com.ellevio.lib.dev.ATScanner;
import com.ellevio.lib.dev.barcode.type.BarcodeType;
import com.ellevio.lib.dev.barcode.type.EventType;
import com.ellevio.lib.dev.event.BarcodeEventListener;
import com.evdazo.android.common.util.AbstractScanner;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;

/** Overlays the manufacturer SDK calls to provide an opinionated version that is decoupled from any one implementation
 *
 */
public class AtidScanner extends AbstractScanner implements BarcodeEventListener {
    /* Attributes */
    private ATScanner mScanner;
    /**
     * Kept from resume only so showDeviceDialog can build its dialog; release clears it.
     */
    private Context context;
    private ScannerProfile scannerProfile;

    /**
     * The profile most recently applied with success. doScan compares it by reference, so an equal
     * but distinct profile object is applied again, and AtidConfigurer then serves that call from
     * its cache.
     */
    private ScannerProfile currentAppliedScannerProfile;

    /* Methods */

    /** Perform a scan, returning  result to the provided receiver
     *
     * @param receiver The receiver for this scan
     * @param profile The profile to utilize when scanning
     */
    @Override
    public void doScan(ScannerResultReceiver receiver, ScannerProfile profile) {
        /* Prepare for scan */
        this.scannerResultReceiver = receiver;
        this.scannerProfile = profile;

        // Without a device from resume, the call returns quietly and the receiver is never called.
        if (mScanner != null) {
            // The applied profile is recorded only when applyConfig reports success. A failed
            // apply, such as an unhandled parameter class, is therefore retried on the next scan.
            if (currentAppliedScannerProfile != profile) {
                if (AtidConfigurer.applyConfig(profile, mScanner))
                    currentAppliedScannerProfile = profile;
            }
            // The listener is registered again on every scan because both onDecodeEvent and
            // cancelScan remove it.
            mScanner.setEventListener(this);
            mScanner.startDecode();
        }
    }

    /**
     * Cancel a scan in progress, possibly aborting the scan
     *
     * @param abort True to abort prematurely, false otherwise
     */
    @Override
    public void cancelScan(boolean abort) {
        // Detaches this object and stops decoding; the abort flag is not consulted. A later doScan
        // registers the listener again.
        if (mScanner != null) {
            mScanner.removeEventListener(this);
            mScanner.stopDecode();
        }
    }

    /**
     * Resume normal idle scanning operations.  The scanner is essentially power downed.
     */
    @Override
    public void release() {
        // Detaches the listener and calls the static ATScanManager.onDestroy to tear the device
        // down.
        if (mScanner != null) {
            mScanner.removeEventListener(this);
            ATScanManager.onDestroy();
        }
        context = null;
        // Cleared so that after the next resume the device is configured again before it decodes.
        currentAppliedScannerProfile = null;
    }

    /**
     * Power up the scanner
     *
     * @param context The context to which we should attach
     */
    @Override
    public void resume(Context context) {
        this.context = context;

        // Stores whatever getInstance returns, so a null result leaves mScanner null and every
        // other method becomes a no-op until a later resume succeeds.
        if ((mScanner = ATScanManager.getInstance(context)) == null) {
            showDeviceDialog();
        } else {
            // The device's current settings can't be assumed after a resume, so clearing this
            // forces doScan to push the profile again.
            currentAppliedScannerProfile = null; // Trigger a re-apply
        }
    }

    /**
     * Prepare the scanner for a scan operation.  Particularly, refresh the associated
     * ScannerResultReceiver with the one provided as well as any other setup
     * @param receiver The receiver to advise when the scan is complete
     * @param profile The scanner profile to utilize
     */
    @Override
    public void prepareForScan(ScannerResultReceiver receiver, ScannerProfile profile) {
        this.scannerResultReceiver = receiver;
        this.scannerProfile = profile;

        // Stores the receiver and profile here, then passes both to AbstractScanner so that any
        // setup done there runs as well.
        super.prepareForScan(receiver, profile);
    }

    @Override
    public void onStateChanged(EventType type) {
        // State changes are only logged; nothing else in this class reacts to them.
        Log.d("MclDroidJava", "EventType : " + type.name());

    }

    /**
     * Called by the ATScanner for each decode result while this object is registered. The listener
     * is removed first, so only one result is delivered for each doScan.
     */
    @Override
    public void onDecodeEvent(BarcodeType type, String data) {
        /* Decode events flip the scanner back OFF */
        mScanner.removeEventListener(this);

        /* Deal with the decode */
        if (type == BarcodeType.NoRead)
            return;
        // A NoRead returns before this point. The listener is already gone by then, so that scan
        // ends without a callback to the receiver.
        Log.d("MclDroidJava", "onDecodeEvent:" + type.name() + " : " + data);
        if (scannerResultReceiver != null) {
            // The raw decoded string goes through unchanged, together with the symbology
            // translated from the SDK's BarcodeType.
            scannerResultReceiver.scanComplete(data, toScannerSymbology(type), toAim(type));
        } else {
            Log.w("MclDroidJava", "Don't know what to do with data: no scannerResultReceiver");
        }
    }

    @Override
    public boolean isScanTriggered(int keyCode, KeyEvent event) {
        // Returns false for every key while no device was obtained, even when the key is one of
        // the trigger codes.
        if (mScanner != null && (keyCode == KeyEvent.KEYCODE_SOFT_RIGHT
                || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT
                || keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                || keyCode == KeyEvent.KEYCODE_F7
                || keyCode == KeyEvent.KEYCODE_F8
                || keyCode == 32802)) { // device-specific scan trigger key
            return true;
        }
        return false;
    }

    /**
     * Translates the SDK's BarcodeType into ScannerSymbology, and several types share one target.
     * For example, CodablockA and CodablockF both become Codablock; D2of5, R2of5 and X2of5 become
     * Standard2Of5; and Industrial2of5 becomes Interleaved2Of5. Types with no counterpart, and any
     * value not listed, yield NONE.
     */
    private ScannerSymbology toScannerSymbology(BarcodeType type) {
        switch (type) {
            case AustralianPost:
                return ScannerSymbology.AustalianPostal;
            case AztecCode:
                return ScannerSymbology.Aztec;
            case BooklandEAN:
                // Bookland and EAN-13 coupon codes are both reported as plain EAN_13.
                return ScannerSymbology.EAN_13;
            case BritishPost:
                return ScannerSymbology.BritishPostal;
            case CanadianPost:
                return ScannerSymbology.CanadianPostal;
            case ChinaPost:
                return ScannerSymbology.NONE;
            case Codabar:
                return ScannerSymbology.Codabar;
            case CodablockA:
                return ScannerSymbology.Codablock;
            case CodablockF:
                return ScannerSymbology.Codablock;
            case Code11:
                return ScannerSymbology.Code11;
            case Code128:
                return ScannerSymbology.Code128;
            case Code16K:
                return ScannerSymbology.NONE;
            case Code32:
                return ScannerSymbology.NONE;
            case Code39:
                return ScannerSymbology.Code39;
            case Code49:
                return ScannerSymbology.Code49;
            case Code93:
                return ScannerSymbology.Code93;
            case ComCode:
                return ScannerSymbology.NONE;
            case ComCodeCCAB:
                return ScannerSymbology.CompositeAB;
            case ComCodeCCC:
                return ScannerSymbology.CompositeC;
            case D2of5:
                return ScannerSymbology.Standard2Of5;
            case DataMatrix:
                return ScannerSymbology.Datamatrix;
            case EAN128:
                return ScannerSymbology.UCC_EAN128;
            case EAN13:
                return ScannerSymbology.EAN_13;
            case EAN13CouponCode:
                return ScannerSymbology.EAN_13;
            case EAN8:
                return ScannerSymbology.EAN_8;
            case HanXin:
                return ScannerSymbology.NONE;
            case I2of5:
                return ScannerSymbology.Interleaved2Of5;
            case IATA:
                return ScannerSymbology.IATA;
            case Industrial2of5:
                return ScannerSymbology.Interleaved2Of5;
            case InfoMail:
                return ScannerSymbology.NONE;
            case IntelligentMailBarCode:
                return ScannerSymbology.NONE;
            case ISBT128:
                return ScannerSymbology.NONE;
            case ISBT128Concat:
                return ScannerSymbology.NONE;
            case JapanesePost:
                return ScannerSymbology.JapanPostal;
            case KixPost:
                return ScannerSymbology.NONE;
            case KoreaPost:
                return ScannerSymbology.NONE;
            case MacroMicroPDF:
                // Macro MicroPDF reads are reported as PDF417, not as Micro_PDF.
                return ScannerSymbology.PDF417;
            case MaxiCode:
                return ScannerSymbology.Maxicode;
            case MicroPDF:
                return ScannerSymbology.Micro_PDF;
            case MicroQR:
                return ScannerSymbology.MicroQRCode;
            case MSI:
                return ScannerSymbology.MSI;
            case MultipacketFormat:
                return ScannerSymbology.NONE;
            case NEC2of5:
                return ScannerSymbology.NONE;
            case ParameterFNC3:
                return ScannerSymbology.NONE;
            case PDF417:
                return ScannerSymbology.PDF417;
            case PlesseyCode:
                return ScannerSymbology.Plessey;
            case PlanetCode:
                return ScannerSymbology.NONE;
            case PosiCode:
                return ScannerSymbology.NONE;
            case Postal4i:
                return ScannerSymbology.NONE;
            case Postnet:
                return ScannerSymbology.Postnet;
            case QRCode:
                return ScannerSymbology.QRCode;
            case R2of5:
                return ScannerSymbology.Standard2Of5;
            case RSS:
                // Every RSS variant is reported as RSS, whichever of RSS14, RSSExpanded or
                // RSSLimited the profile enabled.
                return ScannerSymbology.RSS;
            case ScanletWebcode:
                return ScannerSymbology.NONE;
            case SCode:
                return ScannerSymbology.NONE;
            case Telepen:
                return ScannerSymbology.Telepen;
            case TLC39:
                return ScannerSymbology.TCIFLinkedCode39;
            case TriopticCode:
                return ScannerSymbology.Trioptic39;
            case UPCA:
                return ScannerSymbology.UPC_A;
            case UPCE:
                // UPC-E reads are always reported as UPC_E0, even when the profile enabled UPC_E1.
                return ScannerSymbology.UPC_E0;
            case UPUFICSPostal:
                return ScannerSymbology.NONE;
            case USPS4CBOneCodeInteligentMail:
                return ScannerSymbology.NONE;
            case VeriCode:
                return ScannerSymbology.NONE;
            case X2of5:
                return ScannerSymbology.Standard2Of5;
            default:
                break;
        }
        return ScannerSymbology.NONE;
    }

    private String toAim(BarcodeType type) {
        return null;
    }

    /**
     * Depends on the context that resume stores just before calling it. Both the OK button and
     * cancelling simply dismiss the dialog.
     */
    private void showDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Device Error");
        builder.setMessage("There is no Barcode device or Another Barcode app is running.");
        builder.show();
    }
}
