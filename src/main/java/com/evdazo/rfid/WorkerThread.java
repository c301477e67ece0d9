/*
 * A looper thread that other classes post work to through its handler. start() waits on an
 * exchanger until run() has created that handler, so getHandler is non-null once start returns,
 * unless the wait is interrupted.
 */
package com.evdazo.rfid;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Exchanger;

class WorkerThread extends Thread {

    private Handler mHandler;
    private Exchanger<Void> mStartExchanger = new Exchanger<Void>();

    public WorkerThread() {
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Binds to the looper prepared just above on this thread.
        mHandler = new Handler();

        try {
            // Releases the thread blocked in start, only after the handler field is set.
            mStartExchanger.exchange(null);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Looper.loop();
    }

    @Override
    public void interrupt() {
        // Quits this worker's looper, whichever thread calls it.
        mHandler.getLooper().quit();
        super.interrupt();
    }

    @Override
    public synchronized void start() {
        super.start();
        try {
            // If this wait is interrupted, start returns after printing the trace and the handler
            // may not be set yet.
            mStartExchanger.exchange(null);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
