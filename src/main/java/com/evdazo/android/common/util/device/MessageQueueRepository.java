package com.evdazo.android.common.util.device;

import java.util.HashMap;
import java.util.Map;

/**
 * The CMQ message queue drivers of a project, by alias.
 */
public class MessageQueueRepository {

    private final Map<String, MessageQueueDriver> drivers = new HashMap<String, MessageQueueDriver>();

    public MessageQueueRepository() {
    }

    public synchronized MessageQueueDriver getDriver(String alias) {
        return drivers.get(alias);
    }

    public synchronized void registerDriver(MessageQueueDriver driver) {
        drivers.put(driver.getAlias(), driver);
    }

    public synchronized boolean isDriverRegistered(String alias) {
        return drivers.containsKey(alias);
    }

    /**
     * Sets the stopped flag of the alias' driver: true ends its sending thread, false lets a new
     * one run.
     */
    public synchronized void stopDriver(String alias, boolean stopped) {
        MessageQueueDriver driver = drivers.get(alias);
        if (driver != null) {
            driver.setStopped(stopped);
        }
    }
}
