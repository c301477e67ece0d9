/*
 * Base for instructions that talk to an aux device under the environment's PIN timeout. A subclass
 * calls startComm before its device I/O and endComm in a finally block after it. startComm
 * registers an abort callback with the environment. Unless the aux is a server socket, it also
 * starts an AuxTimeoutThread that marks this instruction as running on the aux. The thread sleeps
 * for the timeout and raises the environment's timeout unless data arrived, which dataReceived
 * reports by resetting the thread's timer.
 */
package com.evdazo.android.comm.device.instruction;

import android.util.Log;

import com.evdazo.IMclAbortable;
import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.device.AbstractAux;
import com.evdazo.android.common.util.device.DataReceiveListener;
import com.evdazo.android.common.util.device.SocketAux;

public abstract class AbstractAuxCommInstruction extends AbstractInstruction implements DataReceiveListener{
	private static final String TAG = "TCPS AbstractCommIns";
	/**
	 * Abort callback handed to env.StartPIN, kept so endComm can pass the same object to StopPIN.
	 */
	private IMclAbortable abortable;
	/**
	 * Set by startComm for non-server auxes and cleared by endComm; while null, dataReceived does
	 * nothing.
	 */
	private AuxTimeoutThread auxTimeoutThread = null;
	
	public AbstractAuxCommInstruction(SmartCollection params) {
		super(params);
	}
	
	protected void startComm(final AbstractAux aux, final MclEnvironment env) {
		// The callback closes over this aux, so an abort from the environment aborts exactly the
		// device this exchange uses.
		abortable = new IMclAbortable() {
			@Override
			public boolean Abort() {
				Log.d(TAG, "["+Thread.currentThread().getName()+"]Abortable callback from native was called. Now aborting Aux.");
				aux.abort();
				return true;
			}
		};
		env.StartPIN(abortable);
		// A server SocketAux gets the abort callback but no timeout thread, so nothing in this
		// class times it out.
		if(aux instanceof SocketAux && ((SocketAux)aux).isServer()){
			//no PIN for server aux
		}else {
			startNewAuxTimeoutThread(aux, env);
		}
	}
	
	protected void endComm(final MclEnvironment env) {
		// stopIt clears the running instruction, then the interrupt ends the sleep, so the thread
		// finds nothing to abort and cannot outlive this exchange.
		if(auxTimeoutThread != null) {
			auxTimeoutThread.stopIt();
			auxTimeoutThread.interrupt();
		}
		auxTimeoutThread = null;
        env.StopPIN(abortable);
    }
	
	/**
	 * Once per instruction execution, create a thread to check when PIN timeout is expired
	 * @param aux
	 * @param theEnv
	 */
	private void startNewAuxTimeoutThread(AbstractAux aux, final MclEnvironment theEnv) {
		// Each call replaces the field, and the constructor registers this instruction as running
		// on the aux.
		auxTimeoutThread = new AuxTimeoutThread(aux, theEnv, this);
		auxTimeoutThread.start();
	}

	@Override
	public void dataReceived(AbstractAux aux) {
		// The listener receives data from the aux; resetTimer ignores any aux other than the one
		// the thread watches.
		if(auxTimeoutThread != null) {
			auxTimeoutThread.resetTimer(aux);
		}
	}

	/**
	 * Wait for timeout, then if no data was received before timeout, then abort environment 
	 *
	 */
	public static class AuxTimeoutThread extends Thread {
		private final AbstractInstruction currentInstruction;
		private final AbstractAux aux;
		private final MclEnvironment theEnv;
		/**
		 * -1 means no data since the timer was last armed; otherwise it holds the millisecond time
		 * of the latest data.
		 */
		private long lastDataTimestamp = -1l;
		/**
		 * Set by resetTimer when data arrives; after the sleep it decides between firing the
		 * timeout and re-arming.
		 */
		private boolean disabled = false;
		
		private AuxTimeoutThread(AbstractAux aux, MclEnvironment theEnv, AbstractInstruction currentInstruction){
			super("AuxTimeoutThread");
			this.aux = aux;
			this.theEnv = theEnv;
			this.currentInstruction = currentInstruction;
			// Registering here lets run check, after sleeping, that this instruction still owns
			// the aux; stopIt undoes it.
			aux.setRunningInstruction(currentInstruction);
		}
		
		public void stopIt(){
			aux.clearRunningInstruction(currentInstruction);
		}
		
		public boolean resetTimer(AbstractAux aux){
			if(this.aux == aux){
				lastDataTimestamp = System.currentTimeMillis();
				disabled = true;
				return true;
			}
			return false;
		}
		
		public void run(){
			// A zero timeout means no limit, so the thread exits without sleeping.
			if(theEnv == null || theEnv.getNonNegPINTimeout() == 0){
				return;
			}
			try{
				long timeToWait;
				if(lastDataTimestamp == -1l){
					timeToWait = theEnv.GetPINTimeout();
				}else{
					// Example: with a 5000 ms timeout and data last seen 3000 ms ago, the wait is
					// 2000 ms.
					timeToWait = theEnv.GetPINTimeout() - (System.currentTimeMillis() - lastDataTimestamp);
				}
				// An overdue deadline still waits 1 ms, since Thread.sleep rejects a negative
				// time.
				if(timeToWait <= 0){
					timeToWait = 1;
				}
				//once re-arm is started, reset the timestamp to wait a new PINTimeout
				lastDataTimestamp = -1l;
				Log.d(TAG, "["+Thread.currentThread().getName()+"]Start waiting : "+timeToWait+" ms "+this);
				Thread.currentThread().sleep(timeToWait);
				// If endComm already ran, stopIt has cleared the instruction, so a late wake-up
				// does nothing.
				if(aux.isCurrentlyRunning(currentInstruction)) {
					if(!disabled) {
						if(theEnv != null){
							// No data arrived during the wait, so error 1 is recorded and the
							// environment runs its timeout handling.
							theEnv.SetError(1l, "["+Thread.currentThread().getName()+"]Timeout or interrupt:abort connection.");
					    	theEnv.OnPINTimeout();
					    } else {
					    	//no environment, abort the connection
					    	abortCurrentConnection();
					    }
					} else {
						// Data arrived during the sleep, so run is called again and waits only for
						// the time left since the last data.
						if(lastDataTimestamp > 0) {
							Log.d(TAG, "["+Thread.currentThread().getName()+"]re-arm PIN timer (already received :"+aux.getInternalBuffer().size());
							disabled = false;
							run();			
						}
					}
				}
			}catch(InterruptedException e){
				
			}
		}
		
		/**
		 * Failures from aux.abort are logged and swallowed so the timeout thread ends normally.
		 */
		private void abortCurrentConnection() {
			try {
	    		aux.abort();
	    	}
	    	catch(Exception e) {
	    		Log.e(TAG, "["+Thread.currentThread().getName()+"]Abort aux connection failed");
	    	}
		}
	}
}
