package com.evdazo.android.mcllauncher.configure;

import android.app.Activity;
import android.hardware.Camera;

/**
 * The staging screen (menu "Staging"): configures or pairs the device, with the progress of a
 * configuration shown in configurationProgressDialog.
 */
public class StagingActivity extends Activity {

    public ConfigurationProgressDialog configurationProgressDialog = new ConfigurationProgressDialog();

    /**
     * Called when a configuration dialog is dismissed: the configuration may have changed what the
     * screen offers (paired or not), so the screen is built again.
     */
    public void updateTabCount() {
        recreate();
    }

    /**
     * @return the id of the first back-facing camera, or -1 when there is none (no QR code scanning)
     */
    @SuppressWarnings("deprecation")
    public static int getIdOfCameraFacingBack() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }
}
