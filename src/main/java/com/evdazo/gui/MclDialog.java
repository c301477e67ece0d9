/*
 * Contract of a dialog managed by MclDialogManager: it can be told to stop, and it may expose a
 * view.
 */
package com.evdazo.gui;

import android.view.View;

/**
 * A dialog shown through MclDialogManager: only one is shown at a time, the one showing is
 * interrupted when another comes.
 */
public interface MclDialog {

    void interruptMe();

    /**
     * @return the view a voice dialog shows, or null
     */
    View getVoiceMclView();
}
