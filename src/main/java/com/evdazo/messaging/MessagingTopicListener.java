/*
 * Runs one background thread per topic that long-polls a receive URL, turns each 200 response into
 * a fixed-layout event vector, and hands it to the current trigger listener. Delivery is confirmed
 * asynchronously: run waits on a latch that decreaseLatch counts down, and reads the flag set by
 * markDelivered. The ack id of a delivered message is sent on the next poll. An undelivered
 * message is kept in pendingEventData, and start replays it to the next listener. LISTENER_SYNC
 * coordinates the thread waiting for a listener with start(). When the loop ends, the thread
 * clears itself and unregisters the topic from the provider.
 */
package com.evdazo.messaging;

import android.util.Base64;
import android.util.Log;

import com.evdazo.IMclEventCallback;
import com.evdazo.IMclIoTriggerListener;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclRawData;
import com.evdazo.MclReleasableVariant;
import com.evdazo.MclVariantVectorMutable;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.util.StringUtil;

import static com.evdazo.MclEMPMessagingClient.applyHeaders;
import static com.evdazo.MclEMPMessagingClient.getMclRawDataForBase64String;
import static com.evdazo.MclEMPMessagingClient.getMclRawDataForResponse;
import static com.evdazo.MclEMPMessagingClient.safeGetHeader;
import static com.evdazo.MclEMPMessagingClient.slowDown;

import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("ALL")
public class MessagingTopicListener {
    protected static String TAG = "MCLDJ-Messaging";
    /**
     * Zero-length array used only as a lock and wait/notify monitor between run and start().
     */
    private final Object[] LISTENER_SYNC = new Object[0];
    private IMclIoTriggerListener ioTriggerListener;
    private final MclIoTriggerMessagingProvider messagingProvider;
    /**
     * Seconds the server is told to hold a poll; the client's own timeouts are set 20 s longer.
     */
    private final int m_RequestTimeout = 120;
    /**
     * Backoff bounds in ms for failed polls; see the growth at the retry step.
     */
    private final int m_MinRetryTimeout = 250;
    /**
     * Minimum spacing in ms between polls once Rate's boost is spent.
     */
    private final int m_Rate = 1000;
    private final int m_MaxRetryTimeout = 5000;
    private final int m_DeliveredTimeout = 20000;
    /**
     * Written by markDelivered and read by run after the latch wait; reset to false before each
     * delivery.
     */
    AtomicBoolean messageDelivered = new AtomicBoolean(false);
    /**
     * Created anew in run for each message before the trigger fires; null until the first message
     * arrives.
     */
    CountDownLatch messageDeliveredLatch;
    private SubscriberThread subscriberThread;

    /**
     * At most one undelivered message waits here; it is released when replaced or once delivered
     * by start().
     */
    private MclVariantVectorMutable pendingEventData;

    public MessagingTopicListener(MclIoTriggerMessagingProvider messagingProvider) {
        this.messagingProvider = messagingProvider;
    }

    /**
     * The first call creates and starts the thread. Later calls, while the thread lives, swap in
     * the new listener and notify it.
     */
    public synchronized boolean start(IMclIoTriggerListener ioTriggerListener, String topic) {
        if (this.subscriberThread == null) {
            Log.d(TAG,"Create new subscriber thread : Subscriber-"+topic);
            this.subscriberThread = new SubscriberThread("Subscriber-"+topic, topic);
            this.ioTriggerListener = ioTriggerListener;
            this.subscriberThread.start();
        } else {
            // Notify thread to wake up
            synchronized (LISTENER_SYNC) {
                // Replays the held message to the incoming listener before waking the thread. It
                // is released only if the listener accepts it, otherwise it stays pending.
                if( pendingEventData != null ) {
                    Log.d(TAG,"Got pending messaging, let's triggering it just before wake up");
                    boolean delivered = this.subscriberThread.onIoTriger(ioTriggerListener, topic, pendingEventData, this.subscriberThread.callback);
                    if(delivered) {
                        pendingEventData.Release();
                        pendingEventData = null;
                    }
                }
                Log.d(TAG,"Thread : Subscriber-"+topic+" already exists, let's wake it up.");
                this.ioTriggerListener = ioTriggerListener;
                // Wakes run if it is blocked on LISTENER_SYNC waiting for a listener after
                // receiving a message.
                LISTENER_SYNC.notifyAll();
            }
        }
        return true;
    }

    /**
     * Clearing the listener makes run stop at its next loop check, or after the no-listener wait
     * if a message is in hand.
     */
    public synchronized boolean stop() {
        this.ioTriggerListener = null;
        return true;
    }

