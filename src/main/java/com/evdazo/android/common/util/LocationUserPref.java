/*
 * Asks the user, at most once per provider, to turn on GPS or network location, then runs a
 * callback. enable drops any provider the device lacks, that is already on, or that the user
 * declined before. It then shows one dialog covering the providers that remain, or runs the
 * callback at once if none remain. Yes opens the system location settings and runs the callback
 * when that screen returns, or after a fixed delay if the activity cannot report results. No
 * records the refusal in per-instance fields so later calls skip that provider, and the callback
 * is not run.
 */
package com.evdazo.android.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.evdazo.listener.ActivityResultListener;
import com.evdazo.listener.ActivityResultProvider;

public class LocationUserPref {
    /**
     * There are only two states: accepting leaves a provider NOT_ASKED, so it can be asked about
     * again if it is still off next time.
     */
    private enum USER_CHOICE {
        NOT_ASKED,
        ALREADY_REJECTED
    }

    private USER_CHOICE gpsUserChoice = USER_CHOICE.NOT_ASKED;
    private USER_CHOICE networkUserChoice = USER_CHOICE.NOT_ASKED;


    /**
     *
     * @param activity the current activity we are in
     * @param callback the call back method which will be called once the user returns from the
     *                 location settings, or right away if nothing needs to be asked.
     * @param askGps should we ask for gps localization
     * @param askNetwork should we ask for network localization
     */
    public void enable(final Activity activity, final Runnable callback, boolean askGps, boolean askNetwork) {

        final boolean gpsSupported = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        final boolean networkSupported = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // The short-circuit skips isProviderEnabled for a provider the device lacks, so an
        // unsupported provider counts as disabled.
        boolean gpsEnabled = gpsSupported && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = networkSupported && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean alreadyAskGps = gpsUserChoice == USER_CHOICE.ALREADY_REJECTED;
        boolean alreadyAskNetwork = networkUserChoice == USER_CHOICE.ALREADY_REJECTED;

        // Example: askGps true, GPS supported, GPS off and not declined gives true; if the user
        // declined before, it becomes false and no GPS dialog appears.
        askGps = askGps && gpsSupported && !gpsEnabled && !alreadyAskGps;
        askNetwork = askNetwork && networkSupported && !networkEnabled && !alreadyAskNetwork;

        if (askGps && askNetwork) {
            showRequestDialog(activity, callback, "Would you like to enable Network and Gps localisation?", true, true);
        } else if (askGps) {
            showRequestDialog(activity, callback, "Would you like to enable Gps localisation?", true, false);
        } else if (askNetwork) {
            showRequestDialog(activity, callback, "Would you like to enable Network localisation?", false, true);
        } else {
            // With nothing to ask, the callback runs synchronously on the caller's thread before
            // enable returns.
            callback.run();
        }


    }

    private void showRequestDialog(final Activity activity, final Runnable callback, String message, final boolean gpsAsk, final boolean netAsk) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Location Manager");
        dialog.setMessage(message);
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Activities implementing ActivityResultProvider get the callback when the
                // settings screen returns, whatever the result code.
                if (activity instanceof ActivityResultProvider) {
                    ((ActivityResultProvider) activity).startExternalActivityAndWaitForResult(intent, 4578, new ActivityResultListener() {
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            callback.run();
                        }
                    });
                } else {
                    activity.startActivity(intent);
                    // Without a result hook, the callback is posted to the main thread 7000 ms
                    // after settings opens, whether or not the user has come back.
                    new Handler(Looper.getMainLooper()).postDelayed(callback, 7000);

                }

            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only providers covered by this dialog are marked declined; gpsAsk and netAsk
                // mirror the branch chosen in enable.
                if (gpsAsk) {
                    gpsUserChoice = USER_CHOICE.ALREADY_REJECTED;
                }
                if (netAsk) {
                    networkUserChoice = USER_CHOICE.ALREADY_REJECTED;
                }
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }
}
