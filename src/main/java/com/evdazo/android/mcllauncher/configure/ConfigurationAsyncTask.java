/*
 * Dispatches a parsed configuration to a handler by its function name and maps every outcome to a
 * CONFIGURATION_RESULT. As an AsyncTask, doInBackground runs doExecute off the UI thread,
 * publishProgress sends an opening in-progress status, and onPostExecute turns the result into a
 * final step state on the dialog. doExecute can also be called directly. manualPairing recurses
 * into doExecute with the configuration the server returned, and the static Wi-Fi and pairing
 * helpers can be used on their own.
 */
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
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.MclApplicationsManager;
import com.evdazo.android.mcllauncher.pairing.HttpHelper;
import com.evdazo.android.mcllauncher.pairing.Pin48CheckThreadFromProgressDialog;
import com.evdazo.android.mcllauncher.configure.ConfigurationProgressDialog.ProgressStatus;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationProgressModel;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationProgressModel.STEP_STATE;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.util.StringUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a configuration (from a configuration file, a QR code or the staging screen) and reports
 * its progress to the dialog, if any. Payloads are "FUNCTION|arg|arg...":
 * SET|Key=Value|... sets engine parameters; DWN|SSID|Password|Type[|ProxyHost|ProxyPort|BypassList]
 * joins a Wi-Fi network; UNPAIRING removes the account; MANUAL_PAIRING|AccountCode|PIN|Host polls
 * the staging server until it sends a configuration, then applies it and pairs; APP|Name starts the app;
 * CPF|Source|Target copies a file (engine locations or aliases). The functions whose exchange with
 * the staging server is not part of this app (DPR, STG, LPR) end with UNSUPPORTED_FUNCTION, the
 * code's answer for a configuration the device cannot run.
 * doPairing14 registers the device with a staging server over HTTP.
 */
public class ConfigurationAsyncTask extends AsyncTask<ConfigurationProgressModel, ProgressStatus, ConfigurationAsyncTask.CONFIGURATION_RESULT> {

    private static final String TAG = "MCLDJ-Configuration";

    /**
     * Outcome codes shared by doExecute and doPairing14; onPostExecute treats SUCCESS and
     * REG_COMPLETE as success, UNSUPPORTED_FUNCTION as not supported, and every other value as
     * failure.
     */
    public enum CONFIGURATION_RESULT {
        SUCCESS, REG_COMPLETE, UNSUPPORTED_FUNCTION, SPECIFIC_ERROR_MESSAGE, EMPTY_SERVER_RESPONSE,
        SERVER_REJECT, SERVER_DID_NOT_RESPOND, UNEXPECTED_SERVER_RESPONSE, FAIL_TO_GET_REGISTRATION_INFO,
        ERROR, NETWORK_ERROR
    }

    /**
     * Holder for the outcome of doPairing14; it carries only the result code.
     */
    public static class PairingResult {
        public CONFIGURATION_RESULT configuration_result;

        PairingResult(CONFIGURATION_RESULT result) {
            this.configuration_result = result;
        }
    }

    /**
     * May be null; progress and the final state are then still computed but never shown.
     */
    private final ConfigurationProgressDialog dialog;

    /**
     * @param dialog the dialog showing the progress, or null
     */
    public ConfigurationAsyncTask(ConfigurationProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected CONFIGURATION_RESULT doInBackground(ConfigurationProgressModel... models) {
        // Only the first model is run; any further models passed to execute are ignored.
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
            // For example, NETWORK_ERROR maps to FAILED and REG_COMPLETE maps to SUCCESS.
            STEP_STATE state = result == CONFIGURATION_RESULT.SUCCESS || result == CONFIGURATION_RESULT.REG_COMPLETE
                    ? STEP_STATE.SUCCESS
                    : result == CONFIGURATION_RESULT.UNSUPPORTED_FUNCTION ? STEP_STATE.NOT_SUPPORTED : STEP_STATE.FAILED;
            // The final status carries the result code as well as the step state.
            dialog.updateDisplay(new ProgressStatus(-1, 0, state, null, result));
            // done: the staging screen is built again for the device's new state
            if (state == STEP_STATE.SUCCESS) {
                // Only success dismisses the dialog here; every other outcome leaves it showing
                // its state.
                dialog.dismiss();
            }
        }
    }

