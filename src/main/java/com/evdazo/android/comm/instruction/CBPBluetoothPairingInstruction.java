/*
 * Pairs the phone with a Bluetooth device chosen by MAC address or by name pattern, blocking the
 * calling thread until pairing ends. execute checks the arguments, API level and adapter, switches
 * Bluetooth on if needed, then registers bReciever and calls doPairing, which starts discovery and
 * waits on WAITER. WAITER is released by bReciever (match bonded, createBond refused, bonding
 * dropped), by the abort handler, or by the timeout thread started in startComm. PAIRED, set only
 * by bReciever, decides afterwards whether execute reports "Device not paired".
 */
package com.evdazo.android.comm.instruction;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.evdazo.IMclAbortable;
import com.evdazo.MclEnvironment;
import com.evdazo.MclUtils;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.util.StringUtil;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class CBPBluetoothPairingInstruction extends AbstractInstruction {
    private static final String TAG = "MCLDJ-CBP";
    private String macAdress;
    private String pattern;
    private IMclAbortable abortable;
    private BTPairingTimeoutThread btPairingTimeoutThread = null;
    private final Object[] LOCK = new Object[0];
    /**
     * Set from the receiver callbacks and read by execute after the wait on WAITER ends.
     */
    final AtomicBoolean PAIRED = new AtomicBoolean(false);
    /**
     * Static: one monitor shared by all instances of this class.
     */
    private final static Object[] WAITER = new Object[0];

    private final BroadcastReceiver bReciever = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a discovered device accepted by match() is acted upon.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, Thread.currentThread().getName()+" : Discovered " + device.getName());
                if (match(device)) {
                    // An already bonded match marks success and wakes the waiter; the code then
                    // still goes on to call createBond below.
                    if(device.getBondState() == BluetoothDevice.BOND_BONDED){
                        synchronized (WAITER) {
                            Log.d(TAG, Thread.currentThread().getName()+" : matching device already paired");
                            PAIRED.set(true);
                            WAITER.notify();
                        }
                    }
                    // createBond needs API 19, which execute already requires. When createBond
                    // returns false, the waiter is woken with PAIRED still false. When it returns
                    // true, the wait continues until a bond state broadcast arrives.
                    if (Build.VERSION.SDK_INT >= 19) {
                        synchronized (WAITER) {
                            boolean success = device.createBond();
                            Log.d(TAG, Thread.currentThread().getName()+" : createBond for "
                                    + device.getName() + " returns "
                                    + Boolean.toString(success));
                            if(!success) {
                                WAITER.notify();
                            }
                        }
                    }
                }
            } else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
                // -1 is the fallback when an extra is missing; a -1 previous state is treated
                // below as unknown and the wait continues.
                final int state 		   = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                final int previousState    = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                Log.d(TAG, "ACTION_BOND_STATE_CHANGED: state:" + state + ", previous:" + previousState);
                synchronized (WAITER) {
                    // BONDED ends the wait with success; BOND_NONE ends it without success only
                    // when the previous state was BONDING.
                    if(state == BluetoothDevice.BOND_BONDED) {
                        Log.d(TAG,"BONDED...");
                        PAIRED.set(true);
                        WAITER.notify();
                    } else if(state == BluetoothDevice.BOND_NONE) {
                        if(previousState == -1) {
                            Log.d(TAG,"BOND_NONE... but previous state is unknown. Still waiting");
                        } else if(previousState == BluetoothDevice.BOND_BONDING) {
                            Log.d(TAG,"BOND_NONE... previous state was BOUNDING. Abort pairing");
                            WAITER.notify();
                        }

                    } else if(state == BluetoothDevice.BOND_BONDING) {
                        Log.d(TAG,"BONDING...");
                    }
                }
            }
        }
    };

    /**
     * Looked up once per instance; null on hardware without Bluetooth, which execute rejects.
     */
    BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();


    public CBPBluetoothPairingInstruction(SmartCollection smartCollection) {
        super(smartCollection);
        // Argument 1 is the MAC address, argument 2 the name pattern; match() falls back to the
        // pattern only when the address is empty.
        macAdress = smartCollection.safeGetString(1, null);
        pattern 	= smartCollection.safeGetString(2, null);
    }

    @Override
    public void execute(Context context, final MclEnvironment theEnv) {


        if(macAdress == null && pattern == null) {
            theEnv.SetError(1, "Missing address or name pattern");
            return;
        }

        if(Build.VERSION.SDK_INT < 19) {
            theEnv.SetError(1, "Not supported on this device. KITKAT required (api 19+)");
            return;
        }

        if(defaultAdapter == null) {
            theEnv.SetError(1, "Bluetooth not available" );
            return;
        }

        if(!defaultAdapter.isEnabled()) {

            // Local monitor for the enable handshake. The receiver is registered while this thread
            // holds SYNC, so its notify cannot run before wait() releases the monitor.
            final Object[] SYNC = {};
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            BroadcastReceiver enableReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    synchronized (SYNC) {
                        if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                            // STATE_OFF sets an error, but whether execute continues is decided by
                            // the isEnabled check after the wait.
                            if(BluetoothAdapter.STATE_OFF == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                                theEnv.SetError(1, "Fail to enable bluetooth");
                                SYNC.notify();
                            } else if(BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                                Log.d(TAG, Thread.currentThread().getName()+" : Bluetooth enabled");
                                SYNC.notify();
                            }
                        }
                    }
                }
            };

            synchronized (SYNC) {
                if(!defaultAdapter.enable()) {
                    theEnv.SetError(1,"Cannot enable bluetooth");
                    return;
                }

                context.registerReceiver(enableReceiver, filter);
                try {
                    // Whatever ends the wait (notify, the 3 s limit or an interrupt), the receiver
                    // is unregistered and isEnabled is checked again.
                    SYNC.wait(3000); // wait 3s maximum
                } catch (InterruptedException e) {
                    Log.e(TAG, Thread.currentThread().getName()+" : Interrupted on waiting bluetooth enabled");
                } finally {
                    context.unregisterReceiver(enableReceiver);
                }

                if(!defaultAdapter.isEnabled()) {
                    theEnv.SetError(1, "Enabling bluetooth failed");
                    return;
                }
            }
        }

        Log.d(TAG, Thread.currentThread().getName()+" : StartComm "+ theEnv.GetPINTimeout());
        // From here on, endComm in the finally block cancels discovery, disables the timeout
        // thread and unregisters the handler.
        startComm(context, theEnv);
        try {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            Log.d(TAG, Thread.currentThread().getName()+" : Register receiver");
            context.registerReceiver(bReciever, filter);
            Log.d(TAG, Thread.currentThread().getName()+ " : doPairing");
            doPairing(context,defaultAdapter,theEnv);
        } finally {
            context.unregisterReceiver(bReciever);
            endComm(theEnv);
            // Any wake-up without a bond becomes this error: timeout, abort, refused createBond,
            // dropped bond or failed discovery start. It may follow an error doPairing already
            // set.
            if(!PAIRED.get()) {
                theEnv.SetError(1,"Device not paired");
            }
        }
    }

    public void doPairing(Context context, BluetoothAdapter adapter, MclEnvironment theEnv) {
        // Bonded devices are only logged; an already bonded target is detected through the
        // discovery broadcast.
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();

        for(BluetoothDevice dev: pairedDevices) {
            Log.d(TAG, Thread.currentThread().getName()+" : Paired: " + dev.getName());
        }
        // WAITER is held from before startDiscovery until wait(). Receiver and abort notifications
        // also lock WAITER, so none can fire before this thread is waiting.
        synchronized (WAITER) {
            if(!adapter.cancelDiscovery()) {
                Log.d(TAG, Thread.currentThread().getName()+" : Cancel discovery returned false");
            }

            boolean discovery = adapter.startDiscovery();
            if(discovery) {
                Log.d(TAG, Thread.currentThread().getName()+" : Discovery started... now waiting");
                try {

                    // Untimed wait; it ends on a notify from bReciever, the abort handler or
                    // BTPairingTimeoutThread. With a non-positive PIN timeout, only the first two
                    // can end it.
                    WAITER.wait();

                    Log.d(TAG, Thread.currentThread().getName()+" : Unblock interpretor");

                    // Discovery is stopped once woken, whatever the outcome.
                    adapter.cancelDiscovery();
                } catch (InterruptedException e) {
                    Log.w(TAG,"Interrupted while waiting discovery");
                }
            } else {
                theEnv.SetError(1,"Cannot start discovery");
            }
        }

    }

    private boolean match(BluetoothDevice device){
        if(!StringUtil.isEmpty(macAdress)) {
            // The comparison ignores case and colons, e.g. "0a:1b" becomes "0A1B" and equals
            // "0A1B".
            String targetMac = macAdress.toUpperCase().replaceAll(":", "");
            String readMac	 = device.getAddress().toUpperCase().replaceAll(":", "");
            return targetMac.equals(readMac);
        } else {
            // Devices without a name never match by pattern.
            return device.getName() != null && MclUtils.CheckPattern(device.getName(),pattern);
        }
    }

    /**
     * Registers an abort handler that stops discovery and releases the waiting pairing,
     * and starts the pairing timeout thread.
     */
    protected void startComm(final Context context, MclEnvironment theEnv) {
        // Besides cancelling discovery, the handler wakes the pairing wait, so an abort from the
        // environment ends doPairing and leaves PAIRED as it was.
        abortable = new IMclAbortable() {
            @Override
            public boolean Abort() {
                defaultAdapter.cancelDiscovery();
                synchronized (WAITER) {
                    WAITER.notify();
                }
                return true;
            }
        };
        startNewPairingTimeoutThread(theEnv);
        theEnv.StartPIN(abortable);
    }

    /**
     * Reverses actions taken in startComm().
     */
    protected void endComm(MclEnvironment theEnv) {
        if(btPairingTimeoutThread != null) {
            btPairingTimeoutThread.disable();
            btPairingTimeoutThread = null;
        }
        // The abort handler is run directly so discovery is cancelled on every exit path, then the
        // same object goes to StopPIN.
        abortable.Abort();
        theEnv.StopPIN(abortable);
    }

    public void startNewPairingTimeoutThread(final MclEnvironment theEnv){
        btPairingTimeoutThread = new BTPairingTimeoutThread(theEnv);
        btPairingTimeoutThread.start();
    }

    private class BondReceiver extends BroadcastReceiver {
        private final Object wait;

        public BondReceiver(Object wait) {
            this.wait = wait;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    private class BTPairingTimeoutThread extends Thread{
        private boolean disabled = false;
        MclEnvironment theEnv;
        BTPairingTimeoutThread(MclEnvironment environment){
            this.theEnv = environment;
        }

        /**
         * Only sets the flag; the thread keeps waiting on LOCK until the timeout and then does
         * nothing.
         */
        public boolean disable() {
            disabled = true;
            return  true;
        }

        @Override
        public void run() {
            // A zero or negative timeout disables the pairing timeout.
            if(theEnv != null && theEnv.GetPINTimeout() > 0) {
                synchronized(LOCK) {
                    try {
                        LOCK.wait(theEnv.GetPINTimeout());
                        // On timeout the pairing wait is woken and the environment is told through
                        // OnPINTimeout; PAIRED stays false unless the receiver already set it.
                        if(!disabled) {
                            synchronized (WAITER){
                                WAITER.notify();
                            }
                            Log.d(TAG, Thread.currentThread().getName()+" : CPB aborting: DONE.");
                            theEnv.OnPINTimeout();
                        }
                    } catch(InterruptedException e) {
                    }
                }
            }
        }
    }
}
