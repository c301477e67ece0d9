package com.evdazo.android.mcllauncher.events;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.evdazo.android.mcllauncher.AppLauncherConfig;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.android.mcllauncher.MclApplicationsManager;
import com.evdazo.intent.Const;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Singleton that turns configured launcher events into repeating alarms and, when an alarm fires,
 * decides whether the event's application may start now.
 */
public class AppLauncherEventManager {

    private static final String TAG = "EventManager";

    public static final String EVENT_ALARM_ACTION = "com.evdazo.android.mcllauncher.events.ALARM";

    /**
     * Created eagerly, so every caller shares one event table and one pending on-stop queue for
     * the whole process.
     */
    private static AppLauncherEventManager INSTANCE = new AppLauncherEventManager();

    private Map<String, AppLauncherEvent> events;
    private Boolean isPowerConnected;

    private MclApplicationsManager applicationsManager = MclApplicationsManager.getInstance();
    private LinkedHashSet<AppLauncherEvent> eventsToHandleOnStop = new LinkedHashSet<>();

    private AppLauncherEventManager() {

    }

    public static AppLauncherEventManager getInstance() {
        return INSTANCE;
    }

    /**
     * Cancels every repeating alarm first, while the event table still exists, because
     * changeAlarmState does nothing once events is null. After the reset, alarmEvent ignores late
     * broadcasts and init can run again.
     */
    public void resetEvents(Context context) {
        changeAlarmState(context, null, false);
        events = null;
        eventsToHandleOnStop = new LinkedHashSet<>();
    }

    /**
     * Only the first call builds the table. Later calls return at once until resetEvents clears
     * it, so a changed config takes effect only after a reset. Events with the same name keep the
     * last one in the config.
     */
    public synchronized void init(Context context, AppLauncherConfig config) {
        if (events != null) {
            return; // Already initialized
        }
        events = new HashMap<>();

        for (AppLauncherEvent event : config.getEvents()) {
            events.put(event.getEventName(), event);
        }
        // Power state has to be known before the alarms start, because changeAlarmState reads
        // isPowerConnected to skip ONPOWER events, and unboxing a null Boolean there would throw.
        initPowerConnected(context);

        // Register all the scheduled alarms defined in the configuration
        Log.d(TAG, "Start " + (isPowerConnected ? "all" : "on timer") + " alarms");

        changeAlarmState(context, null, true);
    }

    /**
     * Handle ON POWER connected event.
     * @param context
     */
    public void powerConnected(Context context) {
        // The flag is set even before init, so a later init still starts ONPOWER alarms correctly.
        isPowerConnected = true;
        if (events != null) {
            Log.d(TAG, "Start on power alarms");
            changeAlarmState(context, AppLauncherEventType.ONPOWER, true);
        }

    }

    /**
     * Handle ON POWER disconnected event.
     * @param context
     */
    public void powerDisconnected(Context context) {
        isPowerConnected = false;
        if (events != null) {
            Log.d(TAG, "Stop on power alarms");
            changeAlarmState(context, AppLauncherEventType.ONPOWER, false);
        }
    }

    /**
     * Handle MCL Application start event.
     * @param context
     */
    public void mclAppStart(Context context) {
        // While an application runs, timer alarms are cancelled so they cannot interrupt it.
        // mclAppStop restarts them.
        if (events != null) {
            Log.d(TAG, "Stop on timer alarms");
            changeAlarmState(context, AppLauncherEventType.ONTIMER, false);
        }
    }

    /**
     * Handle MCL Application stop event.
     * @param context
     */
    public void mclAppStop(Context context) {
        if (events != null) {
            // Only one queued ON POWER event is replayed per stop, and in that case timer alarms
            // are restarted only if the event neither starts nor is queued again. The next stop
            // handles the next queued event, or restarts the
            // timers when the queue is empty.
            AppLauncherEvent event = pollFromEventsToHandleOnStop();
            if (event != null) { // ON power event could not start while another app was running, start it now
                Log.d(TAG, "Start on power event '" + event.getEventName() + "' on Mcl app stop");
                if (!handleAlarmEvent(context, event) && !eventsToHandleOnStop.contains(event)) {
                    Log.d(TAG, "Start on timer alarms");
                    changeAlarmState(context, AppLauncherEventType.ONTIMER, true);
                }
            } else {
                Log.d(TAG, "Start on timer alarms");
                changeAlarmState(context, AppLauncherEventType.ONTIMER, true);
            }
        }
    }

    /**
     * Receive alarm and pass it through custom business logic.
     * @param context
     * @param intent
     */
    public void alarmEvent(Context context, Intent intent) {

        // The event name is carried in the data URI set by buildPendingIntent. For example,
        // "appLauncherEvent:nightly" gives "nightly".
        String eventName = intent.getData().getSchemeSpecificPart();

        Log.d(TAG, "Received scheduled alarm '" + eventName);

        // Events were reset, the app launcher is stopped.
        if (events == null) {
            Log.w(TAG, "Skipping event : '" + eventName +  "' app launcher is stopped.");
            return;
        }

        final AppLauncherEvent event = events.get(eventName);
        if (event != null) {
            handleAlarmEvent(context, event);
        } else {
            Log.w(TAG, "Alarm '" + eventName + "' doesn't match any recorded event !");
        }
    }

