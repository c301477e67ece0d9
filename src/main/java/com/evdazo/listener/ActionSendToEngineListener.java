/*
 * Callback for an action sent to the engine; it carries no detail of which action was sent.
 */
package com.evdazo.listener;

/**
 * Told when Java sends an action to the engine (goto, fire keycode, fire event).
 */
public interface ActionSendToEngineListener {

    void onActionSendToEngine();
}
