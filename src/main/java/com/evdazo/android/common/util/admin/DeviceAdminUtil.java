/*
 * Checks and uses the app's device administrator status through DevicePolicyManager; the receiver
 * component comes from the app manager. The mandatory flag lives only in memory. The asked flag is
 * persisted in its own private preferences file, so it survives restarts, and it is only ever set
 * here, never cleared. Lock and PIN changes go straight to the policy manager.
 */
package com.evdazo.android.common.util.admin;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.AbstractAppManager;

/**
 * Device administrator role of the app: whether it is active or required, whether it was already
 * asked for, and the device policy actions that need it (lock, PIN code).
 */
public class DeviceAdminUtil {

    private static final String PREFERENCES_NAME = "device_admin";
    private static final String ADMIN_ASKED = "adminAsked";

    /**
     * Held in memory only, so it is false again each time the process starts. Volatile, so writes
     * are seen across threads.
     */
    private static volatile boolean adminRoleMandatory = false;

    private static DevicePolicyManager getDevicePolicyManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static boolean isAdminActive(Context context) {
        return getDevicePolicyManager(context).isAdminActive(AbstractAppManager.getManager().getDeviceAdminReceiver(context));
    }

    /**
     * @return true when the app is not yet an active device administrator
     */
    public static boolean needToAskAdminRights(Context context) {
        // Only the active state is consulted, not isDeviceAdminAlreadyAsked, so this stays true
        // after a refused request.
        return !isAdminActive(context);
    }

    public static boolean isAdminRoleMandatory() {
        return adminRoleMandatory;
    }

    public static void setAdminRoleMandatory(boolean mandatory) {
        adminRoleMandatory = mandatory;
    }

    private static SharedPreferences getPreferences() {
        return MclAndroidApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isDeviceAdminAlreadyAsked() {
        return getPreferences().getBoolean(ADMIN_ASKED, false);
    }

    public static void setDeviceAdminAsked() {
        // commit writes synchronously, so the flag is stored by the time this returns.
        getPreferences().edit().putBoolean(ADMIN_ASKED, true).commit();
    }

    /**
     * Locks the screen now; does nothing unless the app is an active device administrator.
     */
    public static void lockDevice(Context context) {
        if (isAdminActive(context)) {
            getDevicePolicyManager(context).lockNow();
        }
    }

    /**
     * @return false when the password policy does not allow an empty PIN code
     * @throws SecurityException when the app is not an active device administrator
     */
    public static boolean clearPinCode(Context context) {
        return getDevicePolicyManager(context).resetPassword("", 0);
    }

    /**
     * @return false when the new PIN code does not meet the password policy
     * @throws SecurityException when the app is not an active device administrator
     */
    public static boolean changePinCode(Context context, String pinCode) {
        // Flags 0 requests no extra reset options.
        return getDevicePolicyManager(context).resetPassword(pinCode, 0);
    }
}