    /**
     * Takes ownership of the vector. Any different vector held before is released and dropped, so
     * only the newest undelivered message survives.
     */
    private synchronized void keepMessageTemporary(MclVariantVectorMutable pendingEventData) {
        Log.d(TAG,"Message not delivered succesfully");
        if( this.pendingEventData != null) {
            // The same vector failing again must not be released, since it is the one being kept.
            if( this.pendingEventData == pendingEventData ) {
                Log.d(TAG,"Re-fail to deliver message internally");
                return;
            }
            Log.d(TAG,"Going to Release variant vector (previous pending message is dropped)");
            this.pendingEventData.Release();
            this.pendingEventData=null;
        }
        Log.d(TAG,"Store message temporary for potential delayed delivery");
        this.pendingEventData = pendingEventData;
    }


    /**
     * Returns how long to sleep before the next poll. A burst allowance of half the rate lets
     * quick successive polls run without delay.
     */
    private static class Rate {
        private long rate;
        private long boost;
        private long lastTick;

        public Rate(long rate) {
            this.rate = rate;
            this.boost = rate / 2;
            this.lastTick = System.currentTimeMillis();
        }

        long get() {
            long t = System.currentTimeMillis();
            long dt = t - lastTick;
            // Example with rate 1000 and boost 500: polls 100 ms apart cost 100 each, so the fifth
            // one drains the boost to 0. From then on, a poll after 300 ms waits 700 ms.
            if (dt < rate) {
                // Long request. One boost
                boost -= Math.min(dt, boost);
            } else {
                // A gap above 2000 ms restores the full 500 ms boost; a gap between 1000 and 2000
                // ms leaves it unchanged.
                if (dt > rate * 2) {
                    // Long pause. The boost is back
                    boost = rate / 2;
                }
            }
            lastTick = System.currentTimeMillis();
            // With the boost left, or with dt at or above rate, this yields 0.
            return (boost > 0) ? 0 : rate - Math.min(dt, rate);
        }
    }



    /**
     * Owns the HTTP client and the ack id across polls; only this thread touches them.
     */
    private class SubscriberThread extends Thread {

        private CloseableHttpClient httpClient;
        private AtomicBoolean running = new AtomicBoolean(false);
        private IMclEventCallback callback = new MclEventCallbackImpl(MessagingTopicListener.this);
        /**
         * Ack id of the last received message, sent on the next poll. Cleared on any 2xx response
         * and whenever delivery fails, so an undelivered message is not acknowledged.
         */
        private String lastAckId;
        private String topic;

        public SubscriberThread(String name, String topic) {
            super(name);
            this.topic = topic;
        }

        @Override
        public synchronized void start() {
            running.set(true);
            super.start();
        }

        public void requestStop() {
            running.set(false);
            synchronized (running) {
                running.notifyAll();
            }
        }

