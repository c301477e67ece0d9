/*
 * Android service that listens to GPS and network location updates, keeps the best fix seen from
 * any provider and the best GPS fix, and publishes both as text variables through
 * NamedVariableProvider. onStartCommand starts the providers and registers a broadcast receiver,
 * and a matching broadcast calls restart, which stops everything, asks for enabling and starts
 * again. Every fix, whether delivered by the platform or replayed from the cached GPS location,
 * goes through onLocationChanged, which ranks it with isBetterLocation against the stored bests
 * before the variables are rewritten. The GPS status listener and the date format are static, so
 * the static helpers read whatever the most recently started instance set up.
 */
package com.evdazo.android.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.GeomagneticField;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.evdazo.android.MclAppContext;
import com.evdazo.intent.Const;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class BestLocationProvider extends Service implements LocationListener {
  
  /**
   * Obtained in onCreate; every start, stop and status call goes through it, so none of them works
   * before onCreate has run.
   */
  LocationManager mLocationManager;
  /**
   * Static, so getSatelliteCount works without an instance; stopBestLocationProvider sets it to
   * null and each GPS start replaces it, and the static counters fall back to 0 while it is null.
   */
  private static MyGpsListener myGpsListener;
  /**
   * Created in onCreate, so the static date helpers can only format once some instance has been
   * created.
   */
  private static SimpleDateFormat FULLDATE_FORMAT;
  /**
   * Nine entries so that bearings that round up to 360 degrees (index 8) map back to north without
   * wrapping the index.
   */
  private static String[] dirs = { "N", "NE", "E", "SE", "S", "SW", "W", "NW", "N" };
  private static DecimalFormat GPSPOS_FORMAT = new DecimalFormat("##0.000000");
  private static DecimalFormat GPSSPEED_FORMAT = new DecimalFormat("##0.00");
  
  /**
   * Best fix from any provider; null means isBetterLocation accepts the next fix unconditionally.
   */
  private Location currentBestLocation;
  /**
   * Best GPS-only fix, ranked separately so that a network fix never replaces the GPS variables.
   */
  private Location currentBestGpsLocation;
  /**
   * Static, so it is shared by both subclasses and reads true between onStartCommand and onDestroy
   * of any of them.
   */
  private static AtomicBoolean isRunning = new AtomicBoolean(false);
  
  /**
   * Created in onCreate, so mGpsUpdater runs on the thread that created the service.
   */
  private Handler mGpsUpdaterHandler;
  
  @Override
  public void onCreate() {
    Log.d("MclDroidJava-GPS", "onCreate BestLocationProvider");
    mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    myGpsListener = new MyGpsListener();
    mLocationManager.addGpsStatusListener(myGpsListener);
    FULLDATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    // UTC, so the published GPS time is a 14-digit stamp from year to second that does not depend
    // on the device time zone.
    FULLDATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    mGpsUpdaterHandler = new Handler();
  }
  
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
  
  public static boolean isRunning() {
    return isRunning.get();
  }
  
  @Override
  public void onDestroy() {
    Log.d("MclDroidJava-GPS", "onDestroy BestLocationProvider");
    // Cleared before teardown, so isRunning already reads false while the receiver and providers
    // are being removed.
    isRunning.set(false);
    unregisterReceiver(locationServiceConfigChange);
    stopBestLocationProvider();
    super.onDestroy();
  }
  
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d("MclDroidJava-GPS", "onStartCommand");
    // Passes false, so the cached-location replay waits until the platform has delivered a real
    // fix.
    startBestLocationProvider(false);
    // Each matching broadcast restarts this instance through LocationServiceConfigChange;
    // onDestroy unregisters it.
    registerReceiver(locationServiceConfigChange, new IntentFilter(
            "com.evdazo.android.locationserviceconfigchange"));
    isRunning.set(true);
    return super.onStartCommand(intent, flags, startId);
  }
  
  /**
   * Restarts only when the broadcast's isAgentContext extra equals Const.isAgentContext(); a
   * broadcast without the extra counts as false, so it reaches only instances where
   * Const.isAgentContext() is false.
   */
  private class LocationServiceConfigChange extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      boolean isAgentContext = intent.getBooleanExtra("isAgentContext", false);
      if ((isAgentContext) && (Const.isAgentContext())) {
        // restart location provider
        restart(context);
      }
      else {
        if ((!isAgentContext) && (!Const.isAgentContext())) {
          // restart location provider
          restart(context);
        } 
      }
    }
  }
  
  private LocationServiceConfigChange locationServiceConfigChange = new LocationServiceConfigChange();
  
  private long getLocationAgeThreshold() {
    return NamedVariableProvider.getInstance().getLocationAgeThreshold();
  }
  
  private long getLocationAccuracyThreshold() {
    return NamedVariableProvider.getInstance().getLocationAccuracyThreshold();
  }
  
  private long getNetLocationRefreshTimeRate() {
    return NamedVariableProvider.getInstance().getNetLocationRefreshRate();
  }
  
  private long getNetLocationRefreshMinimalDistanceChange() {
    return NamedVariableProvider.getInstance().getNetLocationRefreshMinimalDistanceChange();
  }
  
  /**
   * Returns half the configured GPS rate, which is the interval the platform is asked for; callers
   * that want the full rate multiply by 2, e.g. 4000 ms configured gives 2000 here and 4000 in
   * makeUseOfNewLocation.
   */
  private long getGPSLocationRefreshTimeRate() {
    return NamedVariableProvider.getInstance().getGPSLocationRefreshRate() / 2;
  }
  
  private long getGPSLocationRefreshMinimalDistanceChange() {
    return NamedVariableProvider.getInstance().getGPSLocationRefreshMinimalDistanceChange();
  }
  
  /**
   * available means requestLocationUpdates succeeded for that provider; enabled is the last state
   * reported by onProviderEnabled or onProviderDisabled. stopBestLocationProvider resets all four.
   */
  private boolean gpsAvailable = false;
  private boolean networkAvailable = false;
  private boolean gpsEnabled = false;
  private boolean networkEnabled = false;
  
  /**
   * True when at least one provider both registered without error and has not since been reported
   * disabled.
   */
  public boolean isLocationEnabled() {
    return ((gpsAvailable && gpsEnabled) || (networkAvailable && networkEnabled));
  }
  
  /**
   * A null location writes "?" to every variable, so no value from an older fix is left published.
   */
  private void updateLocationSysVar(Location location) {
    Log.i("MclDroidJava-GPS", "update SYSVAR location :" + location);
    NamedVariableProvider.getInstance().setLocationAccuracy(getLastLocationAccuracy(location));
    NamedVariableProvider.getInstance().setLocationLongitude(
            location == null ? "?" : ("" + GPSPOS_FORMAT.format(location.getLongitude())));
    NamedVariableProvider.getInstance().setLocationLatitude(
            location == null ? "?" : ("" + GPSPOS_FORMAT.format(location.getLatitude())));
    NamedVariableProvider.getInstance().setLocationAltitude(
            location == null ? "?" : ("" + GPSPOS_FORMAT.format(location.getAltitude())));
    NamedVariableProvider.getInstance().setLocationProvider(location == null ? "?" : location.getProvider());
  }
  
  /**
   * Publishes every GPS variable from one fix; null writes "?" or 0 everywhere except the in-fix
   * satellite count, which is only written when the fix carries extras.
   */
  private void updateGpsSysVar(Location location) {
    Log.i("MclDroidJava-GPS", "update SYSVAR GPS location :" + location);
    // NOTE we call location returned without checking age
    NamedVariableProvider.getInstance().setGpsAccuracy(location == null ? "?" : ("" + location.getAccuracy()));
    NamedVariableProvider.getInstance().setGpsLongitude(
            location == null ? "?" : ("" + GPSPOS_FORMAT.format(location.getLongitude())));
    NamedVariableProvider.getInstance().setGpsLatitude(
            location == null ? "?" : ("" + GPSPOS_FORMAT.format(location.getLatitude())));
    NamedVariableProvider.getInstance().setGpsAltitude(
            location == null ? "?" : ("" + GPSPOS_FORMAT.format(location.getAltitude())));
    if (location != null) {
      // Declination depends on position, altitude and date, so the fix's own time is passed rather
      // than the current time.
      GeomagneticField gf = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
              (float) location.getAltitude(), location.getTime());
      // Publishes the magnetic declination in degrees, east positive.
      NamedVariableProvider.getInstance().setGpsMagVar("" + gf.getDeclination());
    }
    else {
      NamedVariableProvider.getInstance().setGpsMagVar("?");
    }
    // The bearing is truncated to whole degrees, e.g. 359.8 becomes 359, while the compass point
    // rounds the same bearing to N.
    NamedVariableProvider.getInstance().setGpsDirection(
            (location == null || !location.hasBearing()) ? "?" : ("" + (int) location.getBearing()));
    NamedVariableProvider.getInstance().setGpsCompass(
            (location == null || !location.hasBearing()) ? "?" : bearToDirection(location.getBearing()));
    NamedVariableProvider.getInstance().setGpsProvider(location == null ? "?" : location.getProvider());
    // Speed is in metres per second; 1.943844 converts to knots, 3.6 to km/h and 3.6 × 0.621371 to
    // mph, e.g. 10 m/s gives 19.44, 36.00 and 22.37.
    NamedVariableProvider.getInstance().setGpsSpeedKnt(
            (location == null || !location.hasSpeed()) ? "?" : ("" + GPSSPEED_FORMAT
                    .format(location.getSpeed() * 1.943844f)));
    NamedVariableProvider.getInstance().setGpsSpeedKph(
            (location == null || !location.hasSpeed()) ? "?" : ("" + GPSSPEED_FORMAT
                    .format(location.getSpeed() * 3.6f)));
    NamedVariableProvider.getInstance().setGpsSpeedMph(
            (location == null || !location.hasSpeed()) ? "?" : ("" + GPSSPEED_FORMAT
                    .format(location.getSpeed() * 3.6f * 0.621371f)));
    // Without extras the previously published in-fix count stays in place.
    if (location != null && location.getExtras() != null) {
      NamedVariableProvider.getInstance().setGpsSatCountInFix(location.getExtras().getInt("satellites", 0));
    }
    // Satellites in view come from the status listener rather than the fix, so they reflect the
    // latest status event.
    NamedVariableProvider.getInstance().setGpsSatView(
            (location == null) ? 0 : getSatelliteCount());
    NamedVariableProvider.getInstance().setGpsTime(getLastGpsLocationDate(location));
    // This setter takes a number, so 0 stands for no fix where the text variables use "?".
    NamedVariableProvider.getInstance().setGpsTimeMillis((location == null) ? 0 : location.getTime());
    NamedVariableProvider.getInstance().setLastGpsLocation(location);
  }
  
  /**
   * Bearing is in degrees, 0 to 360. Rounding to multiples of 45 picks one of eight 45-degree
   * sectors centred on each direction; for example, 350 rounds to index 8, which is "N" again.
   */
  static String bearToDirection(float bearing) {
    // Math.round puts the sector edges at odd multiples of 22.5 degrees: 22 gives index 0 (N), 23
    // gives index 1 (NE).
    int i = Math.round(bearing / 45f);
    return dirs[i];
  }
  
  /**
   * Number of satellites in view, as reported by the GPS status listener.
   * 
   * @return the satellite count, 0 if the listener is not available
   */
  public static int getSatelliteCount() {
    try {
      // A null listener throws here, and the catch turns that into 0.
      int count = myGpsListener.getSatelliteCount();
      Log.d("Sattelites", "getSatelliteCount (from myGpsListener) : " + count);
      return count;
    }
    catch (NullPointerException e) {
      Log.d("Sattelites", "getSatelliteCount (myGpsListener is null ???) : 0");
      return 0;
    }
  }
  
  /**
   * Number of satellites used in the fix, taken from the "satellites" extra of the location or, when that is 0,
   * from the GPS status listener.
   * 
   * @param location
   * @return the satellite count in fix
   */
  public int getSatelliteCountInFix(Location location) {
    // The location's extra wins; only a missing or zero extra falls back to the listener's
    // used-in-fix count, e.g. extra 7 returns 7, extra 0 returns whatever the last status event
    // counted.
    int par = location.getExtras().getInt("satellites", 0), mine = 0;
    if (par == 0) {
      try {
        mine = myGpsListener.getSatelliteCountInFix();
        par = mine;
        Log.d("Sattelites", "getSatelliteCountInFix (from myGpsListener) : " + mine);
      }
      catch (NullPointerException e) {
        Log.d("Sattelites", "getSatelliteCountInFix (myGpsListener is null ???) : 0");
        return 0;
      }
    }
    else {
      Log.d("Sattelites", "getSatelliteCountInFix (from location extra) : " + par);
    }
    return par;
  }
  
  /**
   * Set true by startBestLocationProvider(false) and cleared by the first delivered fix; while
   * true, mGpsUpdater does not replay the cached GPS location.
   */
  private boolean stillWaitingFirstUpdate = true;
  
  @Override
  public void onLocationChanged(Location location) {
    // Cleared for a fix from any provider, so a network fix also lets the cached-GPS replay begin.
    stillWaitingFirstUpdate = false;
    Log.i("MclDroidJava-GPS", "new location :" + location);
    // Every fix is ranked against the best fix from any provider first; GPS fixes are then ranked
    // again against the best GPS fix.
    makeUseOfNewLocation(location);
    String provider = location.getProvider();
    if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider)) {
      Log.i("MclDroidJava-GPS", "new GPS location :" + location);
      makeUseOfNewGpsLocation(location);
    }
  }
  
  // New Locations processing
  void makeUseOfNewLocation(Location location) {
    // A GPS fix is compared with the best GPS fix using the full configured GPS rate as the window
    // (halved getter × 2); then every fix is compared with the overall best using 80% of the
    // network rate, e.g. 10000 ms gives 8000.
    String provider = location.getProvider();
    if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider)) {
      // Gps update options are different
      if (isBetterLocation(location, currentBestGpsLocation, getGPSLocationRefreshTimeRate() * 2)) {
        // location updated is gps and is better than current best ==> update sysvars
        currentBestGpsLocation = location;
        // Publishes the overall best, which at this point may still be an older or a network fix,
        // while the GPS variables get the new fix.
        updateLocationSysVar(currentBestLocation);
        updateGpsSysVar(currentBestGpsLocation);
      }
    }
    if (isBetterLocation(location, currentBestLocation, getNetLocationRefreshTimeRate() * 4 / 5)) {
      // location updated better than current best ==> update sysvars
      currentBestLocation = location;
      updateLocationSysVar(currentBestLocation);
      String locProvider = location.getProvider();
      // Only GPS fixes refresh the GPS variables, so those stay GPS-only.
      if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(locProvider)) {
        // location updated is gps => do the same on gps related sysvars
        updateGpsSysVar(currentBestGpsLocation);
      }
    }
  }
  
  void makeUseOfNewGpsLocation(Location location) {
    // Uses 80% of the halved GPS rate, e.g. 4000 ms configured gives 2000 × 4 / 5 = 1600. If
    // makeUseOfNewLocation has just stored this same fix as the best GPS fix, time and accuracy
    // differences are both zero and this returns false.
    if (isBetterLocation(location, currentBestGpsLocation, getGPSLocationRefreshTimeRate() * 4 / 5)) {
      // location updated better than current best ==> update sysvars
      Log.i("MclDroidJava-GPS", "Better new GPS");
      currentBestGpsLocation = location;
      updateLocationSysVar(currentBestGpsLocation);
      updateGpsSysVar(currentBestGpsLocation);
    }
  }
  
  /** Determines whether one Location reading is better than the current Location fix
   * 
   * @param location The new Location that you want to evaluate
   * @param currentBestLocation The current Location fix, to which you want to compare the new one */
  protected boolean isBetterLocation(Location location, Location currentBestLocation, long minDelta) {
    // With nothing to compare against, any fix wins; restart relies on this after clearing
    // currentBestLocation.
    if (currentBestLocation == null) {
      return true;
    }
    
    // Check whether the new location fix is newer or older
    long timeDelta = location.getTime() - currentBestLocation.getTime();
    // Outside the window age alone decides and inside it accuracy decides, e.g. with minDelta 1600
    // a fix 2000 ms newer wins and one 2000 ms older loses regardless of accuracy.
    boolean isSignificantlyNewer = timeDelta > minDelta;
    boolean isSignificantlyOlder = timeDelta < -minDelta;
    boolean isNewer = timeDelta > 0;
    
    // If it's been more than minDelta since the current location, use the new location
    if (isSignificantlyNewer) {
      return true;
      // If the new location is more than minDelta older, it must be worse
    }
    else if (isSignificantlyOlder) {
      return false;
    }
    
    // Check whether the new location fix is more or less accurate
    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
    boolean isLessAccurate = accuracyDelta > 0;
    boolean isMoreAccurate = accuracyDelta < 0;
    boolean isSignificantlyLessAccurate = accuracyDelta > getLocationAccuracyThreshold();
    
    // Check if the old and new location are from the same provider
    boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
    
    // Determine location quality using a combination of timeliness and accuracy
    if (isNewer && !isSignificantlyLessAccurate && LocationManager.GPS_PROVIDER.equalsIgnoreCase(location.getProvider())) {
      return true;
    }
    else if (isMoreAccurate) {
      return true;
    }
    else if (isNewer && !isLessAccurate) {
      return true;
    }
    else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
      return true;
    }
    return false;
  }
  
  /** Checks whether two providers are the same */
  private boolean isSameProvider(String provider1, String provider2) {
    // Two null providers count as the same.
    if (provider1 == null) {
      return provider2 == null;
    }
    return provider1.equals(provider2);
  }
  
  @Override
  public void onProviderDisabled(String provider) {
    // Only the GPS and network providers are tracked; others leave the flags unchanged.
    if (LocationManager.GPS_PROVIDER.equals(provider)) {
    	gpsEnabled = false;
    }
    else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
    	networkEnabled = false;
    }
  }
  
  @Override
  public void onProviderEnabled(String provider) {
    if (LocationManager.GPS_PROVIDER.equals(provider)) {
    	Log.d("MclDroidJava-GPS", "onProviderEnabled GPS");
      gpsEnabled = true;   
    }
    else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
    	Log.d("MclDroidJava-GPS", "onProviderEnabled NETWORK");
      networkEnabled = true;  
    }
  }
  
  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }
  
  /**
   * Age in wall-clock milliseconds, clamped to 0 for fixes stamped in the future; -1 means no fix.
   */
  public long getLastLocationAge(Location location) {
    if (location != null) {
      long age = System.currentTimeMillis() - location.getTime();
      age = (age < 0) ? 0 : age;
      return age;
    }
    else {
      return -1;
    }
  }
  
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static long getLastGpsLocationAge(Location location) {
    if (location != null) {
      // Below API 17 only the wall-clock time is available; from 17 on the elapsed-realtime stamp
      // is used, which changes to the device clock do not affect.
      if (Build.VERSION.SDK_INT < 17) {
        long age = System.currentTimeMillis() - location.getTime();
        age = (age < 0) ? 0 : age;
        return age;
      }
      else {
        long age = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos());
        // Nanoseconds to milliseconds.
        age = age / 1000000;
        return age;
      }
    }
    else {
      return -1;
    }
  }
  
  public static boolean tooOld(Location location) {
    // Allows twice the configured GPS rate with a 10-second floor, e.g. 3000 ms gives 6000, raised
    // to 10000; the absolute difference means fixes stamped in the future are judged the same way.
    long maxAge = NamedVariableProvider.getInstance().getGPSLocationRefreshRate() * 2; // ms
    if (maxAge < 10000)
      maxAge = 10000; // at least 10 seconds
    try {
      if (Math.abs(Long.valueOf(location.getTime()) - System.currentTimeMillis()) <= maxAge) {
        return false;
      }
      else {
        return true;
      }
    }
    catch (NumberFormatException nfe) {
      return true;
    }
  }
  
  public String getLastLocationDate(Location location) {
    if (location != null) {
      return FULLDATE_FORMAT.format(new Date(location.getTime()));
    }
    else {
      return "?";
    }
  }
  
  public static String getLastGpsLocationDate(Location location) {
    // NOTE we call location returned without checking age
    if (location != null) {
      return FULLDATE_FORMAT.format(new Date(location.getTime()));
    }
    else {
      return "?";
    }
  }
  
  public static String getLastLocationAccuracy(Location location) {
    if (location != null) {
      return "" + String.valueOf(location.getAccuracy());
    }
    else {
      return "?";
    }
  }
  
  public String getLastGpsLocationAccuracy() {
    if (currentBestGpsLocation != null) {
      return String.valueOf(currentBestGpsLocation.getAccuracy());
    }
    else {
      return "?";
    }
  }
  
  public boolean isGpsEnabled() {
    return gpsEnabled;
  }
  
  public boolean isNetworkEnabled() {
    return networkEnabled;
  }
  
  /**
   * Providers stay stopped if requestEnabling does not run the callback.
   */
  public void restart(Context context) {
    Log.d("MclDroidJava-GPS", "restart");
    stopBestLocationProvider();
    requestEnabling(context, new Runnable() {
      public void run() {
        Log.d("MclDroidJava-GPS", "in callback run method...will do startBestLocationProvider()");
        // Passing true clears stillWaitingFirstUpdate, so mGpsUpdater replays the cached GPS fix
        // right away.
        startBestLocationProvider(true);
        
        // reset the currentBestLocation if its provider is no longer allowed
        if (currentBestLocation != null) {
          // Clearing the best fix makes the next fix from an allowed provider win unconditionally
          // in isBetterLocation.
          if (currentBestLocation.getProvider().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
            if (!NamedVariableProvider.getInstance().isNetworkAllowed()) {
              currentBestLocation = null;
              Log.d("MclDroidJava-GPS",
                      "in callback run method...currentBestLocation reset to null (was network and network not allowed)");
            }
          }
          else if (currentBestLocation.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
            if (!NamedVariableProvider.getInstance().isGpsAllowed()) {
              currentBestLocation = null;
              Log.d("MclDroidJava-GPS",
                      "in callback run method...currentBestLocation reset to null (was gps and gps not allowed)");
            }
          }
        }
      }
    });
  }
  
  /**
   * Undoes the start: cancels the replay, detaches both listeners and resets all four flags; with
   * the static listener null, the static satellite counters return 0 until the next start.
   */
  public void stopBestLocationProvider() {
    Log.d("MclDroidJava-GPS", "stopBestLocationProvider()");
    stopGpsUpdater();
    mLocationManager.removeUpdates(this);
    mLocationManager.removeGpsStatusListener(myGpsListener);
    myGpsListener = null;
    gpsAvailable = false;
    gpsEnabled = false;
    networkAvailable = false;
    networkEnabled = false;
  }
  
  public void startBestLocationProvider(boolean restart) {
    // start
    Log.d("MclDroidJava-GPS", "startBestLocationProvider()");
    // Each provider is started on its own, so a failed or disallowed GPS provider still lets the
    // network provider start; the outer catch covers a missing NamedVariableProvider instance.
    try {
      if (NamedVariableProvider.getInstance().isGpsAllowed()) {
        try {
          Log.d("MclDroidJava-GPS", "requestLocationUpdates  near gpsProvider");
          // On a first start, the cached-GPS replay waits for a real fix; on a restart it begins
          // at once.
          stillWaitingFirstUpdate = !restart;
          mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, getGPSLocationRefreshTimeRate(),
                  getGPSLocationRefreshMinimalDistanceChange(), this);
          // The flags are set only after requestLocationUpdates returned without throwing.
          gpsAvailable = true;
          gpsEnabled = true;
          myGpsListener = new MyGpsListener();
          mLocationManager.addGpsStatusListener(myGpsListener);
          // Runs one replay immediately on this thread and schedules the next.
          startGpsUpdater();
        }
        catch (RuntimeException ex) {
          gpsAvailable = false;
          Log.e("MclDroidJava-GPS", "Cannot start gps location provider");
        }
      }
      else {
        gpsAvailable = false;
        Log.e("MclDroidJava-GPS",
                "Not allowed to start gps location provider (SYS VAR : LOCATION_SOURCES : '"
                        + NamedVariableProvider.getInstance().getLocationSources() + "')");
      }
      
      if (NamedVariableProvider.getInstance().isNetworkAllowed()) {
        try {
          Log.d("MclDroidJava-GPS", "requestLocationUpdates  near networkProvider");
          mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getNetLocationRefreshTimeRate(),
                  getNetLocationRefreshMinimalDistanceChange(), this);
          networkAvailable = true;
          networkEnabled = true;
        }
        catch (RuntimeException ex) {
          networkAvailable = false;
          Log.e("MclDroidJava-GPS", "Cannot start network location provider");
        }
      }
      else {
        networkAvailable = false;
        Log.e("MclDroidJava-GPS",
                "Not allowed to start network location provider (SYS VAR : LOCATION_SOURCES : '"
                        + NamedVariableProvider.getInstance().getLocationSources() + "')");
      }
    }
    catch (NullPointerException e) {
      Log.e("MCL", "NamedVariableProvider is not available");
    }
  }
  
  private void requestEnabling(Context context, Runnable callBack) {
    Log.d("MclDroidJava-GPS", "requestEnabling");
    // When the GPS enabled variable is false nothing runs, not even the callback, so a restart
    // then leaves all providers stopped.
    if (NamedVariableProvider.getInstance().isGpsEnabled()) {
      // Only an Activity that is also an MclAppContext goes through the location user preference,
      // which may ask the user before running the callback; other contexts, including the service
      // itself, run it directly.
      if (context instanceof MclAppContext && context instanceof Activity) {
        Log.d("MclDroidJava-GPS", "requestEnabling...if required, will ask to user, then run callback");
        ((MclAppContext) context).getMclProjectContext().getLocationUserPref()
                .enable((Activity) context, callBack, NamedVariableProvider.getInstance().isGpsAllowed(), false);
      }
      else {
        Log.d("MclDroidJava-GPS", "requestEnabling...executing callback");
        callBack.run();
      }
    }
    else {
      Log.d("MclDroidJava-GPS",
              "requestEnabling do nothing because: NamedVariableProvider.getInstance().isGpsEnabled()==false");
    }
  }
  
  /**
   * Periodically feeds the last known GPS location to onLocationChanged. Note: myGpsListener is static and thus
   * shared between agent and runtime.
   */
  Runnable mGpsUpdater = new Runnable() {
    public void run() {
      final Runnable self = this;
      // Feeds the platform's cached GPS fix through the normal path, so the variables refresh even
      // without new callbacks; a cached fix compared with itself loses in isBetterLocation and is
      // not republished.
      if (mLocationManager != null) {
        Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (gpsLocation != null) {
          if (!stillWaitingFirstUpdate) {
            onLocationChanged(gpsLocation);
          }
        }
      }
      long refreshTime = getGPSLocationRefreshTimeRate();
      // Reschedules itself at the halved GPS rate but no faster than every 1000 ms, e.g. 600 ms
      // becomes 1000; stopGpsUpdater removes the pending post.
      mGpsUpdaterHandler.postDelayed(self, (refreshTime < 1000 ? 1000 : refreshTime));
    }
  };
  
  void startGpsUpdater() {
    mGpsUpdater.run();
  }
  
  void stopGpsUpdater() {
    mGpsUpdaterHandler.removeCallbacks(mGpsUpdater);
  }
  
  private class MyGpsListener implements GpsStatus.Listener {
    private GpsStatus lastStatus = null;
    
    public void onGpsStatusChanged(int event) {
      // Passing the previous status lets the platform refill that object instead of allocating a
      // new one.
      lastStatus = mLocationManager.getGpsStatus(lastStatus);
    }
    
    /**
     * Counts every satellite in the status, used in the fix or not; returns 0 unless GPS is both
     * allowed and enabled, and fetches a status once if no event has arrived yet.
     */
    public int getSatelliteCount() {
      if (NamedVariableProvider.getInstance().isGpsAllowed()
              && NamedVariableProvider.getInstance().isGpsEnabled()) {
        int count = 0;
        if (lastStatus == null)
          lastStatus = mLocationManager.getGpsStatus(lastStatus);
        if (lastStatus == null) {
          return 0;
        }
        Iterable<GpsSatellite> sats = lastStatus.getSatellites();
        // Count satellites in view
        for (GpsSatellite sat : sats) {
          count++;
        }
        return count;
      }
      else
        return 0;
    }
    
    /**
     * Unlike getSatelliteCount it does not fetch a status, so it returns 0 until the first status
     * event arrives.
     */
    public int getSatelliteCountInFix() {
      if (lastStatus != null && NamedVariableProvider.getInstance().isGpsAllowed()
              && NamedVariableProvider.getInstance().isGpsEnabled()) {
        int count = 0;
        Iterable<GpsSatellite> sats = lastStatus.getSatellites();
        // Count satellites used in the fix
        for (GpsSatellite sat : sats) {
          if (sat.usedInFix()) {
            count++;
          }
        }
        return count;
      }
      else
        return 0;
    }
    
  }
}
