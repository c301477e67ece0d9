package com.evdazo.messaging;

import com.evdazo.IMclEventCallback;

/**
 * Tells a topic listener what became of the message it handed to the engine: accepted (delivered,
 * to acknowledge) or dropped; either way the listener stops waiting.
 */
public class MclEventCallbackImpl implements IMclEventCallback {

    private final MessagingTopicListener listener;

    public MclEventCallbackImpl(MessagingTopicListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean OnPrepare() {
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
    }
}