    /**
     * Start or stop all alarms.
     * @param context Activity context
     * @param typeToMatch requested type of event to proceed
     * @param start True to start it, false to stop
     */
    private void changeAlarmState(Context context, AppLauncherEventType typeToMatch, boolean start) {
        if (events == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        for (AppLauncherEvent event : events.values()) {
            // Filter by type defined in the pattern object
            if (typeToMatch != null && event.getType() != typeToMatch) {
                continue;
            }
            // ONPOWER : Don't do anything if not connected, a power connection event handles it later
            if (event.getType() == AppLauncherEventType.ONPOWER && !isPowerConnected) {
                continue;
            }

            // NOT repeating alarm, call it now !
            if (event.getIntervalSeconds() <= 0) {
                // An interval of zero or less makes a one-shot event. It is handled immediately on
                // start, and there is nothing to cancel on stop.
                if (start) {
                    Log.d(TAG, "Handling immediate alarm '" + event.getEventName());
                    handleAlarmEvent(context, event);
                }
                continue;
            }

            PendingIntent alarmIntent = buildPendingIntent(context, event);

            if (start) {
                // The first trigger is one full interval from now, not immediate. For example, 300
                // s gives 300000 ms for both the first delay and the repeat. An int overflows
                // above about 2147483 seconds.
                int intervalMills = event.getIntervalSeconds() * 1000;
                Log.d(TAG, "Creating repeating alarm '" + event.getEventName() + "' every " + intervalMills + "ms");

                alarmManager.setRepeating(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + intervalMills,
                        intervalMills,
                        alarmIntent);
            } else {
                Log.d(TAG, "Cancelling repeating alarm '" + event.getEventName());
                alarmManager.cancel(alarmIntent);
            }
        }
    }

    /**
     * Starts the application requested by the event, unless the application launcher is hidden
     * while the screen is on, or power is required but not connected.
     * An ON POWER event that can't start because another application is running is kept
     * to be handled when that application stops.
     *
     * @param context Activity context
     * @param event EventObject containing scheduling and application to start
     *
     *
     * @return true if target was started or false otherwise
     */
    private boolean handleAlarmEvent(Context context, AppLauncherEvent event) {

        // The launcher state is checked before the power state. Only ONPOWER events that lost to a
        // running application are queued, so events skipped for these two reasons are dropped.
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        // Application launcher activity is hidden while the screen is on, don't start it !
        if (!isAppLauncherForeground() && powerManager.isScreenOn()) {
            Log.d(TAG, "Skipping start MCL app due to event '" + event.getEventName() + "', not foreground and screen is on.");
            return false;
        }
        if (event.getPowerRequired() && !isPowerConnected) {
            Log.d(TAG, "Skipping start MCL app due to event '" + event.getEventName() + "', power not connected.");
            return false;
        }
        // ok start requested app
        try {
            if (!applicationsManager.startMclApp(context, event.getAppNameToStart(), event.getType().toString())) {
                Log.d(TAG, "Skipping start MCL app due to event '" + event.getEventName() + "', other application already running.");

                if (event.getType() == AppLauncherEventType.ONPOWER) {
                    addToEventsToHandleOnStop(event);
                }

                return false;
            }
            return true;

        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Skipping start MCL app due to event '" + event.getEventName() + "', application '" + event.getAppNameToStart() + "' doesn't exist.");
            return false;
        }
    }

    /**
     * @param context Activity context
     *
     * @return true if MCLE is currently running in foreground and false otherwise
     */
    private boolean isMclAppForeground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).processName.equals(Const.getEnginePackageName())) {
                // Only the lru value of the engine's process is inspected, and it counts as
                // foreground only when that value is exactly 100.
                return l.get(i).lru == 100;
            }
        }
        return false;
    }

    /**
     * @return true if Launcher is currently running in foreground and false otherwise
     */
    private boolean isAppLauncherForeground() {
        return !DesktopActivity.paused;
    }

    /**
     * Build Alarm Pending Intent
     * @param context Request context
     * @param event AppLauncherEvent to wrap in a pending intent
     *
     * @return PendingIntent
     */
    private PendingIntent buildPendingIntent(Context context, AppLauncherEvent event) {
        Intent i = new Intent(EVENT_ALARM_ACTION);
        i.setData(Uri.parse("appLauncherEvent:" + event.getEventName()));
        return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Initialize status about charging phone (plugged on AC or USB).
     * @param context
     */
    private void initPowerConnected(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the sticky battery broadcast without subscribing to
        // anything.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int chargingStatus = batteryStatus.getIntExtra(
                BatteryManager.EXTRA_PLUGGED, -1);

        // Only AC and USB count as connected. Any other plug value, and the -1 default, mean
        // disconnected.
        isPowerConnected =
                (chargingStatus == BatteryManager.BATTERY_PLUGGED_AC)
                        || (chargingStatus == BatteryManager.BATTERY_PLUGGED_USB);
    }

    /**
     * Put event to list of events to handle on global stop
     * @param event event to add
     */
    private synchronized void addToEventsToHandleOnStop(AppLauncherEvent event) {
        // The set is ordered and free of duplicates, so an event that fails repeatedly is queued
        // once and keeps its first position.
        eventsToHandleOnStop.add(event);
    }

    /**
     * Get event to handle on global stop and remove it from list
     */
    private synchronized AppLauncherEvent pollFromEventsToHandleOnStop() {
        // Removes and returns the oldest queued event, or null when the queue is empty.
        if (eventsToHandleOnStop.iterator().hasNext()) {
            AppLauncherEvent event = eventsToHandleOnStop.iterator().next();
            eventsToHandleOnStop.remove(event);
            return event;
        }
        return null;
    }
}
