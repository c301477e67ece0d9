/*
 * Concurrent map of drivers keyed by alias, supporting lookup, registration and toggling a
 * driver's stopped flag.
 */
package com.evdazo.android.common.util.device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message queue drivers of a project, by alias.
 */
public class MessageQueueRepository {

    private final Map<String, MessageQueueDriver> drivers = new ConcurrentHashMap<String, MessageQueueDriver>();

    /**
     * @return the driver of that alias, or null
     */
    public MessageQueueDriver getDriver(String alias) {
        return drivers.get(alias);
    }

    public void registerDriver(MessageQueueDriver driver) {
        // Keyed by the driver's own alias, so registering a second driver with the same alias
        // replaces the first. A null alias fails, because ConcurrentHashMap rejects null keys.
        drivers.put(driver.getAlias(), driver);
    }

    public boolean isDriverRegistered(String alias) {
        return drivers.containsKey(alias);
    }

    /**
     * Marks the driver of that alias stopped (true) or running (false).
     */
    public void stopDriver(String alias, boolean stopped) {
        MessageQueueDriver driver = drivers.get(alias);
        if (driver != null) {
            driver.setStopped(stopped);
        }
    }
}