    /**
     * Runs the configuration in the calling thread.
     */
    public CONFIGURATION_RESULT doExecute(ConfigurationProgressModel model) {
        // A null model is reported as unsupported, not as an error, and no progress is published
        // for it.
        if (model == null) {
            return CONFIGURATION_RESULT.UNSUPPORTED_FUNCTION;
        }
        // Step 0 of totalSteps is reported before any work starts; the nested call from
        // manualPairing reports again with the step count of the server's configuration.
        publishProgress(new ProgressStatus(0, model.totalSteps(), STEP_STATE.IN_PROGRESS, null));
        // Without a payload, every handler receives an empty argument array.
        String[] args = model.getPayload() == null ? new String[0] : model.getPayload().getArguments();
        if ("UNPAIRING".equals(model.getFunction())) {
            try {
                // Clearing the account data unpairs the device; any runtime failure is logged and
                // reported as ERROR.
                CloudUtils.clearAccountData();
                return CONFIGURATION_RESULT.SUCCESS;
            } catch (RuntimeException e) {
                Log.e(TAG, "Unpairing failed", e);
                return CONFIGURATION_RESULT.ERROR;
            }
        } else if ("SET".equals(model.getFunction())) {
            for (String arg : args) {
                // Each argument must be Key=Value with a non-empty key, and the value is
                // everything after the first '=', so "A=b=c" sets A to "b=c". The loop stops at
                // the first malformed or rejected argument, and parameters set before it stay set.
                int eq = arg.indexOf('=');
                if (eq <= 0 || !MclEngineProxy.GetParameterService().Set(arg.substring(0, eq), arg.substring(eq + 1))) {
                    Log.e(TAG, "Cannot set parameter '" + arg + "'");
                    return CONFIGURATION_RESULT.ERROR;
                }
            }
            return CONFIGURATION_RESULT.SUCCESS;
        } else if ("DWN".equals(model.getFunction())) {
            return joinWifi(args);
        } else if ("MANUAL_PAIRING".equals(model.getFunction())) {
            return manualPairing(args);
        } else if ("APP".equals(model.getFunction())) {
            try {
                // The start result of the named app decides between SUCCESS and ERROR; an
                // IllegalArgumentException from startMclApp is logged and becomes ERROR.
                return MclApplicationsManager.getInstance().startMclApp(MclAndroidApplication.getAppContext(), args[0])
                        ? CONFIGURATION_RESULT.SUCCESS : CONFIGURATION_RESULT.ERROR;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Cannot start app " + args[0], e);
                return CONFIGURATION_RESULT.ERROR;
            }
        } else if ("CPF".equals(model.getFunction())) {
            try {
                // The source and target names are both resolved through the engine's
                // GetFileLocation before copying; an IOException is logged and becomes ERROR.
                FileUtils.copyFileToFile(new File(MclEngineProxy.GetFileLocation(args[0])),
                        new File(MclEngineProxy.GetFileLocation(args[1])), true);
                return CONFIGURATION_RESULT.SUCCESS;
            } catch (IOException e) {
                Log.e(TAG, "Cannot copy " + args[0] + " to " + args[1], e);
                return CONFIGURATION_RESULT.ERROR;
            }
        }
        // Any function name not matched above, including a null one, ends here.
        Log.w(TAG, "Configuration function " + model.getFunction() + " is not supported on this device");
        return CONFIGURATION_RESULT.UNSUPPORTED_FUNCTION;
    }

