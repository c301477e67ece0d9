/*
 * Declares the event hand-off, plus areSame, which compares this listener with another.
 */
package com.evdazo;

/**
 * The engine's side of an IO trigger, given to IMclIoTriggerProvider.StartListener. OnIoTrigger
 * hands an event to the script; the engine then reports through the callback.
 */
public interface IMclIoTriggerListener {

    boolean OnIoTrigger(String triggerName, MclVariantVectorMutable data, IMclEventCallback callback);

    boolean areSame(IMclIoTriggerListener other);
}
