/*
 * Base class for aux devices, shared by the Bluetooth, socket, file and serial subclasses. Each
 * device keeps its type, address parameter and charset, plus a byte buffer that readers fill with
 * appendToBuffer and callers drain as text with consumeBuffer. A public abort flag lets another
 * thread stop a read loop. The synchronized instruction methods allow one running instruction per
 * device: set it before use and clear it with the same instance afterwards. Subclasses supply
 * opening, writing, reading and closing.
 */
package com.evdazo.android.common.util.device;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclDynamicVariable;
import com.evdazo.android.common.util.AbstractInstruction;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractAux {
    /**
     * Stays the platform default unless the constructor gets a charset name.
     */
    private Charset deviceCharset = Charset.defaultCharset();
    /**
     * Bytes are kept in arrival order; consumeBuffer removes them from the front.
     */
    private ArrayList<Byte> internalBuffer = new ArrayList<Byte>();
    /**
     * Set by abort(); the shown reader resets it to false when a read starts and returns null once
     * it is seen true.
     */
    public AtomicBoolean aborted = new AtomicBoolean(false);
    private AUX_TYPE deviceType;
    private String param;
    private AbstractInstruction instruction; // The instruction which is running on this device.


    /**
     * Sets the current running instruction for this device.
     * @param instruction
     * @throws RuntimeException when the device is already running another instruction.
     */
    public synchronized void setRunningInstruction(AbstractInstruction instruction) {
        // A second instruction cannot be set until the first is cleared, even if it is the same
        // instance.
        if (this.instruction != null) {
            throw new RuntimeException("Device is busy");
        }

        this.instruction = instruction;
    }

    /**
     * Clears the currently running instruction from this device.
     * @param instruction
     */
    public synchronized void clearRunningInstruction(AbstractInstruction instruction) {
        if (this.instruction == null) {
            throw new IllegalStateException("Cannot clear running instruction on a device running nothing");
        }

        // Compared with equals, so clearing with null or a different instruction throws and leaves
        // the running one in place.
        if (!this.instruction.equals(instruction)) {
            throw new IllegalArgumentException("Cannot clear running instruction on a device with the wrong instruction");
        }

        this.instruction = null;
    }

    /**
     * Tests that the intruction given is running on this device.
     * @param instruction The instruction to test that we are the current running instruction
     * @return true if the current running instruction is the one given.
     */
    public synchronized boolean isCurrentlyRunning(AbstractInstruction instruction) {
        // The argument's equals is called, so a null argument throws NullPointerException.
        return instruction.equals(this.instruction);
    }



    /**
     * COM1 to COM9 all map to SerialAux in AuxRepository.makeAux.
     */
    public enum AUX_TYPE {COM1, COM2, COM3, COM4, COM5, COM6, COM7, COM8, COM9, SOCKET, BTVCOMM, FILE}

    public enum OPEN_RESULT {
        ALREADY_OPEN(true),
        NEW(true),
        FAIL(false);

        /**
         * True for ALREADY_OPEN and NEW, false for FAIL.
         */
        private boolean isOpen = false;

        OPEN_RESULT(boolean isOpen)
        {
            this.isOpen = isOpen;
        }

        public boolean isOpen()
        {
            return  isOpen;
        }
    }

    public AbstractAux(AUX_TYPE deviceType, String param, String charsetStrings)
    {
        this.deviceType = deviceType;
        this.param = param;
        // An unknown charset name makes Charset.forName throw, so construction fails.
        if(charsetStrings != null) {
            deviceCharset = mapCharset(charsetStrings);
        }
    }


    private Charset mapCharset(String charsetStrings) {
        // The match ignores case; every other name goes to Charset.forName unchanged.
        if (charsetStrings.equalsIgnoreCase("ANSI")) {
            charsetStrings = "CP1252"; //ANSI is mapped to CP1252
        }
        return Charset.forName(charsetStrings);
    }

    public abstract void startReading(Context context, String start, String stop, MclDynamicVariable variable, int maxLength, DataReceiveListener receiveListener) throws IOException;


    public void appendToBuffer(byte[] bytes) {
       for (byte b : bytes) {
            internalBuffer.add(b);
       }
    }

    public void appendToBuffer(byte b) {
        internalBuffer.add(b);
    }

    public void clearBuffer(){
        internalBuffer.clear();
    }


    public Charset getCharset() {
        return deviceCharset;
    }

    public void abort() {
        Log.w("MclDroidJava","Aux connection abort() (current thread is:" + Thread.currentThread()+")",new RuntimeException("trace me... if you need to know."));
        aborted.set(true);
    }

    public abstract String getAddress();

    public abstract boolean open(Context context, int timeout) throws IOException;

    public abstract boolean isOpened();

    public abstract void write(byte[] bytes, int timeout) throws IOException;

    /**
     * Returns the live list, so readers can check its size while bytes arrive.
     */
    public ArrayList<Byte> getInternalBuffer() {
        return internalBuffer;
    }

    private byte[] getInternalBufferAsByteArray(int maxLength) {
        int i;

        byte resultBytes[];

        // With 10 buffered bytes and maxLength 4, the first 4 are removed and 6 stay. With
        // maxLength 0, or 4 bytes and maxLength 4, all of them are taken and the buffer is
        // emptied.
        if(maxLength > 0 && internalBuffer.size() > maxLength) {
            resultBytes = new byte[maxLength];

            for(i=0; i< maxLength; i++) {
                // Always takes index 0 so bytes leave in arrival order.
                resultBytes[i] = internalBuffer.remove(0);
            }
        } else {
            i=0;
            try {
                resultBytes = new byte[internalBuffer.size()];
                for (Byte internalByte : internalBuffer)
                    resultBytes[i++] = internalByte;
            } finally {
                // Clears the buffer even if copying throws.
                internalBuffer.clear();

            }
        }
        return resultBytes;
    }

    public String consumeBuffer(int maxLength){
        // Decoded with the charset chosen at construction.
        return new String(getInternalBufferAsByteArray(maxLength), deviceCharset);
    }

    public AUX_TYPE getDeviceType() {
        return deviceType;
    }

    public abstract boolean close();

    public abstract void safeClose();

    public abstract void flush(Context context, int timeout) throws IOException;

    public abstract void setAddress(String address) throws InvalidAuxAddress;

    public abstract OutputStream getOutputStream() throws IOException;

    public String getParam() {
        return param;
    }

    /**
     * The base class always returns null.
     */
    public String extractData(byte[] aux_start, byte[] aux_end, boolean append_ending, int maxLen) {
        return null;
    }
}
