/*
 * Immutable value that describes one launcher event. It holds the event name, the application to
 * start, whether a power connection or a timer triggers it, the timer interval in seconds and
 * whether power must be present. All fields are set once in the constructor and only read through
 * getters.
 */
package com.evdazo.android.mcllauncher.events;

/**
 * One event of the [EVENTS] section of the desktop configuration: which application it starts,
 * on what, and how often.
 */
public class AppLauncherEvent {

    private final String eventName;
    private final String appNameToStart;
    private final AppLauncherEventType type;
    /**
     * Stored as given; the value is not checked here, whatever the type.
     */
    private final int intervalSeconds;
    private final boolean powerRequired;

    /**
     * @param powerRequired for ONTIMER, whether power must be connected; for ONPOWER always true
     */
    public AppLauncherEvent(String eventName, String appNameToStart, AppLauncherEventType type,
                            int intervalSeconds, boolean powerRequired) {
        this.eventName = eventName;
        this.appNameToStart = appNameToStart;
        this.type = type;
        this.intervalSeconds = intervalSeconds;
        this.powerRequired = powerRequired;
    }

    public String getEventName() {
        return eventName;
    }

    public String getAppNameToStart() {
        return appNameToStart;
    }

    public AppLauncherEventType getType() {
        return type;
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    public boolean getPowerRequired() {
        return powerRequired;
    }
}
