/*
 * Opens an RFCOMM connection to one Bluetooth device. If the device is not bonded and a pin was
 * given, it first pairs the device by calling hidden BluetoothDevice methods through reflection.
 * connect runs doThePairing, which blocks on a monitor until a bond-state receiver wakes it, while
 * a pairing-request receiver supplies the pin and the confirmation. connect then builds a
 * ConnectionMaker, whose blocking doConnection ends in connected (which wraps the socket in a
 * SocketHolder and sets STATE_CONNECTED) or in connectionFailed (which sets STATE_NONE). The state
 * field, connectionMaker and mSocketHolder are shared by connect, disconnect, write and the stream
 * getters. User messages are posted as toasts to the main looper.
 */
package com.evdazo.android.common.util.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evdazo.android.MclAndroidApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothMclService {
    /**
     * Service record UUID handed to both the secure and the insecure RFCOMM socket factory in
     * ConnectionMaker.
     */
    public final UUID BT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final String TAG = "MclDroidJava-CDP";

    // Member fields
    private final BluetoothAdapter mAdapter;
    private final BluetoothDevice mBluetoothDevice;
    private final String pin;
    /**
     * Wraps the socket and streams of the live connection; it is set only by connected and cleared
     * by connect and disconnect.
     */
    private SocketHolder mSocketHolder;
    /**
     * Non-null only while connect is building and running an attempt, so disconnect can close that
     * attempt's socket from another thread.
     */
    private ConnectionMaker connectionMaker;
    /**
     * Holds one of the STATE_ constants; it reaches STATE_CONNECTED only through connected, and
     * connect reads it afterwards to decide its return value.
     */
    private int mState;

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device

    /**
     * Outcome of doThePairing: PAIRED when the bond state ends BONDED, UNSECURE when it ends NONE,
     * MAYBE_UNSECURE when the 13-second wait expires without a BONDED or NONE broadcast, and
     * FAILED when createBond returns false or the state is anything else, such as still BONDING.
     */
    enum PAIRING_RESULT {
        PAIRED,
        UNSECURE,
        MAYBE_UNSECURE,
        FAILED
    }

    /**
     * Constructor. Prepares a new BluetoothMclService session.
     */
    public BluetoothMclService(BluetoothDevice device, String pinCode) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothDevice = device;
        pin = pinCode;
        mState = STATE_NONE;
    }

    /**
     * Set the current state of the connection
     *
     * @param state An integer defining the current connection state
     */
    private void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
    }

    /**
     * Return the current connection state.
     */
    public int getState() {
        return mState;
    }

    /**
     * Blocks the calling thread through pairing and the socket connect, and returns true only if
     * the attempt ends in STATE_CONNECTED. Only a FAILED pairing result stops it early; every
     * other result still goes on to the socket connection.
     */
    public boolean connect(Context context, int priority) {
        Log.d(TAG, "connect to: " + mBluetoothDevice);

        // Cancel any attempt to make a connection
        if (mState == STATE_CONNECTING && connectionMaker != null) {
            // Closing the pending attempt's socket makes its blocked connect fail, which ends that
            // attempt in connectionFailed.
            connectionMaker.cancel();
            connectionMaker = null;
        }

        // Close any currently open connection
        if (mSocketHolder != null) {
            // The old socket is closed here because connected simply replaces mSocketHolder
            // without closing what it held.
            mSocketHolder.cancel();
            mSocketHolder = null;
        }

        // Pairing is only attempted for a device that is not already bonded; a bonded device goes
        // straight to the socket step.
        final boolean connectionRequiresPairing = !mAdapter.getBondedDevices().contains(mBluetoothDevice);
        // A non-empty pin both enables pairing and later selects the secure socket type.
        final boolean pairingRequestAvailable = (pin != null && pin.length() > 0);

        // If the connection requires pairing, and we have a pin, start pairing sequence
        if (connectionRequiresPairing && pairingRequestAvailable) {

            // This thread keeps blocking, so every user message is posted to the main looper
            // instead of shown here.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MclAndroidApplication.applicationContext, "Pairing...", Toast.LENGTH_LONG).show();
                }
            });
            // Can block for up to 13 seconds while waiting for a bond-state broadcast.
            final PAIRING_RESULT pairing_result = doThePairing(context);

            if (pairing_result == PAIRING_RESULT.FAILED) {

                setState(STATE_NONE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MclAndroidApplication.applicationContext, "Pairing fail", Toast.LENGTH_LONG).show();
                    }
                });
                // Returns with state NONE and no socket when createBond was refused or the bond
                // ended in neither BONDED nor NONE.
                return false;
            }

            // Reached for PAIRED, UNSECURE and MAYBE_UNSECURE; the message only informs the user,
            // and the connection step below runs in each case.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String message = "unsecure connection";
                    if (pairing_result == PAIRING_RESULT.PAIRED) {
                        message = "paired!";
                    } else if (pairing_result == PAIRING_RESULT.UNSECURE) {
                        message = "remote device don't require pairing";
                    } else if (pairing_result == PAIRING_RESULT.MAYBE_UNSECURE) {
                        message = "attempt unsecure connection";
                    }

                    Toast.makeText(MclAndroidApplication.applicationContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }


        try {
            // Connect with the given device; a secure socket is used whenever a pin is available
            connectionMaker = new ConnectionMaker(mBluetoothDevice, pairingRequestAvailable);
            // Set before the blocking call, so a later connect sees STATE_CONNECTING and cancels
            // this attempt.
            setState(STATE_CONNECTING);
            // Returns only after the state has been set, to CONNECTED through connected or to NONE
            // through connectionFailed.
            connectionMaker.doConnection();
            return mState == STATE_CONNECTED;
        } finally {
            // Cleared whether doConnection returns or throws; on success the same socket lives on
            // inside mSocketHolder, so disconnect then closes it through that holder.
            connectionMaker = null;
        }
    }

    /**
     * Calls the hidden createBond and waits on bondStateMonitor until the bond receiver reports
     * BONDED or NONE, or until 13000 ms pass. For example, createBond returns true and a BONDED
     * broadcast follows: timeoutOccurred is cleared, the wait ends, and the final bond-state check
     * returns PAIRED. A reflection failure or other exception is only logged, and the result then
     * comes from the current bond state.
     */
    private PAIRING_RESULT doThePairing(Context context) {

        // Checked again here: a device already in the bonded set skips straight to the bond-state
        // mapping and yields PAIRED.
        if (!mAdapter.getBondedDevices().contains(mBluetoothDevice)) {
            Log.d("MclDroidJava-BT", "Target device (" + mBluetoothDevice.getAddress() + ") not paired... trying to pair it");
            final Object bondStateMonitor = new Object();
            final boolean pinAvailable = (pin != null && pin.length() > 0);
            // Starts true and is cleared only by the bond receiver, so a wait that ends with it
            // still true is treated as a timeout.
            final AtomicBoolean timeoutOccurred = new AtomicBoolean(true);

            BroadcastReceiver bondingBroadcastReceiver = getBondingBroadcastReceiver(bondStateMonitor, pinAvailable, timeoutOccurred);
            BroadcastReceiver pairingRequestBroadcastReceiver = getPairingRequestBroadcastReceiver();

            // Both receivers are registered before createBond is invoked, because the broadcasts
            // it triggers follow that call.
            context.registerReceiver(bondingBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            // The pairing-request receiver answers the request by supplying the pin and confirming
            // the pairing.
            context.registerReceiver(pairingRequestBroadcastReceiver, new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST"));

            try {
                Method createBond = mBluetoothDevice.getClass().getMethod("createBond");
                // The Boolean result is unboxed below, so a null return would throw and be handled
                // by the catch.
                Boolean createBondResponse = (Boolean) createBond.invoke(mBluetoothDevice);
                Log.d("MclDroidJava-BT", "createBond result:" + createBondResponse + " for device:" + mBluetoothDevice.getAddress());

                if (createBondResponse) {
                    synchronized (bondStateMonitor) {
                        Log.d("MclDroidJava-BT", "Waiting for createBondResponse... " + mBluetoothDevice.getAddress());
                        // wait releases the monitor, which lets the receiver's synchronized block
                        // run and call notifyAll. Receivers registered this way run on the main
                        // thread, so an early wake-up needs connect to run on another thread.
                        bondStateMonitor.wait(13000);
                    }

                    // Still true means neither BONDED nor NONE arrived in time; connect still
                    // tries the socket connection.
                    if (timeoutOccurred.get()) {
                        return PAIRING_RESULT.MAYBE_UNSECURE;
                    }
                } else {
                    return PAIRING_RESULT.FAILED;
                }

            } catch (Exception e) {
                // An exception is only logged; control then falls through to the bond-state check
                // below.
                Log.e("MclDroidJava-BT", e.getMessage());
            } finally {
                // Runs on every exit from the try, including both early returns, so the receivers
                // do not outlive this call.
                context.unregisterReceiver(bondingBroadcastReceiver);
                context.unregisterReceiver(pairingRequestBroadcastReceiver);
            }
        }

        // if the device was paired successfully... return paired otherwise it's failed
        if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) { // target device don't support pairing so trying unsecure connection
            return PAIRING_RESULT.UNSECURE;

        } else if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            return PAIRING_RESULT.PAIRED;
        }

        // Any other state, such as BOND_BONDING left after an exception in the try, yields FAILED
        // and makes connect stop.
        return PAIRING_RESULT.FAILED;
    }

    /**
     * Builds the receiver for the pairing-request broadcast; it supplies the pin through setPin
     * and then confirms the pairing through setPairingConfirmationTrue, both by reflection.
     */
    private BroadcastReceiver getPairingRequestBroadcastReceiver() {
        final BroadcastReceiver pairingRequestBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // setPin does nothing without a pin, but connect only reaches doThePairing when a
                // pin exists.
                setPin();
                setPairingConfirmationTrue();
            }
        };

        return pairingRequestBroadcastReceiver;
    }

    /**
     * Builds the receiver that ends doThePairing's wait: BONDED and NONE clear timeoutOccurred and
     * notify the monitor, while BONDING and any other value are only logged.
     */
    private BroadcastReceiver getBondingBroadcastReceiver(final Object bondStateMonitor, final boolean pinAvailable, final AtomicBoolean timeoutOccurred) {

        final BroadcastReceiver bondingBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                synchronized (bondStateMonitor) {

                    // A missing extra yields -2, which matches no bond state and falls into the
                    // last branch.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -2);
                    // device pairing response
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        // paired successfully.
                        Log.d("MclDroidJava-BT", "bondBrodcastReceiver BONDED ! " + mBluetoothDevice.getAddress());
                        // The flag is cleared while the monitor is held, so the waiting thread
                        // sees it as soon as wait returns.
                        timeoutOccurred.set(false);
                        bondStateMonitor.notifyAll();

                    } else if (bondState == BluetoothDevice.BOND_BONDING) {
                        // pairing still in progress
                        Log.d("MclDroidJava-BT", "bondBrodcastReceiver BONDING ! " + mBluetoothDevice.getAddress());

                    } else if (bondState == BluetoothDevice.BOND_NONE) {
                        // not bonded, stop waiting
                        Log.d("MclDroidJava-BT", "bondBrodcastReceiver NONE ! " + mBluetoothDevice.getAddress());
                        // NONE also ends the wait as a real result; doThePairing then maps the
                        // bond state to UNSECURE.
                        timeoutOccurred.set(false);
                        bondStateMonitor.notifyAll();

                    } else {

                        Log.d("MclDroidJava-BT", "bondBrodcastReceiver Unknown state !!! " + bondState + "      " + mBluetoothDevice.getAddress());
                    }
                }
            }
        };

        return bondingBroadcastReceiver;
    }

    /**
     * Start managing an established Bluetooth connection
     *
     * @param socket The BluetoothSocket on which the connection was made
     * @param device The BluetoothDevice that has been connected
     */
    public void connected(BluetoothSocket socket, BluetoothDevice
            device, final String socketType) {
        // Called from doConnection with its connected socket; from here on that socket belongs to
        // the new SocketHolder.
        Log.d(TAG, "connected, Socket Type:" + socketType);

        // Replaces any previous holder without closing it; connect has already closed the old one
        // before starting a new attempt.
        mSocketHolder = new SocketHolder(socket, socketType);
        setState(STATE_CONNECTED);
    }

    /**
     * Cancel any pending connection and close the socket
     */
    public void disconnect() {
        Log.d(TAG, "disconnect");

        // Closing the pending socket aborts a blocked connect, and doConnection then reports the
        // failure through connectionFailed.
        if (connectionMaker != null) {
            connectionMaker.cancel();
            connectionMaker = null;
        }
        if (mSocketHolder != null) {
            mSocketHolder.cancel();
            mSocketHolder = null;
        }
        // The state ends as NONE even if nothing was open.
        setState(STATE_NONE);
    }

    /**
     * Write to the SocketHolder in an unsynchronized manner
     *
     * @param out The bytes to write
     * @see SocketHolder#write(byte[])
     */
    public void write(byte[] out) {
        // Create temporary object
        SocketHolder r;
        // Synchronize a copy of the SocketHolder
        synchronized (this) {
            // When not connected, the bytes are dropped silently and no error reaches the caller.
            if (mState != STATE_CONNECTED) return;
            // Only the field read happens under the lock; the write runs after the lock is
            // released, so a slow write does not hold this object's monitor.
            r = mSocketHolder;
        }
        // Perform the write unsynchronized
        r.write(out);
    }

    /**
     * Indicate that the connection attempt failed and notify the user.
     */
    private void connectionFailed() {
        // Called by doConnection when no socket could be created or the connect failed; the NONE
        // state makes connect return false.
        setState(STATE_NONE);
        // Toasts must be shown from the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MclAndroidApplication.applicationContext, "Bluetooth connection failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Makes an outgoing connection with a remote device.
     */
    private class ConnectionMaker {
        /**
         * Null when socket creation failed; doConnection checks for this before trying to connect.
         */
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;
        private String mSocketType;

        /**
         * The secure flag chooses between an authenticated socket from
         * createRfcommSocketToServiceRecord and an unauthenticated one from
         * createInsecureRfcommSocketToServiceRecord, both for BT_UUID. An IOException is only
         * logged and leaves the socket null.
         */
        public ConnectionMaker(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            mSocketType = secure ? "Secure" : "Insecure";

            // Get a BluetoothSocket for a connection with the
            // given BluetoothDevice
            try {
                if (secure) {
                    tmp = device.createRfcommSocketToServiceRecord(
                            BT_UUID);
                } else {
                    tmp = device.createInsecureRfcommSocketToServiceRecord(
                            BT_UUID);
                }
            } catch (IOException e) {
                Log.e(TAG, "Socket Type: " + mSocketType + "create() failed", e);
            }
            mmSocket = tmp;

        }

        /**
         * Runs on connect's thread and ends in either connected or connectionFailed, which set the
         * state that connect's return value depends on.
         */
        public void doConnection() {
            final Handler handler = new Handler(Looper.getMainLooper());

            Log.i(TAG, "BEGIN connectionMaker SocketType:" + mSocketType);

            // Always cancel discovery because it will slow down a connection
            mAdapter.cancelDiscovery();

            // Make a connection to the BluetoothSocket
            if (mmSocket == null) {
                connectionFailed();
                return;
            }
            try {
                // This is a blocking call and will only return on a successful connection or an exception
                if (!mmSocket.isConnected()) {
                    // A socket that already reports itself connected skips both toasts and goes
                    // straight to connected.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MclAndroidApplication.applicationContext, "Connecting...", Toast.LENGTH_SHORT).show();
                        }
                    });

                    mmSocket.connect();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MclAndroidApplication.applicationContext, "Connected !", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MclAndroidApplication.applicationContext, "Connection error", Toast.LENGTH_LONG).show();
                    }
                });

                // Close the socket
                Log.e(TAG, "unable to connect() " + mSocketType + " socket during connection failure", e);
                try {
                    // The socket is closed on failure so it is not left half-open; a close error
                    // is only logged.
                    mmSocket.close();
                } catch (IOException e2) {
                    Log.e(TAG, "unable to close() " + mSocketType + " socket during connection failure", e2);
                }
                connectionFailed();
                return;
            }

            // Hand the connected socket over
            connected(mmSocket, mmDevice, mSocketType);
        }

        /**
         * Closing from another thread makes a blocked mmSocket.connect throw, which is how connect
         * and disconnect abort an attempt.
         */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect " + mSocketType + " socket failed", e);
            }
        }
    }

    /**
     * Null before the first successful connection and after disconnect; also null if the stream
     * could not be obtained when the holder was built.
     */
    public InputStream getInputStream() {
        return mSocketHolder == null ? null : mSocketHolder.mmInStream;
    }

    /**
     * Same null cases as getInputStream, for the output side.
     */
    public OutputStream getOutputStream() {
        return mSocketHolder == null ? null : mSocketHolder.mmOutStream;
    }

    /**
     * Holds the socket and its streams during a connection with a remote device.
     */
    private class SocketHolder {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        /**
         * A failure to get either stream is only logged and leaves the stream fields null.
         */
        public SocketHolder(BluetoothSocket socket, String socketType) {
            Log.d(TAG, "create SocketHolder: " + socketType);
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }


        /**
         * Write to the connected OutStream.
         *
         * @param buffer The bytes to write
         */
        public void write(byte[] buffer) {
            // An IOException is logged and swallowed, so the outer write never reports a failed
            // send.
            try {
                mmOutStream.write(buffer);
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        /**
         * Closing the socket also makes any blocking read on mmInStream fail, including one by a
         * caller of getInputStream.
         */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }


    /**
     * Passes the pin to the hidden setPin(byte[]) by reflection, encoded with the platform default
     * charset. With no pin it returns before touching the device, and reflection errors are only
     * logged.
     */
    private void setPin() {
        if (pin == null || pin.length() == 0) {
            return;
        }
        Method m;
        try {
            byte[] pinBytes = pin.getBytes();
            m = mBluetoothDevice.getClass().getMethod("setPin", byte[].class);
            m.invoke(mBluetoothDevice, new Object[]{pinBytes});
            Log.e("MclDroidJava-BT", "setPin");
        } catch (NoSuchMethodException e) {
            Log.e("MclDroidJava", "Failed to set pin code", e);
        } catch (InvocationTargetException e) {
            Log.e("MclDroidJava", "Failed to set pin code", e);
        } catch (IllegalAccessException e) {
            Log.e("MclDroidJava", "Failed to set pin code", e);
        }
    }

    /**
     * Invokes the hidden cancelPairingUserInput by reflection and returns its result, or false
     * when the method cannot be found or called.
     */
    private boolean cancelPairingUserInput() {
        boolean result = false;
        try {
            final Class[] NO_PARAMETER_TYPES = new Class[0];
            final Method cancelPairingUserInput = mBluetoothDevice.getClass().getMethod("cancelPairingUserInput", NO_PARAMETER_TYPES);
            result = (Boolean) cancelPairingUserInput.invoke(mBluetoothDevice);
            Log.e("MclDroidJava-BT", "cancelPairingUserInput");
        } catch (NoSuchMethodException e) {
            Log.e("MclDroidJava", "Failed to cancelPairingUserInput", e);
        } catch (InvocationTargetException e) {
            Log.e("MclDroidJava", "Failed to cancelPairingUserInput", e);
        } catch (IllegalAccessException e) {
            Log.e("MclDroidJava", "Failed to cancelPairingUserInput", e);
        }
        return result;
    }

    /**
     * Confirms the pairing through the hidden setPairingConfirmation(true) and returns the
     * platform's answer, or false after a logged reflection failure.
     */
    private boolean setPairingConfirmationTrue() {
        Boolean result = false;
        try {
            final Method setPairingConfirmation = mBluetoothDevice.getClass().getMethod("setPairingConfirmation", boolean.class);

            result = (Boolean) setPairingConfirmation.invoke(mBluetoothDevice, true);
            Log.e("MclDroidJava-BT", "setPairingConfirmation:true");
        } catch (NoSuchMethodException e) {
            Log.e("MclDroidJava", "Failed to setPairingConfirmation", e);
        } catch (InvocationTargetException e) {
            Log.e("MclDroidJava", "Failed to setPairingConfirmation", e);
        } catch (IllegalAccessException e) {
            Log.e("MclDroidJava", "Failed to setPairingConfirmation", e);
        }
        return result;
    }
}
