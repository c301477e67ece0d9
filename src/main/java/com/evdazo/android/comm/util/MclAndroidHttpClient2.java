/*
 * Keeps one lazily built HTTP client for all requests and checks an absolute deadline stored in
 * the request context before each send. getClient and close share the client field under the
 * object's lock. After close, the next execute builds a fresh client with the credentials provider
 * current at that time.
 */
package com.evdazo.android.comm.util;

import com.evdazo.android.comm.CommPlugin;

import java.io.IOException;
import java.net.SocketTimeoutException;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * The HTTP client shared by the HTTP communications (CNX over http/https). It is built on first
 * use with the plugin's credentials; close() drops it and the next request builds a new one.
 */
public class MclAndroidHttpClient2 {

    /** Context attribute: absolute time (ms) after which the exchange has timed out. */
    private static final String TIMEOUT_TIMESTAMP = "mcl.timeout.timestamp";

    private CloseableHttpClient client;

    public MclAndroidHttpClient2() {
    }

    private synchronized CloseableHttpClient getClient() {
        if (client == null) {
            // The credentials provider is fetched only when a client is built; a different
            // provider takes effect only after close().
            client = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
        }
        return client;
    }

    /**
     * @throws SocketTimeoutException when the deadline set in the context has already passed
     */
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        Object deadline = context.getAttribute(TIMEOUT_TIMESTAMP);
        // The attribute must be a Long holding an absolute time in ms; any other type, or no
        // attribute, skips the check. For a deadline of 1000 and a current time of 1001, the
        // request fails before anything is sent.
        if (deadline instanceof Long && System.currentTimeMillis() > (Long) deadline) {
            throw new SocketTimeoutException("Timeout before sending " + request.getURI());
        }
        return getClient().execute(request, context);
    }

    public synchronized void close() {
        if (client != null) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
            // The field is cleared even when closing throws, so the next request always starts
            // with a new client.
            client = null;
        }
    }
}
