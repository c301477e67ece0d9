/*
 * Modal dialog that shows the current connection type, the Wi-Fi SSID and the IP address. onCreate
 * sizes the window to its content, drops the title, loads the shared info_dialog frame, and adds
 * the network_info layout inside a GridLayout under the dialog root. It then fills the value
 * fields from Connectivity. Each value is read once when the dialog is created and is not updated
 * while the dialog is open.
 */
package com.evdazo.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.TextView;

import com.evdazo.android.common.util.R;
import com.evdazo.util.Connectivity;

public class MclNetworkInfoDialog extends Dialog {
    public MclNetworkInfoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        // requestWindowFeature has to be called before setContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_dialog);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // Back and outside taps cancel the dialog, and the cancel listener dismisses it.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        ViewGroup dialogRoot = findViewById(R.id.infoDialogRoot);
        TextView title = findViewById(R.id.popupTitle);
        title.setText("Network info");
        GridLayout layout = new GridLayout(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The value views belong to this inflated layout, so the lookups below succeed only after
        // the layout is added to the dialog root.
        inflater.inflate(R.layout.network_info, layout);
        dialogRoot.addView(layout);

        final TextView type = findViewById(R.id.connectionTypeValue);
        final TextView ssid = findViewById(R.id.wifiSSIDValue);
        final TextView ip = findViewById(R.id.ipValue);

        // setDefaultFocusHighlightEnabled exists only from API 26, so older devices skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById(R.id.infoImageView).setDefaultFocusHighlightEnabled(false);
            findViewById(R.id.popupTitle).setDefaultFocusHighlightEnabled(false);
        }

        final NetworkInfo currentNetInfo = Connectivity.getNetworkInfo(getContext());
        // A null network info means there is no active network, and this is reported as "no
        // connection".
        type.setText(currentNetInfo == null ? "no connection" : Connectivity.getNetworkTypeName(currentNetInfo.getType()));
        // The SSID row shows only for Wi-Fi; otherwise the label and value are made INVISIBLE,
        // which keeps their grid space.
        if(currentNetInfo != null && currentNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            ssid.setText(Connectivity.getWifiSSID());
        }else{
            findViewById(R.id.wifiSSIDLabel).setVisibility(View.INVISIBLE);
            ssid.setVisibility(View.INVISIBLE);
        }

        ip.setText(Connectivity.getIPAddress(true));
    }
}
