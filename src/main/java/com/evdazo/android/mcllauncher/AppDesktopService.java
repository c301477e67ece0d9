/*
 * Exposes the remote screen checks to other processes: binding returns one IAppDesktop binder
 * whose methods delegate pin and username validation to AppDesktopPinManager and the account-code
 * lookup to CloudUtils.
 */
package com.evdazo.android.mcllauncher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evdazo.android.cloud.CloudUtils;

/**
 * Android service which validates the remote screen pin and username.
 */
public class AppDesktopService extends Service {

    private final IAppDesktop.Stub _binder = new IAppDesktop.Stub() {
        @Override
        public boolean isValid(String pin) {
            return AppDesktopPinManager.isValid(pin);
        }

        @Override
        public boolean isUsernameValid(String username) {
            return AppDesktopPinManager.isUsernameValid(username);
        }

        @Override
        public String getAccountCode() {
            return CloudUtils.getCurrentAccountCode();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder instance.
        return _binder;
    }



}
