/*
 * Connects as a client to a TCP port on localhost and can write an init sequence once per
 * connection. It then reads bytes one at a time and frames the data between STX and ETX. Each
 * complete frame goes, with the uptime at which its first byte arrived, to a handler on a separate
 * Looper thread. That handler batches frames and POSTs them to the configured URL, flushing when
 * the oldest frame reaches the age limit or the batch exceeds the size limit. The overridden start
 * must create the sender thread before the read loop runs. markAsStopped ends the loop, and the
 * loop's finally block tells the sender to quit its looper.
 */
package com.evdazo.android.comm.logservice;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.R;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.util.MclHttpClientFactory;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class TcpListenerThread extends Thread {


    private static final String TAG = "JMclLoggerServer";
    /**
     * Frame delimiters: STX opens a frame and ETX closes it.
     */
    byte chrSTX = 0x02;
    byte chrETX = 0x03;
    private int port;
    private int retryDelayInSec;
    private byte[] initSequence;
    private String logType;
    private String url;
    private String headers;
    private int maxBuffer;
    private int maxTime;
    /**
     * Set true in start and cleared by markAsStopped from another thread; the read loop checks it
     * on every pass.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private HttpSenderThread httpSenderThread;
    private HttpSenderThreadHandler httpSenderThreadHandler;
    /**
     * Monitor used only for the timed retry wait; nothing notifies it, so the wait ends on timeout
     * or interrupt.
     */
    private final Object[] WAIT = new Object[0];

    public TcpListenerThread(int portNumber, int retryDelayInSec, byte[] initSequence, String logType,
                             String headers, int maxBuffer, int maxTime, String fwdUrl) {
        super("LogListener-" + logType);
        this.port = portNumber;
        this.retryDelayInSec = retryDelayInSec;
        this.initSequence = initSequence;
        this.logType = logType;
        this.headers = headers;
        this.maxBuffer = maxBuffer;
        this.maxTime = maxTime;
        this.url = fwdUrl + "/send/";

        Log.d(TAG, "Create Tcp listener thread");
    }

    public void markAsStopped() {
        running.set(false);
        // The interrupt wakes a pending waitRetryDelay. The loop exits the next time it checks
        // running.
        interrupt();
    }

    @Override
    public void run() {
        // Data block
        byte[] txData = new byte[maxBuffer];
        // Uptime of the current frame's first byte, passed along so the sender can age the batch.
        long startTime = -1;
        int dataLength = 0;

        // Stream read state
        STREAM_STATE state = STREAM_STATE.OUT_TX;
        boolean initSequenceSent = false;

        Socket socket = null;
        Log.d(TAG, "Start Tcp listener thread loop");
        try {
            while (running.get()) {
                if (socket == null) {
                    socket = createSocket();
                }
                if (socket != null) {
                    // The init sequence is sent once per connection; after a failed send the
                    // socket is closed and a new connection is made on the next loop pass.
                    if (!initSequenceSent && (initSequence == null || initSequence.length == 0 || sendInitSequence(socket))) {
                        initSequenceSent = true;
                    } else if (!initSequenceSent) {
                        try {
                            socket.close();
                        } catch (IOException closeError) {
                            // Ignore
                        }
                        socket = null;
                    }
                    if (initSequenceSent) {
                        try {
                            // Start reception loop
                            int b = socket.getInputStream().read();
                            // End of stream means the peer closed. After the retry delay the init
                            // sequence is re-armed and a new socket is opened.
                            if (b == -1) {
                                waitRetryDelay();
                                initSequenceSent = false;
                                socket.close();
                                socket = null;
                            } else {
                                byte dtRead = (byte) b;
                                // A second STX inside a frame restarts it and discards the bytes
                                // collected so far.
                                if (dtRead == chrSTX) {
                                    // Start tracking data from the stream
                                    if (state == STREAM_STATE.OUT_TX) {
                                        //Change the state to IN_TX state so that next character will be appended.
                                        state = STREAM_STATE.IN_TX;
                                    } else {
                                        dataLength = 0;
                                    }
                                } else if (dtRead == chrETX) {
                                    // ETX outside a frame, or right after STX, forwards nothing.
                                    // The frame is copied out so txData can be reused for the next
                                    // one.
                                    if (state != STREAM_STATE.OUT_TX && dataLength > 0) {
                                        // Forward data on http channel
                                        byte[] bytes = new byte[dataLength];
                                        System.arraycopy(txData,0, bytes, 0, dataLength);
                                        Log.v(TAG, "Data:"+new String(bytes));
                                        Message msg = httpSenderThreadHandler.obtainMessage(R.id.tx,new TxWithTimestamp(bytes, startTime));
                                        msg.sendToTarget();
                                    }
                                    state = STREAM_STATE.OUT_TX;
                                    dataLength = 0;
                                } else if (state == STREAM_STATE.IN_TX) {
                                    // Store data
                                    txData[dataLength] = dtRead;
                                    if (dataLength == 0) {
                                        // Save the timestamp of the first received byte
                                        startTime = SystemClock.uptimeMillis();
                                    }
                                    dataLength++;

                                    // A frame that reaches maxBuffer bytes is dropped. With
                                    // maxBuffer 4096, the 4096th byte resets the state to OUT_TX,
                                    // so the rest of that frame and its ETX send nothing.
                                    if (dataLength >= maxBuffer) {
                                        state = STREAM_STATE.OUT_TX;
                                        dataLength = 0;
                                    }
                                } else {
                                    // Bytes outside a frame are logged and discarded.
                                    Log.v(TAG, "Ignoring:" + dtRead);
                                }
                            }
                        } catch (InterruptedIOException e) {
                            // Ignore
                        } catch (IOException e) {
                            waitRetryDelay();
                            initSequenceSent = false;
                            try {
                                socket.close();
                            } catch (IOException closeError) {
                                // Ignore
                            }
                            socket = null;
                        }
                    }
                }
            }
        } finally {
            // Stops the sender thread's looper whatever way the loop ended, including a runtime
            // exception.
            if (httpSenderThreadHandler != null) {
                Message msg = httpSenderThreadHandler.obtainMessage(R.id.terminate_send_logs);
                msg.sendToTarget();
            }
            Log.d(TAG, "End Tcp listener thread loop");
        }
    }

    /**
     * Writes the whole sequence in one call. On failure it waits the retry delay before returning
     * false.
     */
    private boolean sendInitSequence(Socket socket) {
        try {
            socket.getOutputStream().write(initSequence);
            return true;
        } catch (IOException e) {
            waitRetryDelay();
            return false;
        }

    }

    /**
     * Returns null after waiting the retry delay if the connection fails, and the loop tries again
     * on its next pass.
     */
    private Socket createSocket() {
        Socket socket = null;
        try {
            socket = new Socket(InetAddress.getByName("localhost"), port);
        } catch (IOException e) {
            waitRetryDelay();
        }
        return socket;
    }

    private void waitRetryDelay() {
        synchronized (WAIT) {
            try {
                // Waits retryDelayInSec seconds. An interrupt ends the wait early and only prints
                // the stack trace.
                WAIT.wait(retryDelayInSec * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getHandler blocks until the sender thread has built its handler, so run never starts while
     * httpSenderThreadHandler is null.
     */
    @Override
    public synchronized void start() {
        httpSenderThread = new HttpSenderThread(logType, maxTime * 1000, maxBuffer,url, headers);
        httpSenderThread.start();
        httpSenderThreadHandler = httpSenderThread.getHandler();

        running.set(true);
        super.start();
    }

    private static class HttpSenderThread extends Thread {

        private long maxAgeMs;

        private String logType;

        private long maxBufferSize;
        private String url;
        private String headers;
        /**
         * Released once run has created the handler on this thread, which lets getHandler hand it
         * to the listener thread.
         */
        private final CountDownLatch handlerInitLatch;
        private HttpSenderThreadHandler httpSenderThreadHandler;

        public HttpSenderThread(String logType, long maxAgeMs, long maxBufferSize, String url, String headers) {
            super("HttpSender-"+logType);
            this.maxAgeMs = maxAgeMs;
            this.maxBufferSize = maxBufferSize;
            this.logType = logType;
            this.url = url;
            this.headers = headers;
            handlerInitLatch = new CountDownLatch(1);
        }

        @Override
        public void run() {
            // Looper.prepare must come before the handler is created so the handler binds to this
            // thread's looper, not the caller's.
            Looper.prepare();
            httpSenderThreadHandler = new HttpSenderThreadHandler(maxAgeMs, maxBufferSize, logType, url, headers);
            handlerInitLatch.countDown();
            Looper.loop();
        }

        public HttpSenderThreadHandler getHandler() {
            try {
                // If the wait is interrupted, the method returns the field as it stands, which may
                // still be null.
                handlerInitLatch.await();
            } catch (InterruptedException e) {
                // Ignore
            }
            return httpSenderThreadHandler;
        }
    }

    /**
     * Runs on the sender thread's looper, so txList and bufferSize are only touched by one thread.
     * It batches frames and flushes them in one POST.
     */
    private static class HttpSenderThreadHandler extends Handler {

        private List<TxWithTimestamp> txList = new ArrayList<>();

        /**
         * Start time of the first frame in the current batch, on the SystemClock.uptimeMillis
         * clock that sendMessageAtTime uses.
         */
        private long oldestTimestamp;

        private int bufferSize = 0;

        /**
         * Cleared by the terminate message, after which every later message is ignored.
         */
        private boolean running = true;

        private long maxAgeMs;

        private long maxBufferSize;

        private String url;
        private String headers;
        private CloseableHttpClient httpClient;
        private String logType;

        public HttpSenderThreadHandler(long maxAgeMs, long maxBufferSize, String logType, String url, String headers) {
            this.maxAgeMs = maxAgeMs;
            this.maxBufferSize = maxBufferSize;
            this.logType = logType;
            this.url = url;
            this.headers = headers;
            httpClient = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
        }

        @Override
        public void handleMessage(Message msg) {
            if (!running) return;
            if (msg.what == R.id.tx) {
                TxWithTimestamp tx = (TxWithTimestamp) msg.obj;

                // The first frame of a batch schedules the flush. Example: maxAgeMs 2000, frame
                // started at 10000 and now is 10500: 12000 > 10450, so the flush is due at 12000.
                // A frame already older than the limit flushes at once.
                if (txList.size() == 0) {
                    oldestTimestamp = tx.startTime;
                    if (oldestTimestamp + maxAgeMs > SystemClock.uptimeMillis() - 50) {
                        Message sendMsg = obtainMessage(R.id.send_logs);
                        sendMessageAtTime(sendMsg, oldestTimestamp + maxAgeMs);
                    } else {
                        sendMessage(obtainMessage(R.id.send_logs));
                    }
                }
                txList.add(tx);
                bufferSize = bufferSize + tx.tx.length;
                // Going over maxBufferSize flushes immediately, without waiting for the age
                // deadline.
                if (bufferSize > maxBufferSize) {
                    obtainMessage(R.id.send_logs).sendToTarget();
                }
            } else if (msg.what == R.id.send_logs) {
                // Drops any other pending flush, so the next batch schedules its own deadline from
                // its first frame.
                removeMessages(R.id.send_logs);
                try {
                    postLogs(txList, bufferSize);
                } catch (Exception e) {
                    Log.e(TAG, "Error while sending logs:" + e.getMessage(), e);
                } finally {
                    // The batch is cleared whether or not the POST succeeded, so failed logs are
                    // not resent.
                    txList.clear();
                    bufferSize = 0;
                }
            } else if (msg.what == R.id.terminate_send_logs) {
                running = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // quitSafely, available from API 18, still delivers messages that are already
                    // due. Older versions quit at once.
                    getLooper().quitSafely();
                }else {
                    getLooper().quit();
                }
            }
            super.handleMessage(msg);
        }

        /**
         * Joins the frames in arrival order into one text/plain body. length must equal the sum of
         * the frame lengths, which bufferSize tracks.
         */
        void postLogs(List<TxWithTimestamp> txList, int length) {
            HttpPost postRequest = new HttpPost(url);
            // Configured headers are set first. Mcl-LogType is then added to identify the log
            // stream.
            applyHeaders(postRequest, CNHInstruction.headersFromString(headers));
            postRequest.addHeader("Mcl-LogType", logType);

            // Insert data in the buffer
            byte[] data = new byte[length];
            int ix = 0;
            for (TxWithTimestamp tx : txList) {
                System.arraycopy(tx.tx, 0, data, ix, tx.tx.length);
                ix += tx.tx.length;
            }
            // Write it in the post request
            postRequest.setEntity(new ByteArrayEntity(data, ContentType.TEXT_PLAIN));
            try {
                Log.v(TAG, "Sending:"+new String(data));
                // The response is closed without reading its body. I/O errors are logged and not
                // passed to handleMessage.
                CloseableHttpResponse response = httpClient.execute(postRequest);
                if (response != null) response.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while sending logs", e);
            }
        }

        /**
         * setHeader replaces any earlier value with the same name. A null or empty map leaves the
         * request unchanged.
         */
        private HttpRequest applyHeaders(HttpRequest request, Map<String, String> headers) {
            if (headers != null && headers.size() > 0) {
                for (String header : headers.keySet()) {
                    request.setHeader(header, headers.get(header));
                }
            }
            return request;
        }
    }

    /**
     * A copied frame paired with the uptime at which its first byte arrived.
     */
    private class TxWithTimestamp {
        public TxWithTimestamp(byte[] txBytes, long startTime) {
            this.tx = txBytes;
            this.startTime = startTime;
        }

        byte[] tx;
        long startTime;
    }

    /**
     * IN_TX while bytes between STX and ETX are being collected, OUT_TX otherwise.
     */
    enum STREAM_STATE {IN_TX, OUT_TX}
}
