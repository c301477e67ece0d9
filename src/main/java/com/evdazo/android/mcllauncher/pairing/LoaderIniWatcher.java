/*
 * A background thread that keeps trying to pair the device from a loader.ini file in the base
 * directory, until pairing is recorded or the file disappears. Each pass reads the file and stores
 * account credentials through HttpHelper. When that returns true, it runs a staging pairing:
 * either against the account's staging endpoint, or with a staging key after optionally joining a
 * configured Wi-Fi network. Progress is shown as toasts posted to the main thread. Between passes
 * the thread waits on a static monitor, which startWatchingFast can notify to start the next pass
 * at once.
 */
package com.evdazo.android.mcllauncher.pairing;

import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.android.common.util.crypto.MclCrypterImpl;
import com.evdazo.android.mcllauncher.configure.ConfigurationAsyncTask;
import com.evdazo.android.mcllauncher.configure.ConfigurationUtils;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoaderIniWatcher extends Thread {
	private boolean NO_LOADER_INI_IN_14 = true;
	private File loaderIni = new File(FileUtils.getMclBaseDirectory(), "loader.ini");
    /**
     * Shared by every watcher instance: run waits on it and startWatchingFast wakes one waiting
     * thread.
     */
    private static final Object[] MONITOR = new Object[0];

	private long pauseDuration = 10000;
	private long maxPauseDuration = 60000;

	public LoaderIniWatcher(){
		super("loader.ini watcher");
	}

	@Override
	public void run() {
		// A successful staging-key pairing deletes the file, which also ends this loop.
		while (!CloudUtils.isPaired() && loaderIni.exists()) {
			doThePairingIfPossible();
			// pauseDuration is set to the maximum before each wait, so with these values each
			// pause lasts up to 60 seconds unless the monitor is notified.
			pauseDuration = maxPauseDuration;

			if (!CloudUtils.isPaired()) {
                synchronized (MONITOR) {
                    try {
                        MONITOR.wait(Math.min(pauseDuration, maxPauseDuration));
                        pauseDuration += 1000; 	// increase pause for the next iteration
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop keeps running and rechecks its
                        // conditions.
                        e.printStackTrace();
                    }
				}
			}
		}
	}

	/**
	 * The stream is closed in the finally block. Only FileNotFoundException and
	 * NumberFormatException, such as from a non-numeric mode or proxy Port, are caught and logged
	 * here.
	 */
	private void doThePairingIfPossible() {
		if (loaderIni.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(loaderIni);
                MclProperties mclProperties = new MclProperties(is);

                boolean accountRegistered = HttpHelper.registerAccountCredentials(mclProperties);
                if (accountRegistered) {
                    // Display message for getting things going
                    displayToast("Registering device", Toast.LENGTH_SHORT);

                    // The first branch runs while NO_LOADER_INI_IN_14 is true, as it is from
                    // construction, or when StagingKey is empty. The second branch needs the flag
                    // to be false and a StagingKey to be present.
                    if (NO_LOADER_INI_IN_14 || StringUtil.isEmpty(mclProperties.get("REGISTRATION", "StagingKey"))) {
                        String mode = mclProperties.get("REGISTRATION", "mode");
                        // A missing mode defaults to 1. A non-numeric mode throws
                        // NumberFormatException at Integer.valueOf and ends this pass.
                        if(mode==null) mode = "1";

                        String protocol = mclProperties.get("REGISTRATION", "Protocol");
                        mclProperties.get("REGISTRATION", "Address");

                        String authID = mclProperties.get("REGISTRATION", "AuthenticationID");
                        String accountCode = StringUtil.isEmpty(authID) ? mclProperties.get("REGISTRATION", "Account") : authID;
                        String siteId = mclProperties.get("REGISTRATION", "SiteID");
                        String groupName = mclProperties.get("REGISTRATION", "GroupName");

                        Map<String, Object> optionalParams = new HashMap<>();
                        optionalParams.put("site_id", siteId);
                        optionalParams.put("group_name", groupName);

                        ConfigurationAsyncTask.PairingResult configResult = ConfigurationAsyncTask.doPairing14(
                                protocol + "://" + accountCode + ".vendor.example/md"
                                        + MclEngineProxy.GetParameterService().Get("Staging.AuthenticationVersion", "2")
                                        + "/srv-staging/3/stage?mode=0",
                                accountCode, null, null, Integer.valueOf(mode), 2, optionalParams);
                        if (configResult.configuration_result == ConfigurationAsyncTask.CONFIGURATION_RESULT.REG_COMPLETE) {
                            displayToast("Registration complete", Toast.LENGTH_LONG);
                        } else {
                            displayToast("Registration Failed\n("+configResult.configuration_result.name().toLowerCase()+")", Toast.LENGTH_LONG);
                        }
                    } else {
                        // Wi-Fi is set up only when an SSID is given. Setup failures are only
                        // shown as toasts, and pairing is still attempted afterwards.
                        if(!StringUtil.isEmpty(mclProperties.get("Network.Wifi", "SSID"))) {
                            // Turn on the wifi
                            WifiManager wifi = ConfigurationAsyncTask.ensureWifiAvailable();
                            if (wifi!=null) {
                                // The security type defaults to WPA when Type is empty.
                                String securityType = "WPA";
                                if(!StringUtil.isEmpty(mclProperties.get("Network.Wifi", "Type"))) {
                                    securityType = mclProperties.get("Network.Wifi", "Type");
                                }
                                MclCrypterImpl mclCrypter = new MclCrypterImpl();
                                // The configured password is decrypted by MclCrypterImpl before
                                // the network configuration is built.
                                String wifiPassword = mclCrypter.decrypt("WIFI_PASSWORD_KEY_PLACEHOLDER", mclProperties.get("Network.Wifi", "Password"));

                                WifiConfiguration wifiConfig = ConfigurationAsyncTask.makeWifiConfiguration(wifi,
                                        mclProperties.get("Network.Wifi", "SSID"),
                                        wifiPassword,
                                        securityType);
                                if ( wifiConfig != null ) {
                                    // If provided, apply proxy. Setup PAC if available OR host
                                    if( !StringUtil.isEmpty(mclProperties.get("Network.wifi.Proxy", "PAC"))
                                            || !StringUtil.isEmpty(mclProperties.get("Network.wifi.Proxy", "Host")) ) {
                                        // PAC takes priority over Host when both are set. PAC
                                        // needs Android 5.0 (Lollipop) or later; on older versions
                                        // only a toast is shown and the network is joined without
                                        // a proxy.
                                        if ( ! StringUtil.isEmpty(mclProperties.get("Network.wifi.Proxy", "PAC"))) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                ConfigurationUtils.setupProxy(wifiConfig, null, -1, null, Uri.parse(mclProperties.get("Network.wifi.Proxy", "PAC")));
                                            } else {
                                                displayToast("Proxy PAC not supported", Toast.LENGTH_LONG);
                                            }
                                        } else {
                                            // Port must be numeric when Host is used, or
                                            // NumberFormatException ends this attempt.
                                            int proxy_port = Integer.valueOf(mclProperties.get("Network.wifi.Proxy", "Port"));
                                            ConfigurationUtils.setupProxy(wifiConfig, mclProperties.get("Network.wifi.Proxy", "Host"), proxy_port, mclProperties.get("Network.wifi.Proxy", "BypassList"), null);
                                        }
                                    }

                                    boolean wifiConnected = doWifiConnect(wifi, wifiConfig);
                                    if (!wifiConnected) {
                                        displayToast("Fail to connect to Wifi", Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    displayToast("Fail to setup Wifi", Toast.LENGTH_SHORT);
                                }
                            } else {
                                displayToast("Wifi not available", Toast.LENGTH_SHORT);
                            }
                        }

                        String mode = mclProperties.get("REGISTRATION", "mode");
                        if(mode==null) mode = "1";

                        // This call passes the Address as host, together with the password and
                        // StagingKey, and passes -1 where the other branch passes 2.
                        ConfigurationAsyncTask.PairingResult configResult = ConfigurationAsyncTask.doPairing14(mclProperties.get("REGISTRATION", "Protocol") + "://" + mclProperties.get("REGISTRATION", "Address"),
                                mclProperties.get("REGISTRATION", "Account"),
                                mclProperties.get("REGISTRATION", "AuthenticationPW"),
                                mclProperties.get("REGISTRATION", "StagingKey"), Integer.valueOf(mode), -1, new HashMap<String, Object>());
                        if (configResult.configuration_result == ConfigurationAsyncTask.CONFIGURATION_RESULT.REG_COMPLETE) {
                            loaderIni.delete(); // One-time pairing data.
                            displayToast("Registration complete", Toast.LENGTH_LONG);
                        } else {
                            displayToast("Registration FAILED. (" + configResult.configuration_result.toString() +")", Toast.LENGTH_LONG);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                Log.e("MclDroidJava", "Error when reading loader.ini", e);
            } catch (NumberFormatException e) {
                Log.e("MclDroidJava", "Invalid number in loader.ini", e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e("MclDroidJava", "Error when closing loader.ini", e);
                    }
                }
            }
		}
	}

    private void displayToast(final String msg, final int duration) {
        // Toasts must be shown on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MclAndroidApplication.getAppContext(), msg, duration).show();
            }
        });
    }

    /**
     * Wakes a watcher waiting in run so the next pass starts immediately. If no watcher is
     * waiting, the notify has no effect and the next wait runs its full length.
     */
    public static void startWatchingFast(){
        synchronized (MONITOR) {
            MONITOR.notify();
        }
	}

    /**
     * Returns true at once when already connected to this configuration. Otherwise it adds the
     * network, enables the saved entry whose SSID matches, reconnects and then polls connectivity.
     */
    private boolean doWifiConnect(WifiManager wifi, WifiConfiguration wifiConfig) {
        boolean retval = false;

        if (ConfigurationAsyncTask.alreadyConnectedToWifi(MclAndroidApplication.getAppContext(), wifiConfig )) {
            retval = true;
        } else {
            // Now we can trigger the wifi connection
            wifi.addNetwork(wifiConfig);
            // timer rises from 25 by 3 per one-second sleep while it stays below 55, so the wait
            // lasts at most ten sleeps. An interrupted sleep skips the increment, which lengthens
            // the wait.
            int timer = 25;
            String str = "Connecting";
            for (WifiConfiguration wi : wifi.getConfiguredNetworks()) {
                if (wi.SSID != null) {
                    if (wi.SSID.equals(wifiConfig.SSID)) {
                        wifi.disconnect();

                        if (wifi.enableNetwork(wi.networkId, true)) {
                            wifi.reconnect();
                        } else {
                            Log.e("MCLDJ", "Fail to enable network");
                        }
                        break;
                    }
                }
            }
            while ((!ConfigurationAsyncTask.isConnected(MclAndroidApplication.getAppContext())) && timer < 55) {
                // Wait for 1 second
                try {
                    Thread.sleep(1000);
                    timer += 3;
                    str += ".";
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The result is decided by ConfigurationAsyncTask.isConnected, checked once more after
            // the polling loop.
            if (ConfigurationAsyncTask.isConnected(MclAndroidApplication.getAppContext())) {
                retval = true;
            }
        }
        return retval;
    }
}
