/*
 * Declares the three calls through which the engine reports an accepted, dropped or handled event.
 */
package com.evdazo;

/**
 * Called by the engine about an event handed to it (IMclIoTriggerListener.OnIoTrigger): OnPrepare
 * when it accepts the event (false if it is too late), OnCancel when it drops it, OnDone when the
 * script has handled it.
 */
public interface IMclEventCallback {

    boolean OnPrepare();

    void OnCancel();

    void OnDone();
}
