/*
 * Stand-in for the device's clock setting. On a device, AlarmManager.setTime needs the SET_TIME
 * permission, which only system apps are granted; without it the device refuses the new time with a
 * SecurityException. Robolectric's own AlarmManager takes any time, so this shadow (extending it)
 * adds that rule; with the permission granted the new time becomes the device clock (SystemClock).
 */
package com.evdazo.device;

import android.Manifest;
import android.app.AlarmManager;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

@Implements(AlarmManager.class)
public class ShadowClockAlarmManager extends ShadowAlarmManager {

    @Implementation
    protected void setTime(long millis) {
        if (RuntimeEnvironment.getApplication().checkCallingOrSelfPermission(Manifest.permission.SET_TIME)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("setTime: Neither user nor current process has android.permission.SET_TIME.");
        }
        SystemClock.setCurrentTimeMillis(millis);
    }
}
