package com.evdazo.android.mcllauncher.configure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.mcllauncher.configure.ConfigurationProgressDialog.ProgressStatus;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationProgressModel;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationProgressModel.STEP_STATE;

import java.util.Map;

/**
 * Runs a configuration (from a configuration file, a QR code or the staging screen) and reports
 * its progress to the dialog, if any. Unpairing is run here; the functions whose exchange with
 * the staging server is not part of this app (DPR, STG, LPR, DWN, SET, APP, CPF, MANUAL_PAIRING)
 * end with UNSUPPORTED_FUNCTION, the code's answer for a configuration the device cannot run.
 */
public class ConfigurationAsyncTask extends AsyncTask<ConfigurationProgressModel, ProgressStatus, ConfigurationAsyncTask.CONFIGURATION_RESULT> {

    private static final String TAG = "MCLDJ-Configuration";

    public enum CONFIGURATION_RESULT {
        SUCCESS, REG_COMPLETE, UNSUPPORTED_FUNCTION, SPECIFIC_ERROR_MESSAGE, EMPTY_SERVER_RESPONSE,
        SERVER_REJECT, SERVER_DID_NOT_RESPOND, UNEXPECTED_SERVER_RESPONSE, FAIL_TO_GET_REGISTRATION_INFO,
        ERROR, NETWORK_ERROR
    }

    public static class PairingResult {
        public CONFIGURATION_RESULT configuration_result;

        PairingResult(CONFIGURATION_RESULT result) {
            this.configuration_result = result;
        }
    }

    private final ConfigurationProgressDialog dialog;

    /**
     * @param dialog the dialog showing the progress, or null
     */
    public ConfigurationAsyncTask(ConfigurationProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected CONFIGURATION_RESULT doInBackground(ConfigurationProgressModel... models) {
        return doExecute(models[0]);
    }

    @Override
    protected void onProgressUpdate(ProgressStatus... values) {
        if (dialog != null) {
            dialog.updateDisplay(values[0]);
        }
    }

    @Override
    protected void onPostExecute(CONFIGURATION_RESULT result) {
        if (dialog != null) {
            STEP_STATE state = result == CONFIGURATION_RESULT.SUCCESS || result == CONFIGURATION_RESULT.REG_COMPLETE
                    ? STEP_STATE.SUCCESS
                    : result == CONFIGURATION_RESULT.UNSUPPORTED_FUNCTION ? STEP_STATE.NOT_SUPPORTED : STEP_STATE.FAILED;
            dialog.updateDisplay(new ProgressStatus(-1, 0, state, null, result));
        }
    }

    /**
     * Runs the configuration in the calling thread.
     */
    public CONFIGURATION_RESULT doExecute(ConfigurationProgressModel model) {
        if (model == null) {
            return CONFIGURATION_RESULT.UNSUPPORTED_FUNCTION;
        }
        publishProgress(new ProgressStatus(0, model.totalSteps(), STEP_STATE.IN_PROGRESS, null));
        if ("UNPAIRING".equals(model.getFunction())) {
            try {
                CloudUtils.clearAccountData();
                return CONFIGURATION_RESULT.SUCCESS;
            } catch (RuntimeException e) {
                Log.e(TAG, "Unpairing failed", e);
                return CONFIGURATION_RESULT.ERROR;
            }
        }
        Log.w(TAG, "Configuration function " + model.getFunction() + " is not supported on this device");
        return CONFIGURATION_RESULT.UNSUPPORTED_FUNCTION;
    }

    /**
     * Registers the device with the staging server at url (pairing, version 14 of the exchange).
     * The exchange with that server is not part of this app: the result is UNSUPPORTED_FUNCTION.
     */
    public static PairingResult doPairing14(String url, String account, String password, String stagingKey,
                                            int mode, int version, Map<String, Object> optionalParams) {
        Log.w(TAG, "Pairing with " + url + " is not supported on this device");
        return new PairingResult(CONFIGURATION_RESULT.UNSUPPORTED_FUNCTION);
    }

    /**
     * Turns Wi-Fi on if needed.
     *
     * @return the Wi-Fi manager, or null when the device has no Wi-Fi
     */
    @SuppressWarnings("deprecation")
    public static WifiManager ensureWifiAvailable() {
        WifiManager wifiManager = (WifiManager) MclAndroidApplication.getAppContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        return wifiManager;
    }

    /**
     * @param type "WPA", "WEP" or "NONE"/"OPEN" (any case)
     * @return the configuration of that network, or null for an unknown security type
     */
    @SuppressWarnings("deprecation")
    public static WifiConfiguration makeWifiConfiguration(WifiManager wifiManager, String ssid, String password, String type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        String securityType = type == null ? "WPA" : type.toUpperCase();
        if (securityType.startsWith("WPA")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        } else if (securityType.equals("WEP")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else if (securityType.equals("NONE") || securityType.equals("OPEN")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            return null;
        }
        return config;
    }

    /**
     * @return true when the device is connected to the Wi-Fi network of that configuration
     */
    @SuppressWarnings("deprecation")
    public static boolean alreadyConnectedToWifi(Context context, WifiConfiguration config) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info != null && config.SSID != null && config.SSID.equals(info.getSSID()) && isConnected(context);
    }

    /**
     * @return true when the device has a connected network
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
