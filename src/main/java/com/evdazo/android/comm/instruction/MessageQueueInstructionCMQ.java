/*
 * Configures, starts or stops a named driver that forwards messages from an engine message queue
 * to a TCP endpoint, choosing the action from its first parameter. SETUP registers a new driver in
 * the project's message-queue repository, or stops an existing one and overwrites its settings.
 * START copies the stored settings back into this instance, parses the ip setting as host:port and
 * launches a worker thread. STOP interrupts and joins that thread and closes the socket. The
 * worker dequeues each message, opens or reuses a socket, re-encodes and writes the payload,
 * optionally waits for an acknowledgment string and backs off with a growing delay on failure. The
 * socket and the resolved address fields are shared between these methods and the worker thread.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.MclMessage;
import com.evdazo.MclMessageQueue;
import com.evdazo.MclRawData;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.device.MessageQueueDriver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.apache.commons.io.Charsets;

public class MessageQueueInstructionCMQ extends AbstractInstruction {

    /**
     * Set by execute and read later by the worker thread, so execute must run before any other
     * method.
     */
    private Context context;
    private MclEnvironment mclEnv;

    //Required
    private String actionType;
    private String alias;

    //if actionType SETUP
    private String frameEncoding;
    /**
     * Used both as the connect timeout and as the read timeout for the acknowledgment, in
     * milliseconds as Socket expects.
     */
    private int frameTimeout;
    private String frameAckPattern;
    private String frameType;
    /**
     * Size of the acknowledgment read buffer, so at most this many characters of a response are
     * compared.
     */
    private int frameLength;
    private String queueName;
    private String transportType;
    private String protocol;
    private String ip;
    private boolean keepAlive;
    /**
     * Base retry delay in milliseconds for Thread.sleep, also passed to Dequeue, and the unit the
     * retry cap is multiplied from.
     */
    private float driverRate = 250;
    /**
     * Zero means failed sends are retried without limit.
     */
    private float driverMaxRetry = 0;
    /**
     * Held as a fraction; the constructor divides a percentage by 100, so 50 becomes 0.5 and 1000
     * becomes 10 for the cap multiplier.
     */
    private float driverRetryMultiplier = 0.5f;
    private float driverMaxRetryMultiplier = 10;

    // CMQ sender properties
    private String serverIP;
    /**
     * -1 marks that no valid port has been parsed; resetAddress restores it.
     */
    private int serverPort = -1;
    /**
     * Shared by the worker and executeStop; openTCP reuses it while connected and closeTCP sets it
     * back to null.
     */
    private Socket socket;
    private InetAddress serverAddr;

    public MessageQueueInstructionCMQ(SmartCollection parms) {
        super(parms);
        // Index 1 is the action and 2 the alias; SETUP settings come from groups 3, 4, 5, 7 and 8,
        // read by sub-index.
        actionType=parms.getString(1);
        alias = parms.getString(2);
        if(actionType.equals("SETUP")){
            frameEncoding = parms.getString(3,0);
            frameTimeout = parms.getInt(3,1);
            frameAckPattern = parms.getString(3,2);
            frameType = parms.getString(4,0);
            frameLength = parms.getInt(4,1);
            queueName = parms.getString(5);
            transportType = parms.getString(7,0);
            protocol = parms.getString(7,1);
            ip = parms.getString(7,3);
            // Only an exact "Y" turns keep-alive on.
            keepAlive = parms.getString(7,4).equals("Y");
            // Missing retry values fall back to 250 ms, unlimited retries, a 0.5 growth factor and
            // a cap of ten times the base delay.
            driverRate = parms.safeGetInt(8,0,250);
            driverMaxRetry = parms.safeGetInt(8,1,0);
            driverRetryMultiplier = parms.safeGetInt(8,2,50) / 100F;
            driverMaxRetryMultiplier = parms.safeGetInt(8,3,1000) / 100F;
        }
    }

    @Override
    public void execute(Context context, final MclEnvironment mclEnv) {
        this.mclEnv = mclEnv;
        this.context = context;
        // Any other action string does nothing.
        if(actionType.equals("SETUP")){
            executeSetup();
        }else if(actionType.equals("START")){
            executeStart();
        }else if(actionType.equals("STOP")){
            executeStop();
        }
    }

    private void executeSetup(){
        // The repository is keyed by alias, so a second SETUP for the same alias updates the
        // existing driver instead of adding one.
        if(((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias) == null){
            MessageQueueDriver messageQueueDriver = new MessageQueueDriver(alias,frameEncoding,frameTimeout,frameAckPattern,frameType,frameLength,queueName,transportType,protocol,ip,keepAlive,driverRate,driverMaxRetry,driverRetryMultiplier,driverMaxRetryMultiplier,true);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().registerDriver(messageQueueDriver);
        } else {
            // The running sender is stopped first so it does not keep using the old settings;
            // setStopped(false) at the end clears the flag so the loop of a later START can run.
            // SETUP never starts a thread itself.
            executeStop();
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setFrameEncoding(frameEncoding);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setFrameTimeout(frameTimeout);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setFrameAckPattern(frameAckPattern);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setFrameType(frameType);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setFrameLength(frameLength);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setQueueName(queueName);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setTransportType(transportType);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setProtocol(protocol);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setIp(ip);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setKeepAlive(keepAlive);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setDriverRate(driverRate);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setDriverMaxRetry(driverMaxRetry);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setDriverRetryMultiplier(driverRetryMultiplier);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setDriverMaxRetryMultiplier(driverMaxRetryMultiplier);
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setStopped(false);
        }

    }

    private void executeStart(){
        if(((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().isDriverRegistered(alias)) {
            ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().stopDriver(alias, false);
            MessageQueueDriver masterDriver = ((MclAppContext) context).getMclProjectContext().getMessageQueueRepository().getDriver(alias);
            // A START instruction carries only action and alias, so every other setting is taken
            // from the driver SETUP stored.
            frameEncoding = masterDriver.getFrameEncoding();
            frameTimeout = masterDriver.getFrameTimeout();
            frameAckPattern = masterDriver.getFrameAckPattern();
            frameType = masterDriver.getFrameType();
            frameLength = masterDriver.getFrameLength();
            queueName = masterDriver.getQueueName();
            transportType = masterDriver.getTransportType();
            protocol = masterDriver.getProtocol();
            ip = masterDriver.getIp();
            keepAlive = masterDriver.isKeepAlive();
            driverRate = masterDriver.getDriverRate();
            driverMaxRetry = masterDriver.getDriverMaxRetry();
            driverRetryMultiplier = masterDriver.getDriverRetryMultiplier();
            driverMaxRetryMultiplier = masterDriver.getDriverMaxRetryMultiplier();

            // Validate and resolve the destination address
            boolean validAddress = setAddress(ip);
            // An invalid address is only logged and the thread still starts; openTCP parses ip
            // again for each message and returns no socket while it stays invalid.
            if (!validAddress) {
                Log.e("MCL", "Address not valid");
            }

            ((MclAppContext) context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setThread(createThread(queueName));
            ((MclAppContext) context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getThread().start();
        } else {
            mclEnv.SetError(1L, "Driver " + alias + " has not been initialized");
        }
    }

    private void executeStop(){
        if(((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().isDriverRegistered(alias)) {
            // Interrupt wakes the worker from a retry sleep, and join waits for its loop to end so
            // its own closeTCP runs before the one below; a driver without a thread makes
            // getThread() calls throw the NullPointerException caught here.
            try {
                ((MclAppContext) context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getThread().interrupt();
                ((MclAppContext) context).getMclProjectContext().getMessageQueueRepository().stopDriver(alias, true);
                // The sender closes its connection as its loop ends
                ((MclAppContext) context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getThread().join();
                ((MclAppContext) context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setThread(null);
            } catch (NullPointerException e) {
                Log.e("MCL", "Thread already stopped");
            } catch (InterruptedException e) {
                Log.e("MCL", "Interrupted while waiting for the sender to stop");
            }
            // Runs even when stopping the thread failed, so the shared socket is always released.
            try {
                closeTCP();
            } catch (IOException e) {
                Log.e("MCL", "Failed to close socket");
            }
        } else {
            mclEnv.SetError(1L, "Driver " + alias + " has not been initialized");
        }
    }

    private Thread createThread(final String queueName) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // The queue is looked up when the thread runs, not when it is created, so an
                // unknown name is reported from the worker thread.
                MclMessageQueue messageQueue = MclEngineProxy.GetMessageQueueService().GetQueue(queueName);
                if (messageQueue == null) {
                    Log.e("MCL", "No queue found with name " + queueName);
                    mclEnv.SetError(1L, "No queue found with name " + queueName);
                    ((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().stopDriver(alias, true);
                } else {
                    // Current back-off delay; reset to driverRate after every success or dropped
                    // message.
                    long sleepTime = (long) driverRate;
                    int retries = 0;
                    // The loop ends when the driver is marked stopped or the thread is
                    // interrupted, checked before each dequeue.
                    while (!((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).isStopped() &&
                        !Thread.currentThread().isInterrupted()) {

                        MclMessage msg = messageQueue.Dequeue((int) driverRate);
                        if (msg != null) {
                            try {
                                // Resolve the host IP address again
                                try {
                                    // A resolve failure is only logged; openTCP below calls
                                    // setAddress again, which resets the address when ip cannot be
                                    // resolved.
                                    serverAddr = InetAddress.getByName(serverIP);
                                } catch (UnknownHostException e) {
                                    Log.e("MCL", "Unkown host ", e);
                                }

                                // Null when ip is invalid or the connect fails; sendSuccess then
                                // stays false and the retry path below runs.
                                Socket currentSocket = openTCP(frameTimeout);
                                boolean sendSuccess = false;
                                String encoding = frameEncoding;

                                if (currentSocket != null) {
                                    try {
                                        MclRawData data = msg.GetData();
                                        // The payload is decoded as UTF-8 and re-encoded for the
                                        // frame: ASCII, ISO-8859-1 and Windows-1252 all produce
                                        // ISO-8859-1 bytes, so a character above U+00FF becomes
                                        // '?', UTF-8 stays UTF-8, and any other name uses the
                                        // platform default charset.
                                        String tempMessage = new String(data.Get(), Charset.forName("UTF-8"));
                                        data.Release();
                                        byte[] message;
                                        if (!encoding.equals("ASCII") &&
                                                !encoding.equals("ISO-8859-1") &&
                                                !encoding.equals("Windows-1252")) {
                                            if (encoding.equals("UTF-8")) {
                                                message = tempMessage.getBytes(Charsets.UTF_8);
                                            } else {
                                                message = tempMessage.getBytes();
                                            }
                                        } else {
                                            message = tempMessage.getBytes(Charsets.ISO_8859_1);
                                        }

                                        writeTCP(currentSocket, message, frameTimeout);

                                        // With a pattern set, the message is removed only when the
                                        // response equals it exactly; any other reply, including
                                        // an empty one from a timeout, goes down the retry path.
                                        if (frameAckPattern != null && frameAckPattern.length() > 0){
                                            String response = readData(currentSocket);
                                            if (response.equals(frameAckPattern)) {
                                                messageQueue.RemoveMessage(msg);
                                                sleepTime = (long) driverRate;
                                                retries = 0;
                                                sendSuccess = true;
                                            }
                                        } else {
                                            messageQueue.RemoveMessage(msg);
                                            sleepTime = (long) driverRate;
                                            retries = 0;
                                            sendSuccess = true;
                                        }
                                    } catch (IOException e) {
                                        Log.e("MclDroidJava", "Failed to send message", e);
                                        try {
                                            closeTCP();
                                        } catch (IOException exc) {
                                            Log.e("MclDroidJava", "Fail to close socket after send error", exc);
                                        }
                                    } finally {
                                        // Without keep-alive the connection is closed after every
                                        // message; with it the socket stays open and openTCP
                                        // returns it while it is connected.
                                        if (!keepAlive) {
                                            try {
                                                closeTCP();
                                            } catch (Exception e) {
                                                Log.e("MclDroidJava", "Fail to close socket when keepAlive is NO", e);
                                            }
                                        }
                                    }
                                }

                                // Example with driverRate 250, factor 0.5 and cap multiplier 10:
                                // sleeps 250, 375, 562, 843, 1264, 1896, then stays at the 2500
                                // cap, since each step truncates sleepTime + sleepTime * 0.5 to a
                                // long.
                                if (!sendSuccess) {
                                    try {
                                        // With driverMaxRetry 3 the first three failures sleep and
                                        // retry, and the fourth removes the message and resets the
                                        // delay; the message otherwise stays in the queue between
                                        // attempts.
                                        if (driverMaxRetry == 0 || retries < driverMaxRetry) {
                                            Thread.currentThread().sleep(sleepTime);
                                            sleepTime += sleepTime * driverRetryMultiplier;
                                            retries++;
                                            if (sleepTime > driverRate * driverMaxRetryMultiplier) {
                                                sleepTime = (long)(driverRate * driverMaxRetryMultiplier);
                                            }
                                        } else {
                                            messageQueue.RemoveMessage(msg);
                                            sleepTime = (long) driverRate;
                                            retries = 0;
                                        }
                                    } catch (InterruptedException e) {
                                        Log.i("MclDroidJava", "Driver aborted");
                                        try {
                                            closeTCP();
                                        } catch (IOException exc) {
                                        }
                                    }
                                }
                            } finally {
                                // Every dequeued message is released here, whether it was sent,
                                // retried or dropped.
                                msg.Release();
                            }
                        }
                    }
                    // Closes a connection kept open by keep-alive once the loop ends.
                    try {
                        closeTCP();
                    } catch (IOException e) {
                        Log.e("MCL", "Failed to close socket");
                    }
                }
            }
        });
    }

    /**
     * Reads one chunk of at most frameLength characters, decoded with the platform default
     * charset, and returns "" on a timeout or other IOException; at end of stream read returns -1,
     * substring throws, and "" is returned as well.
     */
    private String readData(Socket socket) {
        String response = "";
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            char[] resp = new char[frameLength];
            socket.setSoTimeout(frameTimeout);

            int responseLength = in.read(resp);
            String rawResponse = new String(resp).substring(0, responseLength);
            response += rawResponse;
            Log.e("MCL", "Response : " + response);

        } catch (IOException e) {
            Log.e("MCL", "Error when reading response ", e);
        } catch (StringIndexOutOfBoundsException e) {
            Log.e("MCL", "Error when reading response ", e);
        }

        return response;
    }

    /**
     * Sets the destination address <code>&lt;ip&gt;:&lt;port&gt;</code>
     */
    public boolean setAddress(String address) {
        if (address == null || address.length() == 0) {
            resetAddress();
            return false;
        }

        if (!address.contains(":")) {
            resetAddress();
            return false;
        }

        String[] parms = address.split(":");
        if (parms.length != 2) {
            resetAddress();
            return false;
        }

        this.serverIP = parms[0];
        try {
            serverAddr = InetAddress.getByName(serverIP);
        } catch (UnknownHostException e) {
            resetAddress();
            return false;
        }

        try {
            serverPort = Integer.valueOf(parms[1]);
            return true;
        } catch (Exception e) {
            resetAddress();
            return false;
        }
    }

    private void resetAddress() {
        serverIP = null;
        serverPort = -1;
        serverAddr = null;
    }

    /**
     * Parses ip again on every call, creates the socket lazily and returns it unchanged while
     * connected; a failed connect sets it to null and returns null, and an invalid address returns
     * whatever socket is currently held.
     */
    private Socket openTCP(int timeOut) {
        boolean validAddress = setAddress(ip);
        if (validAddress) {
            if (socket == null) {
                socket = new Socket();
            }
            if (socket.isConnected()) {
                return socket;
            }

            try {
                SocketAddress epoint = new InetSocketAddress(serverAddr, serverPort);

                socket.connect(epoint, timeOut);
            } catch (IOException ex) {
                socket = null;
            }
        }
        return socket;
    }

    /**
     * The field is cleared even if close throws, so the next openTCP always creates a new socket.
     */
    private void closeTCP() throws IOException {
        if (socket != null) {
            try {
                socket.close();
            } finally {
                socket = null;
            }
        }
    }

    /**
     * The whole frame is written in one call; an IOException reaches the worker, which closes the
     * socket and retries.
     */
    private void writeTCP(Socket currentSocket, byte[] message, int timeOut) throws IOException {
        Log.d("MclDroidJava", "CMQ-do the writing now:" + message);
        currentSocket.getOutputStream().write(message);
        Log.d("MclDroidJava", "CMQ-do the writing finish:" + message);
    }

}
