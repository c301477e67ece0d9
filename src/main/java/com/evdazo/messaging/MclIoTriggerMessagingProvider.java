/*
 * Keeps one MessagingTopicListener per topic in a map guarded by this object's monitor.
 * StartListener creates the topic's listener or reuses the existing one, then starts or wakes it.
 * StopListener finds the entry whose current trigger listener matches and detaches it.
 * unregisterMe drops an entry once its subscriber thread has ended, so the next StartListener for
 * that topic builds a new one.
 */
package com.evdazo.messaging;

import android.util.Log;

import com.evdazo.IMclIoTriggerListener;
import com.evdazo.IMclIoTriggerProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MclIoTriggerMessagingProvider implements IMclIoTriggerProvider  {
    protected static String TAG = "MCLDJ-Messaging";
    private static String prefix = "EMPMSG";
    /**
     * Keyed by topic. An entry stays until its subscriber thread ends and calls unregisterMe, even
     * after StopListener has detached its listener.
     */
    private Map<String,MessagingTopicListener> topics = new HashMap<String,MessagingTopicListener>();

    public MclIoTriggerMessagingProvider() { }

    public void OnInterpreterDetach(long interpreterHandle) {

    }

    // must not fail
    public boolean Setup(long interpreterHandle, String name, String params) {
        return true;
    }

    public synchronized boolean StartListener(String topic, IMclIoTriggerListener listener) {
        MessagingTopicListener topicListener = topics.get(topic);
        if(topicListener==null) {
            Log.d(TAG,"Create Messaging Topic Listener");
            topicListener = new MessagingTopicListener(this);
            topics.put(topic, topicListener );
        } else {
            Log.d(TAG,"Messaging Topic Listener already exist. (just calling start... it should wake up)");
        }
        // For an existing entry, start hands over any pending message and wakes the thread that is
        // waiting for a listener, rather than creating a second thread.
        return topicListener.start(listener,topic);
    }

    public synchronized boolean StopListener(IMclIoTriggerListener listener) {
        Log.v(TAG,"Stop Listener is called... searching for correct topic listener (got "+topics.size()+" candidates)");
        Collection<MessagingTopicListener> collection = topics.values();
        Iterator<MessagingTopicListener> iterator = collection.iterator();
        while(iterator.hasNext()) {
            MessagingTopicListener topicListener = iterator.next();
            // Only the first entry whose listener matches is stopped. stop() just clears the
            // listener; the entry is removed later, when the thread exits.
            if(topicListener.getIoTriggerListener()!=null && topicListener.getIoTriggerListener().areSame(listener)) {
                Log.v(TAG,"Stop Listener was called and I found the correct topic listener. Calling topicListener.stop()");
                return topicListener.stop();
            }
        }
        Log.d(TAG,"Stop Listener was called and I didn't found the topic");
        return false;
    }
    public String GetPrefix() { return
            prefix;
    }


    public synchronized void unregisterMe(String topic) {
        topics.remove(topic);
    }
}
