/*
 * Runs a command-and-response link with an Opticon-style barcode scanner over the streams of an
 * IDevice, and passes decoded barcodes to a ScanOpticonEventListener. start() opens the streams
 * and starts two threads: a Watcher thread that enforces timeouts and a DataRecvThread that reads
 * and parses incoming frames. Outgoing commands are framed as 0x1B, the command bytes and CR, and
 * are written through the receive thread. sendPacket blocks on a shared CommandResponse until the
 * receive thread reports ACK, NAK or parameter data, or until the Watcher reports TIME_OUT. Call
 * start() before sending anything, and call stop() to release the threads and streams.
 */
package com.ellevio.lib.dev.barcode.protocol;

import android.os.SystemClock;

import com.ellevio.lib.dev.barcode.opticon.OpticonCommand;
import com.ellevio.lib.dev.barcode.opticon.type.OpticonBarcodeType;
import com.ellevio.lib.dev.event.ScanOpticonEventListener;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.comm.IDevice;
import com.ellevio.lib.util.HexDump;
import com.ellevio.lib.util.SysUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;

@SuppressWarnings("unused")
public class ProtocolOpticon {

    private static final String TAG = "ProtocolOpticon";
    private static final boolean DEBUG = true;

    /**
     * Charset used to turn the raw bytes of a barcode frame into the String given to the listener,
     * unless setCharSetName replaces it.
     */
    private static final String DEFAULT_CHARSET = "GB18030";

    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    private static final byte CR = 0x0D;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;

    /**
     * Milliseconds a blocking sendPacket waits before the Watcher reports TIME_OUT.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    private int timeout = DEFAULT_TIMEOUT;

    private ScanOpticonEventListener mListener;
    private IDevice mDevice;
    private InputStream mReader;
    private OutputStream mWriter;

    private DataRecvThread mRecvThread;
    /**
     * Holds the state of the single outstanding request that sendPacket waits on and that the
     * receive thread and the Watcher complete; it exists only between start() and stop().
     */
    private CommandResponse mCommandResponse;

    private Watcher mWatcher;
    /**
     * SystemClock.elapsedRealtime() value taken when a request was sent; 0 means no request is
     * being timed.
     */
    private long watchingTime = 0;

    /**
     * Cleared whenever an STX barcode frame is parsed; otherwise changed only through setDecoding.
     */
    private boolean decoding;
    private String CharSetName;


    /**
     * Only stores the device and listener; the streams and threads are not created until start().
     */
    public ProtocolOpticon(IDevice device, ScanOpticonEventListener listener) throws IOException {
        mListener = listener;
        mDevice = device;

        mRecvThread = null;
        mCommandResponse = null;
        mWatcher = null;

        decoding = false;
        CharSetName = DEFAULT_CHARSET;
    }


    /**
     * The CommandResponse and the Watcher must exist before the receive thread starts, because the
     * first frame it parses may already call into them.
     */
    public void start() {
        ATLog.i(TAG, "INFO. Start Opticon Protocol");

        mReader = mDevice.getInputStream();
        mWriter = mDevice.getOutputStream();
        mCommandResponse = new CommandResponse();
        mWatcher = new Watcher();
        mWatcher.start();

        mRecvThread = new DataRecvThread();
        mRecvThread.start();
    }

