/*
 * Keeps track of at most one displayed MclDialog through a static singleton. Showing a new dialog
 * interrupts the previous one first.
 */
package com.evdazo.gui;

import android.view.View;

public class MclDialogManager {
    private static MclDialogManager INSTANCE = new MclDialogManager();
    private MclDialog currentlyDisplayed;

    public static void show(MclDialog toShow, Runnable r) {

        if (INSTANCE.currentlyDisplayed != null)
            INSTANCE.currentlyDisplayed.interruptMe();

        INSTANCE.currentlyDisplayed = toShow;
        // The caller's runnable performs the actual display, and it runs only after the new dialog
        // is recorded as current.
        r.run();
    }


    public static void hide(MclDialog toHide) {
        // Only the dialog that is currently recorded clears the slot, so hiding an older dialog
        // has no effect.
        if (INSTANCE.currentlyDisplayed == toHide)
            INSTANCE.currentlyDisplayed = null;
    }


    public static void interruptCurrentDialogExcept(View except) {
        // The current dialog is left alone when its voice view is the given view.
        if (INSTANCE.currentlyDisplayed != null && INSTANCE.currentlyDisplayed.getVoiceMclView() != except)
            INSTANCE.currentlyDisplayed.interruptMe();
    }

}
