/*
 * Reads the device's network state through Android system services and the Java network interface
 * list. The network info and type name helpers work on ConnectivityManager values, and the SSID
 * comes from the Wi-Fi service of the application context held by MclAndroidApplication. The IP
 * address is found by walking every interface's addresses, and no method keeps state between
 * calls.
 */
package com.evdazo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.evdazo.android.MclAndroidApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network state of the device: active network, Wi-Fi SSID, IP address.
 */
public class Connectivity {

    /**
     * @return the active network, or null when there is none
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * @return the name of a ConnectivityManager network type
     */
    public static String getNetworkTypeName(int type) {
        // Any type not listed here maps to "UNKNOWN".
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case ConnectivityManager.TYPE_BLUETOOTH:
                return "BLUETOOTH";
            case ConnectivityManager.TYPE_WIMAX:
                return "WIMAX";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * @return the SSID of the connected Wi-Fi network without quotes, or null when not connected
     */
    public static String getWifiSSID() {
        WifiManager wifiManager = (WifiManager) MclAndroidApplication.getAppContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        // An SSID wrapped in one pair of double quotes loses them, so a quoted office becomes
        // office; an unquoted value passes through unchanged.
        return StringUtil.removeSurroundingQuotes(wifiInfo.getSSID());
    }

    /**
     * @param useIPv4 true for the first IPv4 address, false for the first IPv6 one
     * @return the first address of that kind of an interface other than loopback, "" when none
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces and addresses are taken in the order the system lists them and the first
            // one of the wanted family wins, so with several active interfaces the result depends
            // on that order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) {
                        return address.getHostAddress();
                    }
                    if (!useIPv4 && !isIPv4) {
                        String host = address.getHostAddress();
                        // IPv6 addresses can carry a scope suffix after '%'; it is cut off and the
                        // rest upper-cased, so fe80::1%wlan0 becomes FE80::1.
                        int zone = host.indexOf('%');
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase();
                    }
                }
            }
        } catch (SocketException e) {
            // no interface: no address
        }
        // Reached when no non-loopback address of the wanted family exists or the interface list
        // cannot be read.
        return "";
    }
}
