/*
 * Builds the staging screen and picks the pairing or unpairing views from CloudUtils.isPaired when
 * the activity is created. The manual pairing button packs the typed fields into a
 * "MANUAL_PAIRING|…" string. It hands that string, with sizes taken from AppDimension, to the
 * single ConfigurationProgressDialog the activity holds. The unpair button opens an UnpairDialog.
 * updateTabCount rebuilds the activity so the views follow the new paired state, and
 * getIdOfCameraFacingBack is a static helper that scans the device cameras.
 */
package com.evdazo.android.mcllauncher.configure;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.mcllauncher.pairing.UnpairDialog;
import com.evdazo.gui.AppDimension;

/**
 * The staging screen (menu "Staging"): configures or pairs the device, with the progress of a
 * configuration shown in configurationProgressDialog.
 */
public class StagingActivity extends Activity {

    /**
     * One dialog instance serves every click; each click replaces its arguments before showing it
     * again.
     */
    public ConfigurationProgressDialog configurationProgressDialog = new ConfigurationProgressDialog();

    /**
     * Shows the pairing part (account code, staging host, PIN) on an unpaired device, the unpairing
     * part on a paired one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pairing);
        // Read once per creation, so a change in pairing only shows on screen after recreate runs
        // onCreate again.
        boolean paired = CloudUtils.isPaired();
        findViewById(R.id.pairingUi).setVisibility(paired ? View.GONE : View.VISIBLE);
        findViewById(R.id.unpairingUi).setVisibility(paired ? View.VISIBLE : View.GONE);

        findViewById(R.id.manualPairing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Bundle data = new Bundle();
                // The arguments after the function name come in the order account code, PIN,
                // domain, which is the order ConfigurationPayload will split them into. A '|'
                // typed inside a field becomes an extra separator.
                data.putString("data", "MANUAL_PAIRING|" + text(R.id.account_code) + "|" + text(R.id.pinCodeText)
                        + "|" + text(R.id.account_domain));
                // Integer arithmetic truncates: on a 1000x600 device the dialog is at least
                // 800x200, with margins of 100 on the left and 150 on top.
                data.putInt("minimumWidth", (AppDimension.deviceWidth * 4) / 5);
                data.putInt("minimumHeight", (AppDimension.deviceHeight) / 3);
                data.putInt("marginLeft", (AppDimension.deviceWidth / 10));
                data.putInt("marginTop", (AppDimension.deviceHeight / 4));
                configurationProgressDialog.setArguments(data);
                configurationProgressDialog.show(getFragmentManager(), "Config");
            }
        });

        findViewById(R.id.show_unpair_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UnpairDialog(StagingActivity.this).show();
            }
        });
    }

    /**
     * The cast needs the id to name a TextView of the layout set in onCreate.
     */
    private String text(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }

    /**
     * Called when a configuration dialog is dismissed: the configuration may have changed what the
     * screen offers (paired or not), so the screen is built again.
     */
    public void updateTabCount() {
        // recreate calls onCreate again, which re-reads isPaired and swaps the visible views.
        recreate();
    }

    /**
     * @return the id of the first back-facing camera, or -1 when there is none (no QR code scanning)
     */
    @SuppressWarnings("deprecation")
    public static int getIdOfCameraFacingBack() {
        // One CameraInfo is reused; getCameraInfo overwrites it for each camera index in turn.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // Camera ids run from 0 to the count minus one, so the result is the lowest back-facing
        // id.
        return -1;
    }
}
