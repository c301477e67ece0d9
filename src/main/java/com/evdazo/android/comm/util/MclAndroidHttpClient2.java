package com.evdazo.android.comm.util;

import android.util.Log;

import com.evdazo.android.comm.CommPlugin;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * The HTTP client shared by the comm instructions. close() drops its connections; the next
 * execute() opens a new client, with the plugin's credentials provider.
 */
public class MclAndroidHttpClient2 {

    /** Context attribute: the time (ms, a Long) by which the whole exchange must be done. */
    private static final String TIMEOUT_TIMESTAMP = "mcl.timeout.timestamp";

    private CloseableHttpClient client;

    public MclAndroidHttpClient2() {
    }

    private synchronized CloseableHttpClient getClient() {
        if (client == null) {
            client = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
        }
        return client;
    }

    public synchronized void close() {
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                Log.w("MclDroidJava", "Cannot close HTTP client", e);
            }
            client = null;
        }
    }

    /**
     * Runs the request. With a deadline in the context, the connect and socket timeouts are cut
     * down to the time left, and a deadline already past is a SocketTimeoutException.
     */
    public HttpResponse execute(HttpRequestBase request, HttpContext context) throws IOException {
        Object deadline = context == null ? null : context.getAttribute(TIMEOUT_TIMESTAMP);
        if (deadline instanceof Long) {
            long left = (Long) deadline - System.currentTimeMillis();
            if (left <= 0) {
                throw new SocketTimeoutException("Timeout before " + request.getRequestLine());
            }
            RequestConfig config = request.getConfig() != null ? request.getConfig() : RequestConfig.DEFAULT;
            int leftMs = (int) Math.min(left, Integer.MAX_VALUE);
            request.setConfig(RequestConfig.copy(config)
                    .setConnectTimeout(config.getConnectTimeout() > 0 ? Math.min(config.getConnectTimeout(), leftMs) : leftMs)
                    .setSocketTimeout(leftMs)
                    .build());
        }
        return getClient().execute(request, context);
    }
}