        @Override
        public void run() {
            Log.d(TAG,"Starting thread "+Thread.currentThread().getName()+".");
            // Grows only on invalid responses. Successful polls leave it unchanged.
            long retryTimeout = m_MinRetryTimeout;

            if (httpClient == null) {
                // One client is built lazily per thread run, with the credentials provider from
                // CommPlugin.
                httpClient = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
            }

            final String amURL = MclEngineProxy.GetNamedVariable("ADM_URL_MSG") + "/receive";
            Rate rate = new Rate(m_Rate);
            // Continues while a listener is attached; stop() ends it between polls.
            while (ioTriggerListener!=null) {
                long delayMs = rate.get();
                if (delayMs>0) {
                    Log.d(TAG,"Slowdown..."+delayMs+" ms");
                    slowDown(delayMs);
                }
                // The listener may have been cleared during the sleep, so it is checked again
                // before polling.
                if(ioTriggerListener==null) {
                    break;
                }

                HttpGet request = new HttpGet(amURL);
                Map<String, String> headers = new HashMap<>();
                headers.put("MCL-AppId", MclEngineProxy.GetNamedVariable("APP_INFO_CODE"));
                headers.put("MCL-UsrId", MclEngineProxy.GetNamedVariable("USR_ID"));
                headers.put("MCL-MsgTimeout", Integer.toString(m_RequestTimeout));
                headers.put("MCL-Dtmu", MclEngineProxy.GetNamedVariable("DATETIME_TIMESTAMP_UTC"));
                headers.put("MCL-MsgTopic", topic);
                headers.put("MCL-MsgAckId", lastAckId);
                // These conditional puts repeat the unconditional ones just above when the value
                // is non-empty.
                if (!StringUtil.isEmpty(topic)) {
                    headers.put("MCL-MsgTopic", topic);
                }
                if (!StringUtil.isEmpty(lastAckId)) {
                    Log.d(TAG,"Acknowledge previous message "+lastAckId);
                    headers.put("MCL-MsgAckId", lastAckId);
                }

                // The ADM headers are merged after the messaging headers, so an ADM header with
                // the same name replaces one set above.
                applyAdmApiHeaders(headers,MclEngineProxy.GetNamedVariable("ADM_API_HEADER"));
                applyHeaders(request, headers);

                // Connect, pool-lease and socket timeouts are all (120 + 20) * 1000 = 140000 ms.
                // This lets the server's 120 s hold finish before the client gives up.
                RequestConfig deliveryRequestConfig = RequestConfig.copy(RequestConfig.DEFAULT).setConnectTimeout((m_RequestTimeout + 20) * 1000)
                        .setConnectionRequestTimeout((m_RequestTimeout + 20) * 1000)
                        .setSocketTimeout((m_RequestTimeout + 20) * 1000)
                        .build();
                request.setConfig(deliveryRequestConfig);

                MclVariantVectorMutable eventData = null;
                boolean respValid = false;
                CloseableHttpResponse response = null;
                try {
                    Log.d(TAG,"Start long polling (timeout="+((m_RequestTimeout + 20) * 1000)+" ms ; Mcl-MsgTimeout="+m_RequestTimeout+" seconds)");
                    response = httpClient.execute(request);
                    // Any 2xx counts as valid and clears the ack, but only a 200 carries a
                    // message. A 204, for example, loops straight back to polling without backoff.
                    respValid = response != null
                            && response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300;
                    if (respValid) {
                        lastAckId = null;
                    }
                    if( response != null && response.getStatusLine().getStatusCode() == 200 ) {
                        eventData = MclVariantVectorMutable.Create();
                        // Event layout: topic, user id, message time, ack id, three null slots,
                        // ten tag slots, the response body as raw data, and the raw tag bytes, 19
                        // entries in all.
                        addParam(eventData, safeGetHeader(response, "MCL-MsgTopic"));
                        addParam(eventData, safeGetHeader(response, "MCL-UsrId"));
                        addParam(eventData, safeGetHeader(response, "MCL-MsgDtm"));
                        lastAckId = safeGetHeader(response, "MCL-MsgAckId");
                        addParam(eventData, lastAckId);
                        addParam(eventData, (String) null);
                        addParam(eventData, (String) null);
                        addParam(eventData, (String) null);
                        String userTags = safeGetHeader(response, "MCL-MsgUTags");
                        if(userTags!=null) {
                            // The tags header is decoded as standard Base64 and split on carriage
                            // returns into one value per tag.
                            String[] values = (new String(Base64.decode(userTags, 0))).split("\r");
                            int itemCount = 0;
                            for(String value:values) {
                                addParam(eventData,value);
                                // At most ten tags are kept and any extra are dropped; fewer are
                                // padded with nulls below, so later indices stay fixed.
                                if(++itemCount>=10) {
                                    break;
                                }
                            }
                            while(itemCount<10) {
                                ++itemCount;
                                addParam(eventData, (String) null);
                            }

                        } else {
                            // Message tag is not available but we create it consistently anyway
                            for(int i = 0; i < 10; i++) {
                                addParam(eventData, (String) null);
                            }
                        }

                        addParam(eventData, getMclRawDataForResponse(response));
                        addParam(eventData, getMclRawDataForBase64String(userTags));
                        Log.d(TAG,"Message receive succesfull (ackId:"+lastAckId);
                    }
                } catch (IOException ex) {
                    // A socket timeout is the normal outcome of an empty long poll. It leaves
                    // eventData null, and respValid stays false.
                    if (ex instanceof SocketTimeoutException) {
                        Log.v(TAG,"No response from server. Closing connection");
                    } else {
                        Log.e(TAG,"Fail to close response",ex);
                    }
                } finally {
                    try {
                        // Closing in finally releases the connection whether or not parsing threw.
                        if(response!=null)
                            response.close();
                    } catch (IOException ex) {
                        Log.e(TAG,"Fail to close response",ex);
                    }
                }

                // Process response
                if (eventData != null) { // has new Message
                    // Wait a bit to pend/delay the delivery a new message if not delivered immediately
                    synchronized(LISTENER_SYNC) {
                        // A message arrived while no listener was attached. The thread waits on
                        // LISTENER_SYNC for start() to attach one and notify.
                        if(ioTriggerListener==null) {
                            try {
                                Log.d(TAG,"No listener... waiting up to "+m_DeliveredTimeout+" seconds");
                                LISTENER_SYNC.wait(m_DeliveredTimeout * 1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Local snapshot, so a concurrent stop() cannot null the listener between the
                    // check and the call.
                    IMclIoTriggerListener listener = ioTriggerListener;
                    if(listener==null) {
                        Log.d(TAG,"Still no listener... terminate receiver thread");
                        break;
                    }
                    // The latch and flag are reset before triggering, so a callback for this
                    // message counts against this wait.
                    messageDeliveredLatch = new CountDownLatch(1);
                    messageDelivered.set(false);
                    boolean delivered = onIoTriger(listener, topic, eventData, callback);
                    if(!delivered) {
                        // keep message pending
                        lastAckId = null;
                        keepMessageTemporary(eventData);
                    } else {
                        // onIoTriger is asynchronous. We need to wait for the delivery callback
                        // to know if the message is delivered
                        try {
                            Log.d(TAG,"Waiting up to "+m_DeliveredTimeout+" ms");
                            // Blocks at most 20000 ms. A timeout without markDelivered is treated
                            // as not delivered.
                            messageDeliveredLatch.await(m_DeliveredTimeout, TimeUnit.MILLISECONDS);
                            Log.d(TAG,"Finish waiting");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!messageDelivered.get()){
                            Log.d(TAG,"Message not delivered. Clear ackId because we don't want to acknowledge it in SQS");
                            lastAckId = null;
                            // message not delivered. Keep it pending
                            keepMessageTemporary(eventData);
                        }
                    }
                } else if (!respValid) { // SQS failed. Keep calm
                    // Covers errors, non-2xx codes and timeouts without a message.
                    Log.d(TAG,"Invalid response... slowDown "+retryTimeout);
                    slowDown(retryTimeout);
                    // Triples the delay up to the cap: 250, 750, 2250, then 5000 ms (6750 capped),
                    // and 5000 after that.
                    retryTimeout = Math.min(retryTimeout + 2 * retryTimeout, m_MaxRetryTimeout);
                }
            }
            // The thread must be re-instantiate next time we want to receive something
            synchronized(MessagingTopicListener.this) {
                Log.d(TAG, "Ending thread " + Thread.currentThread().getName()+". Removing it from the messaging provider map");
                // Clearing the field lets a later start() create a fresh thread. Unregistering
                // lets the provider create a fresh topic listener.
                MessagingTopicListener.this.subscriberThread = null;
                messagingProvider.unregisterMe(topic);
            }
        }

        private Map<String, String> applyAdmApiHeaders(Map<String, String> headers, String admApiHeader) {
            // If the parsed header map is null or empty, nothing is added and a wtf-level log is
            // written.
            Map<String, String> admHeaders = CNHInstruction.headersFromString(admApiHeader);
            if (admHeaders != null && admHeaders.size() > 0) {
                headers.putAll(admHeaders);
            } else {
                Log.wtf("MCLDJ", "ADM Headers are missing");
            }
            return headers;
        }

        /**
         * Each call creates a temporary variant, sets it, appends it and releases it. A null
         * string still occupies a slot.
         */
        private void addParam(MclVariantVectorMutable eventData, String strValue) {
            MclReleasableVariant variant = MclReleasableVariant.Create();
            variant.Set(strValue);
            eventData.Append(variant);
            variant.Release();
        }

        private void addParam(MclVariantVectorMutable eventData, MclRawData mclRawData) {
            MclReleasableVariant variant = MclReleasableVariant.Create();
            variant.Set(mclRawData);
            eventData.Append(variant);
            variant.Release();
        }

        /**
         * The trigger name is "EMPMSG:" plus the topic. A false return makes run keep the message
         * pending.
         */
        private boolean onIoTriger(IMclIoTriggerListener ioTriggerListener, String topic, MclVariantVectorMutable eventData, IMclEventCallback callback) {
            return ioTriggerListener.OnIoTrigger("EMPMSG:" + topic, eventData, callback);
        }
    }

    // Force latch to decrease... so queue can continue processing one at the time
    public void decreaseLatch() {
        // Requires a latch already created by run for a message. Callers should call markDelivered
        // first so run sees the flag when the wait ends.
        messageDeliveredLatch.countDown();
    }

    public void markDelivered() {
        messageDelivered.set(true);
    }

    /**
     * Read under this object's monitor by the provider's StopListener to find the listener to
     * detach.
     */
    public synchronized IMclIoTriggerListener getIoTriggerListener() {
        return this.ioTriggerListener;
    }
}
