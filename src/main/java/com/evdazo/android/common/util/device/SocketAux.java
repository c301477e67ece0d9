/*
 * Implements the aux channel over TCP, either as a client or as a one-peer server, depending on
 * the parsed address. open establishes the single socket, and write and getOutputStream send on
 * it. startReading runs a reader on the calling thread that passes the socket's input stream to
 * readAndStore. close may run while open is blocked in accept: it closes the listening socket
 * without the lock, then takes the lock to close and forget both sockets.
 */
package com.evdazo.android.common.util.device;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclDynamicVariable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Aux over TCP. The parameter is "host:port" to connect to a server, or ":port" (or "*:port") to
 * listen on that port and talk to the first peer that connects.
 */
public class SocketAux extends AbstractAux {

    /**
     * Null means server mode; isServer and getAddress both rely on that.
     */
    private String host;
    private int port;
    private Socket socket;
    /**
     * Volatile because close reads it before taking the lock, while open may be blocked holding
     * that lock.
     */
    private volatile ServerSocket serverSocket;

    public SocketAux(String param, String charsetStrings) throws InvalidAuxParameter {
        super(AUX_TYPE.SOCKET, param, charsetStrings);
        try {
            setAddress(param);
        } catch (InvalidAuxAddress e) {
            throw new InvalidAuxParameter(e.getMessage(), e);
        }
    }

    public boolean isServer() {
        return host == null;
    }

    @Override
    public String getAddress() {
        return (host == null ? "" : host) + ":" + port;
    }

    @Override
    public void setAddress(String address) throws InvalidAuxAddress {
        int colon = address == null ? -1 : address.lastIndexOf(':');
        if (colon < 0) {
            throw new InvalidAuxAddress("Invalid socket address: " + address);
        }
        String newHost = address.substring(0, colon).trim();
        try {
            // If the port does not parse, the exception is thrown before anything is assigned, so
            // both port and host keep their earlier values.
            port = Integer.parseInt(address.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            throw new InvalidAuxAddress("Invalid socket port: " + address, e);
        }
        host = newHost.isEmpty() || newHost.equals("*") ? null : newHost;
    }

    /**
     * Connects to the server, or waits for a peer to connect (server mode).
     *
     * @param timeout in ms, 0 for none
     */
    @Override
    public synchronized boolean open(Context context, int timeout) throws IOException {
        if (isOpened()) {
            return true;
        }
        if (isServer()) {
            if (serverSocket == null) {
                // The listening socket is created once and kept across calls, so a later open on a
                // server aux accepts on the same port.
                serverSocket = new ServerSocket(port);
            }
            serverSocket.setSoTimeout(timeout);
            socket = serverSocket.accept();
        } else {
            // The socket is stored only after connect succeeds, so a failed or timed-out connect
            // leaves isOpened false.
            Socket newSocket = new Socket();
            newSocket.connect(new InetSocketAddress(host, port), timeout);
            socket = newSocket;
        }
        return true;
    }

    @Override
    public synchronized boolean isOpened() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public void write(byte[] bytes, int timeout) throws IOException {
        if (!isOpened()) {
            throw new IOException("not Opened");
        }
        OutputStream out = socket.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    @Override
    public void startReading(Context context, String start, String stop, MclDynamicVariable variable, int maxLength,
                             DataReceiveListener receiveListener) throws IOException {
        new SocketAuxReader(start, stop, variable, maxLength, receiveListener).run();
    }

    @Override
    public void flush(Context context, int timeout) throws IOException {
        // Clears the inherited buffer, then discards the bytes already available on the stream
        // without blocking; bytes that arrive later are not affected.
        clearBuffer();
        if (isOpened()) {
            InputStream in = socket.getInputStream();
            while (in.available() > 0) {
                in.read();
            }
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (!isOpened()) {
            throw new IOException("Device not connected. Failed to get an outputstream");
        }
        return socket.getOutputStream();
    }

    /**
     * Closing the socket unblocks a read waiting on it.
     */
    @Override
    public void abort() {
        super.abort();
        safeClose();
    }

    @Override
    public boolean close() {
        // Copied to a local, so the null check and the close act on the same object even if a
        // concurrent close clears the field.
        ServerSocket listening = serverSocket;
        if (listening != null) {
            try {
                // Unblocks an accept waiting in open(), which holds the lock.
                listening.close();
            } catch (IOException e) {
                Log.e("MclDroidJava", "Cannot close socket " + getAddress(), e);
            }
        }
        synchronized (this) {
            boolean closed = true;
            try {
                if (socket != null) {
                    socket.close();
                }
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                Log.e("MclDroidJava", "Cannot close socket " + getAddress(), e);
                // If closing the client socket throws, the server socket's close is skipped, but
                // both fields are still cleared below, so the aux reports not opened either way.
                closed = false;
            }
            socket = null;
            serverSocket = null;
            return closed;
        }
    }

    @Override
    public void safeClose() {
        close();
    }

    private class SocketAuxReader extends AbstractAuxReader {

        private SocketAuxReader(String startString, String endString, MclDynamicVariable variable, int maxLength,
                                DataReceiveListener dataReceiveListener) {
            super(startString, endString, variable, maxLength, dataReceiveListener, SocketAux.this);
        }

        @Override
        void run() throws IOException {
            // Checked again on the reading thread, since the socket may have been closed after
            // open returned.
            if (!isOpened()) {
                throw new IOException("not Opened");
            }
            readAndStore(socket.getInputStream());
        }

        @Override
        void abort() {
            // Aborting a reader closes the whole aux, including any listening socket.
            safeClose();
        }
    }
}
