/*
 * Reposts itself on the owner view's handler after each run and ties that schedule to the owner's
 * attach state: attaching restarts the delay, and detaching cancels the pending run.
 */
package com.evdazo.gui;

import android.view.View;

/**
 * Runs a task on the UI thread every period milliseconds while its owner view is attached to a
 * window; it starts at once.
 */
public class UIUpdater implements Runnable, View.OnAttachStateChangeListener {

    private final Runnable task;
    private final int periodMs;
    private final View owner;

    public UIUpdater(Runnable task, int periodMs, View owner) {
        this.task = task;
        this.periodMs = periodMs;
        this.owner = owner;
        owner.addOnAttachStateChangeListener(this);
        owner.postDelayed(this, periodMs);
    }

    @Override
    public void run() {
        task.run();
        // Removing the callback before reposting keeps at most one run pending.
        owner.removeCallbacks(this);
        owner.postDelayed(this, periodMs);
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // Clears any pending run first, so that reattaching does not double the schedule.
        owner.removeCallbacks(this);
        owner.postDelayed(this, periodMs);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        owner.removeCallbacks(this);
    }
}
