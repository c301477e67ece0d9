/*
 * Stand-in for the device's location manager as an app built for the old APIs (target 22, see the
 * manifest) sees it: the platform refuses the GpsStatus API only to apps that target above R, so
 * here a GpsStatus listener is kept (Robolectric keeps it only up to R). No satellite status
 * has been received, so getGpsStatus has none to give. Everything else is Robolectric's own
 * location shadow.
 */
package com.evdazo.android.device;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

@Implements(LocationManager.class)
public class ShadowOldTargetLocationManager extends ShadowLocationManager {

    private final Set<GpsStatus.Listener> listeners = new HashSet<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // The listener is kept with no permission check, unlike Android's LocationManager, which
        // throws a SecurityException when the app lacks ACCESS_FINE_LOCATION.
        listeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return null;
    }
}
