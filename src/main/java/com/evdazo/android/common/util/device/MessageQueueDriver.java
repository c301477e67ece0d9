/*
 * Mutable settings holder for one message queue driver. The alias is fixed; every other field can
 * be changed through its setter. It also carries the stopped flag that MessageQueueRepository
 * toggles and a reference to the thread assigned to the driver. No field is synchronized or
 * volatile, so a value set on one thread is not guaranteed to be visible on another without
 * outside synchronization.
 */
package com.evdazo.android.common.util.device;

/**
 * A message queue driver set up by the CMQ script function: how frames are exchanged with the
 * server feeding an engine message queue, and the thread running it (when started).
 */
public class MessageQueueDriver {

    /**
     * Final because MessageQueueRepository keys the driver by it; changing it would leave the map
     * entry under the old name.
     */
    private final String alias;
    private String frameEncoding;
    private int frameTimeout;
    private String frameAckPattern;
    private String frameType;
    /**
     * Stored as given, with no range check, so 0 or negative values are kept.
     */
    private int frameLength;
    private String queueName;
    private String transportType;
    private String protocol;
    /**
     * Stored as given text; nothing here parses or validates it.
     */
    private String ip;
    private boolean keepAlive;
    /**
     * Rate and retry values are floats, so fractional multipliers such as 1.5 can be stored;
     * nothing here checks their range.
     */
    private float driverRate;
    private float driverMaxRetry;
    private float driverRetryMultiplier;
    private float driverMaxRetryMultiplier;
    /**
     * Set by the constructor and by MessageQueueRepository.stopDriver; this class only stores it.
     */
    private boolean stopped;
    /**
     * Null until setThread is called; the constructor does not set it.
     */
    private Thread thread;

    /**
     * Takes every field except thread, in declaration order, so a driver can be created already
     * stopped.
     */
    public MessageQueueDriver(String alias, String frameEncoding, int frameTimeout, String frameAckPattern, String frameType, int frameLength, String queueName, String transportType, String protocol, String ip, boolean keepAlive, float driverRate, float driverMaxRetry, float driverRetryMultiplier, float driverMaxRetryMultiplier, boolean stopped) {
        this.alias = alias;
        this.frameEncoding = frameEncoding;
        this.frameTimeout = frameTimeout;
        this.frameAckPattern = frameAckPattern;
        this.frameType = frameType;
        this.frameLength = frameLength;
        this.queueName = queueName;
        this.transportType = transportType;
        this.protocol = protocol;
        this.ip = ip;
        this.keepAlive = keepAlive;
        this.driverRate = driverRate;
        this.driverMaxRetry = driverMaxRetry;
        this.driverRetryMultiplier = driverRetryMultiplier;
        this.driverMaxRetryMultiplier = driverMaxRetryMultiplier;
        this.stopped = stopped;
    }

    public String getAlias() {
        return alias;
    }

    public String getFrameEncoding() {
        return frameEncoding;
    }

    public void setFrameEncoding(String frameEncoding) {
        this.frameEncoding = frameEncoding;
    }

    public int getFrameTimeout() {
        return frameTimeout;
    }

    public void setFrameTimeout(int frameTimeout) {
        this.frameTimeout = frameTimeout;
    }

    public String getFrameAckPattern() {
        return frameAckPattern;
    }

    public void setFrameAckPattern(String frameAckPattern) {
        this.frameAckPattern = frameAckPattern;
    }

    public String getFrameType() {
        return frameType;
    }

    public void setFrameType(String frameType) {
        this.frameType = frameType;
    }

    public int getFrameLength() {
        return frameLength;
    }

    public void setFrameLength(int frameLength) {
        this.frameLength = frameLength;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public float getDriverRate() {
        return driverRate;
    }

    public void setDriverRate(float driverRate) {
        this.driverRate = driverRate;
    }

    public float getDriverMaxRetry() {
        return driverMaxRetry;
    }

    public void setDriverMaxRetry(float driverMaxRetry) {
        this.driverMaxRetry = driverMaxRetry;
    }

    public float getDriverRetryMultiplier() {
        return driverRetryMultiplier;
    }

    public void setDriverRetryMultiplier(float driverRetryMultiplier) {
        this.driverRetryMultiplier = driverRetryMultiplier;
    }

    public float getDriverMaxRetryMultiplier() {
        return driverMaxRetryMultiplier;
    }

    public void setDriverMaxRetryMultiplier(float driverMaxRetryMultiplier) {
        this.driverMaxRetryMultiplier = driverMaxRetryMultiplier;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Only changes the flag; it does not touch the thread.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * Only stores the reference; it does not start or stop the thread.
     */
    public void setThread(Thread thread) {
        this.thread = thread;
    }
}
