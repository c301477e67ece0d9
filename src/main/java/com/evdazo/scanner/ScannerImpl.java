package com.evdazo.scanner;

import android.content.Context;
import android.view.KeyEvent;

import com.evdazo.android.common.util.AbstractScanner;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;

/** This class will delegate scans to the appropriate delegate if it is implemented
 *
 */
public class ScannerImpl extends AbstractScanner {
    /* Attributes */
    private com.evdazo.scanner.AtidScanner delegate;
    /**
     * Held here as well as passed to the delegate. doScan does not read it.
     */
    private ScannerProfile    scannerProfile;

    /* Constructor(s) */
    public ScannerImpl() {
        // Every scan not taken by the fallback goes through the ATID scanner.
        this.delegate = new AtidScanner();
    }

    /* Methods */

    /** Perform a scan, returning  result to the provided receiver
     *
     * @param receiver The receiver for this scan
     * @param profile The profile to utilize when scanning
     */
    @Override
    public void doScan(ScannerResultReceiver receiver, ScannerProfile profile) {
        /* Does this profile indicate we should use the Zebra crossing fallback mode? */
        if (useZebraCrossingFallback(profile)) {
            /* Delegate to the fallback */
            this.fallbackScanner.doScan(receiver, profile);
        } else {
            /* Otherwise utilize the delegate */
            this.delegate.doScan(receiver, profile);
        }
    }

    /**
     * Cancel a scan in progress, possibly aborting the scan
     *
     * @param abort True to abort prematurely, false otherwise
     */
    @Override
    public void cancelScan(boolean abort) {
        // The base class is cancelled first, then the delegate, so both stop.
        super.cancelScan(abort);
        delegate.cancelScan(abort);
    }

    /**
     * Resume normal idle scanning operations.  The scanner is essentially power downed.
     */
    @Override
    public void release() {
        // Both base and delegate are released. The delegate call tears down the ATID manager.
        super.release();
        delegate.release();
    }

    /**
     * Power up the scanner
     *
     * @param context The context to which we should attach
     */
    @Override
    public void resume(Context context) {
        // The base resumes before the delegate, because the delegate may show a dialog on this
        // context.
        super.resume(context);
        this.delegate.resume(context);
    }

    /**
     * Prepare the scanner for a scan operation.  Particularly, refresh the associated
     * ScannerResultReceiver with the one provided as well as any other setup
     * @param receiver The receiver to advise when the scan is complete
     * @param profile The scanner profile to utilize
     */
    @Override
    public void prepareForScan(ScannerResultReceiver receiver, ScannerProfile profile) {
        // The receiver stored here is replaced by the one doScan passes on to the delegate.
        this.scannerProfile = profile;
        this.scannerResultReceiver = receiver;
        this.delegate.prepareForScan(receiver, profile);
    }

    /**
     * Trigger keys are decided only by the delegate, which reports false when no device was found.
     */
    @Override
    public boolean isScanTriggered(int keyCode, KeyEvent event) {
        return this.delegate.isScanTriggered(keyCode, event);
    }

}