    /**
     * Polls the staging server with the account code and PIN until it sends a configuration (the
     * task's cancel stops the poll), then runs that configuration. The host is plain HTTP when it
     * names a port that is not one of the secure ports.
     */
    private CONFIGURATION_RESULT manualPairing(String[] args) {
        String protocol = null;
        // Protocol stays null when the host has no colon. With a port, it is http unless that port
        // is in the secure list: host:443 gives https only if 443 is listed, and host:8080
        // otherwise gives http.
        int colon = args[2].lastIndexOf(':');
        if (colon >= 0) {
            protocol = "http";
            // The loop does not stop at a match, but a later port can only set https again, never
            // set it back to http.
            for (int port : CloudUtils.getSecurePortList()) {
                if (args[2].substring(colon + 1).equals(String.valueOf(port))) protocol = "https";
            }
        }
        Pin48CheckThreadFromProgressDialog check = new Pin48CheckThreadFromProgressDialog(args[0], args[1], args[2], protocol);
        check.start();
        try {
            // The calling thread blocks until the check thread ends; an interrupt cancels the
            // check and returns ERROR.
            check.join();
        } catch (InterruptedException e) {
            check.cancel();
            return CONFIGURATION_RESULT.ERROR;
        }
        // If the server sent no configuration, the pairing fails with ERROR.
        if (!check.CONFIG_PRESENT.get()) {
            return CONFIGURATION_RESULT.ERROR;
        }
        // The server's bytes are decoded as UTF-8, parsed into a model and run through doExecute,
        // so that nested result becomes this call's result.
        CONFIGURATION_RESULT result = doExecute(ConfigurationProgressDialog.makeConfigurationProgressModel(new String(check.getConfigBytes(), StandardCharsets.UTF_8)));
        if (result == CONFIGURATION_RESULT.SUCCESS || result == CONFIGURATION_RESULT.REG_COMPLETE) {
            // the configuration is applied: the device is paired with that account at that host
            MclEngineProxy.SetNamedVariable("ADM_DOMAIN", HttpHelper.guessHostAndProtocol(args[0], args[2], protocol));
            MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", args[0]);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private static CONFIGURATION_RESULT joinWifi(String[] args) {
        // The SSID is required; the password defaults to empty, and the type defaults to WPA when
        // it is missing or empty.
        if (args.length < 1 || StringUtil.isEmpty(args[0])) {
            return CONFIGURATION_RESULT.ERROR;
        }
        WifiManager wifi = ensureWifiAvailable();
        if (wifi == null) {
            return CONFIGURATION_RESULT.NETWORK_ERROR;
        }
        // For example, DWN|Office|secret gives a WPA-PSK network named Office with the key secret.
        WifiConfiguration config = makeWifiConfiguration(wifi, args[0], args.length > 1 ? args[1] : "",
                args.length > 2 && !StringUtil.isEmpty(args[2]) ? args[2] : "WPA");
        if (config == null) {
            return CONFIGURATION_RESULT.ERROR;
        }
        // Proxy setup needs both a host and a port (args[3] and args[4]); a non-numeric port gives
        // ERROR, and the bypass list is optional.
        if (args.length > 4 && !StringUtil.isEmpty(args[3])) {
            try {
                ConfigurationUtils.setupProxy(config, args[3], Integer.parseInt(args[4]), args.length > 5 ? args[5] : null, null);
            } catch (NumberFormatException e) {
                return CONFIGURATION_RESULT.ERROR;
            }
        }
        Context context = MclAndroidApplication.getAppContext();
        // When the device is already connected to that SSID, the network is neither added nor
        // enabled.
        if (alreadyConnectedToWifi(context, config)) {
            return CONFIGURATION_RESULT.SUCCESS;
        }
        // addNetwork returns -1 on failure; enableNetwork with true also disables the other
        // networks, so the device moves to this one.
        int networkId = wifi.addNetwork(config);
        if (networkId == -1 || !wifi.enableNetwork(networkId, true)) {
            return CONFIGURATION_RESULT.NETWORK_ERROR;
        }
        // SUCCESS here means the network was added and enabled, not that the connection has
        // completed.
        wifi.reconnect();
        return CONFIGURATION_RESULT.SUCCESS;
    }

    /**
     * Registers the device with the staging server at url (pairing, version 14 of the exchange):
     * posts the device information, the account, mode, version and optional parameters as JSON,
     * with the account's stored credentials. A 2xx answer (JSON, optional "account" and "domain")
     * pairs the device: ADM_ACCOUNT, ADM_DOMAIN and ADM_REG_MODE are set.
     */
    public static PairingResult doPairing14(String url, String account, String password, String stagingKey,
                                            int mode, int version, Map<String, Object> optionalParams) {
        // Starts from the device information map. account, stagingKey, mode and version are added
        // next and optionalParams last, so an optional parameter with the same key overrides any
        // earlier value.
        Map<String, Object> fields = new HashMap<String, Object>(CloudUtils.deviceInfo());
        fields.put("account", account);
        if (stagingKey != null) fields.put("stagingKey", stagingKey);
        fields.put("mode", mode);
        fields.put("version", version);
        if (optionalParams != null) fields.putAll(optionalParams);
        // A fresh client is built with CommPlugin's credentials provider and is always closed in
        // finally.
        CloseableHttpClient client = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new StringEntity(new ObjectMapper().writeValueAsString(fields), "UTF-8"));
            post.addHeader("Accept", "application/json");
            post.addHeader("Content-Type", "application/json");
            // When present, the account is also sent as the MCL-Account header.
            if (account != null) post.addHeader("MCL-Account", account);
            CloseableHttpResponse response = client.execute(post);
            if (response == null) {
                return new PairingResult(CONFIGURATION_RESULT.SERVER_DID_NOT_RESPOND);
            }
            int status = response.getStatusLine().getStatusCode();
            // 401 and 403 map to SERVER_REJECT; any other status outside 200..299, such as 500 or
            // 302, maps to UNEXPECTED_SERVER_RESPONSE.
            if (status == 401 || status == 403) {
                return new PairingResult(CONFIGURATION_RESULT.SERVER_REJECT);
            }
            if (status < 200 || status > 299) {
                return new PairingResult(CONFIGURATION_RESULT.UNEXPECTED_SERVER_RESPONSE);
            }
            // A 2xx answer with no entity or an empty body gives EMPTY_SERVER_RESPONSE; a body
            // that cannot be read as a JSON map gives UNEXPECTED_SERVER_RESPONSE.
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (StringUtil.isEmpty(body)) {
                return new PairingResult(CONFIGURATION_RESULT.EMPTY_SERVER_RESPONSE);
            }
            Map<?, ?> answer;
            try {
                answer = new ObjectMapper().readValue(body, Map.class);
            } catch (IOException e) {
                return new PairingResult(CONFIGURATION_RESULT.UNEXPECTED_SERVER_RESPONSE);
            }
            // The server's account takes precedence over the requested one; when neither is
            // present, no engine variable is written and FAIL_TO_GET_REGISTRATION_INFO is
            // returned.
            Object pairedAccount = answer.get("account") != null ? answer.get("account") : account;
            if (StringUtil.isEmpty(pairedAccount == null ? null : pairedAccount.toString())) {
                return new PairingResult(CONFIGURATION_RESULT.FAIL_TO_GET_REGISTRATION_INFO);
            }
            URL target = new URL(url);
            Object domain = answer.get("domain") != null ? answer.get("domain") : target.getProtocol() + "://" + target.getAuthority();
            // The variables are written only after every check has passed, so a failed pairing
            // leaves them unchanged.
            MclEngineProxy.SetNamedVariable("ADM_DOMAIN", domain.toString());
            MclEngineProxy.SetNamedVariable("ADM_REG_MODE", String.valueOf(mode));
            MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", pairedAccount.toString());
            return new PairingResult(CONFIGURATION_RESULT.REG_COMPLETE);
        } catch (IOException e) {
            Log.e(TAG, "Pairing with " + url + " failed", e);
            return new PairingResult(CONFIGURATION_RESULT.NETWORK_ERROR);
        } finally {
            try {
                // A failure to close is ignored so that it cannot replace the result already
                // chosen.
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Turns Wi-Fi on if needed.
     *
     * @return the Wi-Fi manager, or null when the device has no Wi-Fi
     */
    @SuppressWarnings("deprecation")
    public static WifiManager ensureWifiAvailable() {
        // The manager is returned even when setWifiEnabled fails or has not yet finished, so Wi-Fi
        // may still be off when the caller continues.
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
        // The SSID and keys are wrapped in double quotes, the form WifiConfiguration expects for
        // ASCII names and passphrases.
        config.SSID = "\"" + ssid + "\"";
        String securityType = type == null ? "WPA" : type.toUpperCase();
        // startsWith lets names such as WPA2 select WPA-PSK as well.
        if (securityType.startsWith("WPA")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        } else if (securityType.equals("WEP")) {
            // WEP uses no key management, allows open or shared authentication, and uses the
            // password as key 0.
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
        // getSSID returns the name in quotes, so comparing it with the quoted config.SSID matches;
        // the active network must also be connected.
        return info != null && config.SSID != null && config.SSID.equals(info.getSSID()) && isConnected(context);
    }

    /**
     * @return true when the device has a connected network
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any connected active network counts, not only Wi-Fi.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
