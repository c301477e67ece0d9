/*
 * Keeps one shared set of hot-key bindings plus a timeout and its call, and hands matching key
 * events to the plugin. registerHotKey wraps each binding in an MclEventBase of type HOTKEY, and
 * handleHotKey passes the call of the first match to the plugin's executeHotKey. setPlugin must be
 * called before any key matches, since the plugin field starts null. clear resets the timeout, its
 * call and the bindings together.
 */
package com.evdazo.android.common.util;

import android.view.KeyEvent;

import com.evdazo.MclCall;

import java.util.HashSet;

@Deprecated
public class LastPINHandler implements HotKeyHandler {
    private static final LastPINHandler INSTANCE = new LastPINHandler();
    private AbstractMclPlugin plugin;
    private long timeout;
    private MclCall timeoutCall;

    private HashSet<MclEventBase> events = new HashSet<MclEventBase>();

    public static LastPINHandler getInstance() {
        return INSTANCE;
    }

    public void setPlugin(AbstractMclPlugin plugin) {
        this.plugin = plugin;
    }

    public void reArm() {
        // Empty
    }

    public boolean handleHotKey(KeyEvent event, boolean keyDown) {
        // HashSet iteration order is unspecified, so if two bindings match the same key, which one
        // runs is not fixed.
        for (MclEventBase mclEventBase : events) {
            if (mclEventBase.match(event)) {
                plugin.executeHotKey(mclEventBase.getCall());
                return true;
            }
        }
        return false;
    }

    public void registerTimeout(long timeout, MclCall call) {
        this.timeout = timeout;
        timeoutCall = call;
    }

    public void registerHotKey(String keycode, MclCall call, String realKey) {
        MclEventBase mclEventBase = new MclEventBase(keycode, "HOTKEY", call);
        mclEventBase.setHotkeyCode(realKey);
        events.add(mclEventBase);
    }

    public long getTimeout() {
        return timeout;
    }

    public MclCall getTimeoutCall() {
        return timeoutCall;
    }

    public void clear() {
        timeout = 0;
        timeoutCall = null;
        events.clear();
    }
}
