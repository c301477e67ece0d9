/*
 * Shows a pairing barcode bitmap and closes itself once the serial scanner stops waiting. After
 * the dialog is shown, pairingWatcher checks NamedVariableProvider's scanner state every second
 * and dismisses when it is no longer 1. Dismissing by any route clears the handler, so polling
 * stops.
 */
package com.evdazo.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;

public class SerialScannerPairingDialog extends Dialog {

    private Bitmap code128;
    private Handler handler = new Handler(Looper.getMainLooper());
    Runnable pairingWatcher = new Runnable() {
        @Override
        public void run() {
            if (NamedVariableProvider.getInstance().getSerialScannerState() != 1) // no longer waiting
                dismiss();
            else
                handler.postDelayed(this, 1000);
        }
    };

    public SerialScannerPairingDialog(Context context, Bitmap code128) {
        super(context, R.style.VoiceInfoDialog);

        this.code128 = code128;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Must come before setContentView, as the Android Dialog API requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.serial_scanner_pairing);
        findViewById(R.id.close_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back handling cancels the dialog because it is cancelable, which also dismisses
                // it and stops polling.
                onBackPressed();
            }
        });

        ((ImageView)findViewById(R.id.code128)).setImageBitmap(code128);

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Polling starts only once the dialog is visible.
                handler.postDelayed(pairingWatcher, 1000);
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handler.removeCallbacksAndMessages(null);
            }
        });
    }
}
