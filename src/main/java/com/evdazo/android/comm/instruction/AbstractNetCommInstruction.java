/*
 * Base class for network instructions that wrap one remote call between startComm and endComm.
 * startComm registers with the environment, through StartPIN, a handler that aborts the client.
 * For clients other than CommClientHttp it also starts a thread that waits out the PIN timeout,
 * then aborts the client and calls OnPINTimeout. endComm must follow on the same instance: it
 * disables that thread and passes the very same handler to StopPIN.
 */
package com.evdazo.android.comm.instruction;

import android.util.Log;

import com.evdazo.IMclAbortable;
import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.comm.client.CommClientHttp;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

public abstract class AbstractNetCommInstruction extends AbstractInstruction {
    /**
     * Private per-instance monitor used only for the timeout thread's timed wait; nothing notifies
     * it, so that wait ends only by timeout or interrupt.
     */
    private final Object[] LOCK = new Object[0];
    private IMclAbortable abortable;
    private CommTimeoutThread commTimeoutThread = null;

    protected AbstractNetCommInstruction(){
        super();
    }

    public AbstractNetCommInstruction(SmartCollection smartCollection) {
        super(smartCollection);
    }

    /**
     * Registers an abort handler for the client with the environment and, for non HTTP clients,
     * starts a timeout thread.
     */
    protected void startComm(final CommClient commClient,MclEnvironment theEnv) {
        /*  Aborting the communication aborts the client. */
        abortable = new IMclAbortable() {
            @Override
            public boolean Abort() {
                commClient.abort();
                return true;
            }
        };
        // HTTP clients get no timeout thread; only the abort handler is registered for them.
        if(!(commClient instanceof CommClientHttp)){
            startNewCommTimeoutThread(commClient, theEnv);
        }
        theEnv.StartPIN(abortable);
    }

    /**
     * Reverses actions taken in startComm().
     */
    protected void endComm(MclEnvironment theEnv) {
        if(commTimeoutThread!=null) {
            commTimeoutThread.disable();
            commTimeoutThread = null;
        }
        theEnv.StopPIN(abortable);
    }

    public void startNewCommTimeoutThread(CommClient commClient, MclEnvironment theEnv){
        commTimeoutThread = new CommTimeoutThread(commClient,theEnv);
        commTimeoutThread.start();
    }

    private class CommTimeoutThread extends Thread{
        private boolean disabled = false;
        MclEnvironment theEnv;
        CommClient watchedClient;
        CommTimeoutThread(CommClient commClient, MclEnvironment environment){
            this.watchedClient = commClient;
            this.theEnv = environment;
        }

        /**
         * Disabling does not wake the thread, which finishes its wait and then skips the timeout
         * action; it does abort the watched client at once, so endComm aborts the client.
         */
        public boolean disable() {
            disabled = true;
            abortCurrentConnection();
            return true;
        }

        @Override
        public void run() {
            // No wait at all when there is no environment or getNonNegPINTimeout() gives zero; the
            // wait length itself comes from GetPINTimeout().
            if(theEnv == null || theEnv.getNonNegPINTimeout() == 0)
                return;
            synchronized (LOCK) {
                try {
                    LOCK.wait(theEnv.GetPINTimeout());
                    if (!disabled) {
                        abortCurrentConnection();
                        theEnv.OnPINTimeout();
                    }
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * A null watched client shows up as a NullPointerException, which is logged rather than
         * propagated.
         */
        private void abortCurrentConnection() {
            try {
                watchedClient.abort();
                Log.d("COMM aborting", "DONE.");
            } catch (NullPointerException ex) {
                Log.d("COMM aborting", "No comm worker.");
            }
        }
    }
}
