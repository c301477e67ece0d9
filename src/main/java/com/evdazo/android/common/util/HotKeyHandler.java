/*
 * Callback for hot keys, given each key event and whether it is a key down.
 */
package com.evdazo.android.common.util;

import android.view.KeyEvent;

/**
 * Something that may take a hot key: returns true when the key was handled.
 */
public interface HotKeyHandler {
    boolean handleHotKey(KeyEvent event, boolean keyDown);
}
