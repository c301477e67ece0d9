/*
 * Shows a confirmation dialog before the device is removed from its account. Cancel dismisses it.
 * Confirm configures the activity's shared ConfigurationProgressDialog with an "UNPAIRING|1"
 * argument and size values, then shows it. While the dialog is visible, its decor view is
 * registered with ScreenshotUtils and immersive mode is applied. On dismiss, the view is
 * unregistered and immersive mode is reapplied to the activity window.
 */
package com.evdazo.android.mcllauncher.pairing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.mcllauncher.configure.ConfigurationProgressDialog;
import com.evdazo.android.mcllauncher.configure.StagingActivity;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.UIUtil;
import com.evdazo.remotescreen.ScreenshotUtils;

public class UnpairDialog extends AlertDialog {
    private final StagingActivity stagingActivity;

    public UnpairDialog(final StagingActivity stagingActivityIn) {
        super(stagingActivityIn);
        this.stagingActivity = stagingActivityIn;

        this.setMessage("Are you sure you want to remove this device from the account.");
        // Back key and outside touches do not close it, so one of the two buttons has to be
        // chosen.
        this.setCancelable(false);
        this.setButton(AlertDialog.BUTTON_NEGATIVE, this.stagingActivity.getResources().getString(R.string.cancel_pairing), new OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                UnpairDialog.this.dismiss();
            }
        });

        this.setButton(AlertDialog.BUTTON_POSITIVE, this.stagingActivity.getResources().getString(R.string.confirm_unpairing), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // This is the activity's own instance, not a new one, so each confirmation reuses
                // the same fragment.
                final ConfigurationProgressDialog configurationProgressDialog = UnpairDialog.this.stagingActivity.configurationProgressDialog;

                final Bundle data = new Bundle();
                data.putString("data", "UNPAIRING|" + 1);
                // Integer division on the device size; on a 1080x1920 screen this gives a minimum
                // width of 864, a minimum height of 640, a left margin of 108 and a top margin of
                // 480.
                data.putInt("minimumWidth", (AppDimension.deviceWidth * 4) / 5);
                data.putInt("minimumHeight", (AppDimension.deviceHeight) / 3);
                data.putInt("marginLeft", (AppDimension.deviceWidth / 10));
                data.putInt("marginTop", (AppDimension.deviceHeight / 4));

                configurationProgressDialog.setArguments(data);
                configurationProgressDialog.show(UnpairDialog.this.stagingActivity.getFragmentManager(), "Config");

            }
        });

        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Registered on show and removed in the dismiss listener, so the pairing stays
                // balanced.
                ScreenshotUtils.addView(dialog, ((Dialog) dialog).getWindow().getDecorView());
                final View v = UnpairDialog.this.getWindow().getDecorView();
                UIUtil.enterImmersiveMode(v);
            }
        });

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                ScreenshotUtils.removeView(dialog, ((Dialog) dialog).getWindow().getDecorView());
                // Immersive mode goes back to the activity's decor view once the dialog's window
                // is gone.
                UIUtil.enterImmersiveMode(UnpairDialog.this.stagingActivity.getWindow().getDecorView());
            }
        });
    }
}
