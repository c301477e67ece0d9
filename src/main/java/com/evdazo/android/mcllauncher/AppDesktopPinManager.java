/*
 * Checks remote screen credentials against the launcher config and the cloud account. When remote
 * screen authentication is not required, both checks accept anything.
 */
package com.evdazo.android.mcllauncher;

import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.util.StringUtil;

/**
 * Simple Class to help validate remote screen pin and username
 *
 */
public class AppDesktopPinManager {


    public static boolean isValid(String pin) {
        if (!AppLauncherConfig.getConfig().isRemoteScreenAuthenticationRequired()) {
            return true;
        }

        if (pin == null || pin.length() == 0) {

            // An empty pin passes only when the configured pin is itself empty.
            return AppLauncherActivityWithMenu.isPinCodeEmpty();
        }

        return AppLauncherActivityWithMenu.isValidPinCode(
                pin, AppLauncherConfig.getConfig().getExitPassword(), false);
    }


    public static boolean isUsernameValid(String username) {
        if (!AppLauncherConfig.getConfig().isRemoteScreenAuthenticationRequired()) {
            return true;
        }

        String currentAccountCode = CloudUtils.getCurrentAccountCode();

        // With no account code there is nothing to match, so any username is accepted.
        if (currentAccountCode == null || currentAccountCode.length() == 0) {
            return true;
        }

        if (username == null || username.length() == 0) {
            return false;
        }

        if (username.equalsIgnoreCase("mcl")) {
            return StringUtil.isEmpty(CloudUtils.getCurrentAccountCode());
        }


        // Keeps only digits and dots, so "user-1234" becomes "1234" and matches account code 1234,
        // while a name with no digits becomes empty and is rejected.
        String lstr = username.replaceAll("[^\\d.]", "");

        if (lstr.length() == 0) {
            return false;
        }

        return lstr.equals(currentAccountCode);
    }
}
