package com.evdazo.android.common.util.device;

import android.app.Activity;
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
 * Aux over TCP. The parameter "host:port" connects to that peer; a parameter without host (":port"
 * or "port") makes the device a server that listens on the port and takes one peer when opened.
 */
public class SocketAux extends AbstractAux {
    private String host;
    private int port;
    private boolean server;
    private ServerSocket serverSocket;
    private Socket socket;

    public SocketAux(String param, String charsetStrings) throws InvalidAuxParameter {
        super(AUX_TYPE.SOCKET, param, charsetStrings);
        try {
            setAddress(param);
        } catch (InvalidAuxAddress e) {
            throw new InvalidAuxParameter("Invalid socket address " + param, e);
        }
    }

    public boolean isServer() {
        return server;
    }

    @Override
    public String getAddress() {
        return (server ? "" : host) + ":" + port;
    }

    @Override
    public void setAddress(String address) throws InvalidAuxAddress {
        if (address == null) {
            throw new InvalidAuxAddress("No socket address");
        }
        int colon = address.lastIndexOf(':');
        String hostPart = colon < 0 ? "" : address.substring(0, colon).trim();
        try {
            int newPort = Integer.parseInt(address.substring(colon + 1).trim());
            if (newPort < 1 || newPort > 0xFFFF) {
                throw new InvalidAuxAddress(address);
            }
            safeClose();
            port = newPort;
        } catch (NumberFormatException e) {
            throw new InvalidAuxAddress(address);
        }
        host = hostPart;
        server = hostPart.isEmpty();
    }

    /**
     * Connects to the peer, or as a server waits for one, for at most timeout ms (0: no limit).
     */
    @Override
    public synchronized boolean open(Context context, int timeout) throws IOException {
        if (isOpened()) {
            return true;
        }
        if (server) {
            if (serverSocket == null) {
                serverSocket = new ServerSocket(port);
            }
            serverSocket.setSoTimeout(Math.max(timeout, 0));
            socket = serverSocket.accept();
        } else {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), Math.max(timeout, 0));
            socket = s;
        }
        return true;
    }

    @Override
    public boolean isOpened() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    @Override
    public void write(byte[] bytes, int timeout) throws IOException {
        OutputStream out = getOutputStream();
        out.write(bytes);
        out.flush();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (!isOpened()) {
            throw new IOException("not Opened");
        }
        return socket.getOutputStream();
    }

    @Override
    public void startReading(Context context, String start, String stop, MclDynamicVariable variable, int maxLength, DataReceiveListener receiveListener) throws IOException {
        new SocketAuxReader(start, stop, variable, maxLength, receiveListener).run();
    }

    /**
     * Drops what was received and not read yet.
     */
    @Override
    public void flush(Activity activity, int timeout) throws IOException {
        clearBuffer();
        if (isOpened()) {
            InputStream in = socket.getInputStream();
            while (in.available() > 0) {
                in.skip(in.available());
            }
        }
    }

    @Override
    public boolean close() {
        safeClose();
        return true;
    }

    @Override
    public synchronized void safeClose() {
        try {
            if (socket != null) {
                socket.close();
            }
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.w("MclDroidJava", "Socket aux close failed", e);
        }
        socket = null;
        serverSocket = null;
    }

    /**
     * Closes the connection too, since a read blocks until data arrives.
     */
    @Override
    public void abort() {
        super.abort();
        safeClose();
    }

    private class SocketAuxReader extends AbstractAuxReader {

        SocketAuxReader(String startString, String endString, MclDynamicVariable variable, int maxLength, DataReceiveListener dataReceiveListener) {
            super(startString, endString, variable, maxLength, dataReceiveListener, SocketAux.this);
        }

        @Override
        void run() throws IOException {
            Socket s = socket;
            if (s == null || s.isClosed()) {
                throw new IOException("not Opened");
            }
            readAndStore(s.getInputStream());
        }

        @Override
        void abort() {
            SocketAux.this.abort();
        }
    }
}
