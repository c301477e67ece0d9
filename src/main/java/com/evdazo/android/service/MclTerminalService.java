/*
 * Reports device identity and network details through the IMclTerminalService interface. The
 * constructor looks up the Wi-Fi, connectivity and telephony system services and computes two
 * identifiers once through NamedVariableProvider. Later getters either return those cached strings
 * or query a manager on each call. GetMclSSN and GetUSN return the same cached value.
 */
package com.evdazo.android.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.evdazo.ConnectionType;
import com.evdazo.IMclTerminalService;
import com.evdazo.android.common.util.NamedVariableProvider;

public class MclTerminalService implements IMclTerminalService {

    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private String esn;
    private String usn;

    /**
     * Creates the service.
     *
     * @param context The context to be used.
     */
    public MclTerminalService(final Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Both identifiers are built once here, so later calls keep returning these values even if
        // the underlying device data changes.
        esn = NamedVariableProvider.buildSYS_ESN(context);
        usn = NamedVariableProvider.buildSYS_USN(context);
    }

    public String GetMclSSN() {
        return usn;
    }

    @Override
    public String GetESN() {
        return esn;
    }

    @Override
    public String GetUSN() {
        return usn;
    }

    public String GetUUID() {
        // Returns null when no telephony service was found, rather than calling into a missing
        // manager.
        return telephonyManager != null ? telephonyManager.getDeviceId() : null;
    }

    @Override
    public String GetDeviceName() {
        return NamedVariableProvider.buildDeviceName();
    }

    @Override
    public ConnectionType GetConnectionTypeId() {
        return NamedVariableProvider.getConnectionType();
    }

    @Override
    public String GetConnectionTypeName() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Null when no network is active, otherwise the platform's type name for the active
        // network.
        return networkInfo == null ? null : networkInfo.getTypeName();
    }

    @Override
    public String GetWifiMacAddress() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    @Override
    public String GetBluetoothMacAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The default adapter is null on devices without Bluetooth, so this returns null there.
        return adapter == null ? null : adapter.getAddress();
    }
}
