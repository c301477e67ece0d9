/*
 * Long-polls an HTTP "receive" endpoint on a background thread and hands each received message to
 * the first registered listener. The thread then waits for that listener to confirm delivery
 * before it acknowledges the message on the next poll. Subscribe starts the thread once a
 * non-empty topic is set and stops it when the topic is empty. StartListener and StopListener gate
 * polling through LISTENER_SYNC and listenerSet. OnPrepare and OnCancel end the delivery wait by
 * counting down messageDeliveredLatch, and only an OnPrepare before maxDeliveryTimestamp keeps the
 * ack id; Release stops the thread and blocks until it signals DEAD_NOTIFIER.
 */
package com.evdazo;

import android.util.Log;

import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.AbstractExecutionAwareRequest;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class MclEMPInboundMessagingDriver extends MclEMPMessagingClient implements IMclEventCallback {

    /**
     * Seconds: each poll's HTTP timeout is this times 1000 plus 20000 ms, so a value of 10 gives
     * 30000 ms for connect, pool and socket.
     */
    private final int m_RequestTimeout;
    /**
     * Minimum spacing between polls in ms, enforced through Rate.
     */
    private final int m_Rate;
    /**
     * Bounds how long a received message waits for the listener's OnPrepare or OnCancel before the
     * thread moves on.
     */
    private final int m_DeliveredTimeout;
    /**
     * Start and cap of the back-off after a response that is neither 2xx nor a message; waitTime
     * triples each time, e.g. min 1000 and max 10000 give 1000, 3000, 9000, then 10000.
     */
    private final int m_MinRetryTimeout;
    private final int m_MaxRetryTimeout;
    private long m_Peer;

    private SubscriberThread subscriberThread;
    private CloseableHttpClient httpClient;
    /**
     * Request currently executing, published so requestStop, StopListener and Subscribe can abort
     * it from other threads; null when no request is in flight.
     */
    private AbstractExecutionAwareRequest abortableRequest;

    // Rate limiting
    private static class Rate {
        /**
         * Target gap between polls in ms; with 0 the boost is cleared on each call and get always
         * returns 0.
         */
        private long rate; // in millis
        /**
         * Budget that lets polls run faster than rate: starts at rate/2, each early poll spends
         * its elapsed time from it, and a gap over twice rate refills it to rate/2.
         */
        private long boost;
        private long lastTick;

        public Rate(long rate) {
            this.rate = rate;
            boost = rate / 2;
            lastTick = System.currentTimeMillis();
        }

        /**
         * Returns how many ms to wait before the next poll; with rate 1000 and boost 500, a poll
         * after 200 ms leaves boost 300 and returns 0, and a poll 400 ms later empties boost and
         * returns 1000 - 400 = 600.
         */
        long get() {
            long tick = System.currentTimeMillis() - lastTick;
            if (tick < rate) {
                boost -= Math.min(tick, boost);
            } else {
                if (tick > 2 * rate) {
                    boost = rate / 2;
                }
            }
            lastTick = System.currentTimeMillis();
            if (boost > 0) {
                return 0;
            }
            return rate - Math.min(tick, rate);
        }
    }

    // Deadline until which the listener may accept the dispatched message in OnPrepare
    private long maxDeliveryTimestamp = -1;

    // Subscriber thread
    private class SubscriberThread extends Thread {
        /**
         * Loop flag cleared by requestStop; also the monitor requestStop notifies so a throttling
         * wait on it can end early.
         */
        private AtomicBoolean running = new AtomicBoolean(false);
        /**
         * Ack id of the last received message, sent as MCL-MsgAckId on the next poll; cleared when
         * delivery was not confirmed so that message is not acknowledged.
         */
        private String lastAckId;

        public SubscriberThread(String threadName) {
            super(threadName);
        }

        @Override
        public synchronized void start() {
            // Set before super.start so the loop condition already holds when run begins.
            running.set(true);
            super.start();
        }

        /**
         * Clears the flag, aborts any in-flight poll so execute returns, and wakes anything
         * waiting on running.
         */
        public void requestStop() {
            running.set(false);
            if (abortableRequest != null) {
                abortableRequest.abort();
                abortableRequest = null;
            }
            synchronized (running) {
                running.notifyAll();
            }
        }

        @Override
        public void run() {
            // Created lazily on this thread and reused for every poll.
            if (httpClient == null) {
                httpClient = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
            }
            String url = Url() + "receive";
            long waitTime = m_MinRetryTimeout;
            Rate rate = new Rate(m_Rate);

            while (running.get()) {

                // Check response wait condition (someone is listening the topic)
                synchronized (LISTENER_SYNC) {
                    // Parks until StartListener registers a listener; Release and Subscribe also
                    // notify LISTENER_SYNC so a stop can wake it, after which the running check
                    // below ends the loop.
                    if (!listenerSet.get()) {
                        try {
                            LISTENER_SYNC.wait();
                        } catch (InterruptedException e) {
                            // Do nothing
                        }
                    }
                }

                // rate
                slowDown(running, rate.get());
                // Checked after the throttle wait so a stop requested meanwhile issues no further
                // request.
                if (!running.get()) break;

                HttpGet request = new HttpGet(url);
                // Headers are rebuilt on every poll, so a topic changed by Subscribe is picked up
                // by the next request.
                Map<String, String> headers = CNHInstruction.headersFromString(DefaultHeaders() + DynamicHeaders());
                if (!StringUtil.isEmpty(currentTopic)) {
                    headers.put("MCL-MsgTopic", currentTopic);
                }
                if (!StringUtil.isEmpty(lastAckId)) {
                    Log.d(TAG, "Acknowledge previous message " + lastAckId);
                    headers.put("MCL-MsgAckId", lastAckId);
                }
                applyHeaders(request, headers);
                // With the constructor's zero values this is 20000 ms.
                int timeout = m_RequestTimeout * 1000 + 20000;
                request.setConfig(RequestConfig.copy(RequestConfig.DEFAULT)
                        .setConnectTimeout(timeout)
                        .setConnectionRequestTimeout(timeout)
                        .setSocketTimeout(timeout)
                        .build());
                CloseableHttpResponse response = null;
                MclVariantVectorMutable params = null;
                boolean bValidResponse = false;

                try {
                    // sync before request
                    synchronized (REQUEST_SYNC) {
                        // Re-checked while holding REQUEST_SYNC, so a stop requested before this
                        // point prevents the request from being sent.
                        if (!running.get()) break;
                        // execute runs while this thread holds REQUEST_SYNC; requestStop and
                        // StopListener abort it without taking that lock.
                        abortableRequest = request;
                        response = httpClient.execute(request);
                        abortableRequest = null;
                    }

                    // Any 2xx avoids the back-off, but only 200 carries a message; a 204, for
                    // example, just polls again after the rate wait.
                    bValidResponse = response != null && response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300;
                    if (response != null && response.getStatusLine().getStatusCode() == 200) {
                        // Entries in this fixed order: topic, user id, date/time, ack id, three
                        // nulls, decoded tags, and body, nine in all.
                        params = MclVariantVectorMutable.Create();

                        addParam(params, safeGetHeader(response, "MCL-MsgTopic"));
                        addParam(params, safeGetHeader(response, "MCL-UsrId"));
                        addParam(params, safeGetHeader(response, "MCL-MsgDtm"));
                        lastAckId = safeGetHeader(response, "MCL-MsgAckId");
                        addParam(params, lastAckId);
                        addParam(params, (String)null);
                        addParam(params, (String)null);
                        addParam(params, (String)null);
                        addParam(params, getMclRawDataForBase64String(safeGetHeader(response, "MCL-MsgUTags")));
                        addParam(params, getMclRawDataForResponse(response));

                        Log.d(TAG, "Message receive succesfull (ackId:" + lastAckId);
                    }
                } catch (IOException e) {
                    // A socket timeout leaves response null, so bValidResponse stays false and the
                    // back-off below applies.
                    if (e instanceof SocketTimeoutException) {
                        Log.v(TAG, "No response from server. Closing connection");
                    } else {
                        Log.e(TAG, "Fail to close response", e);
                    }
                } finally {
                    try {
                        if (response != null) {
                            response.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Fail to close response", e);
                    }
                }
                // Check if a message was received
                if (params != null) {
                    // If it is Message load subscribers
                    eventDelivered.set(false);
                    NamedListener listener;
                    synchronized (LISTENER_SYNC) {
                        // Only the first registered listener receives the message.
                        listener = listeners.size() == 0 ? null : listeners.get(0);
                    }

                    // OnPrepare accepts the message only until this moment.
                    maxDeliveryTimestamp = System.currentTimeMillis() + m_DeliveredTimeout * 1000;

                    // A fresh latch per message; OnPrepare, OnCancel and StopListener count it
                    // down to end the wait early.
                    messageDeliveredLatch = new CountDownLatch(1);
                    messageDelivered.set(false);
                    // With no listener, or when OnIoTrigger returns false, the vector is kept as
                    // pendingEventData after releasing any earlier leftover; either way the thread
                    // still waits on the latch.
                    if (listener == null || !listener.listener.OnIoTrigger(listener.name, params, MclEMPInboundMessagingDriver.this)) {
                        if (pendingEventData != null) {
                            // Some prev event pending for delivery and should have been delivered already..
                            Log.d(TAG, "Going to Release variant vector");
                            pendingEventData.Release();
                            pendingEventData = null;
                        }

                        pendingEventData = params;
                    }

                    try {
                        Log.d(TAG, "Waiting up to " + m_DeliveredTimeout + " ms");
                        messageDeliveredLatch.await(m_DeliveredTimeout, TimeUnit.MILLISECONDS);
                        Log.d(TAG, "Finish waiting");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // On timeout or OnCancel the ack id is dropped, so the next poll does not
                    // acknowledge this message.
                    if (!messageDelivered.get()) {
                        lastAckId = null;
                    }

                    if (pendingEventData != null) {
                        // Some prev event pending for delivery and should have been delivered already..
                        Log.d(TAG, "Going to Release variant vector");
                        pendingEventData.Release();
                        pendingEventData = null;
                    }
                }
                // slow down
                else if (!bValidResponse) {
                    Log.d(TAG, "Invalid response... slowDown " + waitTime);
                    slowDown(waitTime);
                    // Triples waitTime, capped at m_MaxRetryTimeout.
                    waitTime = Math.min(waitTime + 2 * waitTime, m_MaxRetryTimeout);
                }
            }

            // Wakes Release, which waits on DEAD_NOTIFIER for the loop to end.
            synchronized (DEAD_NOTIFIER) {
                DEAD_NOTIFIER.notifyAll();
            }
        }

        /**
         * Wraps a value in a new variant for the vector; each call releases its own variant right
         * after Append.
         */
        private void addParam(MclVariantVectorMutable vector, String value) {
            MclReleasableVariant param = MclReleasableVariant.Create();
            param.Set(value);
            vector.Append(param);
            param.Release();
        }

        private void addParam(MclVariantVectorMutable vector, MclRawData value) {
            MclReleasableVariant param = MclReleasableVariant.Create();
            param.Set(value);
            vector.Append(param);
            param.Release();
        }

    }

    // Sync and state objects
    private final Object[] LISTENER_SYNC = new Object[0];
    /**
     * Held around each HTTP execute and by Subscribe while tearing down the thread.
     */
    private final Object[] REQUEST_SYNC = new Object[0];
    /**
     * Release waits on this monitor and the subscriber thread notifies it after leaving its loop.
     */
    private final Object[] DEAD_NOTIFIER = new Object[0];

    /**
     * Sent as MCL-MsgTopic; read by the subscriber thread on each poll without a lock.
     */
    private String currentTopic = null;
    /**
     * True while at least one listener is registered; the subscriber thread parks while it is
     * false.
     */
    private AtomicBoolean listenerSet = new AtomicBoolean(false);
    private AtomicBoolean eventDelivered = new AtomicBoolean(false);

    private static class NamedListener {
        IMclIoTriggerListener listener;
        String name;

        public NamedListener(IMclIoTriggerListener listener, String name) {
            this.listener = listener;
            this.name = name;
        }
    }

    /**
     * Guarded by LISTENER_SYNC; may hold the same listener more than once.
     */
    private ArrayList<NamedListener> listeners = new ArrayList<NamedListener>();

    /**
     * All timing fields are set to 0, so Rate imposes no delay and each request timeout is 20000
     * ms.
     */
    public MclEMPInboundMessagingDriver(long peer) {
        super(0);

        m_Peer = peer;

        m_RequestTimeout = 0;
        m_Rate = 0;
        m_DeliveredTimeout = 0;
        m_MinRetryTimeout = 0;
        m_MaxRetryTimeout = 0;

    }

    /**
     * Holds DEAD_NOTIFIER before requesting the stop, so the thread's final notifyAll cannot
     * happen before this wait starts; only when the thread is running, and it then blocks until
     * run returns.
     */
    @Override
    protected void Release() {
        // Stop subscriber
        if (subscriberThread != null && subscriberThread.running.get()) {
            synchronized (DEAD_NOTIFIER) {
                subscriberThread.requestStop();
                synchronized (LISTENER_SYNC) {
                    // Wakes the thread if it is parked waiting for a listener.
                    LISTENER_SYNC.notifyAll();
                }
                try {
                    DEAD_NOTIFIER.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaced for each received message.
     */
    CountDownLatch messageDeliveredLatch;

    /**
     * Set only by an OnPrepare within the deadline; decides whether lastAckId survives.
     */
    AtomicBoolean messageDelivered = new AtomicBoolean(false);

    /**
     * Message no listener took, released once the delivery wait ends.
     */
    private MclVariantVectorMutable pendingEventData;

    /**
     * Accepts only before maxDeliveryTimestamp; the finally block counts down the latch in both
     * outcomes so the subscriber thread stops waiting either way.
     */
    @Override
    public boolean OnPrepare() {
        try {
            if (System.currentTimeMillis() > maxDeliveryTimestamp) {
                // Invalid OnPrepare
                Log.d(TAG, "OnPrepare reject because timeout");
                return false;
            }
            Log.d(TAG, "OnPrepare mark delivered");
            messageDelivered.set(true);
            return true;
        } finally {
            messageDeliveredLatch.countDown();
        }
    }

    /**
     * Ends the delivery wait without setting messageDelivered, so the ack id is dropped.
     */
    @Override
    public void OnCancel() {
        Log.d(TAG, "OnCancel");
        messageDeliveredLatch.countDown();
    }

    @Override
    public void OnDone() {
        Log.d(TAG, "OnDone");
    }

    /**
     * Appends the listener, marks one as present and wakes the parked thread; always returns true.
     */
    protected boolean StartListener(String name, IMclIoTriggerListener listener) {
        Log.d(TAG, "Start listener named '" + name + "'" + listener);
        synchronized (LISTENER_SYNC) {
            listeners.add(new NamedListener(listener, name));
            listenerSet.set(true);
            LISTENER_SYNC.notifyAll();
            return true;
        }
    }

    /**
     * Removes the first entry holding this exact listener instance, ends any delivery wait and
     * aborts an in-flight poll; returns true even when no entry matched.
     */
    protected boolean StopListener(IMclIoTriggerListener listener) {
        Log.d(TAG, "Stop listener:" + listener);
        synchronized (LISTENER_SYNC) {
            // The list holds wrappers, so find the one for this listener
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i).listener == listener) {
                    listeners.remove(i);
                    break;
                }
            }
            // Cleared only when no listeners remain, so the thread pauses at the next poll
            // until StartListener is called again.
            listenerSet.set(!listeners.isEmpty());

            // This should stop request immediatelly
            if (messageDeliveredLatch != null) {
                messageDeliveredLatch.countDown();
            }
            if (abortableRequest != null) {
                abortableRequest.abort();
                abortableRequest = null;
            }

            return true;
        }
    }

    /**
     * Both branches leave currentTopic equal to topic; a non-empty topic starts the thread only if
     * none exists, and an empty one stops it and drops the reference without waiting for run to
     * end.
     */
    protected void Subscribe(MclEnvironment environment, String topic) {
        if (currentTopic != null && !currentTopic.equals(topic)) {
            currentTopic = topic;
        }

        if (currentTopic == null) {
            currentTopic = topic;
        }

        // Start thread when first subscription received
        if (!StringUtil.isEmpty(currentTopic)) {
            if (subscriberThread == null) {
                subscriberThread = new SubscriberThread("Subcriber to " + currentTopic);
                Log.d(TAG,"Starting subscriberThread:" + subscriberThread.getName());
                subscriberThread.start();
            }
        } else {
            if (subscriberThread != null) {
                subscriberThread.requestStop();
                synchronized (REQUEST_SYNC) {
                    Log.d(TAG,"Requesting stop subscriberThread:" + subscriberThread.getName() +
                            " because subscribing to another topic");
                    if (abortableRequest != null) {
                        abortableRequest.abort();
                        abortableRequest = null;
                    }
                    subscriberThread = null;
                    synchronized (LISTENER_SYNC) {
                        LISTENER_SYNC.notifyAll();
                    }
                }
            }
        }
    }

}
