package com.evdazo.android.common.util.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evdazo.MclDynamicVariable;
import com.evdazo.listener.ActivityResultListener;
import com.evdazo.listener.ActivityResultProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bluetooth serial device addressed as "MAC;PIN"; the MAC may be given without separators or with
 * '.' separators.
 */
public class BlueToothAux extends AbstractAux implements ActivityResultListener {
    private String macAddress;
    private String pinCode;
    private BluetoothMclService bluetoothMclService;
    /**
     * Request code passed with the enable-Bluetooth intent to identify the result.
     */
    public static final int REQUEST_ENABLE_BT = 1238;

    private Context context;
    private final AtomicBoolean isBluetoothRejectedByUser = new AtomicBoolean(false);
    private BluetoothAdapter mBluetoothAdapter;
    private int timeout;



    public BlueToothAux(String srcParam, String charsetStrings) {
        super(AbstractAux.AUX_TYPE.BTVCOMM, srcParam, charsetStrings);

        // Null on devices without Bluetooth; setAddress then skips the device lookup.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        try {
            // An invalid address is only logged, leaving the service null, so open() then
            // returns false.
            setAddress(srcParam);
        } catch (InvalidAuxAddress invalidAuxAddress) {
            Log.e("MclDroidJava", srcParam + " is not a valid BT address");
        }

    }

    /**
     * Connects to the bluetooth device unless it is already connected.
     *
     * @param context The context used for the connection.
     * @param timeout The connection timeout in msec. -1 = no timeout.
     * @return true if the device is connected
     */
    @Override
    public boolean open(Context context, int timeout) {
        if(isOpened()) {
            return true;
        }

        this.context = context;
        this.timeout = timeout;

        if (bluetoothMclService == null) {
            return false;
        }

        // context and timeout are kept so write() can reconnect later with the same context.
        return bluetoothMclService.connect(context, timeout);
    }

    /**
     * Tests if the bluetooth device is connected.
     *
     * @return true if opened
     */
    @Override
    public boolean isOpened() {
        // state 3: connected
        return bluetoothMclService != null && bluetoothMclService.getState() == 3;
    }

    /**
     * Explicitly closes the underlying device.
     *
     * @return true if the underlying device was closed
     */
    @Override
    public boolean close() {
        // Returns true even when nothing was closed, so callers cannot tell whether a disconnect
        // happened.
        if(BluetoothAdapter.getDefaultAdapter() == null){
            return true;
        }

        if(bluetoothMclService == null) {
            return true;
        }

        synchronized (this) {
            Log.d("MclDroid-BT", "close", new RuntimeException("trace me"));
            bluetoothMclService.disconnect();

            return true;
        }
    }

    /**
     * Gets the bluetooth device address.
     *
     * @return the bluetooth device address with a semicolon chart as the separator
     */
    @Override
    public String getAddress() {
        // Example: MAC "00:11:22:33:44:55" with pin "1234" gives "00:11:22:33:44:55;1234"; missing
        // parts become empty strings.
        return (macAddress==null?"":macAddress) +';'+ (pinCode==null?"":pinCode);
    }

    /**
     * Sets the bluetooth device address. The address composed by the MAC and the pin code.
     *
     * @throws InvalidAuxAddress if the BT address provided is invalid
     */
    @Override
    public void setAddress(String btAddress) throws InvalidAuxAddress {
        // Null or empty input keeps the previous address and service unchanged.
        if(btAddress==null)return;
        if(btAddress.length()==0)return;
        BluetoothDevice device=null;
        String bt[] = btAddress.split(";");
        if(bt.length>0) {
            // need to verify the btAddress
            if(bt.length>1)pinCode=bt[1]; else pinCode=null;
            // Example: "001122aabbcc" becomes "00:11:22:AA:BB:CC"; "00.11.22.aa.bb.cc" also
            // becomes that after upper-casing and replacing dots.
            String mac = insertDoubleDotIfNeeded(bt[0]).toUpperCase(Locale.ENGLISH).replace('.',':');
            // On failure both parts are cleared, but an existing service for the previous device
            // is kept.
            if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                this.macAddress = null;
                pinCode=null;

                throw new InvalidAuxAddress(bt[0]);
            }
            macAddress=mac;
            try {
                if (mBluetoothAdapter != null) {
                    device = mBluetoothAdapter.getRemoteDevice(macAddress);
                }
            } catch(IllegalArgumentException e) {
                throw new InvalidAuxAddress(bt[0]);
            }
        }

        if(device!=null) {
            bluetoothMclService = new BluetoothMclService(device, pinCode);
        }

    }

    /**
     * @return The MAC Address part of the Aux Address
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * @return The Pin Code part of the Aux Address
     */
    public String getPinCode() {
        return pinCode;
    }

    @Override
    public void startReading(Context context, String start, String stop, MclDynamicVariable variable, int maxLength, DataReceiveListener receiveListener) throws IOException {
        new BluetoothAuxReader(context, start, stop, variable, maxLength, receiveListener, this).run();
    }

    private String insertDoubleDotIfNeeded(String mac) {
        // Only a 12-character string without ':' is split into pairs; other forms pass through for
        // validation.
        if(mac != null && mac.length() == 12  && mac.indexOf(":") == -1) {
            return mac.substring(0, 2) + ":"+
                    mac.substring(2, 4) +":" +
                    mac.substring(4, 6) +":" +
                    mac.substring(6, 8) + ":" +
                    mac.substring(8, 10)+":" +
                    mac.substring(10);
        } else {
            return mac;
        }
    }

    /**
     * This function writes a byte array to the bluetooth device.
     *
     * @param bytes the byte array to send to the bluetooth device
     * @param timeout The connection timeout in msec. -1 = no timeout.
     * @throws IOException
     */
    @Override
    public void write(byte[] bytes, int timeout) throws IOException {
        if(BluetoothAdapter.getDefaultAdapter() == null){
            throw new IOException("Bluetooth not supported on this device");
        }

        if (!(context instanceof ActivityResultProvider)) {
            throw new IOException("Bluetooth not enabled on this device");
        }

        // Blocks on the enable request until the user answers, through onActivityResult.
        Boolean enableState = enableBlueToothIfRequired((ActivityResultProvider)context);
        if(!enableState) {
            throw new IOException("Bluetooth not supported on this device");
        }




        // The device must already be connected, so the reconnect branch for state 0 below runs
        // only if the state changes between these two checks.
        if(!isOpened()) throw new IOException("not Opened");

        if(bluetoothMclService != null)
        {
            // state 3: connected, state 0: none
            if(bluetoothMclService.getState() == 3)
            {
                bluetoothMclService.write(bytes);
            }
            else if (bluetoothMclService.getState() == 0)
            {
                if(bluetoothMclService.connect(this.context, timeout))
                {
                    bluetoothMclService.write(bytes);
                }
                else
                {
                    throw new IOException("Cannot connect");
                }
            }
        }
    }

    @Override
    public void abort() {
        if (bluetoothMclService != null) {
            Log.d("MclDroid-BT", "abort !!!",new RuntimeException("trace me"));
            bluetoothMclService.disconnect();
        }

        super.abort();
    }

    @Override
    public void flush(Context context, int timeout) throws IOException {
        clearBuffer();
    }

    @Override
    public void safeClose() {
        if (bluetoothMclService != null) {
            Log.d("MclDroidJava-BT", "SAFE CLOSE BT CONNECTION", new RuntimeException("trace"));
            bluetoothMclService.disconnect();
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if(bluetoothMclService == null){
            throw new IOException("Device not connected. Failed to get an outpustream");
        }

        // state 3: connected
        if(bluetoothMclService.getState() != 3){
            throw new IOException("Device not connected. Failed to get an outpustream");
        }

        return bluetoothMclService.getOutputStream();
    }

    /**
     * tests to see if the bluetooth support exists and, if it is off, asks the user to turn it on
     *
     * @param activityResultProvider
     *            the activity to callback again with the result.
     * @return true if bluetooth is enabled
     */
    private boolean enableBlueToothIfRequired(ActivityResultProvider activityResultProvider) {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        }

        if (mBluetoothAdapter.isEnabled()) {
            return true;
        }

        if (isBluetoothRejectedByUser.get()) {
            // BlueTooth is not enabled and the user already rejected turning it on
            return false;
        }

        // send event to enable BT on the device, will end up in onActivityResult()
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activityResultProvider.startExternalActivityAndWaitForResult(enableBtIntent,
                REQUEST_ENABLE_BT, this);

        // Relies on startExternalActivityAndWaitForResult having delivered the result before
        // returning.
        return !isBluetoothRejectedByUser.get();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel, is remembered and stops later
        // prompts.
        isBluetoothRejectedByUser.set((resultCode != Activity.RESULT_OK));
    }

    private class BluetoothAuxReader extends AbstractAuxReader {

        private BluetoothAuxReader(Context context, String startString, String endString, MclDynamicVariable variable, int maxLenght, DataReceiveListener dataReceiveListener, AbstractAux aux) {
            super(startString, endString, variable, maxLenght, dataReceiveListener, aux);

            // A failed connection is ignored here; run() then fails when reading from the service.
            open(context, -1);
        }

        /**
         * Starts the reading loop.
         *
         * @throws java.io.IOException
         */
        @Override
        public void run() throws IOException {
            try {
                readAndStore(bluetoothMclService.getInputStream());
            } finally {
                // The variable is released even when reading throws, so it must not be used after
                // run().
                if (var != null) var.Release();
            }
        }

        /**
         * Asynchronously aborts the reading loop.
         */
        @Override
        public void abort() {
            // Closing the connection unblocks a read waiting in readAndStore.
            bluetoothMclService.disconnect();
            Log.i("MclDroidJava-BT", "BluetoothAuxReader - Socket closed");
        }
    }
}