    /**
     * Stops the Watcher first, then the reader thread, then releases any caller blocked in
     * sendPacket, so that no timeout or frame can complete a request after it has been cancelled.
     */
    public void stop() {
        ATLog.i(TAG, "INFO. Stop Opticon Protocol");

        if (mWatcher != null) {
            mWatcher.cancel();
            mWatcher = null;
        }

        if (mRecvThread != null) {
            mRecvThread.cancel();
            mRecvThread = null;
        }

        // Wakes any thread blocked in sendPacket; that call then sees whatever response command
        // was last set (usually UNKNOWN) instead of hanging forever.
        if (mCommandResponse != null) {
            mCommandResponse.cancel();
            mCommandResponse = null;
        }

        if (mWriter != null) {
            try {
                mWriter.flush();
                mWriter.close();
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
            mWriter = null;
        }

        if (mReader != null) {
            try {
                mReader.close();
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
            mReader = null;
        }
    }

    public boolean getIsDecodeing() {
        synchronized (this) {
            return decoding;
        }
    }

    public void setDecoding(boolean decoding) {
        synchronized (this) {
            this.decoding = decoding;
        }
    }

    public String getCharSetName() {
        synchronized (this) {
            return CharSetName;
        }
    }

    /**
     * Returns false and keeps the previous charset when the name is not supported; per
     * Charset.isSupported, a null or illegal name throws instead of returning false.
     */
    public boolean setCharSetName(String charsetName) {
        if (!Charset.isSupported(charsetName)) {
            ATLog.e(TAG, String.format(Locale.US, "%s is not supported!", charsetName));
            return false;
        }

        CharSetName = charsetName;
        return true;
    }


    /**
     * Marks the command as the pending request, so the next reply is matched against it, but does
     * not wait for that reply; it always returns true, and write errors are only printed.
     */
    public synchronized boolean postPacket(OpticonCommand command) {
        byte[] packet = command.toBytes();
        mCommandResponse.setReqCommand(command);
        // Two extra bytes hold the 0x1B prefix and the CR terminator; for example, a 3-byte
        // command becomes 5 bytes on the wire.
        ByteBuffer buffer = ByteBuffer.allocate(packet.length + 2);
        buffer.put((byte) 0x1B);

        if(packet != null) {
            buffer.put(packet);
        }

        buffer.put(CR);

        packet = buffer.array();
        try {
            mRecvThread.write(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Frames and writes raw bytes without touching the pending request; sendPacket calls this
     * after it has already set the request command.
     */
    public synchronized boolean postPacket(byte[] cmd) {

        ByteBuffer buffer = ByteBuffer.allocate(cmd.length + 2);

        buffer.put((byte) 0x1B);

        if(cmd != null) {
            buffer.put(cmd);
        }

        buffer.put(CR);

        byte[] packet = buffer.array();
        try {
            mRecvThread.write(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }


    public synchronized boolean sendPacket(OpticonCommand command) {
        final byte[] cmd = command.toBytes();
        return sendPacket(command, cmd, null);
    }

    public synchronized boolean sendPacket(OpticonCommand command, ByteArrayOutputStream response) {
        final byte[] cmd = command.toBytes();
        return sendPacket(command, cmd, response);
    }

    /**
     * Raw byte commands are registered as PARAM_REQUEST, so a CR-terminated reply is stored as
     * parameter data rather than being logged as unknown.
     */
    public synchronized boolean sendPacket(byte[] cmd) {
        return sendPacket(OpticonCommand.PARAM_REQUEST, cmd, null);
    }

    /**
     * Registers the request, writes it, starts the timeout clock and blocks until the receive
     * thread, the Watcher or stop() releases the waiter. It returns false on NAK, on most
     * timeouts, or if copying the reply fails; otherwise it returns true and, when response is
     * given and data arrived, replaces the contents of response with that data.
     */
    public synchronized boolean sendPacket(OpticonCommand command, byte[] cmd, ByteArrayOutputStream response) {

        // Keeps a local reference so that the wait and the result checks use the same object even
        // if stop() clears the field meanwhile.
        final CommandResponse commandResponse = mCommandResponse;
        commandResponse.setReqCommand(command);

        postPacket(cmd);

        // The clock starts only after the bytes are written, so write time is not counted against
        // the timeout.
        watchStart();
        ATLog.e(TAG, "+ waitResponse");
        commandResponse.waitResponse();
        ATLog.e(TAG, "- waitResponse");

        // A null response command is treated as UNKNOWN so that the switch below cannot fail on
        // null.
        OpticonCommand result = commandResponse.getResCommand();
        if (result == null) {
            result = OpticonCommand.UNKNOWN;
        }

        switch (result) {
            case TIME_OUT:
                ATLog.e(TAG, String.format(Locale.US, "ERROR. Failed to send packet (%s,  [%s]) - Timeout", command.toString(), HexDump.dump(cmd)));

                if(cmd == OpticonCommand.TRANSMIT_SW_VERSION.toBytes()) {
                    ATLog.e(TAG, "ACK is disabled??");
                } else {
                    return false;
                }

                break;

            case RECV_NAK:
                ATLog.e(TAG, String.format(Locale.US, "ERROR. Failed to send packet (%s,  [%s]) - response NAK", command.toString(), HexDump.dump(cmd)));
                return false;

            case RECV_ACK:
                break;

            // Reached when the waiter was released by cancel() or by unexpected data; the response
            // command is then still UNKNOWN from setReqCommand, and the call still counts as
            // success.
            default :
                ATLog.e(TAG, "resCmd : " + result.toString());
                break;
        }

        // For a PARAM_REQUEST the data is the parameter text received before the ACK; for other
        // commands that are acknowledged it is the single ACK byte.
        if(response != null) {
            if(commandResponse.isResData()) {

                response.reset();

                try {
                    response.write(commandResponse.getResData());
                    response.flush();
                } catch (IOException e) {
                    ATLog.e(TAG, String.format(Locale.US, "ERROR. Failed to send packet [%s]", HexDump.dump(cmd)));
                    return false;
                }
            }
        }

        return true;
    }

    public synchronized int getTimeout() {
        return timeout;
    }

    /**
     * A value of 0 or less makes the Watcher stop timing without ever reporting TIME_OUT, so the
     * caller waits until a reply or stop().
     */
    public synchronized void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private void watchStart() {
        ATLog.d(TAG, "DEBUG. Watching Start!!!");
        watchingTime = SystemClock.elapsedRealtime();
    }

    private void watchReset() {
        ATLog.d(TAG, "DEBUG. Watching Reset!!!");
        watchingTime = 0;
    }

    /**
     * Works because elapsedRealtime() is positive once the device has booted, so any started watch
     * is above 0.
     */
    private boolean isWatching() {
        return watchingTime > 0;
    }

    private long watchElapsed() {
        return (SystemClock.elapsedRealtime() - watchingTime);
    }

    /**
     * Owns the read side of the link: it polls the input stream, collects bytes in one 4096-byte
     * buffer and takes complete frames off the front of that buffer. It also serialises writes to
     * the output stream.
     */
    private class DataRecvThread extends Thread {

        private static final int MAX_BUFFER_SIZE = 4096;
        private boolean isAliveThread = false;

        public DataRecvThread() {
        }

        /**
         * Synchronised on this thread object so that two writes never interleave; the exception is
         * logged and rethrown to the caller.
         */
        public synchronized void write(byte[] data) throws IOException {

            try {
                if (mWriter != null) {
                    if (DEBUG) {
                        ATLog.d(TAG, String.format(Locale.US, "SEND. [%s]", HexDump.dump(data)));
                    }
                    mWriter.write(data);
                }
            } catch (IOException e) {
                ATLog.e(TAG, "ERROR. Failed to write send data", e);
                throw e;
            }
        }

        /**
         * Closes the streams to end the read loop and then waits for the thread to finish, so no
         * frame is parsed after cancel returns.
         */
        public synchronized void cancel() {
            stopThread();

            if (isAlive() && (mReader != null || mWriter != null)) {
                try {
                    this.join();
                } catch (Exception e) {
                    ATLog.e(TAG, "ERROR. Failed to join data receive thread.", e);
                }
            }

            ATLog.i(TAG, "INFO. Cancel data receive thread");
        }

        /**
         * Closing the streams as well as clearing the flag makes any read that is in progress
         * fail, and the loop then ends.
         */
        private void stopThread() {
            isAliveThread = false;

            try {
                if (mReader != null) {
                    mReader.close();
                }
            } catch (Exception e) {
                ATLog.e(TAG, "ERROR. Failed to close input stream.", e);
            }

            try {
                if (mWriter != null) {
                    mWriter.close();
                }
            } catch (Exception e) {
                ATLog.e(TAG, "ERROR. Failed to close output stream.", e);
            }
        }

        @Override
        public void run() {
            ATLog.i(TAG, "INFO. Start data receive thread");

            byte[] buffer = new byte[MAX_BUFFER_SIZE];
            int totalReceiveBytes = 0;

            isAliveThread = true;

            while (isAliveThread) {
                try {
                    // Polling available() every 10 ms avoids blocking in read, so the loop
                    // rechecks isAliveThread at least that often.
                    if (mReader.available() == 0) {
                        SysUtil.sleep(10);
                        continue;
                    }

                    // New bytes are appended after the bytes not yet parsed, which Analyze has
                    // already shifted to the start of the buffer.
                    int recv = mReader.read(buffer, totalReceiveBytes, buffer.length - totalReceiveBytes);
                    if (DEBUG) {
                        ATLog.d(TAG, String.format(Locale.US, "RECV. [%s] - [%d, %d]",
                                HexDump.dump(buffer, totalReceiveBytes, recv), recv, totalReceiveBytes));
                    }

                    if (recv > 0) {
                        totalReceiveBytes += recv;
                        // One read may bring several frames, for example an ACK byte followed by a
                        // barcode frame, so parsing repeats until only a partial frame is left.
                        while (isAnalyzable(buffer, totalReceiveBytes)) {
                            totalReceiveBytes = Analyze(buffer, totalReceiveBytes);
                            ATLog.d(TAG, "Analyze, totalReceiveBytes :" + totalReceiveBytes);
                        }
                    }
                } catch (Exception e) {
                    ATLog.e(TAG, "ERROR. Failed to receive data...", e);
                    stopThread();
                }
            }

            ATLog.i(TAG, "INFO. Stop data receive thread");
        }


        /**
         * Decides from the first byte whether the buffer holds at least one complete frame: a full
         * STX frame, a single ACK or NAK byte, or any run that contains a CR.
         */
        private boolean isAnalyzable(byte[] buffer, int receiveBytes) {
            if (receiveBytes < 1) {
                return false;
            }

            switch (buffer[0]) {
                case STX:
                    // STX is followed by a 6-digit decimal data length
                    if (receiveBytes < 7) {
                        return false;
                    } else {
                        int expectedReceiveBytes = parseDataLength(buffer);
                        if (expectedReceiveBytes < 0) {
                            // let Analyze() drop the malformed header
                            return true;
                        }
                        // A barcode frame is STX, 6 length digits, the data, a symbology byte and
                        // one more trailing byte; for a length of 12 that is 12 + 9 = 21 bytes.
                        if (receiveBytes < expectedReceiveBytes + 9) {
                            return false;
                        }

                        return true;
                    }

                case ACK:
                case NAK:
                    return true;

                default:
                    // Only a CR-terminated run counts as complete here, so a partial line of
                    // parameter data waits for more bytes.
                    if (receiveBytes > 1) {
                        for (int i = 0; i < receiveBytes; i++) {
                            if (buffer[i] == CR) {
                                return true;
                            }
                        }
                    }
                    return false;
            }
        }

        /**
         * Parses the frame at the start of the buffer, reports it to the listener or to the
         * CommandResponse, moves the leftover bytes to index 0 and returns how many remain.
         */
        private int Analyze(byte[] buffer, int receiveBytes) {
            int totalReceiveBytes;
            int receiveDataPos = 0;

            ByteBuffer input = ByteBuffer.wrap(buffer, 0, receiveBytes);
            byte header = input.get();

            switch (header) {
                case STX:

                    int dataLength = parseDataLength(buffer);
                    if (dataLength < 0) {
                        ATLog.e(TAG, String.format(Locale.US, "ERROR. Invalid data length [%s]", HexDump.dump(buffer, 0, 7)));
                        // Dropping only the STX byte lets parsing resume at the next byte instead
                        // of discarding a whole guessed length.
                        totalReceiveBytes = 1;
                        break;
                    }

                    synchronized (this) {
                        decoding = false;
                    }

                    // 6-digit data length
                    byte[] data = new byte[6];
                    // Counts the STX byte and the 6 length digits, so position 7 is where the
                    // barcode data starts.
                    int dataPos = data.length + 1;
                    input.get(data);

                    // barcode data
                    data = new byte[dataLength];
                    dataPos += data.length;
                    input.get(data);

                    // symbology ID
                    dataPos += 1;
                    byte symbologyID = 0;
                    symbologyID = input.get();

                    // For a length of 5: 7 + 5 = 12, plus the symbology byte gives 13, plus one
                    // more gives 14 consumed, which matches the length + 9 rule in isAnalyzable.
                    totalReceiveBytes = dataPos + 1;

                    OpticonBarcodeType type = OpticonBarcodeType.valueOf(symbologyID);
                    // Stays empty if the charset cannot decode, so the listener still receives a
                    // non-null string.
                    String barcodeData = "";
                    try {

                        barcodeData = new String(data, CharSetName);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    mListener.onDecodeEvent(type, 'x', barcodeData);
                    break;

                case ACK:
                    // An ACK ends the timeout clock; for a PARAM_REQUEST the data stored earlier
                    // is kept, and for other commands the ACK byte itself becomes the response
                    // data.
                    totalReceiveBytes = receiveDataPos = 1;
                    watchReset();
                    if(mCommandResponse.reqCmd == OpticonCommand.PARAM_REQUEST) {
                        mCommandResponse.setResponse(OpticonCommand.RECV_ACK);
                    } else {
                        byte[] receiveData = new byte[receiveDataPos];
                        System.arraycopy(buffer, 0, receiveData, 0, receiveDataPos);
                        mCommandResponse.setResponse(OpticonCommand.RECV_ACK, receiveData);
                    }

                    break;

                // A NAK ends the timeout clock and releases the waiter with RECV_NAK, which makes
                // sendPacket return false.
                case NAK:
                    totalReceiveBytes = receiveDataPos = 1;
                    watchReset();

                    byte[] receiveData = new byte[receiveDataPos];
                    System.arraycopy(buffer, 0, receiveData, 0, receiveDataPos);

                    mCommandResponse.setResponse(OpticonCommand.RECV_NAK, receiveData);
                    break;

                default:
                    // isAnalyzable has already found a CR, so receiveDataPos ends at least at 1
                    // and the line is consumed up to and including that CR.
                    for(int i = 0; i < receiveBytes; i++) {
                        if (buffer[i] == CR) {
                            receiveDataPos = i + 1;
                            break;
                        }
                    }

                    totalReceiveBytes = 0 + receiveDataPos;
                    if (mCommandResponse.reqCmd == OpticonCommand.PARAM_REQUEST) {

                        ATLog.d(TAG, "received param data");
                        // The length excludes the CR, so a reply such as "ABC" plus CR stores the
                        // 3 bytes "ABC".
                        byte[] params = new byte[receiveDataPos - 1];
                        System.arraycopy(buffer, 0, params, 0, params.length);

                        if (DEBUG) {
                            ATLog.d(TAG, String.format(Locale.US, "PARAM. [%s]", HexDump.dump(params, 0, params.length)));
                        }

                        // A null response command stores the data without waking the waiter; the
                        // ACK that follows then releases sendPacket with this data still in place.
                        mCommandResponse.setResponse(null, params);

                    } else {

                        ATLog.e(TAG, String.format(Locale.US, "!!!!! Unknown data received [%s] !!!!!", HexDump.dump(buffer, 0, receiveBytes)));
                        // A line that arrives while no parameter request is pending releases any
                        // waiter, whose result then stays UNKNOWN.
                        mCommandResponse.cancel();
                    }
                    break;
            }

            // shift the unprocessed bytes to the start of the buffer
            if (totalReceiveBytes > 0 && receiveBytes - totalReceiveBytes > 0) {
                System.arraycopy(buffer, totalReceiveBytes, buffer, 0, receiveBytes - totalReceiveBytes);
            }

            // For example, 20 bytes buffered and a 14-byte frame consumed leaves 6 bytes, now at
            // indexes 0 to 5.
            return receiveBytes - totalReceiveBytes;
        }

        /**
         * Reads buffer[1..6] as a decimal number, so "000012" gives 12. It returns -1 for any
         * non-digit or when the whole frame, length + 9, would not fit in the 4096-byte buffer.
         */
        private int parseDataLength(byte[] buffer) {
            int length = 0;
            for (int i = 1; i <= 6; i++) {
                byte b = buffer[i];
                if (b < '0' || b > '9') {
                    return -1;
                }
                length = length * 10 + (b - '0');
            }
            return (length + 9 <= MAX_BUFFER_SIZE) ? length : -1;
        }

        private void addPacketChecksum(ByteBuffer input) {

        }


        private boolean validatePacketChecksum(ByteBuffer input, short checksumPos) {
            return true;
        }
    }

    /**
     * The rendezvous between the thread blocked in sendPacket and the threads that complete a
     * request. isWaitResponse is true from setReqCommand until a non-null response command or
     * cancel() clears it and wakes the waiter.
     */
    private class CommandResponse {
        private OpticonCommand reqCmd;
        private OpticonCommand resCmd;
        private byte[] resData;
        private boolean isWaitResponse;

        public CommandResponse() {
            reqCmd = OpticonCommand.UNKNOWN;
            resCmd = OpticonCommand.UNKNOWN;
            resData = null;
            setIsWaitResponse(false, "CommandResponse");
        }


        /**
         * Clears the previous reply so that a stale response command or stale data cannot be taken
         * as the answer to this request.
         */
        public void setReqCommand(OpticonCommand reqCmd) {
            this.reqCmd = reqCmd;
            this.resCmd = OpticonCommand.UNKNOWN;
            this.resData = null;
            setIsWaitResponse(true, "setReqCommand");
        }

        public OpticonCommand getReqCommand() {
            return reqCmd;
        }

        /**
         * Loops on the flag so a spurious wakeup does not return early; an interrupt ends the wait
         * with whatever response is current.
         */
        public void waitResponse() {
            try {
                ATLog.i(TAG, "INFO. waitResponse()");

                synchronized (this) {
                    while (isWaitResponse) {
                        this.wait();
                    }
                }

            } catch (InterruptedException e) {
                ATLog.e(TAG, "ERROR. Fialed to wait " + reqCmd + " command response", e);
            }
        }


        /**
         * Ignored when no request is pending, so a late ACK or timeout cannot affect a request
         * that is already finished. A null command records nothing that releases the waiter.
         */
        public void setResponse(OpticonCommand resCmd) {
            if (isWaitResponse) {
                this.resCmd = resCmd;
                if (resCmd != null) {
                    setIsWaitResponse(false, "setResponse");
                    synchronized (this) {
                        this.notifyAll();
                    }
                }
            } else {
                ATLog.e(TAG, "ERROR. Failed to setResponse(" + resCmd + ")");
            }
        }

        public void setResponse(byte[] resData) {
            setResponse(null, resData);
        }

        /**
         * Data is stored even when resCmd is null, but only a non-null command clears the flag and
         * notifies the waiter.
         */
        public void setResponse(OpticonCommand resCmd, byte[] resData) {
            if (isWaitResponse) {

                this.resCmd = resCmd;

                if(resData != null) {
                    this.resData = resData;
                    if(resData.length == 7) {
                        String symbologyIDAndStatus = new String(resData);
                    }

                } else {
                    this.resData = null;
                }

                if (resCmd != null) {

                    setIsWaitResponse(false, "setResponse 2");
                    synchronized (this) {
                        this.notifyAll();
                    }
                }
            } else {
                ATLog.e(TAG, "ERROR. Failed to setResponse(" + resCmd + ")");
            }
        }


        /**
         * Releases the waiter without setting a response command, so the caller sees whatever
         * setReqCommand or a later setResponse left there.
         */
        public void cancel() {
            if (isWaitResponse) {
                setIsWaitResponse(false, "cancel");
                synchronized (this) {
                    this.notifyAll();
                }
            }
        }

        public synchronized boolean isWait() {
            return isWaitResponse;
        }

        public synchronized OpticonCommand getResCommand() {
            return this.resCmd;
        }

        public synchronized byte[] getResData() {
            return this.resData;
        }

        public synchronized boolean isResData() {
            return (this.resData != null) ? true : false;
        }

        private void setIsWaitResponse(boolean isWaitResponse, String calledFrom) {
            this.isWaitResponse = isWaitResponse;
        }
    }

    /**
     * Checks every 500 ms whether a timed request has run past timeout, so a timeout is reported
     * up to about half a second late; with 3000 ms it fires between about 3000 and 3500 ms.
     */
    private class Watcher extends Thread {

        private static final long WATCHER_SLEEP_TIME = 500;

        @Override
        public void run() {
            ATLog.d(TAG, "DEBUG. Start Watching Thread");
            do {
                try {
                    Thread.sleep(WATCHER_SLEEP_TIME);
                } catch (InterruptedException e) {
                    // cancel() interrupts the thread to stop watching
                    return;
                }

                if (isWatching()) {
                    long elapsed = watchElapsed();
                    ATLog.d(TAG, "DEBUG. Watching [" + elapsed + ", " + timeout + "]");
                    if (elapsed > timeout) {
                        // The watch is reset even when timeout is 0 or less, so timing stops
                        // without releasing the waiter.
                        if (timeout > 0) {
                            mCommandResponse.setResponse(OpticonCommand.TIME_OUT);
                        }

                        watchReset();
                    }
                }
            } while (true);
        }

        /**
         * Interrupting the sleep makes run() return at once instead of finishing its 500 ms pause.
         */
        public void cancel() {
            interrupt();
            ATLog.i(TAG, "INFO. Stop Watching Thread");
        }
    }
}
