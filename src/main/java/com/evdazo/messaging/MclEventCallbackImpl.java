/*
 * Relays the engine's answer about a message back to its MessagingTopicListener. OnPrepare marks
 * the message delivered, both OnPrepare and OnCancel release the listener's wait, and OnDone only
 * logs.
 */
package com.evdazo.messaging;

import android.util.Log;

import com.evdazo.IMclEventCallback;

/**
 * Tells a messaging topic listener what the engine did with the message it handed over: accepted
 * (delivered) or dropped; either way the listener stops waiting.
 */
public class MclEventCallbackImpl implements IMclEventCallback {

    private final MessagingTopicListener listener;

    public MclEventCallbackImpl(MessagingTopicListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean OnPrepare() {
        // The flag is set before the latch is decreased, so it is already set when the waiting
        // listener is released.
        listener.markDelivered();
        listener.decreaseLatch();
        return true;
    }

    @Override
    public void OnCancel() {
        listener.decreaseLatch();
    }

    @Override
    public void OnDone() {
        Log.d("MclDroidJava", "Message handled by the script");
    }
}
